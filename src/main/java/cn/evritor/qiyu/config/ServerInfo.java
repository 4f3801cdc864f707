/*
 * Holds build-time switches and the server base addresses, and picks between the test and release
 * addresses from the IS_RELEASE flag when the class is initialised.
 */
package cn.evritor.qiyu.config;

public class ServerInfo {

    public static final String API_KEY = "YOUR_API_KEY";

    public static final boolean IS_RELEASE = true;

    public static final boolean IS_LOGDATA = false;

    public static boolean LOG_ENABLE_ON_RELEASE = false;

    public static boolean DEBUG_JPUSH = false;

    public static final boolean IS_CATCH_EXCEPTION = false;

    public static boolean IS_JPUSH_RELEASE = false;

    public static boolean IS_IM_RELEASE = false;

    public static boolean IS_USE_PACKAGE_DB = true;

    public static String WEB_ABOUT_US_URL = "http://www.maker.example/phoneWeb/about.html";

    public static String WEB_ABOUT_OFFICE_URL = "http://www.maker.example";

    public static String WEB_WEIXIN_SERVICE_URL = "https://api.weixin.qq.com/sns/oauth2/";

    public static String WEB_SERVICE_URL_TEST = "http://api.staging.example/v1/";

    private static String WEB_SERVICE_URL_RELEASE = "http://api.maker.example/v1/";

    private static String WEB_SERVICE_WX_URL_TEST = "http://api.staging.example/wx/v1/";

    private static String WEB_SERVICE_WX_URL_RELEASE = "http://api.maker.example/wx/v1/";

    /**
     * Static fields initialise in source order, so the private address fields above must stay
     * declared before these three; if they were moved below, they would still be null here. With
     * IS_RELEASE true, all three take the release values, and FILE_SERVER_URL resolves to the same
     * base as WEB_SERVICE_URL.
     */
    public static String WEB_SERVICE_WX_URL = IS_RELEASE ? WEB_SERVICE_WX_URL_RELEASE : WEB_SERVICE_WX_URL_TEST;

    public static String WEB_SERVICE_URL = IS_RELEASE ? WEB_SERVICE_URL_RELEASE : WEB_SERVICE_URL_TEST;

    public static String FILE_SERVER_URL = IS_RELEASE ? WEB_SERVICE_URL_RELEASE : WEB_SERVICE_URL_TEST ;

}
