/*
 * Builds ffmpeg command lines with Shell.Builder and runs them through run. run counts a job as
 * done only when the exit code is 0 and the output file is non-empty, and deletes the output
 * otherwise. exportCollage writes the two bitmaps as temporary PNGs next to the output. It chains
 * one overlay per cell in a filter graph, with the inputs numbered base 0, overlay 1 and cells
 * from 2. It deletes the PNGs afterwards, whatever the result. Times are passed to ffmpeg as
 * seconds with three decimals.
 */
package com.syneno.shell

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Video work done by an ffmpeg command line run through Shell: the MP4 export of a collage and
 * the trim of long videos. Both block until ffmpeg ends and leave no output file when it fails.
 * Paths must hold no spaces, as Shell splits the command line at them.
 */
object VideoExporter {
    /** The ffmpeg executable: the system property "ffmpeg.path", else "ffmpeg" on the PATH. */
    private val ffmpegPath: String = System.getProperty("ffmpeg.path") ?: "ffmpeg"

    /**
     * Writes an MP4 of the collage to outPath: the base bitmap, each video cell scaled, cropped and
     * placed as its MediaInfo says, then the overlay bitmap on top. Each cell starts at its own
     * offset (MediaInfo.duration: one after another in order mode, 0 when all play together). A
     * cell that has ended keeps its last frame; with drawBase false the base holds only the
     * background, so a cell shows its first frame until it starts. The sound of the cells with audio
     * is mixed.
     */
    @JvmStatic
    fun exportCollage(base: Bitmap, overlay: Bitmap, inOrderMode: Boolean, cells: List<MediaInfo>,
                      outPath: String, drawBase: Boolean): Boolean {
        val out = File(outPath)
        // The temporary PNG names derive from the output name, so two exports to different files
        // do not clash.
        val basePng = writePng(base, File(out.parentFile, out.name + ".base.png"))
        val overlayPng = writePng(overlay, File(out.parentFile, out.name + ".overlay.png"))
        val starts = IntArray(cells.size)
        var total = 0
        // total is the latest end of any cell. For example, cells of 3000 and 5000 ms starting at
        // 0 and 3000 give total 8000, passed as "8.000".
        cells.forEachIndexed { i, cell ->
            starts[i] = cell.duration
            total = maxOf(total, starts[i] + cell.rotation)
        }

        // The base PNG is looped as a 25 fps stream for the whole collage length so there is a
        // frame under every cell at every moment.
        val command = begin().addParams("-loop", "1").addParams("-framerate", "25")
            .addParams("-t", seconds(total)).addParams("-i", basePng.path)
            .addParams("-i", overlayPng.path)
        // The base is trimmed to even width and height, because the yuv420p output chosen at the
        // end needs even sides.
        val graph = StringBuilder("[0:v]crop=trunc(iw/2)*2:trunc(ih/2)*2[b0];")
        val sounds = ArrayList<String>()
        cells.forEachIndexed { i, cell ->
            command.addParams("-t", seconds(cell.rotation)).addParams("-i", cell.mimeType)
            val width = maxOf(1, Math.round(cell.scale * cell.width))
            val height = maxOf(1, Math.round(cell.scale * cell.height))
            val rect = cell.rect
            // The crop is clamped to the scaled clip. For example, a 1080 px wide clip at scale
            // 0.5 becomes 540 px, and a rect at left 100 with width 500 crops 440 px, and never
            // less than 1.
            val cropWidth = maxOf(1, minOf(rect.width(), width - rect.left))
            val cropHeight = maxOf(1, minOf(rect.height(), height - rect.top))
            // With drawBase, the timestamps are shifted so the clip begins at its start offset.
            // Without it, tpad repeats the first frame for that long.
            val delay = if (drawBase) "setpts=PTS-STARTPTS+${seconds(starts[i])}/TB"
                else "setpts=PTS-STARTPTS,tpad=start_duration=${seconds(starts[i])}:start_mode=clone"
            graph.append("[${i + 2}:v]scale=$width:$height,crop=$cropWidth:$cropHeight:${rect.left}:${rect.top},$delay[v$i];")
                .append("[b$i][v$i]overlay=${cell.point.x}:${cell.point.y}[b${i + 1}];")
            if (cell.hasAudio) {
                // adelay takes milliseconds, so the start offset is used as it is; all=1 delays
                // every channel of the track.
                graph.append("[${i + 2}:a]adelay=delays=${starts[i]}:all=1[a$i];")
                sounds.add("[a$i]")
            }
        }
        graph.append("[b${cells.size}][1:v]overlay=0:0,format=yuv420p[v]")
        if (sounds.isNotEmpty()) {
            // amix with duration=longest keeps the mixed sound until the last track ends, not the
            // first.
            graph.append(";").append(sounds.joinToString("")).append("amix=inputs=${sounds.size}:duration=longest[a]")
        }
        command.addParams("-filter_complex", graph.toString()).addParams("-map", "[v]")
        if (sounds.isNotEmpty()) {
            command.addParams("-map", "[a]")
        }
        // The final -t cuts the output to the collage length, because the looped base input never
        // ends on its own.
        command.addParams("-t", seconds(total)).addParam(outPath)
        val done = run(command, out)
        basePng.delete()
        overlayPng.delete()
        return done
    }

    /** Writes the part of src from startSec to endSec into dst, re-encoded so it ends exactly there. */
    @JvmStatic
    fun trimVideo(src: String, dst: String, startSec: Int, endSec: Int): Boolean {
        // With -ss before -i, ffmpeg seeks the input; the length is endSec minus startSec, so 5
        // and 12 give 7 seconds.
        val command = begin().addParams("-ss", startSec.toString()).addParams("-i", src)
            .addParams("-t", (endSec - startSec).toString()).addParam(dst)
        return run(command, File(dst))
    }

    private fun begin(): Shell.Builder =
        Shell.Builder.create(ffmpegPath).addParam("-y").addParam("-nostdin").addParam("-nostats")
            .addParams("-v", "error")

    private fun run(command: Shell.Builder, out: File): Boolean {
        // Exit code 0 alone is not taken as success; an empty or missing output file also fails.
        val done = command.exec().result == 0 && out.length() > 0
        if (!done) {
            out.delete()
        }
        return done
    }

    /**
     * Locale.US keeps the decimal point a dot, which ffmpeg needs, in every locale: 1500 ms gives
     * "1.500".
     */
    private fun seconds(ms: Int): String = String.format(Locale.US, "%.3f", ms / 1000.0)

    private fun writePng(bitmap: Bitmap, file: File): File {
        // PNG is lossless, so the quality value of 100 has no effect; use closes the stream even
        // if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
