/*
 * Parses a JSON now-playing response into a song item by reading the whole stream as text and
 * taking its title, artist and album fields.
 */
package com.bridania.master.radio;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class IHeartRadioParser implements RadioXmlParser {

    public static final String TAG = "IHeartRadioParser";

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream inputStream) throws Exception {
        try {
            // getString throws JSONException when any of the three keys is missing; the catch
            // below then makes the method return null instead of a partial item.
            JSONObject jsonObject = new JSONObject(convertStreamToString(inputStream));
            String songTitle = jsonObject.getString("title");
            String artistName = jsonObject.getString("artist");
            String songAlbum = jsonObject.getString("album");
            return new AudioPlayer.RadioHistorySongItem(songTitle, artistName, songAlbum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Helper function to convert an input stream to a string.
     */
    public static String convertStreamToString(InputStream inputStream) {
        Scanner countingStream = new Scanner(inputStream);
        // The \\A delimiter matches only the start of input, so the single next() token is the
        // whole stream; an empty stream yields an empty string.
        countingStream.useDelimiter("\\A");
        return countingStream.hasNext() ? countingStream.next() : "";
    }
}
