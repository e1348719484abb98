package com.syneno.function.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.android.absbase.AppContext;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.file.DownloadOutputStream;
import com.syneno.R;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.DownloadTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import store.server.StoreServer;

/**
 * Starts the store-server stand-in on the port of the store address, and waits on the main
 * looper. OkDownload writes plain files here: Robolectric cannot close the file descriptors of its
 * default streams on Java 17.
 */
public final class StoreTestSupport {
    private static boolean okDownloadSet;

    /** The test store (src/test/resources/store) copied to a new folder, and the server over it. */
    public static StoreServer startServer(File folder) throws Exception {
        // downloads an earlier test left running never finish: the manager's task map is static
        Field tasks = DownloadManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        ((Map<?, ?>) tasks.get(null)).clear();
        // Robolectric's file systems have no free space unless told.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        if (!okDownloadSet) {
            Application app = RuntimeEnvironment.getApplication();
            OkDownload.setSingletonInstance(new OkDownload.Builder(app).outputStreamFactory(new FileStreams()).build());
            okDownloadSet = true;
        }
        for (String name : new String[]{"config", "stickers.json", "fonts.json", "cats.apk", "cats_banner.png", "symbols.zip"}) {
            Files.copy(StoreTestSupport.class.getResourceAsStream("/store/" + name), new File(folder, name).toPath());
        }
        int port = Uri.parse(AppContext.getContext().getString(R.string.store_url)).getPort();
        StoreServer server = null;
        // another test run on this machine may hold the port for a while
        for (int tries = 0; server == null; tries++) {
            try {
                server = new StoreServer(port, folder);
            } catch (BindException e) {
                if (tries == 2400) throw e;
                Thread.sleep(250);
            }
        }
        server.start();
        return server;
    }

    /** Fetches the catalogue and waits until the config and both lists are in. */
    public static void preload() throws InterruptedException {
        StoreManager.getInstance().preload();
        final String store = AppContext.getContext().getString(R.string.store_url);
        waitFor(() -> Stream.of("config", "stickers.json", "fonts.json")
                .allMatch(name -> DownloadManager.getInstance().getStatus(store + name) != DownloadTask.running()));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static final class FileStreams implements DownloadOutputStream.Factory {
        @Override
        public DownloadOutputStream create(Context context, File file, int bufferSize) throws java.io.FileNotFoundException {
            final RandomAccessFile out = new RandomAccessFile(file, "rw");
            return new DownloadOutputStream() {
                public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
                public void close() throws IOException { out.close(); }
                public void flushAndSync() throws IOException { out.getFD().sync(); }
                public void seek(long offset) throws IOException { out.seek(offset); }
                public void setLength(long length) throws IOException { out.setLength(length); }
            };
        }

        @Override
        public DownloadOutputStream create(Context context, Uri uri, int bufferSize) throws java.io.FileNotFoundException {
            return create(context, new File(uri.getPath()), bufferSize);
        }

        @Override
        public boolean supportSeek() {
            return true;
        }
    }
}
