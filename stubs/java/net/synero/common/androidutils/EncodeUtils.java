// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    /**
     * Percent-encodes only the non-ASCII characters of url (e.g. Chinese) in charset; ASCII text,
     * including the URL delimiters, is left as it is.
     */
    public static String encodeUrlContainChinese(String url, String charset) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        try {
            while (i < url.length()) {
                int cp = url.codePointAt(i);
                int n = Character.charCount(cp);
                if (cp < 0x80) {
                    sb.append((char) cp);
                } else {
                    sb.append(URLEncoder.encode(url.substring(i, i + n), charset));
                }
                i += n;
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return sb.toString();
    }
}
