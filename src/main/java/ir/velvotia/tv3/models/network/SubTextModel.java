/*
 * Wraps a single text gallery entry: one Gallery with an int ID, a post type and title, body
 * content and two date strings, each read or written as-is with no parsing.
 */
package ir.velvotia.tv3.models.network;

public class SubTextModel {
    private Gallery gallery;

    public Gallery getGallery() {
        return gallery;
    }
    public void setGallery(Gallery value) {
        this.gallery = value;
    }

    /**
     * Inner (non-static) class tied to an enclosing SubTextModel; unlike TextModel.Gallery it
     * carries the body in post_content instead of an array of Text items.
     */
    public class Gallery {
        private int ID;
        private String post_content;
        /**
         * Dates stay raw Strings, and no format is checked or parsed here.
         */
        private String post_date;
        private String post_modified;
        private String post_title;
        private String post_type;

        public int getID() {
            return ID;
        }
        public void setID(int value) {
            this.ID = value;
        }

        public String getPost_type() {
            return post_type;
        }
        public void setPost_type(String value) {
            this.post_type = value;
        }

        public String getPost_modified() {
            return post_modified;
        }
        public void setPost_modified(String value) {
            this.post_modified = value;
        }

        public String getPost_title() {
            return post_title;
        }
        public void setPost_title(String value) {
            this.post_title = value;
        }

        public String getPost_content() {
            return post_content;
        }
        public void setPost_content(String value) {
            this.post_content = value;
        }

        public String getPost_date() {
            return post_date;
        }
        public void setPost_date(String value) {
            this.post_date = value;
        }
    }
}
