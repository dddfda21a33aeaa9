/*
 * Holds a list of comment records as plain data: an outer object wraps an array of Comments, and
 * each Comments entry carries one comment's IDs, author details, text, dates and status values.
 * Every method only reads or writes a single field, so nothing here checks, converts or orders
 * values, and callers get back exactly what was stored. Until set, the array is null, int fields
 * are 0 and String fields are null.
 */
package ir.velvotia.tv3.models.network;

public class CommentObject {
    /**
     * Null until setComments is called, and an empty array and a null array are different states
     * for any caller that loops over it.
     */
    private Comments[] comments;

    /**
     * Returns the stored array itself, not a copy, so changing an element through the result
     * changes this object.
     */
    public Comments[] getComments() {
        return comments;
    }
    public void setComments(Comments[] value) {
        this.comments = value;
    }

    /**
     * Static nested class, so entries can be created without an outer CommentObject instance.
     */
    public static class Comments {
        /**
         * Int fields default to 0 when never set, so a 0 read back here cannot be told apart from
         * a missing value.
         */
        private int comment_ID;
        private String comment_agent;
        private int comment_approved;
        private String comment_author;
        private String comment_author_IP;
        private String comment_author_email;
        private String comment_author_url;
        private String comment_content;
        /**
         * Dates are kept as raw Strings with no parsing or time-zone handling, and comment_date
         * and comment_date_gmt are stored independently of each other.
         */
        private String comment_date;
        private String comment_date_gmt;
        private int comment_karma;
        /**
         * Held as a plain int like comment_ID and comment_post_ID, and nothing here checks that it
         * matches any other record.
         */
        private int comment_parent;
        private int comment_post_ID;
        private String comment_type;
        private String user_avatar;
        private int user_id;

        public String getComment_author_url() {
            return comment_author_url;
        }

        public void setComment_author_url(String value) {
            this.comment_author_url = value;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public String getComment_type() {
            return comment_type;
        }
        public void setComment_type(String value) {
            this.comment_type = value;
        }

        public String getComment_author_IP() {
            return comment_author_IP;
        }
        public void setComment_author_IP(String value) {
            this.comment_author_IP = value;
        }

        public String getComment_author() {
            return comment_author;
        }
        public void setComment_author(String value) {
            this.comment_author = value;
        }

        public int getComment_parent() {
            return comment_parent;
        }
        public void setComment_parent(int value) {
            this.comment_parent = value;
        }

        public String getComment_agent() {
            return comment_agent;
        }
        public void setComment_agent(String value) {
            this.comment_agent = value;
        }

        public int getComment_karma() {
            return comment_karma;
        }
        public void setComment_karma(int value) {
            this.comment_karma = value;
        }

        public String getComment_author_email() {
            return comment_author_email;
        }
        public void setComment_author_email(String value) {
            this.comment_author_email = value;
        }

        public String getComment_date() {
            return comment_date;
        }
        public void setComment_date(String value) {
            this.comment_date = value;
        }

        public int getComment_post_ID() {
            return comment_post_ID;
        }
        public void setComment_post_ID(int value) {
            this.comment_post_ID = value;
        }

        public int getComment_ID() {
            return comment_ID;
        }
        public void setComment_ID(int value) {
            this.comment_ID = value;
        }

        public String getComment_content() {
            return comment_content;
        }
        public void setComment_content(String value) {
            this.comment_content = value;
        }

        public int getUser_id() {
            return user_id;
        }
        public void setUser_id(int value) {
            this.user_id = value;
        }

        public String getComment_date_gmt() {
            return comment_date_gmt;
        }
        public void setComment_date_gmt(String value) {
            this.comment_date_gmt = value;
        }

        public int getComment_approved() {
            return comment_approved;
        }
        public void setComment_approved(int value) {
            this.comment_approved = value;
        }
    }
}
