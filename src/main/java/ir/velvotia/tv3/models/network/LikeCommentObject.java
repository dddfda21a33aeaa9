/*
 * Wraps a Params bundle of request values (user, hash, req, key, a post id, author details,
 * content and a message field) so they can be handed around as one object. The outer class only
 * stores the Params reference given to its constructor and exposes no getter for it.
 */
package ir.velvotia.tv3.models.network;

public class LikeCommentObject {
    /**
     * Package-private with no getter, so only code in this package reads it directly, and it holds
     * whatever reference the constructor received, including null.
     */
    Params params;

    public LikeCommentObject(Params p){this.params = p;}
    public static class Params
    {
        private String user;//param
        private String hash;//param
        private String req;//param
        private String key;//param
        /**
         * Boxed Integer, unlike the int IDs elsewhere in this package, so it stays null when no
         * post id is given, and unboxing a null value into an int throws NullPointerException.
         */
        private Integer post_id;//param
        private String author;//param
        private String author_email;//param
        private String content;//param
        private String message_fa;//message


        public String getUser() {
            return user;
        }
        public void setUser(String value) {
            this.user = value;
        }

        public String getHash() {
            return hash;
        }
        public void setHash(String value) {
            this.hash = value;
        }

        public String getReq() {
            return req;
        }
        public void setReq(String value) {
            this.req = value;
        }

        public String getKey() {
            return key;
        }
        public void setKey(String value) {
            this.key = value;
        }

        public Integer getPost_id() {
            return post_id;
        }
        public void setPost_id(Integer value) {
            this.post_id = value;
        }

        public String getAuthor() {
            return author;
        }
        public void setAuthor(String value) {
            this.author = value;
        }

        public String getAuthor_email() {
            return author_email;
        }
        public void setAuthor_email(String value) {
            this.author_email = value;
        }

        public String getContent() {
            return content;
        }
        public void setContent(String value) {
            this.content = value;
        }

        public String getMessage_fa() {
            return message_fa;
        }
        public void setMessage_fa(String value) {
            this.message_fa = value;
        }
    }
}
