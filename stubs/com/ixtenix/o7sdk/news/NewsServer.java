// Stand-in for the maker's news (cross-promotion) server, which is not reachable here. Its news are always ready,
// the manual-news button image is a plain placeholder (the asset news_button.png, copied to the app's files), and
// a shown news page closes at once, as there is no content to show.
package com.ixtenix.o7sdk.news;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewsServer {

    private static final String BUTTON = "news_button.png";

    private final Context context;

    public NewsServer(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasAutoNews() {
        return true;
    }

    public boolean hasManualNews() {
        return true;
    }

    /** The local file of the manual-news button image, or "" when it cannot be written. */
    public String getManualNewsButtonPath() {
        File file = new File(context.getFilesDir(), BUTTON);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(BUTTON); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            } catch (IOException e) {
                return "";
            }
        }
        return file.getAbsolutePath();
    }
}
