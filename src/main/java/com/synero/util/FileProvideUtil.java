/*
 * Opens an existing local file in another app through an ACTION_VIEW intent, with a MIME type
 * taken from its path. From Android 7.0 on it passes a FileProvider content URI with a read grant,
 * since plain file URIs are refused there; older versions get a file URI.
 */
package com.synero.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import net.synero.common.androidutils.AndroidUtil;
import net.synero.common.androidutils.FileUtils;

public class FileProvideUtil {
    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER = "com.synero.fjfxt_v2";

    /**
     * 适配android 7.0FileUri exposed beyond app through ClipData.Item.getUri()
     *
     * @param mNewFilePath
     * @param context
     */
    public static void openFile(String mNewFilePath, Context context, int wordId) {
        // A missing file returns silently, without a toast.
        if (FileUtils.isFileExists(mNewFilePath)) {
            File file = new File(mNewFilePath);
            Intent intent = new Intent();
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // Needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, AndroidUtil.getMIMEType(mNewFilePath));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // wordId is a string resource id, shown when the launch fails, such as when no app
                // can open the file.
                Toast.makeText(context, wordId, Toast.LENGTH_SHORT).show();
                e.getMessage();
            }
        }
    }
}
