#!/usr/bin/env python3
"""Stands in for the crash-report endpoint (POST cmm/api/beta/v1/report)."""
import json
import os
import sys
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.environ.get("REPORT_DATA_DIR", os.path.join(HERE, "data", "reports"))
REPORT_PATH = "/cmm/api/beta/v1/report"
REQUIRED_FIELDS = ("userid", "appversion", "errorcontent")
AUTH_HEADERS = ("user", "keypass")


def stored_reports():
    reports = []
    if not os.path.isdir(DATA):
        return reports
    for name in sorted(os.listdir(DATA)):
        if name.endswith(".json"):
            with open(os.path.join(DATA, name), encoding="utf-8") as f:
                reports.append(json.load(f))
    return reports


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path.split("?")[0] != REPORT_PATH:
            self.send_json(404, {"error": "not found"})
            return
        missing = [h for h in AUTH_HEADERS if not self.headers.get(h)]
        if missing:
            self.send_json(401, {"error": "missing header " + ", ".join(missing)})
            return
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length)
        try:
            report = json.loads(raw.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            self.send_json(400, {"error": "body is not JSON"})
            return
        if not isinstance(report, dict):
            self.send_json(400, {"error": "body is not a JSON object"})
            return
        absent = [f for f in REQUIRED_FIELDS if not report.get(f)]
        if absent:
            self.send_json(400, {"error": "missing field " + ", ".join(absent)})
            return
        report_id = uuid.uuid4().hex
        stored = {
            "id": report_id,
            "received": int(time.time() * 1000),
            "headers": {h: self.headers.get(h) for h in AUTH_HEADERS},
            "report": report,
        }
        os.makedirs(DATA, exist_ok=True)
        name = "%d_%s.json" % (stored["received"], report_id)
        with open(os.path.join(DATA, name), "w", encoding="utf-8") as f:
            json.dump(stored, f, ensure_ascii=False, indent=1)
        self.send_json(200, {"status": "ok", "id": report_id})

    def do_GET(self):
        path, _, query = self.path.partition("?")
        if path != REPORT_PATH:
            self.send_json(404, {"error": "not found"})
            return
        reports = stored_reports()
        params = dict(p.split("=", 1) for p in query.split("&") if "=" in p)
        if "userid" in params:
            reports = [r for r in reports if r["report"].get("userid") == params["userid"]]
        self.send_json(200, {"count": len(reports), "reports": reports})

    def log_message(self, fmt, *args):
        sys.stderr.write("report: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8094
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
