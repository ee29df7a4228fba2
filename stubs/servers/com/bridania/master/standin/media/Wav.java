// Stand-in audio for the media stand-in servers: a real 16-bit mono PCM WAV file holding a sine
// tone, which Android's players decode like any other stream.
package com.bridania.master.standin.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Wav {
    public static final int SAMPLE_RATE = 8000;

    private Wav() {
    }

    /** A WAV file of the given length playing a tone of the given frequency. */
    public static byte[] tone(int millis, double frequency) {
        int samples = (int) ((long) SAMPLE_RATE * millis / 1000);
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
        }
        return buffer.array();
    }
}
