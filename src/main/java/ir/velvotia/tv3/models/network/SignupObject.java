/*
 * Wraps a Params bundle of account-related request values so they travel as one object:
 * credentials, request and key fields, profile fields, a mobile number and verification or
 * activation codes. The outer class only stores the Params reference from its constructor, and
 * Params only gets and sets single String fields with no validation and no defaults beyond null.
 */
package ir.velvotia.tv3.models.network;

public class SignupObject {
    /**
     * Package-private with no getter, and the constructor assigns it once; nothing here changes it
     * afterwards.
     */
    Params params;

    public SignupObject(Params params){
        this.params = params;
    }

    /**
     * Static nested class, so a Params can be built and filled before an outer SignupObject
     * exists, then passed to the constructor.
     */
    public static class Params {
        private String user;// username parameter
        private String pswd;//password parameter
        private String email;//email parameter
        private String req;//request parameter
        private String key;//key parameter
        /**
         * current_password and new_password are separate from pswd, and each field is set
         * independently with none derived from another.
         */
        private String current_password;
        private String new_password;
        private String first_name;
        private String last_name;
        private String bio;
        private String mobile;//mobile number
        private String verify_code;
        private String activation_key;
        /**
         * A single field for a value that may be an email or a mobile number, and nothing here
         * checks which form it has or copies it into email or mobile.
         */
        private String email_or_mobile;

        public String getUser() {
            return user;
        }
        public void setUser(String value) {
            this.user = value;
        }

        public String getEmail_or_mobile() {
            return email_or_mobile;
        }
        public void setEmail_or_mobile(String value) {
            this.email_or_mobile = value;
        }

        public String getEmail() {
            return email;
        }
        public void setEmail(String value) {
            this.email = value;
        }

        public String getPswd() {
            return pswd;
        }
        public void setPswd(String value) {
            this.pswd = value;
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

        public String getCurrent_password() {
            return current_password;
        }

        public void setCurrent_password(String value) {
            this.current_password = value;
        }

        public String getNew_password() {
            return new_password;
        }

        public void setNew_password(String value) {
            this.new_password = value;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String value) {
            this.first_name = value;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String value) {
            this.last_name = value;
        }

        public String getBio() {
            return bio;
        }

        public void setBio(String value) {
            this.bio = value;
        }

        public String getMobile() {
            return mobile;
        }
        public void setMobile(String value) {
            this.mobile = value;
        }

        public String getVerify_code() {
            return verify_code;
        }
        public void setVerify_code(String value) {
            this.verify_code = value;
        }

        public String getActivation_key() {
            return activation_key;
        }
        public void setActivation_key(String value) {
            this.activation_key = value;
        }
    }
}
