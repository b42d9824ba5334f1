#!/usr/bin/env python3
"""Stands in for the IP-country lookup (203.0.113.x:5000/api/ip and 203.0.113.x/ip/ip2locationf1.php)."""
import ipaddress
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
TABLE = os.path.join(HERE, "iplookup-data", "table.json")


def load_table():
    with open(TABLE, encoding="utf-8") as f:
        rows = json.load(f)
    for row in rows:
        row["net"] = ipaddress.ip_network(row["network"])
    return sorted(rows, key=lambda r: r["net"].prefixlen, reverse=True)


TABLE_ROWS = load_table()


def lookup(ip):
    try:
        address = ipaddress.ip_address(ip)
    except ValueError:
        return None
    for row in TABLE_ROWS:
        if address.version == row["net"].version and address in row["net"]:
            return row
    return None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("iplookup: " + fmt % args + "\n")

    def send_json(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        query = urllib.parse.parse_qs(url.query)
        ip = (query.get("ip") or [self.headers.get("X-Forwarded-For") or self.client_address[0]])[0]
        row = lookup(ip)
        if url.path not in ("/api/ip", "/ip/ip2locationf1.php"):
            self.send_json(404, {"message": "not found"})
        elif row is None:
            self.send_json(400, {"message": "bad address %s" % ip})
        elif url.path == "/api/ip":
            self.send_json(200, {"ip": ip, "countrycode": row["countrycode"], "country": row["country"],
                                 "city": row["city"], "region": row["region"],
                                 "latitude": row["latitude"], "longitude": row["longitude"]})
        else:
            self.send_json(200, {"country": {"iso_code": row["countrycode"], "names": {"en": row["country"]}},
                                 "location": {"latitude": row["latitude"], "longitude": row["longitude"]},
                                 "city": {"names": {"en": row["city"]}},
                                 "subdivisions": [{"names": {"en": row["region"]}}],
                                 "traits": {"ip_address": ip}})


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8092
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("iplookup on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
