/*
 * Builds UTM query text that is already percent-encoded (%3D for '=', %26 for '&'): buildUtm("x")
 * gives "utm_source%3Dx%26utm_term%3Dx".
 */
package app.download;

public class UtmParams {
    public static String buildUtmWithContent(String content, String term) {
        return "utm_source%3D" + content + "%26utm_term%3D" + content + "%26utm_content%3D" + term +
                "%26utm_campaign%3Dinapp_promotion";
    }

    public static String buildUtm(String content) {
        return "utm_source%3D" + content + "%26utm_term%3D" + content;
    }
}
