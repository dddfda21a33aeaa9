/*
 * Wraps a single gallery entry listing text items: one Gallery holds post metadata and an array of
 * Text, each with only an int id and a title. No member checks or transforms values, and every
 * accessor reads or writes one field.
 */
package ir.velvotia.tv3.models.network;

public class TextModel {
    private Gallery gallery;

    public Gallery getGallery() {
        return gallery;
    }
    public void setGallery(Gallery value) {
        this.gallery = value;
    }

    public class Gallery {
        private int ID;
        private String post_date;
        private String post_modified;
        private String post_title;
        private String post_type;
        /**
         * Null until set, and getText returns this array itself, so callers looping over it must
         * handle null and any edits show through.
         */
        private Text[] text;

        public Text[] getText() {
            return text;
        }
        public void setText(Text[] value) {
            this.text = value;
        }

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

        public String getPost_date() {
            return post_date;
        }
        public void setPost_date(String value) {
            this.post_date = value;
        }

        /**
         * Inner class of Gallery, so each Text needs an enclosing Gallery instance, and id
         * defaults to 0 when unset.
         */
        public class Text {
            private int id;
            private String title;

            public int getId() {
                return id;
            }
            public void setId(int value) {
                this.id = value;
            }

            public String getTitle() {
                return title;
            }
            public void setTitle(String value) {
                this.title = value;
            }
        }
    }
}
