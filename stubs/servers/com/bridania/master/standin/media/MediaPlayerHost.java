// Host side of Android's MediaPlayer, a device that Robolectric's ShadowMediaPlayer stands in for:
// before the app plays a URL, the run calls prepare(url), which downloads the audio the stand-in
// servers serve, reads its real length from the WAV header and hands it to the shadow, which then
// prepares, plays, reports positions and completes over that length.
package com.bridania.master.standin.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class MediaPlayerHost {
    private MediaPlayerHost() {
    }

    /** Registers the URL's audio with the shadow MediaPlayer; returns its length in milliseconds. */
    public static int prepare(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        byte[] header;
        try (InputStream in = connection.getInputStream()) {
            header = in.readNBytes(44);
        } finally {
            connection.disconnect();
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (header.length < 44 || wav.getInt(0) != 0x46464952 /* RIFF */) {
            throw new IOException("Not a WAV stream: " + url);
        }
        int byteRate = wav.getInt(28);
        int dataLength = wav.getInt(40);
        // Unlike a real MediaPlayer, which decodes the stream, the length comes from the header
        // alone: 960000 data bytes at 16000 bytes/s give 60000 ms.
        int duration = (int) (dataLength * 1000L / byteRate);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return duration;
    }
}
