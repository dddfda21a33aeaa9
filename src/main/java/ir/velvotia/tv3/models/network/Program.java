/*
 * Holds a list of program records and derives display data from them. Each Programs entry keeps
 * post fields, schedule arrays, a category and a gallery reference. The no-argument setHasImage,
 * setHasVideo, setHasText and setHasSound read the matching array from galleries and store whether
 * it is non-empty, while the boolean overloads set the flag directly. The get*_string helpers join
 * a schedule array into one newline-separated string. Flags are stored, not recomputed, so they
 * only reflect galleries as it was when the setter last ran.
 */
package ir.velvotia.tv3.models.network;

public class Program {
    /**
     * Null until set, and getPrograms returns this same array, not a copy.
     */
    private Programs[] programs;

    public Programs[] getPrograms() {
        return programs;
    }
    public void setPrograms(Programs[] value) {
        this.programs = value;
    }

    public class Programs {
        private int ID;
        private String banner;
        private int comment_count;
        private String comment_status;
        private boolean featured;
        private GalleriesModel.Galleries galleries;
        private String icon;
        private boolean liked;
        /**
         * hasText, hasImage, hasVideo and hasSound start false and change only when one of their
         * setters runs.
         */
        private boolean hasText;
        private boolean hasImage;
        private boolean hasVideo;
        private boolean hasSound;
        /**
         * Set only through setFavorite, and no other member here reads or changes it.
         */
        private boolean isFavorite;
        public boolean isFavorite() {
            return isFavorite;
        }
        public void setFavorite(boolean value) {
            this.isFavorite = value;
        }

        private Category category;
        private int likes;
        private String post_content;
        private String post_date;
        private String post_modified;
        private String post_title;
        private String[] program_date;
        private String[] program_day;
        private String[] program_time;
        private String status;
        public boolean isHasImage() {
            return hasImage;
        }
        /**
         * Requires galleries to be non-null, since getGalleries() is dereferenced directly; with
         * zero images the flag becomes false, with one or more it becomes true. Calling
         * setGalleries later does not update it, so run this again after replacing galleries.
         */
        public void setHasImage() {
            if (getGalleries().getImage_gallery().length >0)
                this.hasImage = true;
            else
                this.hasImage = false;
        }
        /**
         * Overload that skips the gallery check, so the flag can be set without galleries being
         * present.
         */
        public void setHasImage(boolean value){this.hasImage = value;}
        public boolean isHasVideo() {
            return hasVideo;
        }
        /**
         * Same rule as setHasImage, using the video array from galleries.
         */
        public void setHasVideo() {
            if (getGalleries().getVideo_gallery().length >0)
                this.hasVideo = true;
            else
                this.hasVideo = false;
        }
        public void setHasVideo(boolean value){this.hasVideo = value;}
        public boolean isHasText() {
            return hasText;
        }
        public void setHasText() {
            if (getGalleries().getText_gallery().length >0)
                this.hasText = true;
            else
                this.hasText = false;
        }
        public void setHasText(boolean value){this.hasText = value;}
        public boolean isHasSound() {
            return hasSound;
        }
        /**
         * Same rule again with the sound array, so galleries must be set first.
         */
        public void setHasSound() {
            if (getGalleries().getSound_gallery().length >0)
                this.hasSound = true;
            else
                this.hasSound = false;
        }
        public void setHasSound(boolean value){this.hasSound = value;}
        public Category getCategory() {
            return category;
        }
        public void setCategory(Category value) {
            this.category = value;
        }

        public int getComment_count() {
            return comment_count;
        }
        public void setComment_count(int value) {
            this.comment_count = value;
        }

        public GalleriesModel.Galleries getGalleries() {
            return galleries;
        }
        public void setGalleries(GalleriesModel.Galleries value) {
            this.galleries = value;
        }

        public String getIcon() {
            return icon;
        }
        public void setIcon(String value) {
            this.icon = value;
        }

        public String getStatus() {
            return status;
        }
        public void setStatus(String value) {
            this.status = value;
        }

        public String getPost_modified() {
            return post_modified;
        }
        public void setPost_modified(String value) {
            this.post_modified = value;
        }

        public String getComment_status() {
            return comment_status;
        }
        public void setComment_status(String value) {
            this.comment_status = value;
        }

        public boolean getLiked() {
            return liked;
        }
        public void setLiked(boolean value) {
            this.liked = value;
        }

        public boolean getFeatured() {
            return featured;
        }
        public void setFeatured(boolean value) {
            this.featured = value;
        }

        public String[] getProgram_time() {
            return program_time;
        }
        /**
         * Appends each entry followed by a newline, so ["08:00", "20:00"] gives "08:00\n20:00\n"
         * with a trailing newline, and an empty array gives "". program_time must not be null,
         * because the for-each loop dereferences it.
         */
        public String getProgram_time_string() {
            String ret = "";
            for (String s : program_time)
            {
                ret += s + "\n";
            }

            return ret;
        }
        public void setProgram_time(String[] value) {
            this.program_time = value;
        }

        public String[] getProgram_date() {
            return program_date;
        }
        /**
         * Same joining as getProgram_time_string, over program_date: each element plus "\n", ""
         * for an empty array, and program_date must be non-null.
         */
        public String getProgram_date_string() {
            String ret = "";
            for (String s:program_date
            ) {

                ret += s + "\n";
            }
            return ret;
        }
        public void setProgram_date(String[] value) {
            this.program_date = value;
        }

        public String getPost_content() {
            return post_content;
        }
        public void setPost_content(String value) {
            this.post_content = value;
        }

        public String[] getProgram_day() {
            return program_day;
        }
        /**
         * Joins program_day the same way, and a null element is appended as the text "null"
         * because string concatenation converts it.
         */
        public String getProgram_day_string() {
            String ret = "";
            for (String s : program_day)
            {
                ret += s + "\n";
            }
            return ret;
        }
        public void setProgram_day(String[] value) {
            this.program_day = value;
        }

        public int getLikes() {
            return likes;
        }
        public void setLikes(int value) {
            this.likes = value;
        }

        public int getID() {
            return ID;
        }
        public void setID(int value) {
            this.ID = value;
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

        public String getBanner() {
            return banner;
        }
        public void setBanner(String value) {
            this.banner = value;
        }

        /**
         * Inner class of Programs, so an instance needs an enclosing Programs object, and it
         * stores an int id and a description with no checks.
         */
        public class Category {
            private String description;
            private int id;

            public int getId() {
                return id;
            }
            public void setId(int value) {
                this.id = value;
            }

            public String getDescription() {
                return description;
            }
            public void setDescription(String value) {
                this.description = value;
            }
        }
    }
}
