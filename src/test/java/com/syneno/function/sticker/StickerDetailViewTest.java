/*
 * Opens a sticker pack's detail view against a local store server and checks what its download
 * button does. Each test copies the test store into a new temp folder and starts the server over
 * it. openPack preloads the catalogue before building the view, so any file written into the
 * folder first becomes the catalogue the view reads; the broken-pack test relies on this. One test
 * checks that a paid pack leads to the premium screen without downloading. The other checks that a
 * failed download reports an error and leaves no file behind.
 */
package com.syneno.function.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.syneno.R;
import com.syneno.billing.BillingActivity;
import com.syneno.config.AppPaths;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.DownloadTask;
import com.syneno.function.store.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import store.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailViewTest {
    /**
     * Pack names are this prefix plus a short name, so dogs becomes
     * com.syneno.plugins.sticker.dogs.
     */
    private static final String PACKS = "com.syneno.plugins.sticker.";
    private Application app;
    private File folder;
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh folder per test, so a stickers.json rewritten by one test does not reach
        // another.
        folder = Files.createTempDirectory("store").toFile();
        server = StoreTestSupport.startServer(folder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Preloading comes first because the view is built from the catalogue the store holds at that
     * moment.
     */
    private Button openPack(String pack) throws Exception {
        StoreTestSupport.preload();
        return new StickerDetailView(PACKS + pack, null, app).findViewById(R.id.btn_download);
    }

    @Test
    public void aPaidPackSendsAFreeUserToThePremiumScreen() throws Exception {
        Button button = openPack("dogs");
        assertEquals(app.getString(R.string.sticker_panel_btn_buy_text), button.getText().toString());
        button.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        // The download manager still reports idle for the pack's URL and no temp file exists, so
        // nothing was fetched.
        assertEquals(DownloadTask.idle(), DownloadManager.getInstance().getStatus(app.getString(R.string.store_url) + "dogs.apk"));
        assertFalse(new File(AppPaths.DOWNLOAD_TEMP_DIR, "dogs.apk").exists());
    }

    @Test
    public void aBrokenDownloadReportsItsErrorAndLeavesNoHalfFile() throws Exception {
        // A pack server that promises 100000 bytes and hangs up after 10.
        final ServerSocket broken = new ServerSocket(0);
        // Serves connections one after another; once broken.close() runs, accept throws and the
        // thread returns.
        new Thread(() -> {
            while (true) {
                try (Socket socket = broken.accept(); OutputStream out = socket.getOutputStream()) {
                    // Reads once to take the request off the socket before replying; what the
                    // request says is ignored.
                    socket.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        // Replaces the copied sticker list with a single pack whose download URL points at the
        // broken server.
        Files.write(new File(folder, "stickers.json").toPath(), ("[{\"pkgName\": \"" + PACKS + "broken\", \"downloadUrl\": \"http://127.0.0.1:"
                + broken.getLocalPort() + "/broken.apk\", \"midImgUrlList\": [\"cats_banner.png\"]}]").getBytes(StandardCharsets.UTF_8));
        Button button = openPack("broken");
        button.performClick();
        // Blocks until the network error toast appears, driving the main looper while it waits.
        StoreTestSupport.waitFor(() -> app.getString(R.string.tips_network_error).equals(ShadowToast.getTextOfLatestToast()));
        broken.close();
        // After the failure the button shows its free label again, so the pack can be tried again.
        assertEquals(app.getString(R.string.sticker_panel_btn_free_text), button.getText().toString());
        assertFalse(new File(AppPaths.DOWNLOAD_TEMP_DIR, "broken.apk").exists());
        assertFalse(new File(AppPaths.stickerDir, "broken.apk").exists());
    }
}
