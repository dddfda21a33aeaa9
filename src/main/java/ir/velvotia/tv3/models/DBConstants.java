/*
 * Names the SQLite database file and its schema version, and gives each table's name and column
 * names as constants in a nested class, so queries and cursor reads refer to columns through these
 * names. For example, VideoFragment reads gallery rows with DBConstants.galleries.C_GALLERY_ID and
 * its sibling constants. A constant's name does not always match its column string, so a renamed
 * column must be changed here and not guessed from the constant name.
 */
package ir.velvotia.tv3.models;

public class DBConstants {

    public static final String DB_NAME = "tv3.db";
    /**
     * If this number is passed to Android's SQLiteOpenHelper, raising it triggers the helper's
     * upgrade callback on devices that already have an older database.
     */
    public static final int DB_VERSION = 9;

    /**
     * Program posts, with one has_*_gallery flag for each gallery kind (image, video, sound,
     * text). C_MODIFIED_DATE maps to the column "post_modified".
     */
    public static final class Post {
        public static final String TABLE = "post";
        public static final String C_ID = "ID";
        public static final String C_CATEGORY_ID = "category_ID";
        public static final String C_CATEGORY_DESCRIPTION = "category_description";
        public static final String C_ICON = "icon";
        public static final String C_FEATURED = "featured";
        public static final String C_UPCOMING = "upcoming";
        public static final String C_PLAYING = "playing";
        public static final String C_HAS_IMAGE_GALLERY = "has_image_gallery";
        public static final String C_HAS_VIDEO_GALLERY = "has_video_gallery";
        public static final String C_HAS_SOUND_GALLERY = "has_sound_gallery";
        public static final String C_HAS_TEXT_GALLERY = "has_text_gallery";
        public static final String C_COMMENT_STATUS = "comment_status";
        public static final String C_COMMENT_COUNT = "comment_count";
        public static final String C_POST_DATE = "post_date";
        public static final String C_PROGRAM_DATE = "program_date";
        public static final String C_PROGRAM_DAY = "program_day";
        public static final String C_PROGRAM_TIME = "program_time";
        public static final String C_MODIFIED_DATE = "post_modified";
        public static final String C_POST_TITLE = "post_title";
        public static final String C_POST_CONTENT = "post_content";
        public static final String C_CLOSED = "closed";
        public static final String C_BANNER = "banner";
        public static final String C_STATUS = "status";
        public static final String C_LIKES = "likes";
        public static final String C_IS_LIKE = "is_like";
    }

    /**
     * The category terms table; its key column is "term_id", reached through C_ID.
     */
    public static final class Groups {
        public static final String TABLE = "tbl_group";
        public static final String C_ID = "term_id";
        public static final String C_NAME = "name";
        public static final String C_SLUG = "slug";
        public static final String C_TERM_GROUP = "term_group";
        public static final String C_TERM_TAXONOMY_ID = "term_taxonomy_id";
        public static final String C_TAXONOMY = "taxonomy";
        public static final String C_DESCRIPTION = "description";
        public static final String C_PARENT = "parent";
        public static final String C_COUNT = "count";
    }

    /**
     * Text items carry a gallery_id column with the same name as the galleries table's column.
     */
    public static final class Texts {
        public static final String TABLE = "tbl_text";
        public static final String C_ID = "id";
        public static final String C_GALLERY_ID = "gallery_id";
        public static final String C_TITLE = "title";
    }

    /**
     * The constants C_TYPE and C_MODIFIED map to "type" and "modified", but C_DATE maps to
     * "post_date".
     */
    public static final class SubTexts {
        public static final String TABLE = "tbl_sub_text";
        public static final String C_ID = "ID";
        public static final String C_TYPE = "type";
        public static final String C_MODIFIED = "modified";
        public static final String C_TITLE = "title";
        public static final String C_CONTENT = "content";
        public static final String C_DATE = "post_date";
    }

    /**
     * Image rows, keyed by "ID" and carrying their gallery_id.
     */
    public static final class Images {
        public static final String TABLE = "tbl_image";
        public static final String C_ID = "ID";
        public static final String C_GALLERY_ID = "gallery_id";
        public static final String C_CAPTION = "caption";
        public static final String C_IMAGE = "image";
    }

    /**
     * C_FILE maps to the plural column "files", which holds one file per row as read into
     * VideoDBModel.
     */
    public static final class Videos {
        public static final String TABLE = "tbl_video";
        public static final String C_ID = "ID";
        public static final String C_GALLERY_ID = "gallery_id";
        public static final String C_CAPTION = "caption";
        public static final String C_FILE = "files";
        public static final String C_PREVIEW = "preview";
    }

    /**
     * Sound rows, keyed by "id" and carrying their gallery_id.
     */
    public static final class Sounds {
        public static final String TABLE = "tbl_sound";
        public static final String C_ID = "id";
        public static final String C_GALLERY_ID = "gallery_id";
        public static final String C_CAPTION = "caption";
        public static final String C_SOUND = "sound";
    }

    /**
     * Each gallery row has its own "id" plus a separate "gallery_id", and VideoFragment stores
     * both in GalleryItem. "program_id" links the row to a post.
     */
    public static final class galleries {
        public static final String TABLE = "tbl_gallery";
        public static final String C_ID = "id";
        public static final String C_PROGRAM_ID = "program_id";
        public static final String C_GALLERY_ID = "gallery_id";
        public static final String C_TYPE_GALLERY = "type_gallery";
        public static final String C_GALLERY_TITLE = "gallery_title";
    }

    /**
     * Favorite flags are stored per id in "is_favorite".
     */
    public static final class favorites {
        public static final String TABLE = "tbl_favorite";
        public static final String C_ID = "id";
        public static final String C_IS_FAVORITE = "is_favorite";
    }

    /**
     * Post comments link to their post through "post_id", and to another comment through
     * "parent_id".
     */
    public static final class Comment {
        public static final String TABLE = "tbl_comment";
        public static final String C_ID = "id";
        public static final String C_CONTENT = "content";
        public static final String C_AUTHOR_EMAIL = "author_email";
        public static final String C_POST_ID = "post_id";
        public static final String C_AUTHOR = "author";
        public static final String C_USER_ID = "user_id";
        public static final String C_DATE = "comment_date";
        public static final String C_PARENT_ID = "parent_id";
        public static final String C_AVATAR = "avatar";
    }
}
