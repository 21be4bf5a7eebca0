/*
 * Joins a map into an "a=1&b=2" query string, URL-encoding each key and value with the given
 * charset name.
 */
package self.tutorial.english.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static String getGetDataString(Map<String, String> params, String enc) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs come out in the map's own iteration order, and an empty map gives "". For example,
        // {q: "b c"} with "UTF-8" gives "q=b+c".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), enc));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), enc));
        }
        return result.toString();
    }

}
