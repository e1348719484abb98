// Stand-in for android-gif-drawable's GifDrawable: only the called members, with the decoding
// handed to Glide's pure-Java gifdecoder, since the library's native code cannot load here.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Unlike the library's GifDrawable, which is a Drawable that draws and animates itself, this stub
 * draws nothing: frames reach callers only through FrameListener and the seek methods.
 */
public class GifDrawable {
    /** Receives each frame shown while the GIF plays, on the main thread. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private static final GifDecoder.BitmapProvider PROVIDER = new GifDecoder.BitmapProvider() {
        // Frames handed out stay valid: nothing is recycled or reused.
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }
        @Override public void release(Bitmap bitmap) { }
        @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
        @Override public void release(byte[] bytes) { }
        @Override public int[] obtainIntArray(int size) { return new int[size]; }
        @Override public void release(int[] array) { }
    };

    private final StandardGifDecoder decoder = new StandardGifDecoder(PROVIDER);
    /** End time in ms of each frame. */
    private final int[] frameEnds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameListener listener;
    private int loopCount;
    private int loopsDone;
    /** The frame the next tick shows, and the one shown last. */
    private int position;
    private int current;
    private boolean running;
    private boolean recycled;
    private Bitmap frame;
    private int frameIndex = -1;

    public GifDrawable(String path) throws IOException {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
        if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF: " + path);
        }
        frameEnds = new int[decoder.getFrameCount()];
        int end = 0;
        for (int i = 0; i < frameEnds.length; i++) {
            end += decoder.getDelay(i);
            frameEnds[i] = end;
        }
    }

    public int getDuration() {
        return frameEnds[frameEnds.length - 1];
    }

    /** Sets the frame listener; null removes it. */
    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }

    /** Loop count: 0 plays forever. */
    public void setLoopCount(int loopCount) {
        // Any value is accepted here, and a negative count plays forever, while the library throws
        // IllegalArgumentException for counts outside 0 to 65535.
        this.loopCount = loopCount;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        stop();
        recycled = true;
        frame = null;
        decoder.clear();
    }

    /** Index of the current frame. */
    public int getCurrentFrameIndex() {
        return current;
    }

    /** Index of the frame shown at a time in ms; times past the end give the last frame. */
    public int getFrameIndexAt(int timeMs) {
        for (int i = 0; i < frameEnds.length; i++) {
            if (timeMs < frameEnds[i]) {
                return i;
            }
        }
        return frameEnds.length - 1;
    }

    /** The frame shown at a time in ms. */
    public Bitmap seekToPositionAndGet(int timeMs) {
        return seekToFrameAndGet(getFrameIndexAt(timeMs));
    }

    /** The frame at an index; frames are decoded in order, as each one draws over the last. */
    public synchronized Bitmap seekToFrameAndGet(int index) {
        if (recycled) {
            return null;
        }
        if (index != frameIndex || frame == null) {
            if (index <= decoder.getCurrentFrameIndex()) {
                decoder.resetFrameIndex();
            }
            while (decoder.getCurrentFrameIndex() < index) {
                decoder.advance();
                frame = decoder.getNextFrame();
            }
            frameIndex = index;
        }
        return frame;
    }

    public void seekTo(int timeMs) {
        // This only moves the index that the next tick shows and decodes nothing, while the
        // library's seekTo redraws itself at the new position.
        position = getFrameIndexAt(timeMs);
        current = position;
    }

    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        loopsDone = 0;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            current = position;
            Bitmap shown = seekToFrameAndGet(position);
            if (listener != null && shown != null) {
                listener.onFrame(shown);
            }
            int delay = decoder.getDelay(position);
            if (position == frameEnds.length - 1) {
                if (loopCount > 0 && ++loopsDone >= loopCount) {
                    running = false;
                    return;
                }
                position = 0;
            } else {
                position++;
            }
            handler.postDelayed(this, delay);
        }
    };
}
