"""Backend stand-in: the older API (/wp-json), its own users with username and password.

Answers are {"result": {"error", "errorCode", "message", ...}}; errorCode 0 is done, and the others:
10 username or mobile taken, 11 bad username, mobile or password, 12 wrong user or password,
13 wrong code, 14 not confirmed yet, 15 no account with this mobile, 16 registered and waiting for
confirmation. A user signs in with username, mobile or email. Codes go out by SMS to STATE.sms
(read through /_control/sms/<mobile>).
"""
import random
import re

from core import STATE, new_id, on_reset, route

WP = r'/wp-json'
FILES = {}  # avatar path -> uploaded bytes
MESSAGES = {0: 'done', 10: 'taken', 11: 'invalid', 12: 'wrong username or password', 13: 'wrong code',
            14: 'not confirmed', 15: 'unknown mobile', 16: 'waiting for confirmation'}


@on_reset
def setup(state):
    state.old_users = {u['username']: dict({'confirmed': True, 'code': None, 'avatar': ''}, **u, id=new_id())
                       for u in state.data['oldUsers']}  # username -> user
    state.old_attachments = []  # files sent to programs
    FILES.clear()


def answer(code, **extra):
    return 200, {'result': dict(extra, error=code != 0, errorCode=code, message=MESSAGES[code])}


def find(name):
    return next((u for u in STATE.old_users.values() if name and name in (u['username'], u['mobile'], u['email'])), None)


def signed_in(form):
    """The user whose credentials the form carries (or None), and the error code (0 when confirmed)."""
    user = find(form.get('username'))
    if user is None or user['password'] != form.get('password'):
        return None, 12
    return user, 0 if user['confirmed'] else 14


def send_code(user):
    user['code'] = '%05d' % random.randrange(100000)
    STATE.sms[user['mobile']] = user['code']


@route('POST', WP + r'/user/register')
def register(request):
    form = request.form()
    username, mobile, password = form.get('username', ''), form.get('mobile', ''), form.get('password', '')
    if not re.match(r'^[a-z0-9._-]{2,25}$', username) or not re.match(r'^09\d{9}$', mobile) or not password:
        return answer(11)
    user = STATE.old_users.get(username)
    if user and not user['confirmed'] and user['password'] == password and user['mobile'] == mobile:
        send_code(user)
        return answer(16)
    if user or find(mobile):
        return answer(10)
    user = {'id': new_id(), 'username': username, 'password': password, 'mobile': mobile, 'confirmed': False,
            'code': None, 'email': '', 'first_name': '', 'last_name': '', 'bio': '', 'age': '', 'gender': '',
            'avatar': ''}
    STATE.old_users[username] = user
    send_code(user)
    return answer(0)


@route('POST', WP + r'/user/login')
def login(request):
    return answer(signed_in(request.form())[1])


@route('POST', WP + r'/user/newpin')
def new_pin(request):
    user, code = signed_in(request.form())
    if user:
        send_code(user)
    return answer(0 if user else code)


@route('POST', WP + r'/user/(?:password/forgot/)?verify')
def verify(request):
    """Confirms a registration, or with the code of /user/forgot sets a new password."""
    form = request.form()
    user = find(form.get('username'))
    if user is None:
        return answer(12)
    if not user['code'] or user['code'] != form.get('code'):
        return answer(13)
    if request.path.endswith('/forgot/verify'):
        if not form.get('password'):
            return answer(11)
        user['password'] = form['password']
    elif user['password'] != form.get('password'):
        return answer(12)
    user['confirmed'], user['code'] = True, None
    return answer(0)


@route('POST', WP + r'/user/forgot')
def forgot(request):
    mobile = request.form().get('mobile')
    user = next((u for u in STATE.old_users.values() if u['mobile'] == mobile), None)
    if user is None:
        return answer(15)
    send_code(user)
    return answer(0)


@route('POST', WP + r'/user/password/change')
def change_password(request):
    form = request.form()
    user, code = signed_in(form)
    if code:
        return answer(code)
    if not form.get('new_password'):
        return answer(11)
    user['password'] = form['new_password']
    return answer(0)


@route('GET', WP + r'/user/profile')
def profile(request):
    user, code = signed_in(request.form())
    if code:
        return answer(code)
    return answer(0, **{key: user[key] for key in ('id', 'username', 'email', 'first_name', 'last_name', 'bio',
                                                   'mobile', 'age', 'gender')})


@route('POST', WP + r'/user/profile')
def edit_profile(request):
    form = request.form()
    user, code = signed_in(form)
    if code:
        return answer(code)
    for key in ('first_name', 'last_name', 'bio', 'email', 'age', 'gender'):
        user[key] = form.get(key, '')
    return answer(0)


@route('GET', WP + r'/user/avatar')
def avatar(request):
    user = find(request.form().get('username'))
    return 200, {'avatar': user['avatar'] if user else ''}


@route('POST', WP + r'/user/avatar')
def set_avatar(request):
    parts = request.multipart()
    user, code = signed_in(parts)
    if code:
        return answer(code)
    if not isinstance(parts.get('file'), tuple) or not parts['file'][1]:
        return answer(11)
    path = '/wp-content/uploads/avatars/%s-%d.jpg' % (user['id'], len(FILES))
    FILES[path] = parts['file'][1]
    user['avatar'] = request.base() + path
    return answer(0, avatar=user['avatar'])


@route('GET', r'(/wp-content/uploads/avatars/.+)')
def avatar_file(request, path):
    return (200, FILES[path], {'Content-Type': 'image/jpeg'}) if path in FILES else (404, 'no such file')


@route('POST', WP + r'/user/logout')
def logout(request):
    return answer(signed_in(request.form())[1])


@route('POST', WP + r'/programs/(\d+)/attachment')
def attachment(request, program_id):
    parts = request.multipart()
    user, code = signed_in(parts)
    if code:
        return answer(code)
    if not isinstance(parts.get('file'), tuple) or not parts['file'][1]:
        return answer(11)
    STATE.old_attachments.append({'program': program_id, 'username': user['username'], 'title': parts.get('title'),
                                  'filename': parts['file'][0], 'size': len(parts['file'][1])})
    return answer(0)
