/*
 * Writes a three-frame GIF built by gif to a temporary file. It then checks GifDrawable's total
 * duration, seeking by time forwards, backwards and past the end, and the frame index for a time
 * beyond the end. short16 writes the GIF's little-endian 16-bit fields.
 */
package pl.droidsonroids.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDrawableTest {
    private static final int SIDE = 4;

    /** Frames red 100 ms, green 200 ms, blue 300 ms. */
    @Test
    public void givesTheFrameShownAtATime() throws Exception {
        File file = File.createTempFile("frames", ".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(gif(new int[] {10, 20, 30}));
        }
        GifDrawable gif = new GifDrawable(file.getPath());

        assertEquals(600, gif.getDuration());
        assertEquals(Color.RED, gif.seekToPositionAndGet(50).getPixel(1, 1));
        // Frame 0 spans 0 to 100 ms and frame 1 spans 100 to 300 ms, so 100 already shows green.
        assertEquals(Color.GREEN, gif.seekToPositionAndGet(100).getPixel(1, 1));
        assertEquals(Color.BLUE, gif.seekToPositionAndGet(350).getPixel(1, 1));
        // back in time after a later frame, and past the end
        assertEquals(Color.GREEN, gif.seekToPositionAndGet(299).getPixel(1, 1));
        // 900 ms lies beyond the 600 ms total; the answer is the last frame, 2.
        assertEquals(2, gif.getFrameIndexAt(900));
        assertEquals(Color.BLUE, gif.seekToFrameAndGet(gif.getFrameIndexAt(900)).getPixel(1, 1));
        file.delete();
    }

    /**
     * A GIF of solid frames, frame i in colour index i, with the delays in 1/100 s. Codes are 8 bits
     * (minimum code size 7), one byte each, so the LZW data is the pixels themselves after a clear.
     */
    private static byte[] gif(int[] delays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        short16(out, SIDE);
        short16(out, SIDE);
        out.write(0xF6); // global table of 128 colours
        out.write(0);
        out.write(0);
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
        for (int i = 0; i < 128; i++) {
            int rgb = i < colours.length ? colours[i] : 0;
            out.write(rgb >> 16); out.write((rgb >> 8) & 0xFF); out.write(rgb & 0xFF);
        }
        for (int f = 0; f < delays.length; f++) {
            // A graphic control block of 4 bytes. Packed 0x04 sets disposal 1 and leaves the
            // transparency flag clear, so index 0 stays opaque red.
            out.write(0x21); out.write(0xF9); out.write(4); out.write(0x04);
            short16(out, delays[f]);
            out.write(0); out.write(0);
            out.write(0x2C);
            short16(out, 0); short16(out, 0); short16(out, SIDE); short16(out, SIDE);
            out.write(0);
            out.write(7);
            // One 18-byte sub-block: clear, 16 pixels, end. Each code after the first adds a table
            // entry, and 130 + 15 = 145 stays below 256, so codes stay 8 bits wide.
            out.write(SIDE * SIDE + 2);
            out.write(128);
            for (int p = 0; p < SIDE * SIDE; p++) {
                out.write(f);
            }
            out.write(129);
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        // Low byte first; for example, a delay of 30 writes 30 and then 0.
        out.write(value >> 8);
    }
}
