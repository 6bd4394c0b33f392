#!/usr/bin/env python3
"""Stand-in for the school internship service's HTTP API that the app calls through
util/ApiClient; written from the app's own calls, for runs and tests on this machine.

Usage: python3 stubs/saas_api.py [PORT] [DATA_FILE]
PORT defaults to 8123 (0 picks a free one); DATA_FILE defaults to stubs/saas_data.json.
The bound port is printed as the first line. Data is loaded once; reports and tokens live in memory.
Every answer is JSON with "code" (20000 = ok) and, when not ok, "message"."""
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

OK = 20000
FAIL = 40000


class Api:
    def __init__(self, data):
        self.data = data
        self.tokens = {}
        self.lock = threading.Lock()

    def student(self, query):
        account = self.tokens.get(query.get("token"))
        if account is None:
            raise ApiError("登录已失效，请重新登录")
        return account

    def schoolmap(self, query, form):
        return self.data["schools"]

    def login(self, query, form):
        for student in self.data["students"]:
            if (student["account"] == form.get("account") and student["password"] == form.get("password")
                    and student["school_id"] == form.get("school_id")):
                token = secrets.token_hex(16)
                self.tokens[token] = student
                return {"token": token, "name": student["name"], "class_name": student["class_name"],
                        "address": student["address"]}
        raise ApiError("账号或密码错误")

    def version(self, query, form):
        self.student(query)
        return {"v_name": self.data["version"]}

    def titles(self, query, form):
        self.student(query)
        return [{"title": title} for title in self.data["titles"].get(query.get("business_type"), [])]

    def submit(self, query, form):
        student = self.student(query)
        items = json.loads(form.get("content") or "[]")
        if not items or any(not str(item.get("content", "")).strip() for item in items):
            raise ApiError("报告内容不能为空")
        report = {key: form.get(key, "") for key in ("business_type", "address", "start_date", "end_date")}
        report.update(content=json.dumps(items, ensure_ascii=False), score=None, mark_state="0",
                      create_time=str(int(time.time())))
        student.setdefault("reports", []).append(report)
        return None

    def reports(self, query, form):
        rows = [r for r in self.student(query).get("reports", [])
                if r["business_type"] == query.get("business_type")]
        # Newest first; of two sent in the same second, the later one first (the sort is stable).
        rows = sorted(reversed(rows), key=lambda r: int(r["create_time"]), reverse=True)
        return page(query, [{key: r[key] for key in ("score", "mark_state", "create_time", "content")} for r in rows])

    def rank(self, query, form):
        school_id = self.student(query)["school_id"]
        totals = [(sum(p["point"] for p in s.get("points", [])), s) for s in self.data["students"]
                  if s["school_id"] == school_id]
        totals.sort(key=lambda pair: pair[0], reverse=True)
        return page(query, [{"student_name": s["name"], "gender": s["gender"], "class_name": s["class_name"],
                             "point": str(total), "rank": str(1 + sum(1 for t, _ in totals if t > total))}
                            for total, s in totals])

    def record(self, query, form):
        points = sorted(self.student(query).get("points", []), key=lambda p: int(p["time"]), reverse=True)
        return page(query, [{"source_str": p["source"], "point_str": "%+d" % p["point"], "create_time": p["time"]}
                            for p in points])


class ApiError(Exception):
    pass


def page(query, rows):
    size = int(query.get("page_size", 100))
    start = (int(query.get("page_no", 1)) - 1) * size
    data = {"count": len(rows)}
    rows = rows[start:start + size]
    if rows:
        data["list"] = rows
    return data


ROUTES = {
    "login/schoolmap": Api.schoolmap,
    "login/api": Api.login,
    "DeviceVersion/getDeviceVersion": Api.version,
    "Reports/Setting": Api.titles,
    "Reports/StudentOperator": Api.submit,
    "Reports/StudentSearch": Api.reports,
    "point/rank": Api.rank,
    "point/myrecord": Api.record,
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, form):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path.strip("/"))
        if route is None:
            self.send_error(404)
            return
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        try:
            with self.server.api.lock:
                body = {"code": OK, "message": "成功", "data": route(self.server.api, query, form)}
        except (ApiError, ValueError) as error:
            body = {"code": FAIL, "message": str(error)}
        payload = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        self.answer({key: values[0] for key, values in parse_qs(body, keep_blank_values=True).items()})

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8123
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "saas_data.json")
    with open(path, encoding="utf-8") as file:
        api = Api(json.load(file))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.api = api
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
