/*
 * Models the server's reply for a gallery entry that carries video: a VideoModel wraps one
 * Gallery, which holds the post metadata and one Video, which holds three string arrays.
 * getPostVideos in ProgramsCommunicator builds this type from the galleries response with Gson.
 * Gson's default mapping uses field names as JSON keys, so the underscored names and the uppercase
 * ID are spelled to match the response.
 */
package ir.velvotia.tv3.models.network;

public class VideoModel {

    private Gallery gallery;

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery value) {
        this.gallery = value;
    }

    /**
     * A non-static inner class, so creating it with new in Java needs an enclosing VideoModel
     * instance; Video likewise needs an enclosing Gallery.
     */
    public class Gallery {
        private String post_date;
        /**
         * Primitive int, so a missing id reads as 0; post_date and post_modified are kept as raw
         * strings and never parsed here.
         */
        private int ID;
        private String post_type;
        private String post_modified;
        private String post_title;
        private Video video;

        public String getPost_type() {
            return post_type;
        }

        public void setPost_type(String post_type) {
            this.post_type = post_type;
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

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video value) {
            this.video = value;
        }

        public class Video {
            private String[] files;
            private String[] preview;

            public String[] getFiles() {
                return files;
            }

            public void setFiles(String[] value) {
                this.files = value;
            }

            public String[] getPreview() {
                return preview;
            }

            public void setPreview(String[] value) {
                this.preview = value;
            }

            private String[] caption;

            public String[] getCaption() {
                return caption;
            }

            public void setCaption(String[] value) {
                this.caption = value;
            }
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getPost_date() {
            return post_date;
        }

        public void setPost_date(String value) {
            this.post_date = value;
        }
    }
}
