/*
 * Reads a now-playing XML feed with a pull parser and returns the first nowplaying-info entry as a
 * song item with artist and title but no album. parse sets up the parser and closes the stream,
 * readFeed finds the entry, and readModel reads two property elements in a fixed order.
 */
package com.bridania.master.radio;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OSLRadioXmlParser implements RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the XML declaration.
            parser.setInput(inputStream, null);
            parser.nextTag();
            return readFeed(parser);
        }
        finally {
            // The stream is closed here even when parsing throws, so callers cannot reuse it
            // afterwards.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public AudioPlayer.RadioHistorySongItem readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws unless the current tag is the nowplaying-info-list root; the loop then stops at
        // the root's end tag and returns null if no entry appeared.
        parser.require(XmlPullParser.START_TAG, null, "nowplaying-info-list");
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("nowplaying-info")) {
                return readModel(parser);
            }
        }
        return null;
    }

    public AudioPlayer.RadioHistorySongItem readModel(XmlPullParser parser) throws XmlPullParserException, IOException {
        String song = null;
        String artist = null;

        //get into the property section to retrieve values
        parser.next();
        if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("property")) {
            if(parser.getAttributeValue(null,"name").equalsIgnoreCase("track_artist_name")) {
                parser.next();
                artist = parser.getText();
                parser.nextTag();
            }
        }

        //get into the next section
        parser.next();
        if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("property")) {
            if(parser.getAttributeValue(null,"name").equalsIgnoreCase("cue_title")) {
                parser.next();
                song = parser.getText();
                parser.nextTag();
            }
        }

        return new AudioPlayer.RadioHistorySongItem(song, artist,null);
    }
}
