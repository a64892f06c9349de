// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import android.util.Base64;

public class BASE64Encoder {

    /** Standard Base64 on one line. */
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
