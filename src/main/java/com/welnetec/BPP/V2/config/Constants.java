/*
 * Holds app-wide compile-time settings: two mode flags, the database and app structure file names,
 * Parse credentials, the license key given to BillingProcessor, and the upgrade product ID that
 * the tour screen purchases.
 */
package com.welnetec.BPP.V2.config;

public class Constants {


    public static final boolean IS_PRO_MODE = false;
    public static final boolean NO_INAPP_MODE = false;

    public final static String SQLITE_DB_FILE_NAME = "bpp.sqlite";
    public final static String APP_STURCTURE_FILE_NAME = "AppStructure.plist";

    public final static String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public final static String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public final static String LICENSE_KEY = "YOUR_LICENSE_KEY";

    public class ProductIds {
        public static final String kProductIdUpgradeToPro = "com.blueprint.baseball.upgrade_to_pro";
    }
}
