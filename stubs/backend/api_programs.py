"""Backend stand-in: programs: detail, episodes, downloads, archive, daily schedule."""
import re

from core import STATE, on_reset, program, route

V2 = r'/v2\.0'


@on_reset
def setup(state):
    state.subscriptions = []  # {program, user, details}
    state.drops = []          # path patterns whose calls lose their connection (a network failure)
    for entry in state.data['programs']:
        for category in entry['episodeCategories']:
            for episode in category['episodes']:
                name = episode['videoLink'].split('/media/', 1)[1]
                state.data['mediaSizes'][name] = int(episode['contentLenght'])


def dropped(request):
    if any(re.search(pattern, request.path) for pattern in STATE.drops):
        raise ConnectionAbortedError('network failure played by the test')


def category(category_id):
    return next((c for p in STATE.data['programs'] for c in p['episodeCategories'] if c['id'] == category_id), None)


def summary(entry, image_key='thumbnailImg'):
    return {'id': entry['id'], 'title': entry['title'], image_key: entry['thumbnailImage']}


def has_term(title, term):
    """A search matches Persian or Latin digits alike."""
    digits = str.maketrans('۰۱۲۳۴۵۶۷۸۹٠١٢٣٤٥٦٧٨٩', '01234567890123456789')
    return term.translate(digits) in title.translate(digits)


def page(items, query, size):
    offset, size = int(query.get('offset') or 0), int(query.get('pageSize') or size)
    return items[offset:offset + size]


@route('GET', V2 + r'/programs/episodeCategories')
def episode_categories(request):
    dropped(request)
    entry = program(request.query.get('id', ''))
    if entry is None:
        return 404, {'message': 'program not found'}
    term = request.query.get('term', '')
    rows = page([c for c in entry['episodeCategories'] if has_term(c['title'], term)], request.query, 10)
    if not rows:
        return 404, {'message': 'no more episode categories'}
    return 200, [{'id': c['id'], 'title': c['title'], 'image': c['image']} for c in rows]


@route('GET', V2 + r'/programs/episodes/([^/]+)')
def episodes(request, category_id):
    found = category(category_id)
    if found is None:
        return 404, {'message': 'episode category not found'}
    return 200, found['episodes']


@route('GET', V2 + r'/programs/([^/]+)')
def program_detail(request, program_id):
    dropped(request)
    entry = program(program_id)
    if entry is None:
        return 404, {'message': 'program not found'}
    keys = ('id', 'title', 'summery', 'author', 'director', 'producer', 'website', 'kind', 'hasSubscription',
            'subscriptionTitle', 'subscriptionDescription', 'thumbnailImage', 'imageGalleryList', 'playTimesList')
    detail = {key: entry[key] for key in keys}
    detail['relatedPrograms'] = [summary(program(pid)) for pid in entry['relatedPrograms'] if program(pid)]
    return 200, detail


@route('POST', V2 + r'/programs/([^/]+)/subscriptions')
def subscribe(request, program_id):
    dropped(request)
    user = request.user()
    if user is None:
        return 401, {'message': 'برای عضویت ابتدا وارد شوید'}
    entry = program(program_id)
    if entry is None or entry['hasSubscription'] != 'true':
        return 404, {'message': 'این برنامه عضویت ندارد'}
    if any(s['program'] == program_id and s['user'] == user['id'] for s in STATE.subscriptions):
        return 409, {'message': 'شما قبلا عضو این برنامه شده‌اید'}
    STATE.subscriptions.append({'program': program_id, 'user': user['id'],
                                'details': request.json().get('details', '')})
    return 201, {}


@route('GET', V2 + r'/categories')
def categories(request):
    return 200, STATE.data['categories']


@route('GET', V2 + r'/programs')
def archive(request):
    dropped(request)
    query = request.query
    rows = [p for p in STATE.data['programs']
            if has_term(p['title'], query.get('term', ''))
            and query.get('categoryId', '') in ('', p['categoryId'])
            and query.get('kind', '') in ('', p['kind'])]
    return 200, [dict(summary(p), kind=p['kind']) for p in page(rows, query, 20)]


@route('POST', r'/_control/drops')
def control_drop(request):
    """Plays a network failure: calls whose path matches ?path= lose their connection, until DELETE."""
    STATE.drops.append(request.query['path'])
    return 204, None


@route('DELETE', r'/_control/drops')
def control_undrop(request):
    STATE.drops.clear()
    return 204, None
