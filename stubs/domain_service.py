#!/usr/bin/env python3
"""Stand-in for the domain service that the splash screen asks for the site address.

Answers POST /api/GetDomain with the form field id, looked up in the table given on the command line:
    python3 stubs/domain_service.py PORT ID=ADDRESS[,ADDRESS...] ...
with {"code":0,"list":[addresses],"msg":"ok"}; an unknown id gets an empty list and code 1.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

table = dict((id, addresses.split(",")) for id, addresses in (arg.split("=", 1) for arg in sys.argv[2:]))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/api/GetDomain":
            return self.send_error(404)
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        addresses = table.get(form.get("id", [""])[0])
        reply = {"code": 0, "list": addresses, "msg": "ok"} if addresses else {"code": 1, "list": [], "msg": "unknown id"}
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
