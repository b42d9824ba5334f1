#!/usr/bin/env python3
"""Stands in for the theme store API (service-host.example/v1/api/mobileUser/) and its file storage (storage-host.example)."""
import base64
import json
import os
import sys
import threading
import urllib.parse
import uuid as uuidlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "store-data")
FILES = os.path.join(DATA, "files")
API = "/v1/api/mobileUser/"
PAGE_SIZE = 10

# kind: (items file, list key, single path, count key, inactive key, file key, thumb key)
KINDS = {
    "theme": ("themes.json", "themes", "themeCount", "inactiveThemeIds", "filePath", "Theme"),
    "wallpaper": ("wallpapers.json", "wallpapers", "wallpaperCount", "inactiveWallpaperIds", "filepath", "Wallpaper"),
    "icon": ("icons.json", "icons", "iconsCount", "inactiveIconsIds", "filepath", "Icon"),
}
LIST_PATHS = {"themes": "theme", "wallpapers": "wallpaper", "icons": "icon"}
MASTER_PATHS = {"getAllThemeData": "theme", "getAllWallpaperData": "wallpaper", "getAllIconData": "icon"}
TOP_TYPES = {"Theme": "theme", "Wallpaper": "wallpaper", "Icon": "icon"}

lock = threading.Lock()
users = {}
reports = []


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


items = {kind: load(spec[0]) for kind, spec in KINDS.items()}
masters = load("masters.json")


def public(entry):
    return {k: v for k, v in entry.items() if k != "art"}


def active(kind):
    return [i for i in items[kind] if i.get("status", True)]


def parse_ranges(text):
    ids = set()
    for part in text.replace(",", ";").split(";"):
        part = part.strip()
        if not part:
            continue
        if "-" in part:
            low, high = part.split("-", 1)
            ids.update(range(int(low), int(high) + 1))
        else:
            ids.add(int(part))
    return ids


def b64(form, key):
    value = form.get(key, [""])[0]
    try:
        return base64.b64decode(value).decode("utf-8")
    except (ValueError, UnicodeDecodeError):
        return value


def find(kind, key):
    for i in items[kind]:
        if str(i["id"]) == key or i["uuid"] == key or i.get("packageName") == key:
            return i
    return None


def master_data(kind, host):
    count_key, inactive_key = KINDS[kind][2], KINDS[kind][3]
    live = active(kind)

    def count(field, ident):
        return sum(1 for i in live if ident in i.get(field, []))

    categories = []
    for c in masters["categories"]:
        e = public(c)
        e[count_key] = count("categories", c["categoryId"])
        categories.append(e)
    tags = []
    for t in masters["tags"]:
        e = dict(t)
        e[count_key] = count("tags", t["tagId"])
        tags.append(e)
    colors = []
    for c in masters["colors"]:
        e = dict(c)
        e[count_key] = count("colors", c["colorId"])
        colors.append(e)
    return {"tags": tags, "categories": categories, "colors": colors,
            "storage_server_url": "http://%s/" % host,
            inactive_key: [i["id"] for i in items[kind] if not i.get("status", True)]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("store: " + fmt % args + "\n")

    def send_json(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        return urllib.parse.parse_qs(raw, keep_blank_values=True)

    def user(self):
        key = self.headers.get("mobileuseruuid", "")
        with lock:
            return users.get(key)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        if url.path.startswith(API):
            self.api("GET", url.path[len(API):], urllib.parse.parse_qs(url.query), {})
        else:
            self.file(url.path)

    def do_POST(self):
        url = urllib.parse.urlparse(self.path)
        form = self.form()
        if url.path.startswith(API):
            self.api("POST", url.path[len(API):], urllib.parse.parse_qs(url.query), form)
        else:
            self.send_json(404, {"message": "not found"})

    def do_PATCH(self):
        url = urllib.parse.urlparse(self.path)
        self.form()
        if url.path.startswith(API):
            self.api("PATCH", url.path[len(API):], urllib.parse.parse_qs(url.query), {})
        else:
            self.send_json(404, {"message": "not found"})

    def file(self, path):
        full = os.path.normpath(os.path.join(FILES, urllib.parse.unquote(path).lstrip("/")))
        if not full.startswith(FILES + os.sep) or not os.path.isfile(full):
            self.send_json(404, {"message": "no such file"})
            return
        with open(full, "rb") as f:
            data = f.read()
        self.send_response(200)
        ctype = {"zip": "application/zip", "jpg": "image/jpeg"}.get(full.rsplit(".", 1)[-1], "application/octet-stream")
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def api(self, method, path, query, form):
        parts = [p for p in path.split("/") if p]
        if method == "POST" and parts == ["create"]:
            token, install_id = b64(form, "token"), b64(form, "install_id")
            if not token or not install_id:
                self.send_json(400, {"message": "token and install_id are required"})
                return
            new_id = str(uuidlib.uuid4())
            with lock:
                users[new_id] = {"token": token, "install_id": install_id, "region": b64(form, "region"),
                                 "app_type": b64(form, "app_type"), "app_version": form.get("app_version", [""])[0],
                                 "l1": b64(form, "l1"), "l2": b64(form, "l2"), "l3": b64(form, "l3"), "l4": b64(form, "l4")}
            self.send_json(200, {"uuid": new_id})
            return
        user = self.user()
        if user is None:
            self.send_json(401, {"message": "unknown mobileuseruuid"})
            return
        page = int((query.get("page") or ["1"])[0] or 1)
        if method == "POST" and parts == ["updateUser"]:
            with lock:
                user["app_version"] = form.get("app_version", [user["app_version"]])[0]
                if "token" in form:
                    user["token"] = b64(form, "token")
                for key in ("l1", "l2", "l3", "l4", "l5"):
                    if key in form:
                        user[key] = b64(form, key)
            self.send_json(200, {"message": "user updated"})
        elif method == "POST" and parts == ["updateUserAppVersion"]:
            with lock:
                user["app_version"] = form.get("app_version", [""])[0]
            self.send_json(200, {"message": "app version updated"})
        elif method == "POST" and parts == ["flag", "report"]:
            item_id, item_type, reason = b64(form, "itemId"), b64(form, "itemType"), b64(form, "reason")
            if not item_id or not reason:
                self.send_json(400, {"message": "itemId and reason are required"})
                return
            with lock:
                reports.append({"itemId": item_id, "itemType": item_type, "reason": reason})
            self.send_json(200, {"message": "reported"})
        elif method == "POST" and parts in (["getTopItems"], ["getTopItemsData"]):
            kind = TOP_TYPES.get(form.get("itemType", [""])[0])
            if kind is None:
                self.send_json(400, {"message": "unknown itemType"})
                return
            self.send_json(200, [public(i) for i in active(kind) if i.get("isTopItem")])
        elif method == "GET" and len(parts) == 1 and parts[0] in MASTER_PATHS:
            self.send_json(200, master_data(MASTER_PATHS[parts[0]], self.headers.get("Host", "127.0.0.1")))
        elif method == "GET" and len(parts) == 1 and parts[0] in LIST_PATHS:
            kind = LIST_PATHS[parts[0]]
            live = sorted(active(kind), key=lambda i: i["id"])
            chunk = live[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]
            self.send_json(200, {"total": len(live), "page": page, "pageSize": PAGE_SIZE,
                                 parts[0]: [public(i) for i in chunk]})
        elif method == "GET" and len(parts) == 2 and parts[0] in LIST_PATHS and parts[1] == "missing":
            kind = LIST_PATHS[parts[0]]
            try:
                wanted = parse_ranges((query.get("sequenceRanges") or [""])[0])
            except ValueError:
                self.send_json(400, {"message": "bad sequenceRanges"})
                return
            found = sorted((i for i in items[kind] if i["id"] in wanted), key=lambda i: i["id"])
            pages = (len(found) + PAGE_SIZE - 1) // PAGE_SIZE
            chunk = found[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]
            total_key = {"theme": "totalThemesCount", "wallpaper": "totalWallpapersCount", "icon": "totalIconsCount"}[kind]
            self.send_json(200, {"totalPages": pages, "currentPage": page, total_key: len(found),
                                 parts[0]: [public(i) for i in chunk]})
        elif method == "GET" and len(parts) == 3 and parts[0] in LIST_PATHS and parts[1].startswith("by-"):
            kind = LIST_PATHS[parts[0]]
            field = {"by-category": "categories", "by-color": "colors", "by-tag": "tags"}.get(parts[1])
            if field is None or not parts[2].lstrip("-").isdigit():
                self.send_json(404, {"message": "not found"})
                return
            ident = int(parts[2])
            self.send_json(200, [public(i) for i in active(kind) if ident in i.get(field, [])])
        elif len(parts) >= 2 and parts[0] in KINDS:
            kind = parts[0]
            item = find(kind, urllib.parse.unquote(parts[1]))
            if item is None:
                self.send_json(404, {"message": "%s not found" % kind})
                return
            if method == "GET" and len(parts) == 2:
                with lock:
                    item["views"] = item.get("views", 0) + 1
                self.send_json(200, public(item))
            elif method == "GET" and parts[2:] == ["file"]:
                with lock:
                    item["downloads"] = item.get("downloads", 0) + 1
                key = KINDS[kind][4]
                path = item.get("filePath") or item.get("filepath") or ""
                self.send_json(200, {key: path})
            elif method == "PATCH" and parts[2:] == ["like"]:
                with lock:
                    item["likes"] = item.get("likes", 0) + 1
                    likes = item["likes"]
                self.send_json(200, {"id": item["id"], "likes": likes})
            else:
                self.send_json(404, {"message": "not found"})
        else:
            self.send_json(404, {"message": "not found"})


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8091
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("store on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
