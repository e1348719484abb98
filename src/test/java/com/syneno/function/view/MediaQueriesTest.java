/*
 * Checks MediaQueries against a test MediaProvider that serves files under a folder in the cache
 * directory. media writes small files into named subfolders with chosen modification times, and
 * those times fix the expected newest-first order. One test covers folder listing, counts, covers,
 * type filters and thumbnails per folder. The other covers deleting a single item and a whole
 * folder, and counts the callbacks.
 */
package com.syneno.function.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.android.providers.media.MediaProvider;
import com.syneno.bean.FolderBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.MediaCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {

    private Context context;
    private File root;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test writes under this same folder, and the provider is pointed at it before it is
        // registered.
        root = new File(context.getCacheDir(), "media");
        MediaProvider.setRoot(root);
        // Registers the provider under the authority "media", so queries made through the
        // context's resolver reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Creates the subfolder if needed and writes three bytes. The modification time is set after
     * writing, since the write would otherwise replace it.
     */
    private File media(String folder, String name, long date) throws IOException {
        File file = new File(new File(root, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(date);
        return file;
    }

    @Test
    public void foldersAreBucketsNewestFirstWithCountsAndCovers() throws IOException {
        media("Camera", "a.jpg", 1_000_000L);
        File newest = media("Camera", "b.png", 3_000_000L);
        media("Camera", "clip.mp4", 2_000_000L);
        media("Download", "c.gif", 4_000_000L);
        // The text file is the newest of all, at 5,000,000, but is expected to be left out
        // everywhere, so Download counts only the GIF.
        media("Download", "notes.txt", 5_000_000L);

        ArrayList<FolderBean> folders = MediaQueries.queryFolders(context);
        // Download comes first because its newest media file, at 4,000,000, is newer than Camera's
        // newest, b.png at 3,000,000, which is also Camera's cover.
        assertEquals(2, folders.size());
        assertEquals("Download", folders.get(0).getName());
        assertEquals(1, folders.get(0).getCount());
        FolderBean camera = folders.get(1);
        assertEquals("Camera", camera.getName());
        assertEquals(3, camera.getCount());
        assertEquals(newest.getPath(), camera.getCover().getPath());

        // With images only, Camera keeps a.jpg and b.png, so its count drops from 3 to 2; only
        // Camera holds a video.
        assertEquals(2, MediaQueries.queryImageFolders(context).get(1).getCount());
        assertEquals(1, MediaQueries.queryVideoFolders(context).size());
        // Still photos only: the GIF folder drops out.
        assertEquals(1, MediaQueries.queryFoldersFiltered(context, false).size());

        // Thumbnails come newest first: b.png, clip.mp4, a.jpg. A null bucket lists all four media
        // files.
        ArrayList<ThumbnailBean> inCamera = MediaQueries.queryThumbnails(context, camera.getBucketId());
        assertEquals(3, inCamera.size());
        assertEquals(3_000_000L, inCamera.get(0).getDate());
        assertEquals(1_000_000L, inCamera.get(2).getDate());
        assertEquals(4, inCamera.get(1).getType());
        assertEquals(4, MediaQueries.queryThumbnails(context, null).size());
    }

    @Test
    public void deletingMediaAndFoldersRemovesTheirFiles() throws IOException {
        File a = media("Camera", "a.jpg", 1_000_000L);
        media("Camera", "b.jpg", 2_000_000L);
        media("Old", "c.jpg", 3_000_000L);
        media("Old", "d.mp4", 4_000_000L);
        final ArrayList<Boolean> results = new ArrayList<>();
        MediaCallback<ThumbnailBean> callback = new MediaCallback<ThumbnailBean>() {
            @Override
            public void onItemProcessed(ThumbnailBean item, boolean success) {
                results.add(success);
            }

            @Override
            public void onFinished(boolean success) {
                results.add(success);
            }
        };

        // Across all four files, newest first, index 3 is the oldest: a.jpg at 1,000,000.
        ThumbnailBean first = MediaQueries.queryThumbnails(context, null).get(3);
        assertEquals(a.getPath(), first.getPath());
        MediaQueries.deleteMedia(context, Collections.singletonList(first), callback, true);
        assertFalse(a.exists());
        assertEquals(3, MediaQueries.queryThumbnails(context, null).size());

        // Old comes first because d.mp4, at 4,000,000, is the newest file left.
        FolderBean old = MediaQueries.queryFolders(context).get(0);
        assertEquals(2, MediaQueries.deleteFolder(context, old, callback));
        assertEquals(1, MediaQueries.queryFolders(context).size());
        // Five calls in all: one item and the finish for the single delete, then two items and the
        // finish for the folder, each reporting success.
        assertEquals(Collections.nCopies(5, true), results);
    }
}
