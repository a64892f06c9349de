// Stand-in for vudroid's PDF viewer view (org.vudroid.pdfdroid, not served by any registry): no renderer;
// a plain view showing the file's name and its page count (the "/Type /Page" objects in the file).
package org.vudroid.pdfdroid;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.poqop.document.DecodeServiceBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfViewer extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PdfViewer(Context context, Uri uri, DecodeServiceBase service) {
        super(context);
        File file = new File(uri.getPath());
        int pages = 0;
        try {
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) {
                pages++;
            }
        } catch (IOException e) {
            pages = 0;
        }
        setText(file.getName() + " (" + pages + ")");
    }
}
