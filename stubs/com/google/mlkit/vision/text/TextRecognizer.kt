// Stand-in for ML Kit (not served here; its native code cannot run on a desktop JVM): only the
// members the app calls. Recognition is handed to Debian's tesseract.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.File
import java.io.IOException

/**
 * Runs `tesseract` (packages tesseract-ocr, tesseract-ocr-chi-tra) on the image. Traditional
 * Chinese alone is used: adding chi_sim turns some traditional characters simplified (老師 → 老师),
 * while chi_tra also reads simplified text as traditional (第1节 → 第1節), which the parser expects.
 */
class TextRecognizer internal constructor() {

    /** Recognizes synchronously and returns a completed task. */
    fun process(image: InputImage): Task<Text> = try {
        Tasks.forResult(parseTsv(runTesseract(image.bitmap)))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** Nothing is held between calls: each [process] runs its own tesseract. */
    fun close() = Unit

    private fun runTesseract(bitmap: Bitmap): String {
        val png = File.createTempFile("ocr", ".png")
        val errors = File.createTempFile("ocr", ".err")
        try {
            val written = png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (!written) throw IOException("Bitmap could not be written as PNG")
            val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", "chi_tra", "--psm", "11", "tsv")
                .redirectError(errors)
                .apply { environment()["OMP_THREAD_LIMIT"] = "1" }
                .start()
            val tsv = process.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val exitCode = process.waitFor()
            if (exitCode != 0) throw IOException("tesseract exited with $exitCode: ${errors.readText().trim()}")
            return tsv
        } finally {
            png.delete()
            errors.delete()
        }
    }

    /**
     * Tesseract's TSV has one row per level (1 page, 2 block, 3 paragraph, 4 line, 5 word) with
     * columns level, page_num, block_num, par_num, line_num, word_num, left, top, width, height,
     * conf, text. Line boxes come from level 4 (word boxes are unreliable); a line's text is its
     * level-5 words joined. Rows above level 5 have conf -1 and no text.
     */
    private fun parseTsv(tsv: String): Text {
        val boxes = LinkedHashMap<List<String>, Rect>()
        val words = HashMap<List<String>, MutableList<String>>()
        for (row in tsv.lineSequence()) {
            val columns = row.split('\t')
            val level = columns[0].toIntOrNull() ?: continue // header or blank row
            if (columns.size < 11) continue
            val key = columns.subList(1, 5) // page, block, paragraph, line
            when (level) {
                4 -> {
                    val (left, top, width, height) = columns.subList(6, 10).map { it.toInt() }
                    boxes[key] = Rect(left, top, left + width, top + height)
                }
                5 -> {
                    val word = columns.getOrElse(11) { "" }.trim()
                    if (word.isNotEmpty()) words.getOrPut(key) { mutableListOf() }.add(word)
                }
            }
        }
        val blocks = LinkedHashMap<List<String>, MutableList<Text.Line>>()
        boxes.forEach { (key, box) ->
            // Tesseract puts a space between CJK characters ("大 學 英語"); those are dropped.
            val text = words[key].orEmpty().joinToString(" ").replace(CJK_GAP, "")
            if (text.isNotEmpty()) blocks.getOrPut(key.subList(0, 2)) { mutableListOf() }.add(Text.Line(text, box))
        }
        return Text(blocks.values.map { Text.TextBlock(it) })
    }

    private companion object {
        const val CJK = "\\p{IsHan}\\u3000-\\u303F\\uFF00-\\uFFEF"
        val CJK_GAP = Regex("(?<=[$CJK])\\s+(?=[$CJK])")
    }
}
