"""Backend stand-in, core: routing, state, requests and the listeners. What the stand-in is and
serves is told in server.py."""
import datetime
import email.parser
import email.policy
import hashlib
import json
import os
import re
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = []
RESETS = []
LOCK = threading.RLock()


def on_reset(setup):
    """Registers a function that sets up a module's own part of the state, at start and reset."""
    RESETS.append(setup)
    setup(STATE)
    return setup


def route(method, pattern):
    """Registers a handler for a method and a full path pattern; groups become arguments."""
    def register(handler):
        ROUTES.append((method, re.compile(pattern + '$'), handler))
        return handler
    return register


def now():
    return datetime.datetime.now().replace(microsecond=0)


class State:
    """The stand-in's data: content from data.json and everything the app has changed."""

    def __init__(self):
        self.reset()

    def reset(self):
        self.data = {}
        folder = os.path.join(HERE, 'data')
        for name in sorted(os.listdir(folder)):
            with open(os.path.join(folder, name), encoding='utf-8') as f:
                self.data.update(json.load(f))
        self.users = {}        # id -> user dict
        self.tokens = {}       # access token -> user id
        self.sms = {}          # phone -> last code sent
        self.reports = []      # app-version reports
        self.push_tokens = {}  # udid -> push token
        self.plain = []        # the app's calls that came over plain http: method and path
        self.next_id = 1000
        self.started = now()
        for setup in RESETS:
            setup(self)


STATE = State()


def new_id():
    STATE.next_id += 1
    return str(STATE.next_id)


def new_token():
    return hashlib.sha1(os.urandom(16)).hexdigest()


def program(program_id):
    return next((p for p in STATE.data['programs'] if p['id'] == program_id), None)


def new_user(phone):
    """A user with an access token; the current API's users are found by phone."""
    user = next((u for u in STATE.users.values() if u['phone'] == phone), None)
    if user is None:
        user = {'id': new_id(), 'phone': phone, 'tell': phone, 'status': '', 'imagePath': '',
                'name': '', 'family': '', 'email': '', 'birthDay': '', 'education': '',
                'provinceId': '', 'cityId': '', 'sex': ''}
        STATE.users[user['id']] = user
    user['accessToken'] = new_token()
    STATE.tokens[user['accessToken']] = user['id']
    return user


def user_json(user):
    """The user as GET users and the sign-in calls answer it."""
    keys = ('id', 'accessToken', 'imagePath', 'name', 'family', 'status', 'email', 'tell',
            'birthDay', 'education', 'provinceId', 'cityId', 'sex')
    return {key: user.get(key) for key in keys}


def png(width, height, seed):
    """A solid image whose colour follows the seed."""
    colour = hashlib.md5(seed.encode()).digest()[:3]
    row = b'\0' + colour * width
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


def media_bytes(name, size):
    """Deterministic bytes of a media file: the same name always gives the same content."""
    block = hashlib.sha256(name.encode()).digest() * 2048
    return (block * (size // len(block) + 1))[:size]


class Request:
    def __init__(self, handler, method):
        parts = urlsplit(handler.path)
        self.method = method
        self.host = (handler.headers.get('Host') or '').split(':')[0]
        self.scheme = 'https' if isinstance(handler.request, ssl.SSLSocket) else 'http'
        self.path = unquote(parts.path)
        self.query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        self.headers = handler.headers
        length = int(handler.headers.get('Content-Length') or 0)
        self.body = handler.rfile.read(length) if length else b''

    def json(self):
        """The flat JSON object the app builds by hand; a Java null arrives as the text null."""
        try:
            value = json.loads(self.body.decode('utf-8') or '{}')
        except ValueError:
            return {}
        return value if isinstance(value, dict) else {}

    def form(self):
        if self.headers.get('Content-Type', '').startswith('multipart/'):
            return {k: v for k, v in self.multipart().items() if isinstance(v, str)}
        merged = dict(self.query)
        merged.update({k: v[0] for k, v in parse_qs(self.body.decode('utf-8'), keep_blank_values=True).items()})
        return merged

    def multipart(self):
        """name -> text for plain parts, name -> (filename, bytes) for files."""
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + self.headers.get('Content-Type', '').encode() + b'\r\n\r\n' + self.body)
        parts = {}
        for part in message.iter_parts() if message.is_multipart() else []:
            name = part.get_param('name', header='content-disposition')
            content = part.get_payload(decode=True) or b''
            filename = part.get_filename()
            parts[name] = (filename, content) if filename else content.decode('utf-8')
        return parts

    def user(self):
        """The signed-in user of the current API, from the raw token in Authorization."""
        return STATE.users.get(STATE.tokens.get(self.headers.get('Authorization', '')))

    def base(self):
        return '%s://%s' % (self.scheme, self.host or 'api.service.example')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('BACKEND_LOG'):
            sys.stderr.write('backend: ' + fmt % args + '\n')

    def handle_any(self, method):
        request = Request(self, method)
        if request.scheme == 'http' and not request.path.startswith('/_control/'):
            STATE.plain.append('%s %s' % (method, request.path))
        status, body, headers = 404, {'message': 'not found'}, {}
        allowed = False
        for verb, pattern, handler in ROUTES:
            match = pattern.match(request.path)
            if match:
                allowed = True
                if verb == method:
                    with LOCK:
                        answer = handler(request, *match.groups())
                    status, body = answer[0], answer[1]
                    headers = answer[2] if len(answer) > 2 else {}
                    break
        else:
            if allowed:
                status, body = 405, {'message': 'method not allowed'}
        if isinstance(body, (dict, list)):
            payload = json.dumps(body, ensure_ascii=False).encode('utf-8')
            headers.setdefault('Content-Type', 'application/json; charset=utf-8')
        elif isinstance(body, str):
            payload = body.encode('utf-8')
            headers.setdefault('Content-Type', 'text/plain; charset=utf-8')
        else:
            payload = body or b''
            headers.setdefault('Content-Type', 'application/octet-stream')
        self.send_response(status)
        self.send_header('ServerTime', '"%s"' % now().strftime('%Y-%m-%dT%H:%M:%S'))
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        if method != 'HEAD':
            self.wfile.write(payload)

    def do_GET(self):
        self.handle_any('GET')

    def do_POST(self):
        self.handle_any('POST')

    def do_PUT(self):
        self.handle_any('PUT')

    def do_PATCH(self):
        self.handle_any('PATCH')

    def do_DELETE(self):
        self.handle_any('DELETE')


# ---- control, for tests and runs only ----

@route('POST', r'/_control/reset')
def control_reset(request):
    STATE.reset()
    return 204, None


@route('GET', r'/_control/state')
def control_state(request):
    return 200, {k: v for k, v in vars(STATE).items() if k not in ('data', 'started')}


@route('POST', r'/_control/users')
def control_user(request):
    """A signed-in user, as registration leaves one: ?phone=&status= (status 3 by default)."""
    user = new_user(request.query.get('phone', '09120000000'))
    user['status'] = request.query.get('status', '3')
    return 200, user_json(user)


@route('GET', r'/_control/sms/(\w+)')
def control_sms(request, phone):
    return (200, STATE.sms[phone]) if phone in STATE.sms else (404, 'no code sent')


# ---- media: images and files with real bytes ----

@route('GET', r'/media/(.+)')
def media(request, name):
    if re.search(r'\.(png|jpe?g)$', name):
        return 200, png(320, 180, name), {'Content-Type': 'image/png'}
    size = int(STATE.data['mediaSizes'].get(name, 64 * 1024))
    return 200, media_bytes(name, size), {'Content-Type': 'video/mp4'}


def serve(address, port, secure=False):
    server = ThreadingHTTPServer((address, port), Handler)
    server.daemon_threads = True
    if secure:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


