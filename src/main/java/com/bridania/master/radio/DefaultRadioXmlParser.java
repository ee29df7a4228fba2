/*
 * Reads an XML stream with SAX and returns the title, artist and album of a SONG element as a
 * history item. The handler tracks which element is open, collects that element's text, and copies
 * it into a shared array when SONG closes. Each completed SONG overwrites the array, so the last
 * one in the stream wins. Configuration, SAX and I/O errors are printed and yield null, and the
 * stream is closed in all cases.
 */
package com.bridania.master.radio;

import com.bridania.master.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultRadioXmlParser implements RadioXmlParser {

    public static final String TAG = "DefaultRadioXmlParser";

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream stream) throws Exception {
        InputStream dstream = stream;
        try {
            // Slots are title, artist and album. The handler writes them and parse reads them
            // after xr.parse returns. If no SONG closes, all three stay null.
            final String[] song = new String[3];

            DefaultHandler dh = new DefaultHandler() {

                // Open-element flags that direct characters() to the right buffer. Matching is on
                // local name, ignoring case.
                boolean inSong = false;
                boolean inArtist = false;
                boolean inTitle = false;
                boolean inAlbum = false;

                StringBuilder mTitle = new StringBuilder();
                StringBuilder mArtist = new StringBuilder();
                StringBuilder mAlbum = new StringBuilder();
                StringBuilder mLabel = new StringBuilder();

                // Text for ARTIST, TITLE and ALBUM/LABEL is collected per song; the builders
                // are reset at each opening SONG tag. Text inside other elements is dropped.
                @Override
                public void characters(char[] buffer, int start, int length)
                        throws SAXException {
                    if (inArtist) {
                        for(int i = 0; i < length; ++i) {
                            mArtist.append(buffer[start + i]);
                        }
                    } else if (inTitle) {
                        for(int i = 0; i < length; ++i) {
                            mTitle.append(buffer[start + i]);
                        }
                    } else if(inAlbum) {
                        for(int i = 0; i < length; ++i) {
                            mAlbum.append(buffer[start + i]);
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {
                    if (inArtist
                            && localName.equalsIgnoreCase("ARTIST")) {
                        inArtist = false;
                    }

                    if (inTitle
                            && localName.equalsIgnoreCase("TITLE")) {
                        inTitle = false;
                    }

                    if (inAlbum &&
                            (localName.equalsIgnoreCase("ALBUM")
                                    || localName.equalsIgnoreCase("LABEL"))) {
                        inAlbum = false;
                    }

                    // When SONG closes, the three buffers are copied into the result array. The
                    // label check can only replace the album when the album is empty.
                    if (inSong &&
                            localName.equalsIgnoreCase("SONG")) {
                        inSong = false;

                        String album = mAlbum.toString();
                        String label = mLabel.toString();

                        song[0] = mTitle.toString();
                        song[1] = mArtist.toString();
                        song[2] = mAlbum.toString();

                        //see if label is good, and set it as the album instead
                        if ((album == null || "".equalsIgnoreCase(album))
                                && label != null && !"".equalsIgnoreCase(label)) {
                            song[2] = mLabel.toString();
                        }
                    }
                }

                @Override
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {
                    // Buffers are cleared at each SONG start. For
                    // <SONG><TITLE>A</TITLE></SONG><SONG><ARTIST>B</ARTIST></SONG> the result has
                    // title "" and artist "B".
                    if(localName.equalsIgnoreCase("SONG")) {
                        inSong = true;
                        mTitle.setLength(0);
                        mArtist.setLength(0);
                        mAlbum.setLength(0);
                        mLabel.setLength(0);
                    }

                    if(localName.equalsIgnoreCase("ARTIST")) {
                        inArtist = true;
                    }

                    if(localName.equalsIgnoreCase("TITLE")) {
                        inTitle = true;
                    }

                    if(localName.equalsIgnoreCase("ALBUM")) {
                        inAlbum = true;
                    }

                    // LABEL sets the same flag as ALBUM, so a label's text is appended to the
                    // album buffer.
                    if (localName.equalsIgnoreCase("LABEL")) {
                        inAlbum = true;
                    }
                }
            };

            // Factory settings apply only to parsers created from this factory.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches local names, which a reader fills only while it processes
            // namespaces (Android's reader does by default, others only when asked).
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(dh);
            // Resolve external entities to empty content instead of fetching them
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            InputSource is = new InputSource(dstream);

            xr.parse(is);

            // Reached only when the whole document parsed without an exception.
            return AudioPlayer.RadioHistorySongItem.make(song[0], song[1], song[2]);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing here runs on success, on caught errors and on any other exception that
            // propagates.
            if(dstream != null) {
                Utils.close(dstream);
            }
        }

        // Reached only after a caught configuration, SAX or I/O error. Any other exception
        // propagates through the throws clause.
        return null;

    }
}
