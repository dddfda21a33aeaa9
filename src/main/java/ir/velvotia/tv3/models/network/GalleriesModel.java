/*
 * Groups the four gallery lists of a program by kind, as arrays whose elements are left untyped.
 */
package ir.velvotia.tv3.models.network;

/**
 * The galleries of a program of the older API, by kind.
 */
public class GalleriesModel {

    /**
     * Inner, non-static class, so an instance needs an enclosing GalleriesModel; with no setters,
     * its arrays stay null unless filled by reflection.
     */
    public class Galleries {
        private Object[] image_gallery;
        private Object[] video_gallery;
        private Object[] text_gallery;
        private Object[] sound_gallery;

        public Object[] getImage_gallery() {
            return image_gallery;
        }

        public Object[] getVideo_gallery() {
            return video_gallery;
        }

        public Object[] getText_gallery() {
            return text_gallery;
        }

        public Object[] getSound_gallery() {
            return sound_gallery;
        }
    }
}
