package com.syneno.function.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.syneno.function.store.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Test
    public void aBrokenDownloadReportsItsErrorAndLeavesNoHalfFile() throws Exception {
        StoreTestSupport.setUp();
        // A server that promises 100000 bytes and hangs up after 10.
        final ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                        socket.getInputStream().read(new byte[4096]);
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
                    }
                }
            } catch (Exception ignored) {
            }
        });
        thread.start();
        File dir = Files.createTempDirectory("dl").toFile();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/pack.apk";
        final Exception[] error = new Exception[1];
        DownloadManager.getInstance().enqueue(new TaskInfo(url, dir.getPath(), "pack.apk"), new DownloadCallback() {
            public void onStart() { }
            public void onTotalLength(long totalLength) { }
            public void onProgress(long downloaded, long total) { }
            public void onCancel(TaskInfo taskInfo) { }
            public void onComplete(TaskInfo taskInfo) { }
            public void onError(Exception e) { error[0] = e; }
        }, true);
        StoreTestSupport.waitFor(() -> error[0] != null);
        server.close();
        assertFalse(new File(dir, "pack.apk").exists());
        assertEquals(DownloadTask.idle(), DownloadManager.getInstance().getStatus(url));
    }
}
