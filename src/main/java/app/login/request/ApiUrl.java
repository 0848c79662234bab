package app.login.request;

/**
 * Builds the command URLs of the cloud login service
 */
public class ApiUrl {

    /**
     * The result always ends in "?", so callers append the query string directly, e.g.
     * ".../cmd/QQCodeLogin?".
     */
    public static String buildUrl(String cmd) {
        return String.format(com.tencent.ysdk.shell.framework.d.m().z()
                ? "http://cloudgame.noscan.sparta.html5.qq.com/cmd/%s?"
                : "https://ysdk.qq.com/cmd/%s?", cmd);
    }
}
