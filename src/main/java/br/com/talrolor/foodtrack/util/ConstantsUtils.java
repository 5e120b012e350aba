/*
 * Groups constant strings in nested classes: an analytics key, and a preferences file name with
 * the keys stored under it.
 */
package br.com.talrolor.foodtrack.util;

public class ConstantsUtils {

    public static class Flurry {
        public static final String FLURRY_FOODTRACK_KEY = "YOUR_FLURRY_API_KEY";
    }

    public static class SharedPreferences {
        //User Preferences
        public static final String USER_PREFERENCES = "UsEr_PrefErencEs";
        /**
         * These keys are short codes; each must stay unique and unchanged, or values saved earlier
         * can no longer be read.
         */
        public static final String USER_LOGGED = "0001";
        public static final String USER_TOKEN = "0102";
        public static final String USER_ID = "0101";
        public static final String USER_EMAIL = "0103";
        public static final String USER_NOME = "0104";
        public static final String USER_TELEFONE = "0105";
        public static final String USER_NASCIMENTO = "0106";
        public static final String USER_SEXO = "0107";

        public static final String USER_PICTURE = "0201";
        public static final String USER_PICTURE_SMALL = "0202";
        public static final String USER_PICTURE_THUMB = "0203";

        //GCM
        public static final String PROPERTY_APP_VERSION = "appVersion";
        /**
         * The GCM keys use readable names, unlike the coded user keys above.
         */
        public static final String PROPERTY_REG_ID = "registration_id";
    }
}
