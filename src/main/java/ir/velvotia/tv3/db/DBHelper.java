/*
 * Keeps a local SQLite copy of programs, their groups, media galleries, text items and comments,
 * and turns stored rows back into the app's model objects. Callers go through getInstance first,
 * which opens one writable database into a static field that every other method uses. Most writers
 * look up an existing row by a server id or file path, then update it or insert a new one. Readers
 * copy cursor columns onto model setters, and some readers call others, such as getFavoritePost
 * building each item with selectOneProgram. Program schedule columns hold newline-joined lists
 * that readers split back into arrays, and a separate favorite table holds a per-program flag
 * beside the program rows.
 */
package ir.velvotia.tv3.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.ImageDBModel;
import ir.velvotia.tv3.models.ListMainProgramObject;
import ir.velvotia.tv3.models.SoundDBModel;
import ir.velvotia.tv3.models.SubTextDBModel;
import ir.velvotia.tv3.models.TextDBModel;
import ir.velvotia.tv3.models.VideoDBModel;
import ir.velvotia.tv3.models.network.CommentObject;
import ir.velvotia.tv3.models.network.Groups;
import ir.velvotia.tv3.models.network.ImageModel;
import ir.velvotia.tv3.models.network.OneProgramModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.models.network.SoundModel;
import ir.velvotia.tv3.models.network.SubTextModel;
import ir.velvotia.tv3.models.network.TextModel;
import ir.velvotia.tv3.models.network.VideoModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Opens tv3.db at schema version 9 through SQLiteOpenHelper, which runs onCreate or onUpgrade the
 * first time the database is opened.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The single shared helper, created lazily by getInstance; the Context from the first call is
     * the one it keeps.
     */
    private static DBHelper instance;
    /**
     * Writable handle opened once by getInstance and used by every query and write below, so any
     * method called before getInstance has run finds it null.
     */
    private static SQLiteDatabase db;

    private static final String DB_NAME = "tv3.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and rebuilds most tables.
     */
    private static final int VERSION = 9;

    /**
     * Table names; the program table is named by the post constant below rather than by a tbl_
     * name.
     */
    private static final String tbl_group = "tbl_group";
    private static final String tbl_image = "tbl_image";
    private static final String tbl_sound = "tbl_sound";
    private static final String tbl_video = "tbl_video";
    private static final String tbl_sub_text = "tbl_sub_text";
    private static final String tbl_text = "tbl_text";
    private static final String tbl_gallery = "tbl_gallery";
    private static final String tbl_comment = "tbl_comment";
    private static final String tbl_favorite = "tbl_favorite";

    /**
     * Name of the program table. selectOneProgramForActivity, getAllGroup and getAllPostByCategory
     * spell their table names out in SQL text, so renaming a constant here does not reach those
     * queries.
     */
    private static final String post = "post";

    /**
     * Primary key column of the program table. SQLite column names are case-insensitive, so the ID
     * and id spellings used across these constants name columns the same way.
     */
    private static final String Key_id = "ID";

    /**
     * Program columns. The day, date and time columns each hold several entries joined by
     * newlines. Date entries are seconds since the epoch, and the entry at index k in the time
     * list belongs to the date at the same index.
     */
    private static final String key_program_post_date = "post_date";
    private static final String key_program_comment_status = "comment_status";
    private static final String key_program_comment_count = "comment_count";
    private static final String key_program_post_modified = "post_modified";
    private static final String key_program_post_content = "post_content";
    private static final String key_program_post_title = "post_title";
    private static final String key_program_icon = "icon";
    private static final String key_program_banner = "banner";
    private static final String key_program_category_id = "category_ID";
    private static final String key_program_category_description = "category_description";
    private static final String key_program_time = "program_time";
    private static final String key_program_date = "program_date";
    private static final String key_program_day = "program_day";
    private static final String key_program_status = "status";
    private static final String key_program_featured = "featured";
    /**
     * Gallery flags written by insertWithCheckUpdatePost; selectOneProgram ignores these stored
     * values and works out the flags from tbl_gallery instead.
     */
    private static final String key_program_gallery_image = "has_image_gallery";
    private static final String key_program_gallery_video = "has_video_gallery";
    private static final String key_program_gallery_text = "has_text_gallery";
    private static final String key_program_gallery_sound = "has_sound_gallery";

    /**
     * is_like and likes belong to the program table; id and is_favorite are the two columns of the
     * favorite table. is_favorite starts as 0 from insertFavorite, then takes whatever int
     * updateFavoritePost passes, and getFavoritePost lists only rows where it is 1.
     */
    private static final String key_like = "is_like";
    private static final String key_likes = "likes";
    private static final String key_favorite = "id";
    private static final String key_is_favorite = "is_favorite";

    /**
     * Group columns keyed by term_id; insertGroup and insertWithCheckUpdateGroup write the full
     * set, and getAllGroup reads it back.
     */
    private static final String key_group_term_id = "term_id";
    private static final String key_group_name = "name";
    private static final String key_group_slug = "slug";
    private static final String key_group_group_id = "term_group";
    private static final String key_group_taxonomy_id = "term_taxonomy_id";
    private static final String key_group_taxonomy = "taxonomy";
    private static final String key_group_description = "description";
    private static final String key_group_parent = "parent";
    private static final String key_group_count = "count";

    /**
     * Image, sound and video rows use a local autoincrement id. gallery_id ties each file to the
     * gallery it came from, and the path column is the key used to find a file again when it is
     * re-inserted.
     */
    private static final String key_image = "ID";
    private static final String key_image_path = "image";
    private static final String key_image_caption = "caption";
    private static final String key_image_file_id = "gallery_id";

    private static final String key_sound = "id";
    private static final String key_sound_path = "sound";
    private static final String key_sound_caption = "caption";
    private static final String key_sound_file_id = "gallery_id";

    private static final String key_video = "ID";
    private static final String key_video_path = "files";
    private static final String key_video_caption = "caption";
    private static final String key_video_preview = "preview";
    private static final String key_video_file_id = "gallery_id";

    /**
     * Comment columns. The author_email column is filled from getComment_author_url and read back
     * into setComment_author_url.
     */
    private static final String key_comment = "id";
    private static final String key_comment_post_id = "post_id";
    private static final String key_comment_content = "content";
    private static final String key_comment_author = "author";
    private static final String key_comment_email = "author_email";
    private static final String key_comment_date = "comment_date";
    private static final String key_comment_user_id = "user_id";
    private static final String key_comment_parent_id = "parent_id";
    private static final String key_comment_avatar = "avatar";

    /**
     * Text entries are keyed by their own server id, with gallery_id naming the gallery they
     * belong to.
     */
    private static final String key_text = "id";
    private static final String key_text_file_id = "gallery_id";
    private static final String key_text_title = "title";

    /**
     * Sub-text rows are keyed by the gallery ID of the SubTextModel that insertSubText stores.
     */
    private static final String key_sub_text = "ID";
    private static final String key_sub_text_title = "title";
    private static final String key_sub_text_type = "type";
    private static final String key_sub_text_modified = "modified";
    private static final String key_sub_text_content = "content";
    private static final String key_sub_text_post_date = "post_date";

    /**
     * Gallery link rows hold a local autoincrement id, the program id, the server gallery id, a
     * type string (the queries below look for image, video, sound and text) and a title.
     */
    private static final String key_gallery_id = "id";
    private static final String key_gallery_title = "gallery_title";
    private static final String key_program_id = "program_id";
    private static final String key_gallery_gallery_id = "gallery_id";
    private static final String key_gallery_type_gallery = "type_gallery";

    /**
     * Builds the helper without opening the database. Use getInstance instead, so that the static
     * db handle every method depends on gets set.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Creates the shared helper on the first call and opens the writable database when it is first
     * needed. Later calls return the same helper and ignore their Context. getWritableDatabase
     * triggers onCreate or onUpgrade when needed, so schema setup happens inside the first call.
     */
    public static DBHelper getInstance(Context context){
        if (instance == null){
            instance = new DBHelper(context);
        }
        if(db == null){
            db = instance.getWritableDatabase();
        }
        return instance;
    }


    /**
     * Runs once for a new database file and again from onUpgrade. Every statement uses IF NOT
     * EXISTS, so after a partial drop only the missing tables are rebuilt. The parameter hides the
     * static db field, so creation always targets the handle SQLiteOpenHelper supplies.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createProgramTable(db);
        createFavoriteTable(db);
        createGroupTable(db);
        createImageTable(db);
        createVideoTable(db);
        createTextTable(db);
        createGalleryTable(db);
        createSoundTable(db);
        createSubTextTable(db);
        createCommentTable(db);
    }


    private void createProgramTable(SQLiteDatabase db){
        // Each column's declared type comes from its position in the format string. The 22
        // column-name arguments and the type list must stay in step: ID is the integer key,
        // comment_count, likes and category_ID are INTEGER, and featured, is_like and the four
        // gallery flags are BOOLEAN, which SQLite treats with numeric affinity.
        String tbl_program = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY NOT NULL,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s BOOLEAN,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s BOOLEAN,%s TEXT,%s BOOLEAN,%s BOOLEAN,%s BOOLEAN,%s BOOLEAN)",
                post, Key_id, key_program_post_date, key_program_post_content, key_program_post_title, key_program_comment_status, key_program_comment_count, key_likes , key_program_featured, key_program_banner, key_program_icon, key_program_status, key_program_day, key_program_date, key_program_time, key_program_category_description, key_program_category_id, key_like, key_program_post_modified,key_program_gallery_image,key_program_gallery_sound,key_program_gallery_text,key_program_gallery_video);
        db.execSQL(tbl_program);
    }

    private void createFavoriteTable(SQLiteDatabase db){
        // One row per program, added with is_favorite 0 by insertFavorite when the program is
        // first inserted.
        String tbl_favorite_post = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER)", tbl_favorite, key_favorite, key_is_favorite);
        db.execSQL(tbl_favorite_post);
    }
    private void createGalleryTable(SQLiteDatabase db){
        // AUTOINCREMENT keeps local ids from being reused after deletes. Rows are looked up either
        // by gallery_id or by program_id together with type_gallery.
        String tbl = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT)", tbl_gallery,key_gallery_id,key_program_id,key_gallery_gallery_id,key_gallery_type_gallery,key_gallery_title);
        db.execSQL(tbl);
    }

    private void createSubTextTable(SQLiteDatabase db){
        // Keyed by the gallery ID rather than an autoincrement, so storing the same ID again goes
        // through update and does not add a second row.
        String tbl = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY NOT NULL,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)", tbl_sub_text,key_sub_text,key_sub_text_title,key_sub_text_type,key_sub_text_modified,key_sub_text_content,key_sub_text_post_date);
        db.execSQL(tbl);
    }

    private void createCommentTable(SQLiteDatabase db){
        // The id is the server comment id, so insertComment can upsert by it; parent_id stores
        // getComment_parent().
        String tbl = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s TEXT)", tbl_comment,key_comment,key_comment_post_id,key_comment_parent_id,key_comment_date,key_comment_content,key_comment_author,key_comment_email,key_comment_user_id,key_comment_avatar);
        db.execSQL(tbl);
    }
    private void createGroupTable(SQLiteDatabase db) {
        // Uses a literal table name equal to the tbl_group constant; the local string hides that
        // constant only inside this method.
        String tbl_group = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY NOT NULL,%s TEXT,%s INTEGER,%s TEXT,%s INTEGER,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER)", "tbl_group", key_group_term_id, key_group_name, key_group_group_id, key_group_slug, key_group_taxonomy_id, key_group_taxonomy, key_group_description, key_group_parent, key_group_count);
        db.execSQL(tbl_group);
    }


    private void createImageTable(SQLiteDatabase db){
        // Columns are the local id, gallery id, file path and caption; the path is what
        // selectOneImage matches to find an existing row.
        String tbl_image = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,%s INTEGER,%s TEXT,%s TEXT)", "tbl_image", key_image, key_image_file_id, key_image_path, key_image_caption);
        db.execSQL(tbl_image);
    }

    private void createSoundTable(SQLiteDatabase db){
        String tbl_sound = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,%s INTEGER,%s TEXT,%s TEXT)", "tbl_sound", key_sound, key_sound_file_id, key_sound_path, key_sound_caption);
        db.execSQL(tbl_sound);
    }

    private void createVideoTable(SQLiteDatabase db){
        // Column order differs from the image and sound tables (path, preview, caption, then
        // gallery_id). Every reader below looks columns up by name, so only a positional read
        // would notice.
        String tbl_video = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,%s TEXT,%s TEXT,%s TEXT,%s INTEGER)", "tbl_video", key_video, key_video_path,key_video_preview,key_video_caption,key_video_file_id);
        db.execSQL(tbl_video);
    }


    private void createTextTable(SQLiteDatabase db){
        // Keyed by the server text id, with the gallery id and title beside it.
        String tbl = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER,%s TEXT)", tbl_text, key_text,key_text_file_id, key_text_title);
        db.execSQL(tbl);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + post);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_group);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_image);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_video);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_text);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_sound);
        db.execSQL("DROP TABLE IF EXISTS " + tbl_sub_text);
        onCreate(db);
    }

    /**
     * Upserts one comment by its server id: it looks for an existing row, then updates that row or
     * inserts a new one. Values are put as strings, and SQLite converts them back to integers for
     * the INTEGER columns. Exceptions from the write are printed and swallowed, so the caller gets
     * no sign of a failed write.
     */
    public void  insertComment(final CommentObject.Comments cm){
            Cursor cur = selectOneComment(cm.getComment_ID());
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_comment, String.valueOf(cm.getComment_ID()));
            cv.put(key_comment_post_id, String.valueOf(cm.getComment_post_ID()));
            cv.put(key_comment_date, cm.getComment_date());
            cv.put(key_comment_content, cm.getComment_content());
            cv.put(key_comment_author, cm.getComment_author());
            cv.put(key_comment_email, cm.getComment_author_url());
            cv.put(key_comment_user_id,cm.getUser_id());
            cv.put(key_comment_parent_id,cm.getComment_parent());
            // A non-empty lookup cursor means this comment id is already stored, so its row is
            // overwritten in place.
            if (cur != null && cur.getCount() != 0) {
                db.update(tbl_comment, cv, key_comment + "=?", new String[]{cm.getComment_ID() + ""});
            } else {
                db.insert(tbl_comment, key_comment, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lookup cursor is closed after the write whether it succeeded or not, since the catch
        // does not rethrow.
        cur.close();
    }

    /**
     * Adds a favorite row only if the program has none yet. Android binds false as 0, so a new row
     * starts as not favorite, and an existing row keeps the value the user set.
     */
    private void insertFavorite(int id){
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_favorite, id);
            cv.put(key_is_favorite, false);
            if (!isOnFavoriteTable(id)) {
                db.insert(tbl_favorite, null, cv);
            }
        }catch (Exception x){
            if (x != null) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Reports whether any favorite row exists for the id, whatever its flag value.
     */
    private boolean isOnFavoriteTable(int id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_favorite, key_favorite,id), null);
        boolean onTable = cur != null && cur.getCount() > 0;
        cur.close();
        return onTable;
    }

    /**
     * Returns the is_favorite value for a program, or 0 when it has no row: moveToFirst fails,
     * getInt then throws, and the empty catch keeps the default. Callers treat any value above 0
     * as favorite.
     */
    public int isFavorite(int id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s",tbl_favorite,key_favorite ,id),null);
        cur.moveToFirst();
        int result = 0;
        try {
            result = cur.getInt(cur.getColumnIndex(key_is_favorite));
        } catch (Exception x) {

        }
        cur.close();
        return result;
    }
    /**
     * Upserts a group by term_id. Text fields are left out of the values when null, so an update
     * keeps the column's earlier value instead of clearing it, while numeric fields are always
     * written.
     */
    public void insertGroup(final Groups.Categories g) {
        Cursor cur = selectOneGroup(g.getTerm_id());
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_group_term_id, String.valueOf(g.getTerm_id()));
            if (g.getName() != null){
            cv.put(key_group_name, String.valueOf(g.getName()));
            }
            if (g.getSlug() != null){
            cv.put(key_group_slug, String.valueOf(g.getSlug()));
            }
            cv.put(key_group_group_id, String.valueOf(g.getTerm_group()));
            cv.put(key_group_parent, String.valueOf(g.getParent()));
            if (g.getDescription() != null){
            cv.put(key_group_description, String.valueOf(g.getDescription()));
            }
            cv.put(key_group_count, String.valueOf(g.getCount()));
            cv.put(key_group_taxonomy_id, String.valueOf(g.getTerm_taxonomy_id()));
            if (g.getTaxonomy() != null){
            cv.put(key_group_taxonomy, String.valueOf(g.getTaxonomy()));
            }

            // selectOneGroup returns the row with this term_id, so a non-empty cursor selects
            // update over insert.
            if (cur != null && cur.getCount() != 0) {
                db.update(tbl_group, cv, key_group_term_id + "=?", new String[]{g.getTerm_id() + ""});
            } else {
                db.insert(tbl_group, null, cv);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        cur.close();
    }

    /**
     * Upserts a gallery link found by gallery_id alone, updating the first matching row by its
     * local id. Unlike insertWithCheckUpdateGallery, the program id is not part of the match, so a
     * gallery id seen again under another program rewrites that row's program_id.
     */
    public void insertGallery(final GalleryItem g){
        Cursor cur = selectOneGallery(g.getGallery_id());
        try {
            ContentValues cv =new ContentValues();
            cv.put(key_gallery_gallery_id,String.valueOf(g.getGallery_id()));
            cv.put(key_program_id,String.valueOf(g.getProgram_id()));
            if (g.getGallery_text() != null){
                cv.put(key_gallery_title,String.valueOf(g.getGallery_text()));
            }
            if(g.getType_gallery() != null) {
                cv.put(key_gallery_type_gallery, String.valueOf(g.getType_gallery()));
            }
            if (cur !=  null && cur.getCount() != 0){
                // A new cursor sits before its first row, so moveToFirst is needed before the
                // local id can be read.
                cur.moveToFirst();
                db.update(tbl_gallery,cv,key_gallery_id + "=?",new String[]{cur.getInt(cur.getColumnIndex(key_gallery_id))+""});
            }else{
                db.insert(tbl_gallery,null,cv);
            }
        }catch (Exception e){
            if (e != null){
                e.printStackTrace();
            }
        }
        cur.close();
    }
    /**
     * Writes one row per file in the gallery's image list, using the file path as its identity. An
     * existing row with that path is updated by its local id; otherwise a new row is added. The
     * file and caption arrays are read at the same index, so a caption array shorter than the file
     * array throws inside the try and that file is skipped.
     */
    public void insertImage(final ImageModel img) {
        for (int i = 0; i < img.getGallery().getImage().getFiles().length; i++) {
        // Each pass opens its own lookup cursor and closes it at the end of the pass.
        Cursor cur = selectOneImage(img.getGallery().getImage().getFiles()[i]);
            try {
                ContentValues cv = new ContentValues();
                // Every row of this gallery gets the gallery's ID, which is the value
                // selectImageArchive filters on.
                cv.put(key_image_file_id,String.valueOf(img.getGallery().getID()));
                if (img.getGallery().getImage().getFiles()[i] != null) {
                    cv.put(key_image_path, String.valueOf(img.getGallery().getImage().getFiles()[i]));
                }
                if (img.getGallery().getImage().getCaption()[i] != null) {
                    cv.put(key_image_caption, String.valueOf(img.getGallery().getImage().getCaption()[i]));
                }

                if (cur != null && cur.getCount() != 0) {
                    cur.moveToFirst();
                    db.update(tbl_image, cv, key_image + "=?", new String[]{cur.getInt(cur.getColumnIndex(key_image))+""});
                } else {
                    db.insert(tbl_image, null, cv);
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
            cur.close();
        }
    }
    /**
     * Same per-file upsert as insertImage for sound files: the path finds an existing row, and the
     * caption array is read at the file's index.
     */
    public void insertSound(final SoundModel snd) {
        for (int i = 0; i < snd.getGallery().getSound().getFiles().length; i++) {
            Cursor cur = selectOneSound(snd.getGallery().getSound().getFiles()[i]);
            try {
                ContentValues cv = new ContentValues();
                // Tags the row with the gallery ID, the value selectSoundArchive filters on.
                cv.put(key_sound_file_id,String.valueOf(snd.getGallery().getID()));
                if (snd.getGallery().getSound().getFiles()[i] != null) {
                    cv.put(key_sound_path, String.valueOf(snd.getGallery().getSound().getFiles()[i]));
                }
                if (snd.getGallery().getSound().getCaption()[i] != null) {
                    cv.put(key_sound_caption, String.valueOf(snd.getGallery().getSound().getCaption()[i]));
                }

                if (cur != null && cur.getCount() != 0) {
                    cur.moveToFirst();
                    db.update(tbl_sound, cv, key_sound + "=?", new String[]{cur.getInt(cur.getColumnIndex(key_sound))+""});
                } else {
                    db.insert(tbl_sound, null, cv);
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
            cur.close();
        }
    }

    /**
     * Same per-file upsert as insertImage, with a third parallel array of preview values. The
     * caption and preview arrays need an entry at each file's index for that file's row to be
     * written.
     */
    public void insertVideo(final VideoModel video) {
        for (int i = 0; i < video.getGallery().getVideo().getFiles().length; i++) {
            Cursor cur = selectOneVideo(video.getGallery().getVideo().getFiles()[i]);
            try {
                ContentValues cv = new ContentValues();
                cv.put(key_video_file_id,String.valueOf(video.getGallery().getID()));
                if (video.getGallery().getVideo().getFiles()[i] != null) {
                    cv.put(key_video_path, String.valueOf(video.getGallery().getVideo().getFiles()[i]));
                }
                if (video.getGallery().getVideo().getCaption()[i] != null) {
                    cv.put(key_video_caption, String.valueOf(video.getGallery().getVideo().getCaption()[i]));
                }
                if (video.getGallery().getVideo().getPreview()[i] != null) {
                    cv.put(key_video_preview, String.valueOf(video.getGallery().getVideo().getPreview()[i]));
                }

                if (cur != null && cur.getCount() != 0) {
                    cur.moveToFirst();
                    db.update(tbl_video, cv, key_video + "=?", new String[]{cur.getInt(cur.getColumnIndex(key_video))+""});
                } else {
                    db.insert(tbl_video, null, cv);
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
            cur.close();
        }
    }

    /**
     * Stores one sub-text record keyed by the gallery ID. Null fields are left out, so an update
     * keeps their earlier values.
     */
    public void insertSubText(final SubTextModel subTxt){
        Cursor cur = selectOneSubText(subTxt.getGallery().getID());
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_sub_text,String.valueOf(subTxt.getGallery().getID()));
            if (subTxt.getGallery().getPost_title() != null){
                cv.put(key_sub_text_title,String.valueOf(subTxt.getGallery().getPost_title()));
            }
            if (subTxt.getGallery().getPost_type() != null){
                cv.put(key_sub_text_type,String.valueOf(subTxt.getGallery().getPost_type()));
            }
            if (subTxt.getGallery().getPost_modified() != null){
                cv.put(key_sub_text_modified,String.valueOf(subTxt.getGallery().getPost_modified()));
            }
            if (subTxt.getGallery().getPost_content() != null){
                cv.put(key_sub_text_content,String.valueOf(subTxt.getGallery().getPost_content()));
            }
            if (subTxt.getGallery().getPost_date() != null){
                cv.put(key_sub_text_post_date,String.valueOf(subTxt.getGallery().getPost_date()));
            }

            if (cur != null && cur.getCount() != 0){
                cur.moveToFirst();
                db.update(tbl_sub_text,cv,key_sub_text + "=?",new String[]{cur.getInt(cur.getColumnIndex(key_sub_text))+""});
            }else{
                db.insert(tbl_sub_text,null,cv);
            }
        }catch (Exception e){
            if (e != null) {
                e.printStackTrace();
            }
        }
        cur.close();
    }

    /**
     * Upserts each text entry of the gallery by the entry's own id and tags it with the gallery
     * ID. The entry title is written only when the gallery's post title is non-null, and
     * String.valueOf stores a null entry title as the text "null".
     */
    public void insertText(final TextModel text) {
        for (int i = 0; i < text.getGallery().getText().length; i++) {
            Cursor cur = selectOneText(text.getGallery().getText()[i].getId());
            try {
                ContentValues cv = new ContentValues();
                cv.put(key_text, String.valueOf(text.getGallery().getText()[i].getId()));
                if (text.getGallery().getPost_title() != null){
                cv.put(key_text_title, String.valueOf(text.getGallery().getText()[i].getTitle()));
                }
                cv.put(key_text_file_id,text.getGallery().getID());
                // An existing row is updated through the entry id, which is both the primary key
                // and the lookup key.
                if (cur != null && cur.getCount() != 0) {
                    db.update(tbl_text, cv, key_text + "=?", new String[]{text.getGallery().getText()[i].getId() + ""});
                } else {
                    db.insert(tbl_text, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cur.close();
        }
    }

    /**
     * Lookup helpers for the upsert methods above; the caller owns each returned cursor and must
     * close it.
     */
    private Cursor selectOneGroup(int id) {
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_group, key_group_term_id, id), null);
    }

    private Cursor selectOneGallery(int id){
        // Matches by the server gallery id only, not by program.
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s",tbl_gallery,key_gallery_gallery_id,id),null);
    }

    /**
     * Returns gallery link rows of type image for a program. LIKE without wildcards matches the
     * type case-insensitively. selectOneProgram only checks the count and then closes the cursor.
     */
    public Cursor selectImageGallery(int post_id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s LIKE '%s'",tbl_gallery,key_program_id,post_id, key_gallery_type_gallery,"image"),null);
    }

    /**
     * Returns the program row with this id, zero or one row since ID is the primary key;
     * insertWithCheckUpdatePost uses the count to choose update or insert.
     */
    public Cursor selectPost(int id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", post, Key_id, id),null);
    }

    /**
     * Same shape as selectImageGallery for sound galleries.
     */
    public Cursor selectSoundGallery(int post_id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s LIKE '%s'",tbl_gallery,key_program_id,post_id,key_gallery_type_gallery,"sound"),null);
    }

    /**
     * Same shape as selectImageGallery for text galleries.
     */
    public Cursor selectTextGallery(int post_id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s LIKE '%s'",tbl_gallery,key_program_id,post_id,key_gallery_type_gallery,"text"),null);
    }

    /**
     * Same shape as selectImageGallery for video galleries.
     */
    public Cursor selectVideoGallery(int post_id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s LIKE '%s'",tbl_gallery,key_program_id,post_id,key_gallery_type_gallery,"video"),null);
    }
    /**
     * Finds image rows by path through a bound LIKE parameter. The path needs no quoting, but any
     * % or _ in it still acts as a wildcard, and letters match case-insensitively.
     */
    private Cursor selectOneImage(String m) {
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE ?", tbl_image, key_image_path), new String[]{String.valueOf(m)});
    }

    private Cursor selectOneSound(String m) {
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE ?", tbl_sound, key_sound_path), new String[]{String.valueOf(m)});
    }

    private Cursor selectOneVideo(String m){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE ?", tbl_video, key_video_path), new String[]{String.valueOf(m)});
    }

    /**
     * Text and sub-text lookups go by integer id placed straight into the SQL text.
     */
    private Cursor selectOneText(int id) {
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_text, key_text, id), null);
    }

    private Cursor selectOneSubText(int id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_sub_text, key_sub_text, id), null);
    }

    private Cursor selectOneComment(int id){
        return db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_comment, key_comment, id), null);
    }

    /**
     * Returns up to ten comments for a program, in no set order. It returns null rather than an
     * empty list when there are none, so callers must check for null.
     */
    public ArrayList<CommentObject.Comments> selectComments(int program_id){
        ArrayList<CommentObject.Comments> cms = null;
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s LIMIT %s", tbl_comment, key_comment_post_id, program_id,10), null);
        if (cur != null && cur.getCount() > 0) {
            cms = new ArrayList<>();
            // moveToNext on a new cursor goes to the first row, so the loop visits every row.
            while (cur.moveToNext()) {
                CommentObject.Comments cm = new CommentObject.Comments();
                cm.setComment_author(cur.getString(cur.getColumnIndex(key_comment_author)));
                // The author_url value is stored in the author_email column and read back from
                // there.
                cm.setComment_author_url(cur.getString(cur.getColumnIndex(key_comment_email)));
                cm.setComment_content(cur.getString(cur.getColumnIndex(key_comment_content)));
                cm.setComment_date(cur.getString(cur.getColumnIndex(key_comment_date)));
                cm.setUser_id(cur.getInt(cur.getColumnIndex(key_comment_user_id)));
                cm.setComment_ID(cur.getInt(cur.getColumnIndex(key_comment)));
                cm.setComment_parent(cur.getInt(cur.getColumnIndex(key_comment_parent_id)));
                cms.add(cm);
            }
        }
        return cms;
    }

    /**
     * Pages down through a program's comments: it returns up to ten whose id is below comment_id,
     * highest id first. For example, with ids 1 to 25 and comment_id 16 it returns 15 down to 6,
     * and passing 6 next gives 5 down to 1. The result is an empty list, never null.
     */
    public ArrayList<CommentObject.Comments> selectMoreLastComments(int program_id,int comment_id){
        ArrayList<CommentObject.Comments> cms;
        cms = new ArrayList<>();
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s AND %s < %s ORDER BY %s DESC LIMIT %s", tbl_comment, key_comment_post_id, program_id,key_comment,comment_id,key_comment,10), null);
        while (cur.moveToNext()) {
            CommentObject.Comments cm = new CommentObject.Comments();
            cm.setComment_author(cur.getString(cur.getColumnIndex(key_comment_author)));
            cm.setComment_author_url(cur.getString(cur.getColumnIndex(key_comment_email)));
            cm.setComment_content(cur.getString(cur.getColumnIndex(key_comment_content)));
            cm.setComment_date(cur.getString(cur.getColumnIndex(key_comment_date)));
            cm.setUser_id(cur.getInt(cur.getColumnIndex(key_comment_user_id)));
            cm.setComment_ID(cur.getInt(cur.getColumnIndex(key_comment)));
            cm.setComment_parent(cur.getInt(cur.getColumnIndex(key_comment_parent_id)));
            cms.add(cm);
        }
        return cms;
    }

    /**
     * Reads every image row whose gallery_id equals the argument, in table order. insertImage
     * fills gallery_id with the gallery's ID, so rows match only when the caller passes that
     * gallery ID.
     */
    public ArrayList<ImageDBModel> selectImageArchive(int program_id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_image, key_image_file_id, program_id),null);
        ArrayList<ImageDBModel> imgs  = new ArrayList<>();
        while (cur.moveToNext()){
            ImageDBModel img = new ImageDBModel();
            img.setId(cur.getInt(cur.getColumnIndex(key_image)));
            img.setGallery_id(cur.getInt(cur.getColumnIndex(key_image_file_id)));
            img.setImage(cur.getString(cur.getColumnIndex(key_image_path)));
            img.setCaption(cur.getString(cur.getColumnIndex(key_image_caption)));
            imgs.add(img);
        }
        return imgs;
    }

    /**
     * Reads every sound row of one gallery, matched on gallery_id the same way as
     * selectImageArchive.
     */
    public ArrayList<SoundDBModel> selectSoundArchive(int program_id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_sound, key_sound_file_id, program_id),null);
        ArrayList<SoundDBModel> snds  = new ArrayList<>();
        while (cur.moveToNext()){
            SoundDBModel snd = new SoundDBModel();
            snd.setId(cur.getInt(cur.getColumnIndex(key_sound)));
            snd.setGallery_id(cur.getInt(cur.getColumnIndex(key_sound_file_id)));
            snd.setSound(cur.getString(cur.getColumnIndex(key_sound_path)));
            snd.setCaption(cur.getString(cur.getColumnIndex(key_sound_caption)));
            snds.add(snd);
        }
        return snds;
    }

    /**
     * Fetches one sound row by its local id, or returns null when there is none.
     */
    public SoundDBModel selectOneSoundArchive(int id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s",tbl_sound,key_sound,id),null);
        SoundDBModel snd = null;
        if(cur.moveToFirst()){
            snd = new SoundDBModel();
            snd.setId(cur.getInt(cur.getColumnIndex(key_sound)));
            snd.setGallery_id(cur.getInt(cur.getColumnIndex(key_sound_file_id)));
            snd.setSound(cur.getString(cur.getColumnIndex(key_sound_path)));
            snd.setCaption(cur.getString(cur.getColumnIndex(key_sound_caption)));
        }
        return snd;
    }

    /**
     * Returns the id and title of each text entry whose gallery_id matches; the gallery id itself
     * is not copied into the models.
     */
    public ArrayList<TextDBModel> selectTextArchive(int program_id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_text, key_text_file_id, program_id),null);
        ArrayList<TextDBModel> texts  = new ArrayList<>();
        while (cur.moveToNext()){
            TextDBModel txt = new TextDBModel();
            txt.setId(cur.getInt(cur.getColumnIndex(key_text)));
            txt.setTitle(cur.getString(cur.getColumnIndex(key_text_title)));
            texts.add(txt);
        }
        return texts;
    }

    /**
     * Returns the stored sub-text for an ID, or null if insertSubText never saved one.
     */
    public SubTextDBModel selectOneSubTextArchive(int id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_sub_text, key_sub_text, id),null);
        SubTextDBModel subTxt = null;
        if (cur.moveToFirst()){
            subTxt = new SubTextDBModel();
            subTxt.setID(cur.getInt(cur.getColumnIndex(key_sub_text)));
            subTxt.setPost_title(cur.getString(cur.getColumnIndex(key_sub_text_title)));
            subTxt.setPost_type(cur.getString(cur.getColumnIndex(key_sub_text_type)));
            subTxt.setPost_modified(cur.getString(cur.getColumnIndex(key_sub_text_modified)));
            subTxt.setPost_content(cur.getString(cur.getColumnIndex(key_sub_text_content)));
            subTxt.setPost_date(cur.getString(cur.getColumnIndex(key_sub_text_post_date)));
        }
        return subTxt;
    }

    /**
     * Reads every video row of one gallery, including its preview, matched on gallery_id.
     */
    public ArrayList<VideoDBModel> selectVideoArchive(int program_id){
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", tbl_video, key_video_file_id, program_id),null);
        ArrayList<VideoDBModel> videos  = new ArrayList<>();
        while (cur.moveToNext()){
            VideoDBModel video = new VideoDBModel();
            video.setId(cur.getInt(cur.getColumnIndex(key_video)));
            video.setGallery_id(cur.getInt(cur.getColumnIndex(key_video_file_id)));
            video.setFile(cur.getString(cur.getColumnIndex(key_video_path)));
            video.setCaption(cur.getString(cur.getColumnIndex(key_video_caption)));
            video.setPreview(cur.getString(cur.getColumnIndex(key_video_preview)));
            videos.add(video);
        }
        return videos;
    }

    /**
     * Upserts a group by term_id by scanning the whole table in Java instead of querying by key.
     * It walks rows until one's term_id equals the group's, updates that row, and inserts when the
     * scan finds none or the table is empty. The cost grows with the table, and a term_id that
     * cannot be parsed as an integer throws and ends the call.
     */
    public void insertWithCheckUpdateGroup(final Groups.Categories g) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_group_term_id, String.valueOf(g.getTerm_id()));
            if (g.getName() != null) {
                cv.put(key_group_name, String.valueOf(g.getName()));
            }
            if (g.getSlug() != null) {
                cv.put(key_group_slug, String.valueOf(g.getSlug()));
            }
            cv.put(key_group_group_id, String.valueOf(g.getTerm_group()));
            cv.put(key_group_parent, String.valueOf(g.getParent()));
            if (g.getDescription() != null) {
                cv.put(key_group_description, String.valueOf(g.getDescription()));
            }
            cv.put(key_group_count, String.valueOf(g.getCount()));
            cv.put(key_group_taxonomy_id, String.valueOf(g.getTerm_taxonomy_id()));
            if (g.getTaxonomy() != null) {
                cv.put(key_group_taxonomy, String.valueOf(g.getTaxonomy()));
            }

            Cursor cursor = db.rawQuery("SELECT * FROM " + tbl_group, null);
            boolean hasObject = false;
            if (cursor.moveToFirst()) {
                do {
                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(key_group_term_id))) == g.getTerm_id()) {
                        // The where clause compares the INTEGER column with a quoted value;
                        // integer affinity turns '12' into 12, so the row still matches.
                        db.update(tbl_group, cv, "[" + key_group_term_id + "] = '" + g.getTerm_id() + "'", null);
                        hasObject = true;
                        break;
                    }
                } while (cursor.moveToNext());
                cursor.close();

                // Reached only when the scan saw every row without a match.
                if (!hasObject) {
                    db.insert(tbl_group, null, cv);
                }

            } else {
                db.insert(tbl_group, null, cv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Upserts a program by ID. Null text fields are left out, so an update keeps earlier values. A
     * program that is inserted for the first time also gets a favorite row through insertFavorite.
     */
    public void insertWithCheckUpdatePost(final Program.Programs p) {
        Cursor cur = selectPost(p.getID());
        try {
            ContentValues cv = new ContentValues();
            cv.put(Key_id, String.valueOf(p.getID()));
            if (p.getPost_date() != null){
            cv.put(key_program_post_date, p.getPost_date());
            }
            if (p.getComment_status() != null){
            cv.put(key_program_comment_status, p.getComment_status());
            }
            if (p.getPost_modified() != null){
            cv.put(key_program_post_modified, p.getPost_modified());
            }
            if (p.getPost_content() != null){
            cv.put(key_program_post_content, p.getPost_content());
            }
            if (p.getPost_title() != null){
            cv.put(key_program_post_title, p.getPost_title());
            }
            cv.put(key_program_comment_count, String.valueOf(p.getComment_count()));
            cv.put(key_program_featured, p.getFeatured());
            if (p.getBanner() != null){
            // Banner and icon URLs are trimmed and spaces become %20, so " a b.jpg " is stored as
            // a%20b.jpg. Readers repeat the same step, which has no effect on a value already
            // converted.
            cv.put(key_program_banner, p.getBanner().trim().replace(" ", "%20"));
            }
            if (p.getIcon() != null){
            cv.put(key_program_icon, p.getIcon().trim().replace(" ", "%20"));
            }
            if (p.getProgram_date_string() != null){
            cv.put(key_program_date, p.getProgram_date_string());
            }
            if (p.getProgram_day_string() != null){
            cv.put(key_program_day, p.getProgram_day_string());
            }
            if (p.getProgram_time_string() != null){
            cv.put(key_program_time, p.getProgram_time_string());
            }
            if (p.getStatus() != null){
            cv.put(key_program_status, p.getStatus());
            }
            // A null category throws in this first block and is caught, while the second block
            // checks for null first. Either way the program row is still written, just without
            // category columns.
            try {
                if (p.getCategory().getDescription() != null) {
                    cv.put(key_program_category_description, p.getCategory().getDescription());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (p.getCategory() != null) {
                    cv.put(key_program_category_id, p.getCategory().getId());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // These flags are stored, but selectOneProgram reads the gallery table rather than
            // them.
            cv.put(key_program_gallery_image,p.isHasImage());
            cv.put(key_program_gallery_video,p.isHasVideo());
            cv.put(key_program_gallery_text,p.isHasText());
            cv.put(key_program_gallery_sound,p.isHasSound());
            cv.put(key_likes,p.getLikes());
            cv.put(key_like,p.getLiked());

            // A non-empty selectPost cursor means this ID was stored before.
            if (cur != null && cur.getCount() != 0) {
                db.update(post, cv, Key_id + "=?", new String[]{p.getID() + ""});
            } else {
                db.insert(post, Key_id, cv);
                // Only new programs get a favorite row, so updates leave the user's favorite flag
                // alone.
                insertFavorite(p.getID());
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        cur.close();
    }

    /**
     * Sets the flag on an existing favorite row; update never inserts, so a program with no row is
     * left as it is. getFavoritePost lists only rows set to 1.
     */
    public void updateFavoritePost(int post_id,int fav){
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_is_favorite, fav);
            db.update(tbl_favorite, cv, key_favorite + "=" + post_id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Upserts a gallery link keyed on the pair of program id and gallery id, found by scanning
     * every gallery row. The update clause uses both ids, so every row holding that pair is
     * rewritten. When no row matches, or the table is empty, a new row is inserted.
     */
    public void insertWithCheckUpdateGallery(GalleryItem g) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(key_program_id, String.valueOf(g.getProgram_id()));
            cv.put(key_gallery_gallery_id, String.valueOf(g.getGallery_id()));
            if(g.getType_gallery() != null) {
                cv.put(key_gallery_type_gallery, String.valueOf(g.getType_gallery()));
            }
            if (g.getGallery_text() != null) {
                cv.put(key_gallery_title, String.valueOf(g.getGallery_text()));
            }

            Cursor cursor = db.rawQuery("SELECT * FROM " + tbl_gallery, null);
            boolean hasObject = false;
            if (cursor.moveToFirst()) {
                do {
                    // Both ids are read as strings and parsed, so a null in either column throws
                    // and the whole call is abandoned through the catch.
                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(key_program_id))) == g.getProgram_id()
                            && Integer.valueOf(cursor.getString(cursor.getColumnIndex(key_gallery_gallery_id))) == g.getGallery_id()) {
                        db.update(tbl_gallery, cv, key_program_id + "=" + g.getProgram_id() + " AND " + key_gallery_gallery_id + "=" + g.getGallery_id(), null);
                        hasObject = true;
                        break;
                    }
                } while (cursor.moveToNext());
                cursor.close();

                if (!hasObject) {
                    db.insert(tbl_gallery, null, cv);
                }

            } else {
                db.insert(tbl_gallery, null, cv);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a OneProgramModel.Programs from the program row with this id, bound as a parameter.
     * If no row matches, it returns a Programs object with nothing set. Only the listed fields are
     * filled, and category and like data are not read here.
     */
    public OneProgramModel.Programs selectOneProgramForActivity(String id) {
        Cursor allRows = db.rawQuery("SELECT * FROM post WHERE ID = ?", new String[]{id});
        OneProgramModel temp = new OneProgramModel();
        OneProgramModel.Programs p = temp.new Programs();
        if (allRows.moveToFirst()) {
            p.setPost_date(allRows.getString(allRows.getColumnIndex(key_program_post_date)));
            p.setComment_status(allRows.getString(allRows.getColumnIndex(key_program_comment_status)));
            p.setPost_title(allRows.getString(allRows.getColumnIndex(key_program_post_title)));
            p.setID(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id))));
            p.setPost_content(allRows.getString(allRows.getColumnIndex(key_program_post_content)));
            if (allRows.getString(allRows.getColumnIndex(key_program_icon)) != null) {
                p.setIcon(allRows.getString(allRows.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
            }
            // Day, date and time come back as arrays split on newlines. If any of these columns is
            // null, the split throws out of this method.
            p.setProgram_day(allRows.getString(allRows.getColumnIndex(key_program_day)).split("\n"));
            p.setProgram_date(allRows.getString(allRows.getColumnIndex(key_program_date)).split("\n"));
            p.setProgram_time(allRows.getString(allRows.getColumnIndex(key_program_time)).split("\n"));
            p.setStatus(allRows.getString(allRows.getColumnIndex(key_program_status)));
            if (allRows.getString(allRows.getColumnIndex(key_program_banner)) != null) {
                p.setBanner(allRows.getString(allRows.getColumnIndex(key_program_banner)).trim().replace(" ", "%20"));
            }

        }
        allRows.close();

        return p;
    }

    /**
     * Builds a Program.Programs for one id, including its category, like data and comment count.
     * The id is put into the SQL text and also parsed for setID, so it must be a numeric string.
     * If no row matches, the object comes back with nothing set.
     */
    public Program.Programs selectOneProgram(String id) {
        Cursor allRows = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", post, Key_id, id), null);
        Program temp = new Program();
        Program.Programs p = temp.new Programs();
        if (allRows.moveToFirst()) {
            p.setPost_date(allRows.getString(allRows.getColumnIndex(key_program_post_date)));
            p.setComment_status(allRows.getString(allRows.getColumnIndex(key_program_comment_status)));
            p.setPost_title(allRows.getString(allRows.getColumnIndex(key_program_post_title)));
            p.setID(Integer.valueOf(id));
            p.setPost_content(allRows.getString(allRows.getColumnIndex(key_program_post_content)));
            if (allRows.getString(allRows.getColumnIndex(key_program_icon)) != null) {
                p.setIcon(allRows.getString(allRows.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
            }
            p.setProgram_day(allRows.getString(allRows.getColumnIndex(key_program_day)).split("\n"));
            p.setProgram_date(allRows.getString(allRows.getColumnIndex(key_program_date)).split("\n"));
            p.setProgram_time(allRows.getString(allRows.getColumnIndex(key_program_time)).split("\n"));
            p.setStatus(allRows.getString(allRows.getColumnIndex(key_program_status)));
            if (allRows.getString(allRows.getColumnIndex(key_program_banner)) != null) {
                p.setBanner(allRows.getString(allRows.getColumnIndex(key_program_banner)).trim().replace(" ", "%20"));
            }
            Program.Programs.Category cat = p.new Category();
            // parseInt on a null category_ID throws NumberFormatException, which this method does
            // not catch.
            cat.setId(Integer.parseInt(allRows.getString(allRows.getColumnIndex(key_program_category_id))));
            cat.setDescription(allRows.getString(allRows.getColumnIndex(key_program_category_description)));
            p.setCategory(cat);
            // The gallery flags come from four extra queries on tbl_gallery rather than the stored
            // has_*_gallery columns, so they follow the gallery links actually saved.
            Cursor gallery = selectImageGallery(p.getID());
            if(gallery.getCount() > 0) {
                p.setHasImage(true);
            }else{
                p.setHasImage(false);
            }
            gallery.close();
            gallery = selectVideoGallery(p.getID());
            if(gallery.getCount() > 0) {
                p.setHasVideo(true);
            }else{
                p.setHasVideo(false);
            }
            gallery.close();
            gallery = selectSoundGallery(p.getID());
            if(gallery.getCount() > 0) {
                p.setHasSound(true);
            }else{
                p.setHasSound(false);
            }
            gallery.close();
            gallery = selectTextGallery(p.getID());
            if(gallery.getCount() > 0) {
                p.setHasText(true);
            }else{
                p.setHasText(false);
            }
            gallery.close();
            // is_like is read as an int, so a stored true (1) means liked and 0 means not liked.
            p.setLiked(allRows.getInt(allRows.getColumnIndex(key_like)) > 0);
            p.setLikes(allRows.getInt(allRows.getColumnIndex(key_likes)));
            p.setComment_count(allRows.getInt(allRows.getColumnIndex(key_program_comment_count)));
        }
        allRows.close();

        return p;
    }

    /**
     * Reads every group row into a Categories list in table order. An exception stops reading and
     * returns the groups collected so far.
     */
    public ArrayList<Groups.Categories> getAllGroup() {
        ArrayList<Groups.Categories> lst = new ArrayList<>();
        Groups temp = new Groups();
        try {
            Cursor groupsArr = db.rawQuery("SELECT * FROM tbl_group", null);
            while (groupsArr.moveToNext()) {
                Groups.Categories g = temp.new Categories();
                g.setTerm_id(groupsArr.getInt(groupsArr.getColumnIndex(key_group_term_id)));
                g.setName(groupsArr.getString(groupsArr.getColumnIndex(key_group_name)));
                g.setSlug(groupsArr.getString(groupsArr.getColumnIndex(key_group_slug)));
                g.setParent(groupsArr.getInt(groupsArr.getColumnIndex(key_group_parent)));
                g.setTerm_group(groupsArr.getInt(groupsArr.getColumnIndex(key_group_group_id)));
                g.setDescription(groupsArr.getString(groupsArr.getColumnIndex(key_group_description)));
                g.setCount(groupsArr.getInt(groupsArr.getColumnIndex(key_group_count)));
                g.setTerm_taxonomy_id(groupsArr.getInt(groupsArr.getColumnIndex(key_group_taxonomy_id)));
                g.setTaxonomy(groupsArr.getString(groupsArr.getColumnIndex(key_group_taxonomy)));
                lst.add(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Lists each showing of a playing program that falls on the given day. For each program whose
     * status contains playing, every date entry is turned from epoch seconds into a yyyy-MM-dd
     * string in the device's default time zone and compared with date. Each match is added with
     * its time padded to HH:mm, and the list is sorted by that time string.
     */
    @SuppressLint("SimpleDateFormat")
    public ArrayList<ListMainProgramObject> getProgrammsDate(String date) {
        ArrayList<ListMainProgramObject> lst = new ArrayList<>();
        // %% in the format becomes a literal %, so the query uses LIKE '%playing%', a
        // case-insensitive substring match on status.
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%'", post, key_program_status, "playing"), null);
        while (cur.moveToNext()) {
            String[] dates = cur.getString(cur.getColumnIndex(key_program_date)).split("\n");
            // Times are paired with dates by index. A time list shorter than the date list throws
            // at times[k], and only that entry is skipped.
            String[] times = cur.getString(cur.getColumnIndex(key_program_time)).split("\n");
            for (int k = 0; k < dates.length; k++) {
                try {
                    // Entries are seconds: 86400 becomes 86400000 ms, one day after the epoch. A
                    // non-numeric entry throws and is skipped by the catch without affecting the
                    // other entries.
                    long it = (Long.valueOf(dates[k])) * 1000L;
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(it);
                    String finalDate = makeDateStr(c);
                    if (finalDate.equals(date)) {
                        boolean hasDate = true;
                        String myDate = dates[k];
                        // Pads short times to HH:mm. "9:5" gets a zero before the hour and then
                        // before the minute, giving "09:05". "9:30" only needs the hour zero,
                        // giving "09:30". "12:5" has a two-digit hour, so the else branch pads the
                        // minute to give "12:05".
                        if(times[k].length() < 5){
                            if(times[k].split(":")[0].length() < 2){
                                times[k] = "0" + times[k];
                                if(times[k].split(":")[1].length() < 2){
                                    times[k] = times[k].split(":")[0] + ":0" + times[k].split(":")[1];
                                }
                            }else{
                                times[k] = times[k].split(":")[0] + ":0" + times[k].split(":")[1];
                            }
                        }
                        String myTime = times[k];
                        // Every matched entry is added, together with the date entry and the
                        // padded time.
                        addToList(lst, myDate, myTime, cur, hasDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // The padded strings sort in time order. Without padding, "9:05" would sort after "12:05",
        // because '9' comes after '1'.
        Collections.sort(lst, new Comparator<ListMainProgramObject>() {
            public int compare(ListMainProgramObject o1, ListMainProgramObject o2) {
                return o1.getTime().compareToIgnoreCase(o2.getTime());
            }
        });


        return lst;
    }

    /**
     * Appends one schedule entry built from the cursor's current row. getProgrammsDate always
     * passes true for hasDate, so each call adds an entry.
     */
    private void addToList(ArrayList<ListMainProgramObject> lst, String myDate, String myTime, Cursor cur, boolean hasDate) {
        if (hasDate) {
            ListMainProgramObject p = new ListMainProgramObject();
            p.setDate(myDate);
            p.setTime(myTime);
            p.setTitle(cur.getString(cur.getColumnIndex(key_program_post_title)));
            p.setId(Integer.valueOf(cur.getString(cur.getColumnIndex(Key_id))));
            p.setGroupName(cur.getString(cur.getColumnIndex(key_program_category_description)));
            try {
                // A null icon makes trim throw, and the catch stores an empty URL instead.
                p.setPicUrl(cur.getString(cur.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
            } catch (Exception x) {
                p.setPicUrl("");
            }

            lst.add(p);
        }
    }


    /**
     * Formats a Calendar as yyyy-MM-dd with a zero-padded month and day, matching the date string
     * callers pass to getProgrammsDate. Calendar months start at 0, so 1 is added: month index 0
     * with day 5 gives -01-05.
     */
    private String makeDateStr(Calendar c) {
        String month;
        if(c.get(Calendar.MONTH) + 1 < 10){
            month = "0" + (c.get(Calendar.MONTH) + 1);
        }else{
            month = (c.get(Calendar.MONTH) + 1 + "");
        }
        String day;
        if(c.get(Calendar.DAY_OF_MONTH) < 10){
            day = "0" + c.get(Calendar.DAY_OF_MONTH);
        }else{
            day = c.get(Calendar.DAY_OF_MONTH) + "";
        }
        return c.get(Calendar.YEAR) + "-" + month + "-" + day;
    }

    /**
     * Returns the playing programs of one category, sorted by title in SQL. The return in finally
     * hands back the list even if reading fails partway, and it also discards any exception. Each
     * row's favorite flag costs an extra isFavorite query.
     */
    public ArrayList<Program.Programs> getAllPostByCategory(String id) {
        ArrayList<Program.Programs> lst = new ArrayList<>();
        Program temp = new Program();
        try {
            try {
                // The category id is bound as text, and the INTEGER affinity of category_ID turns
                // it into a number before comparing, so "5" matches 5.
                Cursor allRows = db.rawQuery("SELECT * FROM post WHERE (category_ID = ?) AND status LIKE '%playing%' ORDER BY post_title", new String[]{id});
                if (allRows.moveToFirst()) {
                    do {
                        Program.Programs p = temp.new Programs();
                        p.setPost_date(allRows.getString(allRows.getColumnIndex(key_program_post_date)));
                        p.setComment_status(allRows.getString(allRows.getColumnIndex(key_program_comment_status)));
                        p.setPost_modified(allRows.getString(allRows.getColumnIndex(key_program_post_modified)));
                        p.setPost_title(allRows.getString(allRows.getColumnIndex(key_program_post_title)));
                        p.setID(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id))));
                        // comment_count is read as a string and parsed, so a null count throws and
                        // ends the loop, leaving only the rows read before it.
                        p.setComment_count(Integer.valueOf(allRows.getString(allRows.getColumnIndex(key_program_comment_count))));
                        p.setPost_content(allRows.getString(allRows.getColumnIndex(key_program_post_content)));
                        if (allRows.getString(allRows.getColumnIndex(key_program_icon)) != null) {
                            p.setIcon(allRows.getString(allRows.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
                        }
                        p.setProgram_day(allRows.getString(allRows.getColumnIndex(key_program_day)).split("\n"));
                        p.setProgram_date(allRows.getString(allRows.getColumnIndex(key_program_date)).split("\n"));
                        p.setProgram_time(allRows.getString(allRows.getColumnIndex(key_program_time)).split("\n"));
                        p.setStatus(allRows.getString(allRows.getColumnIndex(key_program_status)));
                        p.setFeatured(allRows.getInt(allRows.getColumnIndex(key_program_featured)) > 0);

                        if (allRows.getString(allRows.getColumnIndex(key_program_banner)) != null) {
                            p.setBanner(allRows.getString(allRows.getColumnIndex(key_program_banner)).trim().replace(" ", "%20"));
                        }
                        Program.Programs.Category cat = p.new Category();
                        cat.setId(Integer.parseInt(allRows.getString(allRows.getColumnIndex(key_program_category_id))));
                        cat.setDescription(allRows.getString(allRows.getColumnIndex(key_program_category_description)));
                        p.setCategory(cat);
                        p.setFavorite(isFavorite(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id)))) > 0);
                        p.setLiked(allRows.getInt(allRows.getColumnIndex(key_like)) > 0);
                        p.setLikes(allRows.getInt(allRows.getColumnIndex(key_likes)));
                        lst.add(p);
                    } while (allRows.moveToNext());
                }
                allRows.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            return lst;
        }
    }

    /**
     * Lists the programs whose favorite flag is 1, sorted by title without regard to case.
     */
    public ArrayList<Program.Programs> getFavoritePost(){
        ArrayList<Program.Programs> lst = new ArrayList<>();
        Cursor cur = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = 1",tbl_favorite,key_is_favorite),null);
        while(cur.moveToNext()){
            // Each favorite is rebuilt through selectOneProgram, which runs its own queries. A
            // favorite whose program row is gone comes back as a Programs object with only the
            // favorite flag set.
            Program.Programs p = selectOneProgram(cur.getInt(cur.getColumnIndex(key_favorite))+"");
            p.setFavorite(true);
            lst.add(p);
        }
        cur.close();
        try {
            // A null title makes compareToIgnoreCase throw. The catch prints it and the list is
            // returned without a finished sort.
            Collections.sort(lst,new Comparator<Program.Programs>() {
                public int compare(Program.Programs o1, Program.Programs o2) {
                    return o1.getPost_title().compareToIgnoreCase(o2.getPost_title());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Returns up to max programs that are featured and playing, most recently modified first.
     * featured LIKE '%1%' matches any stored value whose text contains a 1. post_modified is
     * sorted as text, so its stored format decides the order.
     */
    public ArrayList<Program.Programs> getBestPost(int max){

        ArrayList<Program.Programs> lst = new ArrayList<>();
        Program temp = new Program();
        Cursor  allRows = db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE '%%1%%' AND %s LIKE '%%%s%%' ORDER BY %s DESC LIMIT %s",post,key_program_featured,key_program_status,"playing",key_program_post_modified,max), null);
        if (allRows != null){
            try {
                // An exception while reading stops the loop; the programs already added are kept
                // and the cursor is still closed.
                while (allRows.moveToNext()) {
                    Program.Programs p = temp.new Programs();
                    p.setPost_date(allRows.getString(allRows.getColumnIndex(key_program_post_date)));
                    p.setComment_status(allRows.getString(allRows.getColumnIndex(key_program_comment_status)));
                    p.setPost_modified(allRows.getString(allRows.getColumnIndex(key_program_post_modified)));
                    p.setPost_title(allRows.getString(allRows.getColumnIndex(key_program_post_title)));
                    p.setID(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id))));
                    p.setComment_count(Integer.valueOf(allRows.getString(allRows.getColumnIndex(key_program_comment_count))));
                    p.setPost_content(allRows.getString(allRows.getColumnIndex(key_program_post_content)));
                    if (allRows.getString(allRows.getColumnIndex(key_program_icon)) != null) {
                        p.setIcon(allRows.getString(allRows.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
                    }
                    p.setProgram_day(allRows.getString(allRows.getColumnIndex(key_program_day)).split("\n"));
                    p.setProgram_date(allRows.getString(allRows.getColumnIndex(key_program_date)).split("\n"));
                    p.setProgram_time(allRows.getString(allRows.getColumnIndex(key_program_time)).split("\n"));
                    p.setStatus(allRows.getString(allRows.getColumnIndex(key_program_status)));
                    p.setFeatured(allRows.getInt(allRows.getColumnIndex(key_program_featured)) > 0);
                    if (allRows.getString(allRows.getColumnIndex(key_program_banner)) != null) {
                        p.setBanner(allRows.getString(allRows.getColumnIndex(key_program_banner)).trim().replace(" ", "%20"));
                    }
                    Program.Programs.Category cat = p.new Category();
                    cat.setId(Integer.parseInt(allRows.getString(allRows.getColumnIndex(key_program_category_id))));
                    cat.setDescription(allRows.getString(allRows.getColumnIndex(key_program_category_description)));
                    p.setCategory(cat);
                    p.setFavorite(isFavorite(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id)))) > 0);
                    p.setLiked(allRows.getInt(allRows.getColumnIndex(key_like)) > 0);
                    p.setLikes(allRows.getInt(allRows.getColumnIndex(key_likes)));
                    lst.add(p);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            allRows.close();
        }
        return lst;
    }

    /**
     * Uses the same filter as getBestPost, with no ordering or limit. An exception while reading
     * is swallowed without a trace, and the rows read so far are returned.
     */
    public ArrayList<Program.Programs> getAllBestPosts(){
        ArrayList<Program.Programs> lst = new ArrayList<>();
        Program temp = new Program();
        Cursor  allRows = db.rawQuery(String.format("SELECT * FROM %s WHERE %s LIKE '%%1%%' AND %s LIKE '%%%s%%'",post,key_program_featured,key_program_status,"playing"), null);
        if (allRows != null){
            try {
                while (allRows.moveToNext()) {
                    Program.Programs p = temp.new Programs();
                    p.setPost_date(allRows.getString(allRows.getColumnIndex(key_program_post_date)));
                    p.setComment_status(allRows.getString(allRows.getColumnIndex(key_program_comment_status)));
                    p.setPost_modified(allRows.getString(allRows.getColumnIndex(key_program_post_modified)));
                    p.setPost_title(allRows.getString(allRows.getColumnIndex(key_program_post_title)));
                    p.setID(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id))));
                    p.setComment_count(Integer.valueOf(allRows.getString(allRows.getColumnIndex(key_program_comment_count))));
                    p.setPost_content(allRows.getString(allRows.getColumnIndex(key_program_post_content)));
                    if (allRows.getString(allRows.getColumnIndex(key_program_icon)) != null) {
                        p.setIcon(allRows.getString(allRows.getColumnIndex(key_program_icon)).trim().replace(" ", "%20"));
                    }
                    p.setProgram_day(allRows.getString(allRows.getColumnIndex(key_program_day)).split("\n"));
                    p.setProgram_date(allRows.getString(allRows.getColumnIndex(key_program_date)).split("\n"));
                    p.setProgram_time(allRows.getString(allRows.getColumnIndex(key_program_time)).split("\n"));
                    p.setStatus(allRows.getString(allRows.getColumnIndex(key_program_status)));
                    p.setFeatured(allRows.getInt(allRows.getColumnIndex(key_program_featured)) > 0);
                    if (allRows.getString(allRows.getColumnIndex(key_program_banner)) != null) {
                        p.setBanner(allRows.getString(allRows.getColumnIndex(key_program_banner)).trim().replace(" ", "%20"));
                    }
                    Program.Programs.Category cat = p.new Category();
                    cat.setId(Integer.parseInt(allRows.getString(allRows.getColumnIndex(key_program_category_id))));
                    cat.setDescription(allRows.getString(allRows.getColumnIndex(key_program_category_description)));
                    p.setCategory(cat);
                    p.setFavorite(isFavorite(Integer.valueOf(allRows.getString(allRows.getColumnIndex(Key_id)))) > 0);
                    p.setLiked(allRows.getInt(allRows.getColumnIndex(key_like)) > 0);
                    p.setLikes(allRows.getInt(allRows.getColumnIndex(key_likes)));
                    lst.add(p);
                }
            }catch (Exception e){
            }
            allRows.close();
        }
        return lst;
    }
    /**
     * Empties the program, favorite, group, image and video tables; comment, gallery, sound, text
     * and sub-text rows stay. One try covers all five deletes, so a failure skips the ones after
     * it.
     */
    public void deleteAllData(){
        try {
            db.delete(post, null, null);
            db.delete(tbl_favorite,null,null);
            db.delete(tbl_group, null, null);
            db.delete(tbl_image, null, null);
            db.delete(tbl_video, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes the programs of one category; their favorite rows and gallery links are left in
     * place.
     */
    public void deletePosts(int groupID){
        try {
            db.delete(post,key_program_category_id + "=" + groupID,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears every group row.
     */
    public void deleteGroups(){
        try {
            db.delete(tbl_group, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every favorite row. insertFavorite only runs when a program is first inserted, so
     * programs already stored have no row for updateFavoritePost to change until they are inserted
     * again as new.
     */
    public void deleteFavorites(){
        try {
            db.delete(tbl_favorite,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one image row by its local id, not by gallery.
     */
    public void deleteImageProgram(int id){
        try {
            db.delete(tbl_image, key_image + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one video row by its local id.
     */
    public void deleteVideoProgram(int id){
        try {
            db.delete(tbl_video, key_video + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one text entry by its server id.
     */
    public void deleteTextProgram(int id){
        try {
            db.delete(tbl_text, key_text + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one comment by its server id.
     */
    public void deleteCommentProgram(int id){
        try {
            db.delete(tbl_comment, key_comment + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base behaviour when a connection opens.
     */
    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }




}
