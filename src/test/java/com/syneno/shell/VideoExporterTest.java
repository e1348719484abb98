package com.syneno.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void trimKeepsTheFirst30Seconds() throws Exception {
        String src = video("long.mp4", 35, false);
        String dst = new File(dir.getRoot(), "trimmed.mp4").getPath();

        assertTrue(VideoExporter.trimVideo(src, dst, 0, 30));
        assertEquals(30, duration(dst), 0.1);
    }

    @Test
    public void exportLastsTheSumInOrderAndTheLongestTogether() throws Exception {
        ArrayList<MediaInfo> cells = new ArrayList<>();
        cells.add(cell(video("one.mp4", 1, true), 1000, 0));
        cells.add(cell(video("two.mp4", 2, false), 2000, 64));
        Bitmap base = Bitmap.createBitmap(128, 48, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.WHITE);
        Bitmap overlay = Bitmap.createBitmap(128, 48, Bitmap.Config.ARGB_8888);

        String inOrder = new File(dir.getRoot(), "in-order.mp4").getPath();
        assertTrue(VideoExporter.exportCollage(base, overlay, true, cells, inOrder, true));
        assertEquals(3, duration(inOrder), 0.2);

        String together = new File(dir.getRoot(), "together.mp4").getPath();
        assertTrue(VideoExporter.exportCollage(base, overlay, false, cells, together, false));
        assertEquals(2, duration(together), 0.2);
    }

    private static MediaInfo cell(String path, int durationMs, int x) {
        MediaInfo info = new MediaInfo();
        info.mimeType = path;
        info.rotation = durationMs;
        info.hasVideo = true;
        info.hasAudio = path.endsWith("one.mp4");
        info.width = 64;
        info.height = 48;
        info.scale = 1f;
        info.point = new Point(x, 0);
        info.rect = new Rect(0, 0, 64, 48);
        return info;
    }

    /** A test-pattern video made by ffmpeg, with a tone when sound is set. */
    private String video(String name, int seconds, boolean sound) throws Exception {
        String path = new File(dir.getRoot(), name).getPath();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=" + seconds));
        if (sound) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds));
        }
        command.addAll(Arrays.asList("-pix_fmt", "yuv420p", path));
        run(command);
        return path;
    }

    private static double duration(String path) throws Exception {
        return Double.parseDouble(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", path)).trim());
    }

    private static String run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
