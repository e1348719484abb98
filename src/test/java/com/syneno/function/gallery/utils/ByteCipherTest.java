/*
 * Tests ByteCipher and PhotoInfoCodec directly, without any screen. A photo is hidden with
 * encrypt, its vault file is parsed back with readFile, and recover then writes it back; damaged
 * records must be refused by decode and by decodeFile. setUp points MediaProvider at a media
 * folder in the app cache and registers it under the media authority, so files written there act
 * as the device's media store. Results come back through callbacks, so each step waits on a
 * CountDownLatch with a ten-second limit and carries results out through one-element arrays the
 * anonymous classes can write.
 */
package com.syneno.function.gallery.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.providers.media.MediaProvider;
import com.syneno.bean.PhotoInfoCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ByteCipherTest {

    private File root;

    @Before
    public void setUp() {
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        MediaProvider.setRoot(root);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void hiddenPhotoIsListedInTheVaultAndRecoveredByteForByte() throws Exception {
        byte[] photo = new byte[5001];
        // Seed 7 makes the same 5001 bytes on every run.
        new Random(7).nextBytes(photo);
        File original = new File(root, "Camera/beach.jpg");
        write(original, photo);
        // The second argument, 1_500_000_000_000L, is checked later as the restored file's
        // lastModified.
        PhotoInfoCodec item = new PhotoInfoCodec(original.length(), 1_500_000_000_000L, original.getPath(), "");

        final CountDownLatch hidden = new CountDownLatch(1);
        final boolean[] allHidden = {false};
        // onListsChanged marks success, while onListsLoaded only releases the latch, so allHidden
        // stays false if only the latter fires.
        ByteCipher.INSTANCE.encrypt(Collections.singletonList(item), new EncryptCallback() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onListsChanged(List<PhotoInfoCodec> done, List<PhotoInfoCodec> failed) {
                allHidden[0] = true;
                hidden.countDown();
            }

            @Override
            public void onListsLoaded(List<PhotoInfoCodec> done, List<PhotoInfoCodec> failed) {
                hidden.countDown();
            }
        });
        assertTrue(hidden.await(10, TimeUnit.SECONDS));
        assertTrue(allHidden[0]);
        assertFalse(original.exists());

        File[] vault = new File(ByteCipher.INSTANCE.getVaultDir()).listFiles();
        assertEquals(1, vault.length);
        PhotoInfoCodec listed = new PhotoInfoCodec();
        // readFile parses the record at the head of the vault file; getLength is the offset where
        // the photo's stored bytes begin.
        assertTrue(listed.readFile(vault[0].getPath()));
        assertEquals(original.getPath(), listed.getOriginalPath());
        assertEquals(vault[0].getPath(), listed.getNote());
        // The photo-sized run after the record must differ from the photo, so the content is not
        // stored in plain form.
        assertFalse(Arrays.equals(photo, Arrays.copyOfRange(Files.readAllBytes(vault[0].toPath()), listed.getLength(),
                listed.getLength() + photo.length)));

        final CountDownLatch recovered = new CountDownLatch(1);
        final String[] error = {null};
        // Either onFinish or onError releases the latch; a message passed to onError fails the
        // null check below.
        ByteCipher.INSTANCE.recover(listed, new RecoverCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                recovered.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message;
                recovered.countDown();
            }
        });
        assertTrue(recovered.await(10, TimeUnit.SECONDS));
        assertNull(error[0]);
        assertArrayEquals(photo, Files.readAllBytes(original.toPath()));
        // Recovery brings back the path, the content and the timestamp given at construction, and
        // it deletes the vault file.
        assertEquals(1_500_000_000_000L, original.lastModified());
        assertFalse(vault[0].exists());
    }

    @Test
    public void damagedRecordsFailCleanly() throws Exception {
        PhotoInfoCodec item = new PhotoInfoCodec(10, 20, "/sdcard/DCIM/a.jpg", "album");
        item.setNote("/vault/x");
        // encode and decode must round-trip the record, including the note.
        byte[] record = item.encode();
        PhotoInfoCodec decoded = new PhotoInfoCodec();
        assertTrue(decoded.decode(record));
        assertEquals("/vault/x", decoded.getNote());

        // Each damaged copy must be refused: five bytes cut from the end, the first byte changed,
        // and the badSize copy with -3 written as four bytes at offset 24 through
        // ByteConverter.intToBytes.
        assertFalse(new PhotoInfoCodec().decode(Arrays.copyOf(record, record.length - 5)));
        byte[] badMagic = record.clone();
        badMagic[0] = 'X';
        assertFalse(new PhotoInfoCodec().decode(badMagic));
        byte[] badSize = record.clone();
        System.arraycopy(ByteConverter.intToBytes(-3), 0, badSize, 24, 4);
        assertFalse(new PhotoInfoCodec().decode(badSize));

        File damaged = new File(root, "damaged");
        // The file holds only the first 30 bytes of a valid record.
        write(damaged, Arrays.copyOf(record, 30));
        final String[] failure = {null};
        final CountDownLatch done = new CountDownLatch(1);
        ByteCipher.INSTANCE.decodeFile(damaged.getPath(), new PhotoSelectListener() {
            @Override
            public void onSelected(PhotoInfoCodec photo) {
                done.countDown();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailed(String message) {
                failure[0] = message;
                done.countDown();
            }
        });
        // The listener may be called through the main looper, which Robolectric runs only when
        // idled, so this loop idles it up to 100 times, 20 ms apart, about two seconds in all.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // onSelected also releases the latch but leaves failure null, so only the failure path
        // passes.
        assertTrue(failure[0] != null);
    }
}
