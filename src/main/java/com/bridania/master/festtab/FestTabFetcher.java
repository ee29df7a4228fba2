/*
 * Reads a whole file from the app's assets into one string, joining lines without their line
 * breaks, and returns null if opening or reading fails.
 */
package com.bridania.master.festtab;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FestTabFetcher {

    public FestTabFetcher() { }

    public String getTabFileFromAssets(Context context, String fileName) {
        String response = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                                new InputStreamReader(context.getAssets()
                                .open(fileName)));

            String mLine;
            StringBuilder builder = new StringBuilder();

            while ((mLine = reader.readLine()) != null) {
                builder.append(mLine);
            }

            response = builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not reading succeeded; a failure to close
            // is only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return response;
    }
}
