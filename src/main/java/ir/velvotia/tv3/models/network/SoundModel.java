/*
 * Wraps a single gallery entry for audio content: one Gallery holding post metadata and a Sound
 * with arrays of captions and files. It follows the same shape as ImageModel, with Sound in place
 * of Image, and every member just reads or writes one field.
 */
package ir.velvotia.tv3.models.network;

public class SoundModel {
    private Gallery gallery;

    public Gallery getGallery() {
        return gallery;
    }
    public void setGallery(Gallery value) {
        this.gallery = value;
    }

    /**
     * Inner (non-static) class, so new Gallery() needs an enclosing SoundModel instance, and ID is
     * 0 and the strings are null until set.
     */
    public class Gallery {
        private int ID;
        private String post_date;
        private String post_modified;
        private String post_title;
        private String post_type;
        private Sound sound;

        public Sound getSound() {
            return sound;
        }
        public void setSound(Sound value) {
            this.sound = value;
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

        public class Sound {
            /**
             * caption and files are independent arrays returned by reference, and nothing keeps
             * their lengths equal.
             */
            private String[] caption;
            private String[] files;

            public String[] getFiles() {
                return files;
            }
            public void setFiles(String[] value) {
                this.files = value;
            }

            public String[] getCaption() {
                return caption;
            }
            public void setCaption(String[] value) {
                this.caption = value;
            }
        }
    }
}
