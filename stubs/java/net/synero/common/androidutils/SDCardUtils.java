// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /** External storage root, ending with "/". */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /** True when external storage is mounted. */
    public static boolean hasSDcardRead() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
