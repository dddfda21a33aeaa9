"""Backend stand-in: quizzes, surveys, feedback and packages."""
import datetime
import random

from core import STATE, new_id, now, on_reset, route

V2 = r'/v2\.0'


@on_reset
def setup(state):
    state.runs = {}       # user id -> quiz id -> {started, answers: question id -> option id or None, point}
    state.feedback = []   # {user, quiz, optionId, text}
    state.access = {}     # user id -> ids of the packages granted
    state.purchases = {}  # purchase id -> {id, user, package, otp, tries, paid}


def quiz(quiz_id):
    return next((q for q in STATE.data['quizzes'] if q['id'] == quiz_id), None)


def at(minutes):
    return STATE.started + datetime.timedelta(minutes=minutes)


def locked(q, user):
    return bool(q['packageId']) and q['packageId'] not in STATE.access.get(user['id'] if user else '', [])


def quiz_json(q, user):
    return {'id': q['id'], 'title': q['title'], 'summary': q['summary'], 'details': q['details'],
            'logo': q['logo'], 'lock': 'true' if locked(q, user) else 'false', 'isSurvey': q['isSurvey'],
            'questionCount': len(q['questions']), 'duration': q['duration'],
            'endDate': at(q['endOffsetMinutes']).strftime('%Y-%m-%d %H:%M:%S')}


def remaining(q, run):
    """Seconds left of a run; a quiz without a duration (a survey) has no limit (None)."""
    if q['duration'] in ('', '0'):
        return None
    return int(q['duration']) - int((now() - datetime.datetime.fromisoformat(run['started'])).total_seconds())


def owner(request, user_id):
    """The signed-in user when the path names that user."""
    user = request.user()
    return user if user and user['id'] == user_id else None


UNAUTHORIZED = 401, {'message': 'ابتدا وارد حساب کاربری خود شوید'}
NO_QUIZ = 404, {'message': 'مسابقه پیدا نشد'}
PERSIAN_DIGITS = str.maketrans('۰۱۲۳۴۵۶۷۸۹', '0123456789')


@route('GET', V2 + r'/quizzes')
def quizzes(request):
    return 200, [quiz_json(q, request.user()) for q in STATE.data['quizzes']]


@route('GET', V2 + r'/quizzes/(\w+)')
def quiz_detail(request, quiz_id):
    q = quiz(quiz_id)
    return (200, quiz_json(q, request.user())) if q else NO_QUIZ


@route('POST', V2 + r'/quizzes/(\w+)')
def start_quiz(request, quiz_id):
    """Starts a run, or resumes it with the questions not yet answered and the time left."""
    q, user = quiz(quiz_id), request.user()
    if not q:
        return NO_QUIZ
    if not user:
        return UNAUTHORIZED
    if now() < at(q['startOffsetMinutes']):
        return 406, {'message': 'مسابقه هنوز شروع نشده است'}
    if now() >= at(q['endOffsetMinutes']):
        return 406, {'message': 'مسابقه به پایان رسیده است'}
    if locked(q, user):
        return 406, {'message': 'برای شرکت در این مسابقه بسته آن را بخرید'}
    run = STATE.runs.setdefault(user['id'], {}).setdefault(quiz_id, {'started': str(now()), 'answers': {}, 'point': 0})
    left = remaining(q, run)
    questions = [{k: v for k, v in x.items() if k != 'answer'} for x in q['questions'] if x['id'] not in run['answers']]
    if not questions or left is not None and left <= 0:
        return 406, {'message': 'شما در این مسابقه شرکت کرده‌اید'}
    return 200, dict({'questions': questions}, **({} if left is None else {'remainingDuration': left}))


@route('POST', V2 + r'/quizzes/(\w+)/questions/(\w+)')
def answer(request, quiz_id, question_id):
    """Keeps one answer a question ("null": none chosen) and scores a correct option."""
    q, user = quiz(quiz_id), request.user()
    if not user:
        return UNAUTHORIZED
    run = STATE.runs.get(user['id'], {}).get(quiz_id)
    question = next((x for x in q['questions'] if x['id'] == question_id), None) if run else None
    option, left = request.json().get('optionId', 'null'), remaining(q, run) if question else None
    if (not question or question_id in run['answers'] or left is not None and left <= 0
            or option != 'null' and option not in [o['id'] for o in question['options']]):
        return 406, {'message': 'پاسخ پذیرفته نشد'}
    run['answers'][question_id] = None if option == 'null' else option
    if option == question['answer']:
        run['point'] += int(question['point'])
    return 204, None


@route('GET', V2 + r'/users/([^/]*)/quizzes')
def history(request, user_id):
    """The quizzes (not surveys) the user took, with the points earned of the points there were."""
    if not owner(request, user_id):
        return UNAUTHORIZED
    taken = [(quiz(quiz_id), run) for quiz_id, run in STATE.runs.get(user_id, {}).items()]
    return 200, [{'title': q['title'], 'summary': q['summary'], 'point': str(run['point']),
                  'totalPoint': str(sum(int(x['point']) for x in q['questions'])), 'logo': q['logo']}
                 for q, run in taken if not q['isSurvey']]


@route('GET', V2 + r'/quizzes/(\w+)/feedbackoptions')
def feedback_options(request, quiz_id):
    return (200, STATE.data['feedbackOptions']) if quiz(quiz_id) else NO_QUIZ


@route('POST', V2 + r'/quizzes/(\w+)/feedback')
def feedback(request, quiz_id):
    body, user = request.json(), request.user()
    if not user:
        return UNAUTHORIZED
    if quiz_id not in STATE.runs.get(user['id'], {}):
        return 403, {'message': 'ابتدا در این مسابقه شرکت کنید'}
    if body.get('optionId') not in [o['id'] for o in STATE.data['feedbackOptions']]:
        return 400, {'message': 'لطفاً یک گزینه را انتخاب کنید'}
    STATE.feedback.append({'user': user['id'], 'quiz': quiz_id, 'optionId': body['optionId'], 'text': body.get('text', '')})
    return 201, None


# ---- packages: operator billing; its stand-in answers unpaid until a test marks a purchase paid ----

def granted(purchase):
    STATE.access.setdefault(purchase['user'], []).append(purchase['package'])
    del STATE.purchases[purchase['id']]
    return 200, {'message': 'بسته برای شما فعال شد'}


@route('GET', V2 + r'/users/([^/]*)/packages')
def packages(request, user_id):
    user = owner(request, user_id)
    if not user:
        return UNAUTHORIZED
    mine = STATE.access.get(user['id'], [])
    return 200, [dict(p, hasAccess='true' if p['id'] in mine else 'false') for p in STATE.data['packages']]


@route('POST', V2 + r'/users/([^/]*)/packages')
def buy(request, user_id):
    """Asks the operator to bill the user's phone: it texts a code to confirm (202; 409 when a
    purchase of that package is already waiting). A purchase the operator has paid is granted."""
    user, package_id = owner(request, user_id), request.json().get('packageId')
    if not user:
        return UNAUTHORIZED
    if package_id not in [p['id'] for p in STATE.data['packages']]:
        return 404, {'message': 'بسته پیدا نشد'}
    if package_id in STATE.access.get(user['id'], []):
        return 400, {'message': 'این بسته برای شما فعال است'}
    purchase = next((p for p in STATE.purchases.values() if p['user'] == user['id'] and p['package'] == package_id), None)
    if purchase and purchase['paid']:
        return granted(purchase)
    status = 409 if purchase else 202
    if not purchase:
        purchase = {'id': new_id(), 'user': user['id'], 'package': package_id, 'paid': False}
        STATE.purchases[purchase['id']] = purchase
    purchase.update(otp='%05d' % random.randrange(100000), tries=0)
    STATE.sms[user['phone']] = purchase['otp']
    return status, {'message': 'کد تأیید خرید برای شما پیامک شد', 'redirectTo': '/purchases/' + purchase['id']}


@route('POST', V2 + r'/purchases/(\w+)')
def confirm(request, purchase_id):
    """The code the operator texted: three wrong codes end the purchase (410); the right code
    grants the package only once the operator has been paid. The app sends the digits as typed
    (its code field shows Persian digits)."""
    purchase, user = STATE.purchases.get(purchase_id), request.user()
    if not purchase or not user or purchase['user'] != user['id']:
        return 410, {'message': 'درخواست خرید منقضی شده است؛ دوباره خرید کنید'}
    if request.json().get('otpPin', '').translate(PERSIAN_DIGITS) != purchase['otp']:
        purchase['tries'] += 1
        if purchase['tries'] < 3:
            return 400, {'message': 'کد تأیید نادرست است'}
        del STATE.purchases[purchase_id]
        return 410, {'message': 'درخواست خرید منقضی شده است؛ دوباره خرید کنید'}
    if not purchase['paid']:
        return 402, {'message': 'پرداخت از سوی اپراتور تأیید نشده است'}
    return granted(purchase)


@route('POST', r'/_control/paid')
def control_paid(request):
    """The operator has billed a waiting purchase: ?user=&package= (tests only)."""
    purchase = next((p for p in STATE.purchases.values()
                     if p['user'] == request.query.get('user') and p['package'] == request.query.get('package')), None)
    if not purchase:
        return 404, 'no purchase waiting'
    purchase['paid'] = True
    return 204, None
