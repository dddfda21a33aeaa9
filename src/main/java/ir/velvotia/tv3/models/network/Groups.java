/*
 * Describes a program category as a bean of term fields, with a getter and a setter for each.
 */
package ir.velvotia.tv3.models.network;

/**
 * The older API's program categories.
 */
public class Groups {

    /**
     * Inner, non-static class, so a Categories object can only be built through an enclosing
     * Groups instance.
     */
    public class Categories {
        /**
         * The int fields start at 0 and the strings at null until set; no setter checks or
         * converts its value.
         */
        private int term_id;
        private String name;
        private String slug;
        private int term_group;
        private int term_taxonomy_id;
        private String taxonomy;
        private String description;
        /**
         * parent is stored as given; nothing here links it to the term_id of another Categories
         * object.
         */
        private int parent;
        private int count;

        public int getTerm_id() {
            return term_id;
        }

        public void setTerm_id(int term_id) {
            this.term_id = term_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public int getTerm_group() {
            return term_group;
        }

        public void setTerm_group(int term_group) {
            this.term_group = term_group;
        }

        public int getTerm_taxonomy_id() {
            return term_taxonomy_id;
        }

        public void setTerm_taxonomy_id(int term_taxonomy_id) {
            this.term_taxonomy_id = term_taxonomy_id;
        }

        public String getTaxonomy() {
            return taxonomy;
        }

        public void setTaxonomy(String taxonomy) {
            this.taxonomy = taxonomy;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getParent() {
            return parent;
        }

        public void setParent(int parent) {
            this.parent = parent;
        }

        /**
         * count is only stored and returned; this class never computes it.
         */
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
