// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /** Opens url in an external viewer (browser). */
    public static void openWebIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
