/*
 * Wraps a single gallery entry for image content: the outer object holds one Gallery, which holds
 * post metadata and an Image with arrays of captions and files. Every member only gets or sets one
 * field, so no value is checked or derived.
 */
package ir.velvotia.tv3.models.network;

public class ImageModel {
    private Gallery gallery;

    public Gallery getGallery() {
        return gallery;
    }
    public void setGallery(Gallery value) {
        this.gallery = value;
    }

    /**
     * Inner (non-static) class, so creating one with new needs an enclosing ImageModel instance.
     */
    public class Gallery {
        private int ID;
        private Image image;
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

        public Image getImage() {
            return image;
        }
        public void setImage(Image value) {
            this.image = value;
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

        public class Image {
            /**
             * caption and files are separate arrays, and nothing here keeps their lengths equal,
             * so code pairing them by index must check both bounds.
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
