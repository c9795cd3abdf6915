"""Small working replacement of the IPTV server, for tries and tests.

It serves the app's data from data/ (JSON files, images, media, apk) and takes
log reports. Its login always refuses: it stands for the licence / sign-in
check of the real backend, which cannot be had.

    python3 stubs/iptv-server/server.py [--port 8090] [--host 127.0.0.1] [--log PATH]
"""
import argparse
import datetime
import json
import mimetypes
import re
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
DATA = HERE / "data"
FILE_DIRS = {"images": DATA / "images", "media": DATA / "media", "apk": DATA / "apk"}
SAFE_NAME = re.compile(r"^[A-Za-z0-9_][A-Za-z0-9_.-]*$")
TYPES = {".apk": "application/vnd.android.package-archive", ".mp4": "video/mp4", ".png": "image/png"}
LOG_LOCK = threading.Lock()


def with_base(value, base):
    """Replace "{base}" in every string of a JSON value."""
    if isinstance(value, str):
        return value.replace("{base}", base)
    if isinstance(value, list):
        return [with_base(v, base) for v in value]
    if isinstance(value, dict):
        return {k: with_base(v, base) for k, v in value.items()}
    return value


class Handler(BaseHTTPRequestHandler):
    server_version = "iptv-server/1.0"

    def log_message(self, format, *args):
        pass

    # --- helpers -----------------------------------------------------------
    def base(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://" + host

    def load(self, name):
        with open(DATA / name, encoding="utf-8") as f:
            return with_base(json.load(f), self.base())

    def send_json(self, code, msg, data=None, status=200, **extra):
        body = {"code": code, "msg": msg, "data": data}
        body.update(extra)
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def not_found(self):
        self.send_json(404, "not found", None, status=404)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    # --- routing -------------------------------------------------------------
    def do_GET(self, head=False):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        if len(parts) == 2 and parts[0] in FILE_DIRS:
            return self.send_file(FILE_DIRS[parts[0]], parts[1], head)
        route = {
            "/api/v1/welcome": lambda: self.send_json(0, "ok", self.load("welcome.json")),
            "/api/v1/config": lambda: self.send_json(0, "ok", self.load("config.json")),
            "/api/v1/menus": lambda: self.send_json(0, "ok", {"menus": self.load("menus.json")}),
            "/api/v1/channels": lambda: self.send_json(0, "ok", self.load("channels.json")),
            "/api/v1/epg": lambda: self.epg(query.get("epg", "")),
            "/api/v1/movies": lambda: self.send_json(0, "ok", self.load("movies.json").get(query.get("menu", ""), [])),
        }.get(url.path)
        return route() if route and not head else self.not_found()

    def do_HEAD(self):
        self.do_GET(head=True)

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == "/api/v1/login":
            return self.login(self.body())
        if path == "/api/v1/log/report":
            line = self.body().decode("utf-8", "replace").replace("\r", " ").replace("\n", " ")
            stamp = datetime.datetime.now().isoformat(timespec="seconds")
            with LOG_LOCK, open(self.server.log_path, "a", encoding="utf-8") as f:
                f.write("%s %s\n" % (stamp, line))
            return self.send_json(0, "ok", None)
        self.body()
        self.not_found()

    # --- endpoints -----------------------------------------------------------
    def login(self, raw):
        text = raw.decode("utf-8", "replace")
        try:
            form = json.loads(text)
        except ValueError:
            form = {k: v[0] for k, v in parse_qs(text).items()}
        if not isinstance(form, dict):
            form = {}
        account, password = str(form.get("account") or ""), str(form.get("password") or "")
        if not account.strip() or not password.strip():
            return self.send_json(400, "账号或密码为空", None)
        conf = self.load("login.json")
        data = {"title": conf["title"].replace("{account}", account), "amount": conf["amount"], "qrcode": conf["qrcode"]}
        self.send_json(402, conf["msg"], data)

    def epg(self, epg_id):
        programmes = self.load("epg.json").get(epg_id)
        now = int(time.time() * 1000)
        if programmes is None:
            return self.send_json(404, "没有节目单", None, now=now)
        today = datetime.datetime.combine(datetime.date.today(), datetime.time())

        def ms(midnight, hhmm):
            h, m = (int(x) for x in hhmm.split(":"))
            return int((midnight + datetime.timedelta(hours=h, minutes=m)).timestamp() * 1000)

        items = []
        # yesterday's programmes before today's, so that an ended one is there at any hour
        for midnight in (today - datetime.timedelta(days=1), today):
            for p in programmes:
                item = {"title": p["title"], "starttime": ms(midnight, p["start"]), "endtime": ms(midnight, p["end"])}
                if item["endtime"] <= now:
                    item["url"] = "%s/media/replay.mp4?epg=%s&start=%d" % (self.base(), epg_id, item["starttime"])
                items.append(item)
        self.send_json(0, "ok", items, now=now)

    def send_file(self, folder, name, head=False):
        path = folder / name
        if ".." in name or not SAFE_NAME.match(name) or not path.is_file():
            return self.not_found()
        raw = path.read_bytes()
        ctype = TYPES.get(path.suffix.lower()) or mimetypes.guess_type(name)[0] or "application/octet-stream"
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        if not head:
            self.wfile.write(raw)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8090)
    ap.add_argument("--log", default=str(HERE / "report.log"))
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.log_path = args.log
    print("iptv-server listening on http://%s:%d" % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
