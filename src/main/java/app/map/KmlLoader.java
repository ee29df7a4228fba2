/*
 * Provides an InputStream over a map's KML file as a Callable, so the work can run off the main
 * thread. Files are cached in the app's files directory under map_kmls and the variant number.
 * Each file is named by the map id plus the last path segment of the KML URL, so each map and
 * variant has its own copy. An existing file is opened directly. Otherwise the URL is read line by
 * line, the text is written to the file, and the file is opened.
 */
package app.map;

import android.content.Context;

import com.bridania.master.model.Map;

import app.broadcast.TextHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

public final class KmlLoader implements Callable {
    public final Context context;
    public final Map map;
    /**
     * Selects the subdirectory, keeping the caches of different variants apart.
     */
    public final int variant;

    public KmlLoader(Map map, Context context, int variant) {
        this.map = map;
        this.context = context;
        this.variant = variant;
    }

    // Returns a stream of the KML file, downloading it into the local cache first if needed
    @Override
    public final Object call() throws IOException {
        BufferedOutputStream fos;
        Map map = this.map;
        Context context = this.context;
        int variant = this.variant;
        String kmlUrl = map.getKmlUrl();
        // Map id 7 with a URL ending in /maps/park.kml gives 7_park.kml. Because split drops
        // trailing empty strings, a URL ending in a slash uses the segment before it.
        String kmlFileName = map.getId() + "_" + kmlUrl.split("/")[kmlUrl.split("/").length - 1];
        File kmlFile = new File(TextHelper.appendTwoStrings(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("map_kmls").append(File.separator).append(variant), File.separator, kmlFileName));
        InputStream inputStream = null;
        // A cached file is reused whenever it exists and is never checked against the URL again.
        if (kmlFile.exists()) {
            inputStream = new FileInputStream(kmlFile);
        } else {
            // Creates the map_kmls/variant directories before the first write.
            kmlFile.getParentFile().mkdirs();
            InputStream download = new URL(map.getKmlUrl()).openStream();
            if (download != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(download));
                StringBuilder out = new StringBuilder();
                try {
                    // Reads until readLine returns null, appending a newline after every line, so
                    // line endings become \n and the last line always ends with one.
                    for (; ; ) {
                        String line = in.readLine();
                        if (line == null) {
                            break;
                        }
                        out.append(line);
                        out.append('\n');
                    }

                    fos = new BufferedOutputStream(new FileOutputStream(kmlFile));
                    // getBytes uses the platform default charset.
                    fos.write(out.toString().getBytes());
                    fos.flush();
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                inputStream = new FileInputStream(kmlFile);
            }
        }
        // The result is null only when openStream gave null; otherwise the caller owns the stream
        // and must close it.
        return inputStream;
    }

}
