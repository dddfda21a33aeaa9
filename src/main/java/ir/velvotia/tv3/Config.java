/*
 * Holds static constants shared across the app: API endpoint URLs built on BASE_URL, HTTP header
 * names, preference keys, bundle keys, activity and fragment request codes, limits, and download
 * file extensions. Many URLs contain %s placeholders that callers fill with String.format, in the
 * order the placeholders appear.
 */
package ir.velvotia.tv3;

/**
 * Only static final fields, so nothing needs an instance.
 */
public class Config {
    //Api Urls
    public static final String BASE_URL = "https://api.media-portal.example/v2.0";
    public static final String API_URL_CHECK_VERSION = BASE_URL + "/apps/tv3/1";
    public static final String API_URL_APP_INFORMATION = BASE_URL + "/apps/tv3?os=1";
    /**
     * Takes one %s: String.format(API_URL_REPORT_APPLICATION_INFO, "42") gives BASE_URL +
     * "/users/42/apps".
     */
    public static final String API_URL_REPORT_APPLICATION_INFO = BASE_URL + "/users/%s/apps";
    public static final String API_URL_HOME_PAGE_SLIDER = BASE_URL + "/homepageSliders";
    public static final String API_URL_USERS = BASE_URL + "/users";
    public static final String API_URL_CATEGORY = BASE_URL + "/categories";
    public static final String API_URL_NOTIFICATION_TOKEN = BASE_URL + "/users/%s/notificationToken";
    /**
     * Two placeholders. The first fills the quizzes segment and the second the questions segment,
     * so the arguments must be passed in that order.
     */
    public static final String API_URL_ANSWER_QUESTION = BASE_URL + "/quizzes/%s/questions/%s";
    public static final String API_URL_CREATE_SESSION = BASE_URL + "/users/%s/sessions";
    public static final String API_URL_SIGN_IN = BASE_URL + "/users/%s/sessions/signin";
    public static final String API_URL_ABOUT_US = BASE_URL + "/aboutUs";
    public static final String API_URL_USER_QUIZZES = BASE_URL + "/users/%s/quizzes";
    public static final String API_URL_LIVE_SERVICE = BASE_URL + "/liveurl";
    public static final String API_URL_USER_POINT = BASE_URL + "/users/%s/points";
    /**
     * Takes offset and then pageSize. DEFAULT_PAGE_SIZE is a String, so it can go straight into
     * the second %s.
     */
    public static final String API_URL_NEWS = BASE_URL + "/news?offset=%s&pageSize=%s";
    public static final String API_URL_NEWS_DETAIL = BASE_URL + "/news/%s";
    /**
     * Five placeholders, in the order offset, pageSize, term, categoryId, kind. Passing fewer
     * arguments makes String.format throw.
     */
    public static final String API_URL_PROGRAM_ARCHIVE = BASE_URL + "/programs?offset=%s&pageSize=%s&term=%s&categoryId=%s&kind=%s";
    public static final String API_URL_PROGRAM_DETAIL = BASE_URL + "/programs/%s";
    /**
     * Built from API_URL_CATEGORY, which is declared above it, so the result is BASE_URL +
     * "/categories/homepageSlider".
     */
    public static final String API_URL_PROGRAM_CATEGORY = API_URL_CATEGORY + "/homepageSlider";
    public static final String API_URL_QUIZZES = BASE_URL + "/quizzes";
    public static final String API_URL_QUIZ_PREVIEW = BASE_URL + "/quizpreview";
    public static final String API_URL_QUIZ_FEEDBACK = BASE_URL + "/quizzes/%s/feedback";
    public static final String API_URL_CREATE_SUBSCRIPTION = BASE_URL + "/programs/%s/subscriptions";
    public static final String API_URL_PROVINCES = BASE_URL + "/provinces";
    public static final String API_URL_CITY = BASE_URL + "/provinces/%s/cities";
    public static final String API_URL_PACKAGE = BASE_URL + "/users/%s/packages";
    public static final String API_URL_FEEDBACK_OPTION = BASE_URL + "/quizzes/%s/feedbackoptions";
    /**
     * ConductorActivity reads "min" and "max" yyyy-MM-dd strings from this response to bound which
     * dates it requests.
     */
    public static final String API_URL_DOMAIN = BASE_URL + "/conductor/domain";
    /**
     * The %s receives the yyyy-MM-dd string built by EpisodeConductorTask.
     */
    public static final String API_URL_GET_CONDUCTOR = BASE_URL + "/conductor/%s";
    public static final String API_URL_UPDATE_READ_MESSAGE = BASE_URL + "/users/%s/lastNotification";
    /**
     * Unlike API_URL_NEWS, count comes before offset here, so the arguments must follow this
     * order.
     */
    public static final String API_URL_NOTIFICATION = BASE_URL + "/users/%s/notification?count=%s&offset=%s";
    public static final String API_URL_UNREAD_NOTIFICATION = BASE_URL + "/users/%s/unreadNotification";
    public static final String API_URL_EDIT_USER_IMAGE = BASE_URL + "/users/%s/profileimage";
    /**
     * Four placeholders: id, offset, pageSize, term. LIMIT_FETCH_EPISODE_CATEGORY_LIST is a String
     * and can fill pageSize directly.
     */
    public static final String API_URL_EPISODE_CATEGORY = BASE_URL + "/programs/episodeCategories?id=%s&offset=%s&pageSize=%s&term=%s";
    public static final String API_URL_EPISODE_LIST = BASE_URL + "/programs/episodes/%s";

    //Api Headers
    public static final String TAG = "firebase";
    /**
     * Names of HTTP headers, not their values.
     */
    public static final String API_HEADER_SERVER_TIME = "ServerTime";
    public static final String API_HEADER_TOKEN_NAME = "Authorization";

    //Urls
    public static final String URL_NEWS_SHARE = "http://www.channel-site.example/news/details/%s";

    //Preference Params
    public static final String PREFERENCE_PARAM_SERVER_TIME = "serverTime";
    /**
     * Keys under which values are stored in preferences. Renaming one leaves data saved under the
     * old key unreadable.
     */
    public static final String PREFERENCE_PARAM_CHECK_VERSION = "checkVersion";
    public static final String PREFERENCE_PARAM_USER_ID = "userID";
    public static final String PREFERENCE_PARAM_NAME = "name";
    public static final String PREFERENCE_PARAM_FAMILY = "family";
    public static final String PREFERENCE_PARAM_EMAIL = "email";
    public static final String PREFERENCE_PARAM_PHONE = "phone";
    public static final String PREFERENCE_PARAM_UUID = "udid";
    public static final String PREFERENCE_PARAM_ACCESS_TOKEN = "accessToken";
    public static final String PREFERENCE_PARAM_USER_STATUS = "status";
    public static final String PREFERENCE_PARAM_IMAGE_PATH = "imagePath";

    /**
     * The only int among these limits. The page sizes below are Strings so they can be passed to
     * %s URL placeholders.
     */
    public static final int CONNECTION_TIMEOUT = 25000;
    public static final String DEFAULT_PAGE_SIZE = "20";
    public static final String LIMIT_FETCH_EPISODE_CATEGORY_LIST = "10";
    /**
     * Declared as long, unlike the int limits around it.
     */
    public static final long SLIDER_DURATION = 4000;
    public static final int LIMIT_WAIT_FOR_SMS = 30;

    //bundle key
    public static final String BUNDLE_QUIZ_CONTENT = "quizContent";
    /**
     * Bundle and extra keys. The sending side and the reading side must use the same constant, or
     * the value is read as missing.
     */
    public static final String BUNDLE_QUIZ_ID = "quizID";
    public static final String BUNDLE_QUIZ_STARTED = "quizStarted";
    public static final String BUNDLE_NEWS_ID = "newsID";
    public static final String BUNDLE_PROGRAM_ID = "ProgramID";
    public static final String BUNDLE_IS_EDIT = "isEdit";
    public static final String BUNDLE_CONDUCTOR_DATE = "conductorDate";
    public static final String BUNDLE_DOWNLOAD_URL = "videoUrl";
    public static final String BUNDLE_FINISH_STATE = "finishState";
    public static final String BUNDLE_DOWNLOAD_TITLE = "videoTitle";
    public static final String BUNDLE_DOWNLOAD_THUMB_URL = "videoThumbUrl";
    public static final String BUNDLE_DEFAULT_DOWNLOAD_PATH = "defaultDownloadPath";
    public static final String BUNDLE_DOWNLOAD_TOTAL_SIZE = "videoTotalSize";
    public static final String BUNDLE_GROUP_JSON_CONTENT = "groupJsonContent";
    public static final String BUNDLE_GROUP_TITLE = "groupTitle";
    public static final String BUNDLE_EPISODE_CATEGORY_ID = "episodeCategoryID";
    public static final String BUNDLE_EPISODE_CATEGORY_TITLE = "episodeCategoryTitle";

    //request code
    public static final int REQUEST_CODE_CONDUCTOR_DATE = 17415;
    /**
     * Request codes are all distinct, so results can be told apart. All are below 65536, the limit
     * the support library places on request codes sent from fragments.
     */
    public static final int REQUEST_CODE_RECEIVE_SMS = 8756;
    public static final int REQUEST_CODE_SET_PERMISSION = 48664;
    public static final int REQUEST_CODE_PICK_IMAGE = 456;
    public static final int REQUEST_CODE_TAKE_IMAGE = 789;
    public static final int REQUEST_CODE_PICK_CROP_IMAGE = 852;

    //SMS
    public static final String DEFAULT_SMS_CENTER = "984077";

    //download file format
    public static final String FILE_EXTENSION_VIDEO = ".vid";
    /**
     * Suffixes for the video, info and thumbnail files kept for each download.
     */
    public static final String FILE_EXTENSION_INFO = ".inf";
    public static final String FILE_EXTENSION_THUMBNAIL = ".tmb";

    //format string
    public static final String FORMAT_SHARE_NEWS = "%s \n %s \n نرم افزار موبایل شبکه سوم سیما";
}
