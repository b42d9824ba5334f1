#!/usr/bin/env python3
"""Stands in for the trends server (trends.php?c=CC) and the keyword search page host."""
import html
import json
import os
import sys
import threading
import urllib.error
import urllib.parse
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data", "trends", "trends.json")
beacons = {}
lock = threading.Lock()


def load_trends():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


def other_server(script):
    """Port of another server of servers.txt, for the paths it answers on a host shared with this one."""
    try:
        with open(os.path.join(HERE, "servers.txt")) as f:
            for line in f:
                parts = line.split()
                if len(parts) >= 2 and parts[0] == script:
                    return int(parts[1])
    except OSError:
        pass
    return None


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_html(self, code, text):
        body = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = urllib.parse.parse_qs(url.query)
        if url.path == "/api/trends.php":
            country = (query.get("c", [""])[0] or "").strip().upper()
            trends = load_trends()
            if not country:
                self.send_json(200, {"code": 400, "message": "missing country"})
                return
            items = trends.get(country)
            if items is None:
                items = trends.get("default", [])
            limit = int(query.get("limit", ["20"])[0])
            self.send_json(200, {"code": 200, "country": country,
                                 "feed": {"item": [{"title": t} for t in items[:limit]]}})
        elif url.path == "/yhs.php":
            kw = query.get("kw", [""])[0]
            hits = [t for items in load_trends().values() for t in items if kw and kw.lower() in t.lower()]
            rows = "".join("<li>%s</li>" % html.escape(t) for t in sorted(set(hits)))
            self.send_html(200, "<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head>"
                                "<body><h2>%s</h2><ul>%s</ul></body></html>"
                           % (html.escape(kw), html.escape(kw), rows or "<li>No results</li>"))
        elif url.path == "/beacon.php":
            client = query.get("c", [""])[0]
            with lock:
                beacons[client] = beacons.get(client, 0) + 1
                count = beacons[client]
            self.send_json(200, {"code": 200, "count": count})
        else:
            self.forward("iplookup.py")

    def forward(self, script):
        port = other_server(script)
        if port is None:
            self.send_json(404, {"code": 404, "message": "not found"})
            return
        try:
            with urllib.request.urlopen("http://127.0.0.1:%d%s" % (port, self.path), timeout=10) as r:
                body = r.read()
                self.send_response(r.status)
                self.send_header("Content-Type", r.headers.get("Content-Type", "application/json"))
        except urllib.error.HTTPError as e:
            body = e.read()
            self.send_response(e.code)
            self.send_header("Content-Type", e.headers.get("Content-Type", "application/json"))
        except OSError:
            self.send_json(502, {"code": 502, "message": "lookup server down"})
            return
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("trends: " + (fmt % args) + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8095
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
