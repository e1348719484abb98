/*
 * Covers collage work that needs real media files or store and ad content: GIF and video cells
 * with saving to MP4, ads in the gallery, the editor and the share screen, and sticker pack and
 * font downloads from the editor panels. Test media is made by running ffmpeg. The
 * ProbingRetriever shadow answers the platform metadata retriever with what ffprobe and ffmpeg
 * report for the same file, so the app sees real durations, sizes, tracks and frames. openCollage
 * picks gallery cells by file name and follows Next. saveMp4 presses save, waits for the share
 * screen and probes the written file. Each test builds its own launcher in setUp and stops it in
 * tearDown, which also clears the system properties the ads test sets.
 */
package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syneno.AppLauncher.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.ui.flow.view.FlowAdView;
import com.syneno.config.AppPaths;
import com.syneno.function.effect.EffectHelper;
import com.syneno.function.sticker.StickerDetailView;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.PluginStickerConfig;
import com.syneno.function.sticker.emoji.ui.EmojiCheckableItem;
import com.syneno.function.store.EffectBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.store.StoreManager;
import com.syneno.function.store.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** GIF and video in a collage, store downloads in its panels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaJobsTest.ProbingRetriever.class)
public class MediaJobsTest {
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
    }

    @After
    public void tearDown() {
        launcher.stop();
        // the ads test's mediation config is for its own run only
        System.clearProperty("ads.sources");
        System.clearProperty("ads.smaato.publisher");
    }

    /** Taps the gallery cells of the files with the given names, then Next: the collage editor. */
    private CollageActivity openCollage(Activity gallery, String... names) throws Exception {
        List<View> picks = new ArrayList<>();
        // Polls until every name has a matching cell; picks is cleared at each poll so that
        // matches from an earlier, partial poll are not counted twice.
        StoreTestSupport.waitFor(() -> {
            List<GalleryCellItem> found = views(gallery.getWindow().getDecorView(), GalleryCellItem.class);
            picks.clear();
            // Looping over the names on the outside keeps the picks in the order the names are
            // given, which is the order in which the cells are then tapped.
            for (String name : names) {
                for (GalleryCellItem cell : found) {
                    Object data = cell.getData();
                    // Only cells holding a ThumbnailBean count, matched by the end of their path.
                    if (data instanceof ThumbnailBean && ((ThumbnailBean) data).getPath().endsWith(name)) {
                        picks.add(cell);
                    }
                }
            }
            return picks.size() == names.length;
        });
        for (View cell : picks) {
            cell.findViewById(R.id.img).performClick();
        }
        gallery.findViewById(R.id.select_next).performClick();
        return (CollageActivity) launcher.follow(gallery);
    }

    /** A test-pattern file made by ffmpeg in the media folder. */
    private File ffmpeg(String path, String... args) throws Exception {
        File file = new File(launcher.photos, path);
        file.getParentFile().mkdirs();
        // -y overwrites an earlier file with the same name and -v error limits output to errors;
        // the output path is added last.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read in full before waitFor, so the process cannot stall on a full pipe; with
        // stderr merged into it, it becomes the failure message when the exit code is not 0.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return file;
    }

    /** A video with a tone. */
    private File video(String path, int seconds) throws Exception {
        // A 160x120 colour test pattern at 5 frames per second plus a sine tone, both of the given
        // length; yuv420p is the pixel format, and -shortest ends the file at the shorter input.
        return ffmpeg(path, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", "-shortest");
    }

    private static String run(String... command) {
        try {
            // stderr is discarded, so only the tool's stdout comes back.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] output = process.getInputStream().readAllBytes();
            // ISO-8859-1 maps each byte to one char, so binary output such as a PNG survives the
            // round trip through String; a non-zero exit code or any exception yields an empty
            // string.
            return process.waitFor() == 0 ? new String(output, StandardCharsets.ISO_8859_1) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The metadata retriever reads a file's duration, size, tracks and first frame with ffprobe and ffmpeg. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static, so each path is probed at most once per JVM, across tests too; a path is marked
         * even when it was not yet a file, and is then never probed again.
         */
        private static final Set<String> probed = new HashSet<>();

        @Implementation
        protected void setDataSource(String path) {
            if (probed.add(path) && new File(path).isFile()) {
                // With nw=1, ffprobe prints bare key=value lines such as width=160 or
                // duration=5.000000.
                String info = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                        "-of", "default=nw=1", path);
                for (String line : info.split("\n")) {
                    // Splits on the first = only; a line without one leaves a single element,
                    // which matches no key here.
                    String[] pair = line.split("=", 2);
                    if (pair[0].equals("duration")) {
                        // Seconds become rounded milliseconds: duration=5.000000 is stored as
                        // 5000.
                        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                                String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
                    } else if (pair[0].equals("width") || pair[0].equals("height")) {
                        addMetadata(path, pair[0].equals("width") ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                                : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
                    } else if (line.equals("codec_type=video") || line.equals("codec_type=audio")) {
                        // Each kind of track present is flagged with "yes" under the has-video or
                        // has-audio key.
                        addMetadata(path, line.endsWith("video") ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
                                : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    }
                }
                // The first video frame, encoded as PNG and written to stdout.
                byte[] png = run("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-")
                        .getBytes(StandardCharsets.ISO_8859_1);
                // When ffmpeg failed, the string is empty and decodeByteArray gives null, so no
                // frame is added.
                Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (frame != null) {
                    addFrame(path, 0, frame);
                    // The same frame is registered under times 0 and -1, so a lookup with either
                    // time key finds it.
                    addFrame(path, -1, frame);
                }
            }
            // The call always goes on to the shadow's own handling, whether or not the path was
            // probed.
            super.setDataSource(path);
        }
    }

    private static String label(Activity activity, int tab) {
        // The caption of a bottom tab, used to see that pressing the tab switched its mode.
        return ((TextView) activity.findViewById(tab).findViewById(R.id.text_view)).getText().toString();
    }

    private static void idle(int ms) throws InterruptedException {
        // ms / 50 rounds of 50 ms of looper time, each with a 10 ms real sleep; an ms under 50
        // runs no round.
        for (int i = 0; i < ms / 50; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The first CollageItem child whose bean has the given type, or null; the test casts type 1 to
     * the GIF path view and type 4 to the video view.
     */
    private static View childOfType(ViewGroup layout, int type) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof CollageItem && ((CollageItem) child).getBitmapBean().type == type) {
                return child;
            }
        }
        return null;
    }

    /** Saves the collage and waits for the share screen: the MP4's streams and duration, as ffprobe tells them. */
    private static String saveMp4(CollageActivity collage) throws Exception {
        collage.findViewById(R.id.save).performClick();
        // Up to 600 rounds, each of 100 ms of looper time and at least 120 ms of real sleep;
        // peeking leaves the started intent in place until the wait ends.
        for (int i = 0; i < 600 && shadowOf(collage).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(100);
        }
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's share_uri gives the path of the saved MP4.
        String mp4 = ((Uri) share.getParcelableExtra("share_uri")).getPath();
        assertTrue(mp4.endsWith(".mp4"));
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "default=nw=1", mp4);
    }

    private static double duration(String probe) {
        // Takes everything after the first "duration=" (9 characters) and trims it, so that line
        // must come last: "codec_type=video\ncodec_type=audio\nduration=35.000000\n" gives 35.0.
        return Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9).trim());
    }

    @Test
    public void gifAndVideoPlayInTheCollageAndSaveAsMp4() throws Exception {
        long now = System.currentTimeMillis();
        launcher.picture("Camera/red.jpg", Color.RED, now);
        // Each file gets its own modification time, between 0.5 and 2 s apart from the others.
        video("Camera/long.mp4", 35).setLastModified(now - 1000);
        video("Camera/short.mp4", 5).setLastModified(now - 1500);
        // A one-second 80x60 test pattern written as an animated GIF, its format taken from the
        // .gif name.
        ffmpeg("Camera/anim.gif", "-f", "lavfi", "-i", "testsrc=size=80x60:rate=5:duration=1").setLastModified(now - 2000);
        Activity gallery = launcher.launchAgain();
        // Four picks: the GIF, both videos and the JPEG.
        CollageActivity collage = openCollage(gallery, "anim.gif", "short.mp4", "long.mp4", "red.jpg");
        CollageRelativeLayout layout = collage.findViewById(R.id.collage_layout);
        // Waits until both a video cell (type 4) and a GIF cell (type 1) have been built.
        StoreTestSupport.waitFor(() -> childOfType(layout, 4) != null && childOfType(layout, 1) != null);

        // the GIF cell animates, the video cell is there with its sound off
        CollagePathView gif = (CollagePathView) childOfType(layout, 1);
        idle(300);
        // Two draws 400 ms apart must differ, which shows that the GIF frame advanced.
        Bitmap frame = drawn(gif);
        idle(400);
        assertFalse(frame.sameAs(drawn(gif)));
        CollageVideoView video = (CollageVideoView) childOfType(layout, 4);
        assertFalse(video.isSoundEnabled());

        // a free user saving a video meets the premium screen
        collage.findViewById(R.id.save).performClick();
        launcher.subscribe(collage);

        // premium, sound on, the GIF deleted: the cells built anew keep the sound
        String soundLabel = label(collage, R.id.bottom_tab_item_video_sound_layout);
        collage.findViewById(R.id.bottom_tab_item_video_sound_layout).performClick();
        assertNotEquals(soundLabel, label(collage, R.id.bottom_tab_item_video_sound_layout));
        assertTrue(video.isSoundEnabled());
        // The GIF cell's region bounds give a point inside it for a down and an up 50 ms apart, a
        // tap that selects that cell.
        Rect gifCell = gif.getRegion().getBounds();
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, gifCell.exactCenterX(), gifCell.exactCenterY(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, gifCell.exactCenterX(), gifCell.exactCenterY(), 0));
        idle(300);
        collage.findViewById(R.id.bottom_popmenu_item_delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_ok).performClick();
        // Once the delete is confirmed no GIF cell is left, and the rebuilt video cell still has
        // its sound on.
        assertNull(childOfType(layout, 1));
        assertTrue(((CollageVideoView) childOfType(layout, 4)).isSoundEnabled());

        // "In order" (the default) saves the 5 s video, then the first 30 s of the long one, with sound
        assertEquals(collage.getString(R.string.collage_video_mode_inorder), label(collage, R.id.bottom_tab_item_video_mode_layout));
        // 5 s plus 30 s gives 35 s, within half a second; the probe must list both a video and an
        // audio stream.
        String inOrder = saveMp4(collage);
        assertTrue(inOrder, inOrder.contains("codec_type=video") && inOrder.contains("codec_type=audio"));
        assertEquals(35, duration(inOrder), 0.5);

        // "Play all" saves them together
        collage.findViewById(R.id.bottom_tab_item_video_mode_layout).performClick();
        assertEquals(collage.getString(R.string.collage_video_mode_playall), label(collage, R.id.bottom_tab_item_video_mode_layout));
        // A short wait for the mode change before saving again.
        idle(300);
        // Played together, the result is as long as the long video's 30 s part.
        assertEquals(30, duration(saveMp4(collage)), 0.5);
    }

    @Test
    public void adsShowInTheGalleryTheEditorAndTheShareScreen() throws Exception {
        // the mediation's config: Smaato sources for the gallery feed (native) and the editor (interstitial)
        System.setProperty("ads.smaato.publisher", "1100000001");
        System.setProperty("ads.sources", "ad4:114:130000001,ad8:113:130000002");
        launcher.pictures();
        Activity gallery = launcher.launchAgain();

        // the gallery feed has a sponsored row, filled by the Smaato native ad
        StoreTestSupport.waitFor(() -> !views(gallery.getWindow().getDecorView(), FlowAdView.class).isEmpty());
        FlowAdView feedAd = views(gallery.getWindow().getDecorView(), FlowAdView.class).get(0);
        // The row carries the app's own flow ad title, and its body text names the ad source.
        assertEquals(gallery.getString(R.string.flow_ad_title), feedAd.getTitleName().getText().toString());
        assertTrue(((TextView) feedAd.findViewById(R.id.body)).getText().toString().contains("Smaato"));

        // the editor loads its full-screen ad on open and shows the Smaato interstitial on save; its close goes on to the share screen
        CollageActivity collage = openCollage(gallery, "red.jpg", "green.jpg");
        CollageRelativeLayout layout = collage.findViewById(R.id.collage_layout);
        StoreTestSupport.waitFor(() -> layout.getChildCount() >= 2);
        // Half a second for the editor's ad request on opening, before save is pressed.
        idle(500);
        collage.findViewById(R.id.save).performClick();
        StoreTestSupport.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        // The log under tag AdMaterial must contain a show call for the second configured source
        // id.
        assertTrue(ShadowLog.getLogsForTag("AdMaterial").stream().anyMatch(log -> log.msg.equals("130000002: callshow")));
        // follow opens the screen the closed ad leads on to, which must be the share screen.
        Activity share = launcher.follow(collage);
        assertEquals(ShareActivity.class, share.getClass());

        // the share screen shows a native ad
        ViewGroup adContent = share.findViewById(R.id.ad_content);
        StoreTestSupport.waitFor(() -> !views(adContent, FlowAdView.class).isEmpty());
        TextView adTitle = views(adContent, FlowAdView.class).get(0).findViewById(R.id.title);
        assertFalse(adTitle.getText().toString().isEmpty());

        // once premium, the share screen shows none
        collage.findViewById(R.id.bottom_tab_item_ratio_layout).performClick();
        launcher.subscribe(collage);
        collage.findViewById(R.id.save).performClick();
        StoreTestSupport.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        Activity premiumShare = launcher.follow(collage);
        // Two seconds for any ad to arrive before checking that none did.
        idle(2000);
        assertTrue(views(premiumShare.findViewById(R.id.ad_content), FlowAdView.class).isEmpty());

        // leaving the editor within the minute of the last ad shows none
        collage.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_ok).performClick();
        idle(300);
        // The editor finishes and starts no further activity, so no ad screen came before leaving.
        assertTrue(collage.isFinishing());
        assertNull(shadowOf(collage).getNextStartedActivity());
    }

    /**
     * Package-name prefix of sticker packs; a pack's full name is this prefix plus its short name,
     * such as "cats".
     */
    private static final String PACKS = "com.syneno.plugins.sticker.";

    /** Taps the pack's tab in the sticker panel: the pager turns to its page. */
    private static void openPack(Activity collage, String pack) throws Exception {
        List<View> tabs = new ArrayList<>();
        StoreTestSupport.waitFor(() -> {
            // Rebuilt on each poll: all tabs are collected, then every tab whose package is not
            // this pack's is dropped.
            tabs.clear();
            tabs.addAll(views(collage.findViewById(R.id.emoji_tabs), EmojiCheckableItem.class));
            tabs.removeIf(tab -> !((EmojiCheckableItem) tab).getPackageName().equals(PACKS + pack));
            return !tabs.isEmpty();
        });
        // the tab shows the pack's icon from the store
        StoreTestSupport.waitFor(() -> ((ImageView) ((ViewGroup) tabs.get(0)).getChildAt(0)).getDrawable() != null);
        tabs.get(0).performClick();
        idle(300);
    }

    private static StickerDetailView detail(Activity collage, String pack) throws Exception {
        List<View> details = new ArrayList<>();
        StoreTestSupport.waitFor(() -> {
            details.clear();
            details.addAll(views(collage.findViewById(R.id.emoji_pager), StickerDetailView.class));
            // Keeps only the detail page for this pack; the pager may hold pages for other packs.
            details.removeIf(view -> !((StickerDetailView) view).getPkg().equals(PACKS + pack));
            return !details.isEmpty();
        });
        return (StickerDetailView) details.get(0);
    }

    @Test
    public void storePacksAndFontsDownloadFromTheEditorPanels() throws Exception {
        launcher.pictures();
        Activity gallery = launcher.launchAgain();
        // the editor lists the store's packs once the catalogue the gallery fetches is in
        StoreTestSupport.waitFor(() -> !StoreManager.getInstance().getEffectMap().isEmpty());
        CollageActivity collage = openCollage(gallery, "red.jpg", "green.jpg");
        CollageRelativeLayout layout = collage.findViewById(R.id.collage_layout);
        StoreTestSupport.waitFor(() -> layout.getChildCount() >= 2);
        collage.findViewById(R.id.bottom_tab_item_sticker_layout).performClick();

        // a free pack: download, install, its stickers in the panel
        openPack(collage, "cats");
        Button download = detail(collage, "cats").findViewById(R.id.btn_download);
        // The free pack's button shows the free caption before downloading.
        assertEquals(collage.getString(R.string.sticker_panel_btn_free_text), download.getText().toString());
        download.performClick();
        // Once installed, the pack's entry in the emoji groups is a plugin config, and its apk is
        // in the sticker folder.
        StoreTestSupport.waitFor(() -> EmojiManager.getInstance().getEmojiGroups().get(PACKS + "cats") instanceof PluginStickerConfig);
        assertTrue(new File(AppPaths.stickerDir, "cats.apk").exists());

        // a paid pack sends a free user to the premium screen
        openPack(collage, "dogs");
        download = detail(collage, "dogs").findViewById(R.id.btn_download);
        // A paid pack shows the buy caption instead, and pressing it starts billing for a free
        // user.
        assertEquals(collage.getString(R.string.sticker_panel_btn_buy_text), download.getText().toString());
        download.performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());

        // a store font in the text panel downloads and becomes the text's font
        collage.findViewById(R.id.bottom_tab_item_text_layout).performClick();
        idle(300);
        RecyclerView fonts = collage.findViewById(R.id.fontlistview);
        // The store's last effect must be the symbols font; its row is expected to be the font
        // list's last item.
        List<EffectBean> storeFonts = EffectHelper.getInstance().getEffects();
        EffectBean font = storeFonts.get(storeFonts.size() - 1);
        assertEquals("font.symbols", font.getPkgName());
        // Scrolls so that the last row is laid out, then clicks the last child shown.
        fonts.scrollToPosition(fonts.getAdapter().getItemCount() - 1);
        idle(300);
        fonts.getChildAt(fonts.getChildCount() - 1).performClick();
        // Done once the helper reports the font as installed.
        StoreTestSupport.waitFor(() -> EffectHelper.isInstalled(font));
    }
}
