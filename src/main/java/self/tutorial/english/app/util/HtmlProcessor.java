/*
 * Builds a complete HTML page around an HTML fragment, taking the charset from a string resource
 * and adding base CSS plus caller-supplied CSS and head markup. It then rewrites "www" links and
 * YouTube links in the whole page.
 */
package self.tutorial.english.app.util;

import android.content.res.Resources;

import self.tutorial.english.R;
import self.tutorial.english.app.service.ContextService;

public class HtmlProcessor {

    /**
     * Same as the three-argument form with no extra CSS.
     */
    public static String prepare(String html, String ext) {
        return prepare(html, ext, "");
    }

    public static String prepare(String html, String ext, String css) {
        Resources res = ContextService.get().getResources();
        final String charset = res.getString(R.string.html_encoding);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='" + charset + "' ?>");
        sb.append("<html><head><meta http-equiv='content-type' content='text/html; charset=" + charset + "' /><style>* { padding: 0px; margin: 0px; }body { padding: 0px; } iframe { border: none; } "+css+"</style>" + ext + "</head><body>");
        sb.append(html);
        sb.append("</body></html>");
        String result = sb.toString();
        return result.replaceAll("http://www", "//www").replaceAll("(?<!:)//www", "http://www").replaceAll("(((youtube.com/embed/)|(youtu.be/))[a-zA-Z0-9]+)", "$1?fs=0&showinfo=0").replaceAll("youtu.be/", "youtube.com/embed/");
    }

    public static String removeTags(String html) {
        // Removes every run from "<" to the next ">"; null input gives an empty string.
        return html != null ? html.replaceAll("\\<[^>]*>", "") : "";
    }

}
