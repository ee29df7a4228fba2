/*
 * Returns a map's style JSON as a String from a Callable, so the work can run off the main thread.
 * Styles are cached in the app's files directory under map_styles and the variant number. Each
 * file is named by the map id plus the last path segment of the style URL. An existing file is
 * read line by line. Otherwise Utils.download fetches the style, Utils.streamToString turns it
 * into text, and the text is written to the file and returned.
 */
package app.map;

import android.content.Context;

import com.bridania.master.model.Map;
import com.bridania.master.util.Utils;

import app.broadcast.TextHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

public final class MapStyleLoader implements Callable {
    public final Context context;
    public final Map map;
    /**
     * Selects the subdirectory, keeping the caches of different variants apart.
     */
    public final int variant;

    public MapStyleLoader(Map map, Context context, int variant) {
        this.map = map;
        this.context = context;
        this.variant = variant;
    }

    // Returns the map style JSON, read from the local cache or downloaded and cached
    @Override
    public final Object call() throws IOException {
        String str;
        Map map = this.map;
        Context context = this.context;
        int variant = this.variant;
        String styleUrl = map.getStyleUrl();
        // Map id 3 with a URL ending in /styles/dark.json gives 3_dark.json.
        String styleFileName = map.getId() + "_" + styleUrl.split("/")[styleUrl.split("/").length - 1];
        File file = new File(TextHelper.appendTwoStrings(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("map_styles").append(File.separator).append(variant), File.separator, styleFileName));
        String styleJson = null;
        // A cached file always wins and is never compared with the URL again.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder stringBuilder = new StringBuilder();
            // Every line gets a trailing \n, so the returned text ends with a newline even if the
            // file does not.
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
                stringBuilder.append("\n");
            }
            bufferedReader.close();
            styleJson = stringBuilder.toString();
        } else {
            // Creates the map_styles/variant directories before the first write.
            file.getParentFile().mkdirs();
            InputStream downloadStream = Utils.download(map.getStyleUrl());
            // When the download yields null, nothing is written and null is returned, so the next
            // call tries the download again.
            if (downloadStream != null) {
                styleJson = Utils.streamToString(downloadStream);
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                // getBytes uses the platform default charset.
                fos.write(styleJson.getBytes());
                fos.flush();
                fos.close();
            }
        }
        return styleJson;
    }
}
