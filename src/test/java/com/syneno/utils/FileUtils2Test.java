/*
 * Tests FileUtils2's download helpers on files in a TemporaryFolder. It covers the stored file
 * name taken from a URL, unzipping an archive with its folders into a folder that does not exist
 * yet, and copying a file into a new folder with a boolean result. Each test builds its own
 * inputs, and the rule deletes them afterwards.
 */
package com.syneno.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Downloads are stored under the name their URL ends with. */
    @Test
    public void fileNameFromUrlDropsQueryAndFragment() {
        // Both the query ?v=2 and the fragment #top are cut, leaving pack.zip.
        assertEquals("pack.zip", FileUtils2.getFileNameFromUrl("https://store.test/a/pack.zip?v=2#top"));
        assertEquals("font.ttf", FileUtils2.getFileNameFromUrl("https://store.test/fonts/font.ttf"));
    }

    /** A downloaded font or sticker archive unpacks with its folders into a folder that is made. */
    @Test
    public void unzipKeepsTheEntriesFolders() throws IOException {
        File zip = temp.newFile("pack.zip");
        // Closing the stream in try-with-resources writes the zip's central directory before
        // unzipFile reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes before its file, and info.txt sits at the root, so nested
            // and top-level entries are both covered.
            out.putNextEntry(new ZipEntry("fonts/"));
            out.putNextEntry(new ZipEntry("fonts/a.ttf"));
            out.write("font".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("info.txt"));
            out.write("info".getBytes(StandardCharsets.UTF_8));
        }
        File dir = new File(temp.getRoot(), "out/unzip");
        FileUtils2.unzipFile(zip.getPath(), dir.getPath());
        assertArrayEquals("font".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "fonts/a.ttf").toPath()));
        assertArrayEquals("info".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "info.txt").toPath()));
    }

    /** A finished download is copied under its own name into a folder that may not exist yet. */
    @Test
    public void copyToDirectoryKeepsTheNameAndReportsFailure() throws IOException {
        File source = temp.newFile("icon.png");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        File dir = new File(temp.getRoot(), "icons/new");
        assertTrue(FileUtils2.copyToDirectory(source.getPath(), dir.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "icon.png").toPath()));
        // A missing source returns false rather than throwing, even though the target folder
        // exists by then.
        assertFalse(FileUtils2.copyToDirectory(new File(temp.getRoot(), "missing.png").getPath(), dir.getPath()));
    }
}
