"""Backend stand-in: the app start and the home screen (current API, /v2.0)."""
import datetime

from core import STATE, now, program, route, user_json

V2 = r'/v2\.0'


@route('GET', V2)
def probe(request):
    return 200, {}


@route('POST', V2 + r'/users/(?:([^/]+)/)?apps')
def report_app(request, user_id):
    """A signed-out app sends users//apps, which the HTTP client sends as users/apps."""
    STATE.reports.append(dict(request.json(), user=user_id or ''))
    return 204, None


@route('GET', V2 + r'/users')
def current_user(request):
    user = request.user()
    return (200, user_json(user)) if user else (401, {'message': 'invalid access token'})


@route('PUT', V2 + r'/users/([^/]*)/notificationToken')
def notification_token(request, user_id):
    user = request.user()
    if user is None or user['id'] != user_id:
        return 401, {'message': 'invalid access token'}
    body = request.json()
    if not body.get('token') or body.get('token') == 'null':
        return 400, {'message': 'token is required'}
    STATE.push_tokens[body.get('udid')] = body['token']
    return 204, None


@route('GET', V2 + r'/liveurl')
def live_url(request):
    return 200, {'url': STATE.data['liveUrl']}


@route('GET', V2 + r'/homepageSliders')
def sliders(request):
    items = [program(pid) for pid in STATE.data['slider']]
    return 200, [{'url': p['thumbnailImage'], 'programTitle': p['title'], 'programId': p['id']} for p in items]


@route('GET', V2 + r'/categories/homepageSlider')
def program_groups(request):
    return 200, [{'title': group['title'],
                  'programs': [{'id': p['id'], 'title': p['title'], 'playTimes': p['playTimes'],
                                'thumbnailImg': p['thumbnailImage']}
                               for p in map(program, group['programs'])]}
                 for group in STATE.data['homepageGroups']]


@route('GET', V2 + r'/conductor/domain')
def conductor_domain(request):
    first, last = STATE.data['conductorDomainDays']
    today = now().date()
    return 200, {'min': str(today + datetime.timedelta(days=first)),
                 'max': str(today + datetime.timedelta(days=last))}


@route('GET', V2 + r'/conductor/(\d{4}-\d{2}-\d{2})?')
def conductor(request, day):
    current = now()
    date = datetime.date.fromisoformat(day) if day else current.date()
    first, last = STATE.data['conductorDomainDays']
    if not first <= (date - current.date()).days <= last:
        return 404, {'message': 'no schedule for this day'}
    rows = []
    for entry in STATE.data['conductor']:
        start = datetime.datetime.combine(date, datetime.time.fromisoformat(entry['time']))
        hours, minutes, seconds = map(int, entry['duration'].split(':'))
        playing = start <= current < start + datetime.timedelta(hours=hours, minutes=minutes, seconds=seconds)
        picture = program(entry['programId'])['thumbnailImage'] if entry['programId'] else ''
        rows.append(dict(entry, date=str(date), currentProgram='true' if playing else 'false',
                         type='3' if playing else entry['type'], pictureUrl=picture))
    return 200, rows


@route('GET', V2 + r'/quizpreview')
def quiz_preview(request):
    quiz = next(q for q in STATE.data['quizzes'] if q['preview'])
    start = STATE.started + datetime.timedelta(minutes=quiz['startOffsetMinutes'])
    return 200, {'id': quiz['id'], 'title': quiz['title'], 'isSurvey': quiz['isSurvey'],
                 'countDownTime': start.strftime('%Y-%m-%dT%H:%M:%S'), 'started': now() >= start}
