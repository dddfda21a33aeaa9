/*
 * Wraps one program record: the outer object holds a single Programs instance carrying its title,
 * content, dates, media links, like and comment counts, flags, schedule arrays and a gallery
 * reference typed as GalleriesModel.Galleries. Every member reads or writes exactly one field,
 * with no parsing, checks or derived values. Unset booleans read false, ints 0 and references
 * null, so callers cannot tell an absent value from a default.
 */
package ir.velvotia.tv3.models.network;

public class OneProgramModel {
    private Programs programs;

    public Programs getPrograms() {
        return programs;
    }
    public void setPrograms(Programs value) {
        this.programs = value;
    }

    /**
     * Inner (non-static) class, so new Programs() needs an enclosing OneProgramModel, and it
     * mirrors Program.Programs but lacks its category, media-type flags, favourite flag and
     * string-joining helpers.
     */
    public class Programs {
        private int ID;
        private String banner;
        private int comment_count;
        private String comment_status;
        private boolean featured;
        /**
         * Holds the reference as given and stays null until setGalleries is called.
         */
        private GalleriesModel.Galleries galleries;
        private String icon;
        private boolean liked;
        private int likes;
        private String post_content;
        private String post_date;
        private String post_modified;
        private String post_title;
        /**
         * program_date, program_day and program_time are separate arrays stored and returned by
         * reference, not copied, and nothing keeps their lengths in step.
         */
        private String[] program_date;
        private String[] program_day;
        private String[] program_time;
        private String status;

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

        public String getComment_status() {
            return comment_status;
        }
        public void setComment_status(String value) {
            this.comment_status = value;
        }

        /**
         * Named getLiked rather than isLiked, the same as in Program.Programs, so callers read
         * both types through the same accessor names.
         */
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
        public void setProgram_time(String[] value) {
            this.program_time = value;
        }

        public String[] getProgram_date() {
            return program_date;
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

        public String getBanner() {
            return banner;
        }
        public void setBanner(String value) {
            this.banner = value;
        }
    }
}
