/*
 * Moves photos into the app-private vault directory and back. A background pool does the file
 * work, and each public entry point reports through its own callback. hide writes the vault file
 * and only then deletes the original through the media store. recover and decodeFile both read the
 * vault file back through readPhoto, which skips the record whose length the PhotoInfoCodec
 * reports. decodeFile writes into a cache preview directory that release empties, and recover
 * writes to the original path and then removes the vault file.
 */
package com.syneno.function.gallery.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.absbase.AppContext;
import com.syneno.bean.LocalThumbnailBean;
import com.syneno.bean.PhotoInfoCodec;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.view.MediaQueries;
import com.syneno.media.MediaUtils;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The secret vault. A hidden photo is moved into one file of the vault directory, named by the
 * digest of its original path: first its PhotoInfoCodec record (at most 1024 bytes, which is what
 * PhotoInfoCodec.readFile reads), then the photo's bytes with three junk bytes laid in as
 * SkippingFileInputStream skips them: one before the first half, one between the halves and one at
 * the end. The record's note holds the vault file's path.
 */
public final class ByteCipher {

    /**
     * The one shared instance. It owns the main-thread handler and the random source for junk
     * bytes.
     */
    public static final ByteCipher INSTANCE = new ByteCipher();

    private static final int MAX_RECORD = 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private ByteCipher() {
    }

    /** Self-inverse and length-preserving for a given key (1..8). */
    public static byte[] cipher(byte[] bytes, int key) {
        // Each byte is XORed with the low 8 bits of key*31 + i*7. For key 1, byte 0 gets 31 and
        // byte 1 gets 38, and running the same mask again restores the input.
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ (key * 31 + i * 7));
        }
        return result;
    }

    public String getVaultDir() {
        // Lies under the app's private files directory.
        return new File(AppContext.get().getFilesDir(), "vault").getPath();
    }

    private File getPreviewDir() {
        // Lies under the cache directory, so previews may be dropped by the system as well as by
        // release.
        return new File(AppContext.get().getCacheDir(), "vault_preview");
    }

    public LocalThumbnailBean toLocalThumbnail(ThumbnailBean thumbnail) {
        return new LocalThumbnailBean(thumbnail.getPath(), thumbnail.getDate());
    }

    public List<LocalThumbnailBean> toLocalBeans(List<ThumbnailBean> thumbnails) {
        List<LocalThumbnailBean> beans = new ArrayList<>(thumbnails.size());
        for (ThumbnailBean thumbnail : thumbnails) {
            beans.add(toLocalThumbnail(thumbnail));
        }
        return beans;
    }

    /** The vault item of a hidden photo: its original path and date, and its vault file. */
    public ThumbnailBean toThumbnailBean(LocalThumbnailBean bean) {
        // Uses the same name as hide, the digest of the original path, so a LocalThumbnailBean
        // finds the file that hide wrote.
        File vaultFile = new File(getVaultDir(), CryptoUtils.digest(bean.getPath()));
        ThumbnailBean thumbnail = new ThumbnailBean();
        thumbnail.setPath(bean.getPath());
        thumbnail.setDate(bean.getDate());
        thumbnail.setVaultPath(vaultFile.getPath());
        thumbnail.setUri(Uri.fromFile(vaultFile));
        // The MIME type comes from the original path, not from the vault file name.
        MediaUtils.MediaFileType fileType = MediaUtils.getFileType(bean.getPath());
        if (fileType != null) {
            thumbnail.setMimeType(fileType.mimeType);
        }
        return thumbnail;
    }

    /**
     * Hides the photos in the background. callback hears onDataChanged at once (on this thread),
     * then, from the background, onListsChanged(hidden, failed) when all were hidden, else
     * onListsLoaded(hidden, failed).
     */
    public void encrypt(List<PhotoInfoCodec> items, final EncryptCallback callback) {
        // The caller's list is copied, so later changes to it do not reach the background loop.
        final List<PhotoInfoCodec> batch = new ArrayList<>(items);
        callback.onDataChanged();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PhotoInfoCodec> hidden = new ArrayList<>();
                List<PhotoInfoCodec> failed = new ArrayList<>();
                for (PhotoInfoCodec item : batch) {
                    (hide(item) ? hidden : failed).add(item);
                }
                if (failed.isEmpty()) {
                    // Both result callbacks run on the pool thread, not the main thread.
                    callback.onListsChanged(hidden, failed);
                } else {
                    callback.onListsLoaded(hidden, failed);
                }
            }
        });
    }

    /** Hides one photo: listener hears onItemClick when it is hidden, else onItemChanged. */
    public void saveItem(final PhotoInfoCodec item, final ItemActionListener listener) {
        // The listener is called from the pool thread, like encrypt's result callbacks.
        encrypt(Collections.singletonList(item), new EncryptCallback() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onListsChanged(List<PhotoInfoCodec> hidden, List<PhotoInfoCodec> failed) {
                listener.onItemClick(item);
            }

            @Override
            public void onListsLoaded(List<PhotoInfoCodec> hidden, List<PhotoInfoCodec> failed) {
                listener.onItemChanged(item.getOriginalPath(), item);
            }
        });
    }

    private boolean hide(PhotoInfoCodec item) {
        Context context = AppContext.get();
        File source = new File(item.getOriginalPath());
        File vaultFile = new File(getVaultDir(), CryptoUtils.digest(item.getOriginalPath()));
        if (!source.isFile()) {
            return false;
        }
        // The note is set before encoding, so the stored record carries the vault file's path.
        item.setNote(vaultFile.getPath());
        byte[] record = item.encode();
        // A record that is empty or larger than MAX_RECORD is refused before anything is written.
        if (record.length == 0 || record.length > MAX_RECORD) {
            return false;
        }
        vaultFile.getParentFile().mkdirs();
        // Example: for a 10-byte photo the file holds the record, a junk byte, bytes 0 to 4, a
        // junk byte, bytes 5 to 9 and a last junk byte, which is the record length plus 13.
        long half = source.length() / 2;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(vaultFile)) {
            out.write(record);
            out.write(random.nextInt(256));
            // copy stops early at the end of the source, so a short read adds no padding.
            copy(in, out, half);
            out.write(random.nextInt(256));
            copy(in, out, Long.MAX_VALUE);
            out.write(random.nextInt(256));
        } catch (IOException e) {
            // A partly written vault file is removed and the original is left untouched.
            vaultFile.delete();
            return false;
        }
        ThumbnailBean original = new ThumbnailBean();
        original.setPath(source.getPath());
        // The original is removed only after the vault copy is complete. If that fails, the vault
        // copy is dropped so the photo stays only at its original path.
        if (!MediaQueries.delete(context, original, true)) {
            vaultFile.delete();
            return false;
        }
        return true;
    }

    /**
     * Puts a hidden photo back at its original path with its date, and removes it from the vault.
     * callback hears onStart at once (on this thread), then onFinish or onError from the
     * background.
     */
    public void recover(final PhotoInfoCodec item, final RecoverCallback callback) {
        callback.onStart();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(item.getOriginalPath());
                try {
                    target.getParentFile().mkdirs();
                    // The vault path is read from the record's note, which hide set.
                    readPhoto(new File(item.getNote()), item, target);
                } catch (IOException e) {
                    // Removes any partly written output at the original path.
                    target.delete();
                    callback.onError(e.getMessage());
                    return;
                }
                // Applied after the copy, because writing the file sets its modified time to now.
                target.setLastModified(item.getModifiedTime());
                // The vault file is deleted only after a successful restore.
                new File(item.getNote()).delete();
                // Asks the media scanner to index the restored file so it shows up in galleries
                // again.
                MediaScannerConnection.scanFile(AppContext.get(), new String[]{target.getPath()}, null, null);
                callback.onFinish();
            }
        });
    }

    /**
     * Reads a vault file and decodes its photo into a private preview file. On the main thread the
     * listener hears onSelected with the record, whose note is then the preview's path, or
     * onFailed.
     */
    public void decodeFile(final String path, final PhotoSelectListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final PhotoInfoCodec item = new PhotoInfoCodec();
                // The preview is named after the vault file, so each hidden photo has at most one
                // preview.
                final File preview = new File(getPreviewDir(), new File(path).getName());
                String error = null;
                try {
                    if (!item.readFile(path)) {
                        error = "not a vault file: " + path;
                    } else if (!preview.exists()) {
                        preview.getParentFile().mkdirs();
                        readPhoto(new File(path), item, preview);
                    }
                } catch (IOException e) {
                    preview.delete();
                    error = e.getMessage();
                }
                // A final copy so the main-thread runnable can read the outcome.
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onFailed(failure);
                        } else {
                            // The note is changed only on the main thread, just before the
                            // listener sees the record.
                            item.setNote(preview.getPath());
                            listener.onSelected(item);
                        }
                    }
                });
            }
        });
    }

    /** Deletes the decoded previews. */
    public void release() {
        File[] previews = getPreviewDir().listFiles();
        // listFiles returns null when the directory does not exist, for example before any preview
        // was made.
        if (previews != null) {
            for (File preview : previews) {
                preview.delete();
            }
        }
    }

    private static void readPhoto(File vaultFile, PhotoInfoCodec item, File target) throws IOException {
        try (FileInputStream in = new FileInputStream(vaultFile); OutputStream out = new FileOutputStream(target)) {
            // Fails when the file is shorter than the record it should start with.
            if (in.skip(item.getLength()) != item.getLength()) {
                throw new IOException("damaged vault file: " + vaultFile);
            }
            // The copy stream gets the descriptor after the skip has moved past the record.
            copy(FileStreamFactory.open(in.getFD()), out, Long.MAX_VALUE);
        }
    }

    /**
     * Copies at most count bytes, or until the input ends when that comes first. Long.MAX_VALUE is
     * used as "to the end".
     */
    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            // The cast cannot overflow because the result is at most the buffer length of 8192.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            count -= read;
        }
    }
}
