/*
 * Turns a now-playing response stream into a song item; implementations may return null.
 */
package com.bridania.master.radio;

import java.io.InputStream;

public interface RadioXmlParser {

    public AudioPlayer.RadioHistorySongItem parse(InputStream inputStream) throws Exception;
}
