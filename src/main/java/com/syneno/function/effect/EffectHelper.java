/*
 * Supplies the text tool's font list and, for each entry, its icon, download state and Typeface.
 * Built-in entries become system typefaces by family name. Store entries are found on disk through
 * the file name StoreManager derives from the download URL: first as an archive in the font
 * folder, then as an unpacked file in the unzip folder.
 */
package com.syneno.function.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syneno.config.AppPaths;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.DownloadTask;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the text tool: the system's families, built in, then the store's fonts. A store font
 * is downloaded as an archive holding the font's archive (kept in the font folder), which unpacks
 * into the unzip folder as a font file named like the archive (brush.zip gives brush.ttf).
 */
public class EffectHelper {
    private static final String[] BUILTIN_FAMILIES = {"sans-serif", "serif", "monospace"};
    private static final EffectHelper INSTANCE = new EffectHelper();

    public static EffectHelper getInstance() {
        return INSTANCE;
    }

    public List<EffectBean> getEffects() {
        List<EffectBean> effects = new ArrayList<>();
        for (String family : BUILTIN_FAMILIES) {
            effects.add(new EffectBean(family));
        }
        // Store fonts follow the built-in families, so the first three entries are always the
        // built-in ones.
        effects.addAll(StoreManager.getInstance().getFonts());
        return effects;
    }

    /** A store font shows its first small image; a built-in one a sample written in it. */
    public static void loadIcon(EffectBean effect, ImageView view) {
        List<String> icons = effect.getSmallImgUrlList();
        if (icons != null && !icons.isEmpty()) {
            Glide.with(view.getContext()).load(icons.get(0)).into(view);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(getTypeface(effect));
            // A 96 px square sample: 48 px text centred at x 48 with its baseline at y 64.
            paint.setTextSize(48);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            Bitmap sample = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            new Canvas(sample).drawText("Aa", 48, 64, paint);
            view.setImageBitmap(sample);
        }
    }

    public static boolean isDownloading(EffectBean effect) {
        // True only while the download manager reports this URL as running.
        return DownloadManager.getInstance().getStatus(effect.getDownloadUrl()) == DownloadTask.running();
    }

    /** The font's archive is in the font folder. */
    public static boolean isDownloaded(EffectBean effect) {
        return new File(AppPaths.FONT_DIR, fileName(effect)).exists();
    }

    /** The font file is unpacked. */
    public static boolean isInstalled(EffectBean effect) {
        return fontFile(effect) != null;
    }

    public static Typeface getTypeface(EffectBean effect) {
        if (effect.isBuildin()) {
            return Typeface.create(effect.getPkgName(), Typeface.NORMAL);
        }
        File file = fontFile(effect);
        // A store font that is not unpacked yet falls back to the default typeface.
        return file == null ? Typeface.DEFAULT : Typeface.createFromFile(file);
    }

    private static String fileName(EffectBean effect) {
        return StoreManager.getInstance().getFileName(effect.getDownloadUrl());
    }

    private static File fontFile(EffectBean effect) {
        String name = fileName(effect);
        // The prefix keeps the dot: "brush.zip" gives "brush.", which matches "brush.ttf" but not
        // "brushes.ttf". A name without a dot gives an empty prefix, which matches every file.
        final String prefix = name.substring(0, name.lastIndexOf('.') + 1);
        File[] files = new File(AppPaths.FONT_UNZIP_DIR).listFiles((dir, file) -> file.startsWith(prefix));
        // listFiles returns null when the folder cannot be listed, and with several matches the
        // first one listed wins.
        return files == null || files.length == 0 ? null : files[0];
    }
}
