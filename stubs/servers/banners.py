#!/usr/bin/env python3
"""Stands in for the banner/game config host (banners/banner_beta2.json, its banner images and the game pages)."""
import html
import json
import mimetypes
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data", "banners")


def load_config():
    with open(os.path.join(DATA, "config.json"), encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def origin(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def send_body(self, code, body, content_type, head=False):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def config(self):
        """The config the app reads: games with absolute banner and game URLs on this host."""
        config = load_config()
        origin = self.origin()
        games = []
        for game in config["games"]:
            games.append({
                "type": game["type"],
                "enable": game["enable"],
                "priority": game["priority"],
                "locales": game["locales"],
                "banners": [{"url": origin + "/banners/img/" + b["file"], "lang": b["lang"],
                             "type": b["type"], "size": b["size"]} for b in game["banners"]],
                "url": "%s/%s/%s/" % (origin, game["type"], game["id"]),
            })
        return {"games": games, "wapis": config.get("wapis", "")}

    def handle_get(self, head):
        path = urllib.parse.urlsplit(self.path).path
        if path == "/banners/banner_beta2.json":
            self.send_body(200, json.dumps(self.config(), indent=1).encode("utf-8"),
                           "application/json; charset=utf-8", head)
            return
        if path.startswith("/banners/img/"):
            name = os.path.basename(path)
            file = os.path.join(DATA, "img", name)
            if name and os.path.isfile(file):
                with open(file, "rb") as f:
                    self.send_body(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream", head)
                return
        parts = [p for p in path.split("/") if p]
        if len(parts) == 2:
            for game in load_config()["games"]:
                if game["type"] == parts[0] and game["id"] == parts[1] and game["enable"]:
                    title = html.escape(game["title"])
                    page = ("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                            "<meta name='viewport' content='width=device-width, initial-scale=1'><title>%s</title></head>"
                            "<body><h1>%s</h1><p>%s</p></body></html>"
                            % (title, title, html.escape(game["type"])))
                    self.send_body(200, page.encode("utf-8"), "text/html; charset=utf-8", head)
                    return
        self.send_body(404, b'{"error":"not found"}', "application/json", head)

    def do_GET(self):
        self.handle_get(False)

    def do_HEAD(self):
        self.handle_get(True)

    def log_message(self, fmt, *args):
        sys.stderr.write("banners: " + (fmt % args) + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8096
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
