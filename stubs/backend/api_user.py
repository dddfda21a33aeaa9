"""Backend stand-in: registration, profile, history, notifications, contact, news."""
import copy
import random
import re

from core import STATE, new_token, new_user, on_reset, route, user_json

V2 = r'/v2\.0'
EMAIL = re.compile(r'^[^@\s]+@[^@\s]+\.[^@\s]+$')


@on_reset
def setup(state):
    state.messages = []  # contact-us messages
    for account in state.data['accounts']:
        state.users[account['id']] = dict(copy.deepcopy(account), status='3', imagePath='', accessToken='')


def error(status, message):
    return status, {'message': message}


def signed_in(request, user_id):
    """The user of the token in Authorization when the path names that user, else None."""
    user = request.user()
    return user if user and user['id'] == user_id else None


def answer(request, user):
    """The user JSON with the token the request came with."""
    return dict(user_json(user), accessToken=request.headers.get('Authorization', ''))


def text(body, key):
    value = str(body.get(key, '')).strip()
    return '' if value == 'null' else value


def province(province_id):
    return next((p for p in STATE.data['provinces'] if p['id'] == province_id), None)


@route('POST', V2 + r'/users')
def register(request):
    phone = text(request.json(), 'phone')
    if not re.match(r'^09\d{9}$', phone):
        return error(400, 'شماره موبایل معتبر نیست')
    user = new_user(phone)
    del STATE.tokens[user.pop('accessToken')]
    STATE.sms[phone] = '%05d' % random.randrange(100000)
    return 200, {k: v for k, v in user_json(user).items() if k != 'accessToken'}


@route('POST', V2 + r'/users/([^/]*)/sessions')
def create_session(request, user_id):
    body = request.json()
    phone, code = text(body, 'phone'), text(body, 'code')
    user = STATE.users.get(user_id)
    if user is None or user['phone'] != phone:
        return error(404, 'کاربر یافت نشد')
    if not code or STATE.sms.get(phone) != code:
        return error(400, 'کد فعال‌سازی درست نیست')
    del STATE.sms[phone]
    user = new_user(phone)
    user['deviceInfo'] = body.get('deviceInfo')
    return 200, {'accessToken': user['accessToken']}


@route('POST', V2 + r'/users/([^/]*)/sessions/signin')
def sign_in(request, user_id):
    body = request.json()
    email, password = text(body, 'email').lower(), text(body, 'password')
    if user_id not in STATE.users:
        return error(404, 'کاربر یافت نشد')
    user = next((u for u in STATE.users.values()
                 if email and u['email'].lower() == email and u.get('password') == password), None)
    if user is None:
        return error(400, 'ایمیل یا رمز عبور درست نیست')
    user['accessToken'] = new_token()
    STATE.tokens[user['accessToken']] = user['id']
    return 200, user_json(user)


def save_profile(request, user_id, new):
    user = signed_in(request, user_id)
    if user is None:
        return error(401, 'invalid access token')
    body = request.json()
    fields = {key: text(body, key) for key in
              ('name', 'family', 'tell', 'sex', 'birthDay', 'education', 'cityId', 'provinceId')}
    if not fields['name']:
        return error(400, 'نام را وارد کنید')
    if fields['sex'] not in ('', '1', '2'):
        return error(400, 'جنسیت معتبر نیست')
    if fields['birthDay'] and not re.match(r'^1[34]\d\d$', fields['birthDay']):
        return error(400, 'سال تولد معتبر نیست')
    place = province(fields['provinceId'])
    if fields['provinceId'] and place is None:
        return error(400, 'استان معتبر نیست')
    if fields['cityId'] and (place is None or fields['cityId'] not in [c['id'] for c in place['cities']]):
        return error(400, 'شهر معتبر نیست')
    if new:
        email, password = text(body, 'email'), text(body, 'password')
        if not EMAIL.match(email):
            return error(400, 'ایمیل معتبر نیست')
        if any(u['email'].lower() == email.lower() and u is not user for u in STATE.users.values()):
            return error(409, 'این ایمیل پیش‌تر ثبت شده است')
        if len(password) < 6 or password != text(body, 'repeatPassword'):
            return error(400, 'رمز عبور معتبر نیست')
        fields.update(email=email, password=password)
    user.update({key: value for key, value in fields.items() if value or not new})
    if user['status'] != '4' and user['name'] and user['email'] and user.get('password'):
        user['status'] = '3'
    return 200, answer(request, user)


@route('PUT', V2 + r'/users/([^/]*)')
def new_profile(request, user_id):
    return save_profile(request, user_id, True)


@route('PATCH', V2 + r'/users/([^/]*)')
def edit_profile(request, user_id):
    return save_profile(request, user_id, False)


@route('GET', V2 + r'/provinces')
def provinces(request):
    return 200, [{'id': p['id'], 'name': p['name']} for p in STATE.data['provinces']]


@route('GET', V2 + r'/provinces/([^/]*)/cities')
def cities(request, province_id):
    place = province(province_id)
    return (200, place['cities']) if place else error(404, 'استان یافت نشد')


@route('PATCH', V2 + r'/users/([^/]*)/profileimage')
def profile_image(request, user_id):
    user = signed_in(request, user_id)
    if user is None:
        return error(401, 'invalid access token')
    image = request.multipart().get('imageFile') if request.headers.get('Content-Type', '').startswith('multipart/') else None
    if not isinstance(image, tuple) or not image[1].startswith(b'\xff\xd8'):
        return error(400, 'تصویر JPEG فرستاده نشده است')
    user['imageCount'] = user.get('imageCount', 0) + 1
    user['imagePath'] = '%s/media/avatars/%s-%d.jpg' % (request.base(), user['id'], user['imageCount'])
    return 200, answer(request, user)


@route('GET', V2 + r'/users/([^/]*)/points')
def points(request, user_id):
    user = signed_in(request, user_id)
    if not user:
        return error(401, 'invalid access token')
    quizzes = sum(run['point'] for run in STATE.runs.get(user['id'], {}).values())
    return 200, {'earnedPoint': str(int(user.get('earnedPoint', '0')) + quizzes)}


@route('GET', V2 + r'/users/([^/]*)/notification')
def notifications(request, user_id):
    user = signed_in(request, user_id)
    if user is None:
        return error(401, 'invalid access token')
    count, offset = int(request.query.get('count') or 20), int(request.query.get('offset') or 0)
    last = int(user.get('lastNotification', '0'))
    items = sorted(STATE.data['notifications'], key=lambda n: int(n['id']), reverse=True)[offset:offset + count]
    return 200, [dict(n, isRead='true' if int(n['id']) <= last else 'false') for n in items]


@route('POST', V2 + r'/users/([^/]*)/lastNotification')
def last_notification(request, user_id):
    user = signed_in(request, user_id)
    if user is None:
        return error(401, 'invalid access token')
    notification_id = text(request.json(), 'notificationId')
    if notification_id not in [n['id'] for n in STATE.data['notifications']]:
        return error(404, 'اعلان یافت نشد')
    user['lastNotification'] = str(max(int(notification_id), int(user.get('lastNotification', '0'))))
    return 204, None


@route('GET', V2 + r'/aboutUs')
def about_us(request):
    return 200, STATE.data['aboutUs']


@route('POST', V2 + r'/aboutUs')
def contact(request):
    body = request.json()
    message = {key: text(body, key) for key in ('name', 'email', 'question')}
    if not message['question']:
        return error(400, 'متن پیام را وارد کنید')
    if message['email'] and not EMAIL.match(message['email']):
        return error(400, 'ایمیل معتبر نیست')
    STATE.messages.append(message)
    return 201, None


@route('GET', V2 + r'/news/([^/]*)')
def news(request, news_id):
    item = next((n for n in STATE.data['news'] if n['id'] == news_id), None)
    return (200, item) if item else error(404, 'خبر یافت نشد')
