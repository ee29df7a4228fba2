// Stand-in for a radio station on 127.0.0.1: /stream is the live stream (WAV audio), and the
// now-playing feed of the song it holds is served in the three formats the app's parsers read:
// /nowplaying.xml (SONG/TITLE/ARTIST/ALBUM), /osl.xml (nowplaying-info-list) and /iheart.json.
// The run points the app's radio stream and radio info settings at these addresses.
package com.bridania.master.standin.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

public final class RadioServer implements Closeable {
    private final HttpServer server;
    /**
     * A live station's stream never ends, but this one is a fixed 60-second tone, so a player
     * reaches completion after a minute.
     */
    private final byte[] stream = Wav.tone(60000, 523.25);
    private volatile String title = "";
    private volatile String artist = "";
    private volatile String album = "";

    public RadioServer() throws IOException {
        server = Http.start();
        server.createContext("/stream", exchange -> Http.send(exchange, 200, "audio/wav", stream));
        server.createContext("/nowplaying.xml", exchange -> Http.send(exchange, 200, "text/xml", defaultFeed()));
        server.createContext("/osl.xml", exchange -> Http.send(exchange, 200, "text/xml", oslFeed()));
        server.createContext("/iheart.json", exchange -> Http.send(exchange, 200, "application/json", iheartFeed()));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** The song the station plays now; every feed reports it. */
    public void setSong(String title, String artist, String album) {
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String defaultFeed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NOWPLAYING><SONG><TITLE>" + xml(title) + "</TITLE><ARTIST>"
                + xml(artist) + "</ARTIST><ALBUM>" + xml(album) + "</ALBUM></SONG></NOWPLAYING>";
    }

    private String iheartFeed() {
        java.util.Map<String, String> song = new java.util.LinkedHashMap<>();
        song.put("title", title);
        song.put("artist", artist);
        song.put("album", album);
        return new JSONObject(song).toString();
    }

    private String oslFeed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying-info-list><nowplaying-info type=\"track\">"
                + "<property name=\"track_artist_name\">" + xml(artist) + "</property>"
                + "<property name=\"cue_title\">" + xml(title) + "</property>"
                + "</nowplaying-info></nowplaying-info-list>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
