#!/usr/bin/env python3
"""Stands in for the listening server the app calls (see shared/SERVER.md).

The app's hosts stay as written in its code; the JVM reaches this server through
http.proxyHost/http.proxyPort, so requests arrive with absolute URLs and are answered by
path and `op` whatever the host. Data comes from data.json beside this file, files from
files/. Subscriptions change in memory while it runs.

Usage: python3 listen_server.py --port N   (binds 127.0.0.1:N)
"""
import argparse
import json
import os
import re
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
PAGE_SIZE = 10

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
PROGRAMS = DATA["programs"]
LISTENS = DATA["listens"]
HISTORY = DATA["history"]
SUBS = {user: list(ids) for user, ids in DATA["subscriptions"].items()}
SUBS_LOCK = threading.Lock()


def release_ms(listen):
    return int(re.search(r"\d+", listen["ReleaseDate"]).group())


def page_of(rows, params):
    try:
        page = max(int(params.get("page", "1")), 1)
    except ValueError:
        page = 1
    return rows[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]


def lang_ok(row, params):
    lang = params.get("lang", "all")
    return lang in ("", "all") or row["Lang"] == lang


def level_ok(level, params):
    wanted = params.get("level", "-1")
    return wanted in ("", "-1") or level == wanted


def newest_first(rows):
    return sorted(rows, key=release_ms, reverse=True)


def program(menu_id):
    return next((p for p in PROGRAMS if p["ID"] == menu_id), None)


# Mobile.ashx/?op=...: answers are JSON arrays
def get_menu_list(p):
    rows = [x for x in PROGRAMS if lang_ok(x, p) and level_ok(x["Level"], p)]
    return page_of(rows, p)


def get_menu_listen_list(p):
    rows = sorted((x for x in LISTENS if x["MenuID"] == p.get("menuid")), key=release_ms,
            reverse=p.get("isasc", "false").lower() != "true")
    return page_of(rows, p)


def get_listen(p):
    return [x for x in LISTENS if x["ID"] == p.get("id")]


def get_listen_list(p):
    return page_of(newest_first(x for x in LISTENS if lang_ok(x, p)), p)


def search_listen_list(p):
    words = p.get("keyword", "").lower().split()
    rows = [x for x in LISTENS if lang_ok(x, p) and level_ok(x["ListenLevel"], p)
            and all(w in (x["cTitle"] + " " + x["sTitle"] + " " + x["Summary"]).lower() for w in words)]
    return page_of(newest_first(rows), p)


def get_user_listen_list(p):
    return page_of(HISTORY.get(p.get("userid"), []), p)


def get_my_menu_list(p):
    with SUBS_LOCK:
        ids = list(SUBS.get(p.get("userid"), []))
    return [program(i) for i in ids if program(i)]


OPS = {
    "getmenulist": get_menu_list,
    "getmenulistenlist2": get_menu_listen_list,
    "getlisten": get_listen,
    "getlistenlist": get_listen_list,
    "searchlistenlist": search_listen_list,
    "getuserlistenlist": get_user_listen_list,
    "getmymenulist": get_my_menu_list,
}


# Mobile.asmx/<method>: answers are the text true or false
def menu_is_sub(p):
    with SUBS_LOCK:
        return p.get("menuid") in SUBS.get(p.get("userid"), [])


def sub_menu(p):
    if program(p.get("menuid")) is None:
        return False
    with SUBS_LOCK:
        ids = SUBS.setdefault(p.get("userid"), [])
        if p.get("menuid") not in ids:
            ids.append(p.get("menuid"))
    return True


def dis_sub_menu(p):
    with SUBS_LOCK:
        ids = SUBS.get(p.get("userid"), [])
        if p.get("menuid") in ids:
            ids.remove(p.get("menuid"))
            return True
    return False


METHODS = {"menuissub": menu_is_sub, "submenu": sub_menu, "dissubmenu": dis_sub_menu}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        # 参数名不分大小写，查询串和表单体都读
        params = {k.lower(): v for k, v in parse_qsl(url.query, keep_blank_values=True)}
        params.update({k.lower(): v for k, v in parse_qsl(body.decode("utf-8"), keep_blank_values=True)})
        segments = [s for s in url.path.split("/") if s]
        names = [s.lower() for s in segments]
        if "mobile.ashx" in names:
            op = OPS.get(params.get("op", "").lower())
            if op is None:
                return self.send(404, "text/plain", b"unknown op")
            return self.send_json(op(params))
        if "mobile.asmx" in names and names[-1] in METHODS:
            result = METHODS[names[-1]](params)
            return self.send(200, "text/plain; charset=utf-8", (b"true" if result else b"false"))
        if names and names[-1] == "mobile_update.ashx":
            return self.send_json(DATA["updates"].get(params.get("appname"), {}))
        name = segments[-1] if segments else ""
        path = os.path.join(FILES, name)
        if name and os.path.isfile(path):
            with open(path, "rb") as f:
                return self.send(200, "application/octet-stream", f.read())
        self.send(404, "text/plain", b"not found")

    def send_json(self, value):
        self.send(200, "application/json; charset=utf-8", json.dumps(value, ensure_ascii=False).encode("utf-8"))

    def send(self, code, content_type, payload):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.serve_forever()


if __name__ == "__main__":
    main()
