/*
 * Turns OCR text lines with position boxes into a list of courses plus warnings, using only
 * coordinates and not reading order. parse compacts each line's text, finds weekday column headers
 * and a left column of period labels, and removes both from the content. It then groups the
 * remaining lines by nearest weekday column and splits each column into cells wherever there is a
 * large vertical gap. buildCourse turns each cell into a course: it pulls out the weeks, room and
 * teacher lines and takes the first leftover line as the name. No state is kept between calls;
 * every helper works only on its arguments and the constant patterns in the companion object.
 */
package com.renvavex.app.importing

import com.renvavex.app.data.WeekType
import com.renvavex.app.ocr.OcrTextLine
import kotlin.math.abs

// -----------------------------------------------------------------------------
// OCR 結果 → 結構化課表 的解析引擎。
//
// 輸入： [OcrTextLine]（文字 + 影像座標框）。
// 輸出： [ParseResult] — [ParsedCourse] 清單 + 解析警告。
//
// 這是視覺版面推論（layout inference）：靠文字的 (x, y) 中心座標把每個字塊歸到星期欄、
// 節次列，再把同一儲存格內的多行（課名 / 地點 / 週次 / 老師）組成一門課。
//
// 注意： 本解析器不依賴 OCR 讀取順序，只看座標。
// -----------------------------------------------------------------------------

/** 純邏輯解析器：同一份 OCR 輸入永遠得到相同輸出。 */
class ScheduleParser {

    /**
     * Weekday headers must be found before period labels, because the period search uses the
     * leftmost header's x as its boundary.
     */
    fun parse(ocrLines: List<OcrTextLine>): ParseResult {
        // 預先計好每一行去除空白後的文字，後續比對都用這個。
        val lines = ocrLines
            .mapNotNull { line ->
                val compact = compact(line.text)
                // Lines that are blank after compaction are dropped, so input made only of
                // whitespace still ends with EMPTY_TEXT.
                if (compact.isEmpty()) null else ParsedLine(line, compact)
            }
        if (lines.isEmpty()) {
            return ParseResult(emptyList(), setOf(ParseWarning.EMPTY_TEXT))
        }

        val weekdayHeaders = detectWeekdayHeaders(lines)
        val periodLabels = detectPeriodLabels(lines, weekdayHeaders)

        // 星期/節次標題列不是課程內容。
        val headerTexts = weekdayHeaders.map { it.line }.toSet()
        val periodTexts = periodLabels.map { it.line }.toSet()
        // Header and label lines are removed so they are never clustered into a cell or taken as a
        // course name.
        val contentLines = lines.filter { it !in headerTexts && it !in periodTexts }

        // Only layout warnings are collected here; NO_COURSES is added at whichever return finds
        // no result.
        val warnings = buildSet {
            if (weekdayHeaders.isEmpty()) add(ParseWarning.NO_WEEKDAY_HEADERS)
            if (periodLabels.isEmpty()) add(ParseWarning.NO_PERIOD_LABELS)
        }
        if (contentLines.isEmpty()) {
            return ParseResult(emptyList(), warnings + ParseWarning.NO_COURSES)
        }

        // 完全辨識不到版面 → 退而求其次：只把明顯像課名的字塊列出來給人確認的草稿。
        if (weekdayHeaders.isEmpty()) {
            // In fallback mode each course-like line becomes its own course with null day and
            // period, so DAY and PERIOD are always marked unconfirmed.
            val drafts = contentLines
                .filter { looksLikeCourseName(it.compact) }
                .map { buildCourse(dayOfWeek = null, lines = listOf(it), startPeriod = null, endPeriod = null) }
                .filter { it.name.isNotBlank() }
            return ParseResult(
                courses = drafts,
                warnings = warnings + if (drafts.isEmpty()) setOf(ParseWarning.NO_COURSES) else emptySet(),
            )
        }

        // Sorting by x matters for ties: nearestWeekday uses minBy, which keeps the first of equal
        // distances, so a line exactly between two columns goes to the left one.
        val columns = weekdayHeaders.sortedBy { it.line.centerX }
        val rows = periodLabels.sortedBy { it.line.centerY }

        // 把內容行依「最近的星期欄」分群，再依 y 座標由上而下切成「儲存格」。
        val cells = clusterCells(contentLines, columns, rows)

        // Cells with no course-like line, such as a lone room code, produce no course.
        val courses = cells
            .filter { cell -> cell.lines.any { looksLikeCourseName(it.compact) } }
            .map { cell -> buildCourse(cell) }

        return ParseResult(
            courses = courses,
            warnings = warnings + if (courses.isEmpty()) setOf(ParseWarning.NO_COURSES) else emptySet(),
        )
    }

    // ---- 版面偵測 -----------------------------------------------------------

    /** 辨識「星期一 … 星期日」的欄位標題。連寫「一」「1」這種字塊不算標題，避免誤判。 */
    private fun detectWeekdayHeaders(lines: List<ParsedLine>): List<WeekdayHeader> =
        lines.mapNotNull { line ->
            val match = WEEKDAY_REGEX.matchEntire(line.compact) ?: return@mapNotNull null
            // The pattern must match the whole compacted text, so "星期一上午" is not a header; "日" and
            // "天" both map to 7.
            dayOfWeekOf(match.groupValues[1])?.let { WeekdayHeader(dayOfWeek = it, line = line) }
        }

    private fun dayOfWeekOf(token: String): Int? = when (token) {
        "1", "一" -> 1
        "2", "二" -> 2
        "3", "三" -> 3
        "4", "四" -> 4
        "5", "五" -> 5
        "6", "六" -> 6
        "7", "日", "天" -> 7
        else -> null
    }

    /** 節次標籤通常在最左欄：可能是「第1節」/「1」，或「08:10」這種時間。 */
    private fun detectPeriodLabels(
        lines: List<ParsedLine>,
        weekdayHeaders: List<WeekdayHeader>,
    ): List<PeriodLabel> {
        // With no headers this is null, and every line qualifies by position alone.
        val leftBoundary = weekdayHeaders.minOfOrNull { it.line.centerX }
        val candidates = lines
            .filter { line ->
                // 第一欄的中心 x 一定落在第一個星期標題左邊（或完全沒有星期標題時，則看整頁最左區）。
                val inLeftColumn = leftBoundary == null || line.centerX < leftBoundary
                inLeftColumn && (PERIOD_REGEX.matches(line.compact) || TIME_REGEX.matches(line.compact))
            }
            .sortedBy { it.centerX }
        val columnAnchor = candidates.firstOrNull() ?: return emptyList()

        // 只取與最左候選同一欄的標籤（容忍少許 x 位移），丟棄零星誤判。
        val tolerance = candidates.map { it.height }.average().toFloat().coerceAtLeast(10f) * 2f
        val column = candidates.filter { abs(it.centerX - columnAnchor.centerX) <= tolerance }
        // A single label is not trusted as a column, and the page is treated as having no periods.
        if (column.size < 2) return emptyList()

        val numeric = column.mapNotNull { line ->
            PERIOD_REGEX.matchEntire(line.compact)?.groupValues?.get(1)?.toIntOrNull()
                ?.let { period -> PeriodLabel(period = period, line = line) }
        }
        // Explicit numbers are used only when every label is numeric. For example, "08:10",
        // "09:10", "第3節" yields 1 numeric label out of 3, so all three are renumbered 1, 2, 3 from
        // the top.
        return if (numeric.size == column.size) {
            // 全是「第N節 / N」：直接取數字，只保留 1..20 的節次，同一高度只留一個。
            numeric.filter { it.period in 1..20 }.distinctBy { it.line.centerY }
        } else {
            // 是時間區間（如「08:10」）：由上而下依序編號成第 1、2、3… 節。
            column.sortedBy { it.centerY }.mapIndexed { index, line ->
                PeriodLabel(period = index + 1, line = line)
            }
        }
    }

    // ---- 儲存格切分 ----------------------------------------------------------

    /**
     * 把內容行依「x 座標最近的星期欄」歸群，每欄內再依 y 座標由上而下切成儲存格：
     * 兩個字塊垂直間距超過 1.8 × 平均字高就視為換了一門課。
     */
    private fun clusterCells(
        lines: List<ParsedLine>,
        columns: List<WeekdayHeader>,
        rows: List<PeriodLabel>,
    ): List<Cell> {
        val cells = mutableListOf<Cell>()
        // Insertion order follows the first line seen for each day, but the final sort makes the
        // output independent of it.
        val dayBuckets = LinkedHashMap<Int, MutableList<ParsedLine>>()
        lines.forEach { line ->
            val day = nearestWeekday(line, columns)
            dayBuckets.getOrPut(day) { mutableListOf() }.add(line)
        }

        dayBuckets.forEach { (day, dayLines) ->
            val sorted = dayLines.sortedBy { it.top }
            // The height is averaged per column with a floor of 8, so the split gap is at least
            // 14.4. With an average of 20, a gap over 36 starts a new cell.
            val avgHeight = sorted.map { it.height }.average().toFloat().coerceAtLeast(8f)
            var current = mutableListOf<ParsedLine>()
            for (line in sorted) {
                val previous = current.lastOrNull()
                // The gap runs from the previous line's bottom to this line's top. Overlapping
                // lines give a negative gap and stay in the same cell.
                if (previous != null && line.top - previous.bottom > 1.8f * avgHeight) {
                    cells.add(makeCell(day, current, rows))
                    current = mutableListOf()
                }
                current.add(line)
            }
            if (current.isNotEmpty()) cells.add(makeCell(day, current, rows))
        }
        // Cells are ordered by day, then start period; cells with no period go last within their
        // day.
        return cells.sortedWith(compareBy(Cell::dayOfWeek, { it.startPeriod ?: Int.MAX_VALUE }))
    }

    /**
     * minBy throws on an empty list, so this relies on parse returning early when there are no
     * headers.
     */
    private fun nearestWeekday(line: ParsedLine, columns: List<WeekdayHeader>): Int =
        columns.minBy { abs(it.line.centerX - line.centerX) }.dayOfWeek

    /**
     * For example, lines nearest rows 3 and 4 give periods 3 to 4. With no rows, both periods are
     * null and PERIOD is marked unconfirmed.
     */
    private fun makeCell(day: Int, lines: List<ParsedLine>, rows: List<PeriodLabel>): Cell {
        // 每個字塊各自找最近的節次列，再取最小/最大當起訖節次。
        val periods = lines.mapNotNull { nearestPeriod(it, rows) }
        return Cell(
            dayOfWeek = day,
            startPeriod = periods.minOrNull(),
            endPeriod = periods.maxOrNull(),
            lines = lines.toList(),
        )
    }

    /**
     * On a tie, the upper row wins, because rows are sorted by y and minByOrNull keeps the first.
     */
    private fun nearestPeriod(line: ParsedLine, rows: List<PeriodLabel>): Int? =
        rows.minByOrNull { abs(it.line.centerY - line.centerY) }?.period

    // ---- 課程組裝 -----------------------------------------------------------

    private fun buildCourse(cell: Cell): ParsedCourse =
        buildCourse(cell.dayOfWeek, cell.lines, cell.startPeriod, cell.endPeriod)

    /**
     * Each line is tested for weeks, then room, then teacher, and only the first match of each
     * kind is kept. A second room line therefore falls through to the text lines, where it becomes
     * part of the name or note.
     */
    private fun buildCourse(
        dayOfWeek: Int?,
        lines: List<ParsedLine>,
        startPeriod: Int?,
        endPeriod: Int?,
    ): ParsedCourse {
        var room = ""
        var teacher = ""
        var weekInfo: WeekInfo? = null
        val textLines = mutableListOf<String>()

        // 儲存格內一律依 y 座標由上而下排，保證多行課名的順序穩定。
        for (line in lines.sortedBy { it.top }) {
            // 依序辨識週次、地點、老師，各只取第一個符合的字塊。
            val weeks = if (weekInfo == null) parseWeeks(line.compact) else null
            if (weeks != null) {
                weekInfo = weeks
                continue
            }
            val roomValue = if (room.isEmpty()) parseRoom(line.compact) else null
            if (roomValue != null) {
                room = roomValue
                continue
            }
            val teacherValue = if (teacher.isEmpty()) parseTeacher(line.compact) else null
            if (teacherValue != null) {
                teacher = teacherValue
                continue
            }
            textLines.add(line.displayText)
        }

        // 第一行當課名，其餘行當作備註保留下來給人看。
        val name = textLines.firstOrNull()?.let(::cleanName).orEmpty()
        // The extra lines are joined with an ideographic space, U+3000.
        val note = textLines.drop(1).joinToString("\u3000")

        // These flags mark every field the parser could not fill.
        val unconfirmed = buildSet {
            if (name.isBlank()) add(CourseField.NAME)
            if (dayOfWeek == null) add(CourseField.DAY)
            if (startPeriod == null || endPeriod == null) add(CourseField.PERIOD)
            if (weekInfo == null) add(CourseField.WEEKS)
        }

        // When no week information was found, or only odd or even weeks were, the week range falls
        // back to 1–16.
        return ParsedCourse(
            name = name,
            dayOfWeek = dayOfWeek,
            startPeriod = startPeriod,
            endPeriod = endPeriod,
            room = room,
            teacher = teacher,
            weekStart = weekInfo?.start ?: DEFAULT_WEEK_START,
            weekEnd = weekInfo?.end ?: DEFAULT_WEEK_END,
            weekType = weekInfo?.type ?: WeekType.ALL,
            irregularWeeks = weekInfo?.irregular ?: emptyList(),
            note = note,
            unconfirmedFields = unconfirmed,
        )
    }

    // ---- 單行辨識 -----------------------------------------------------------

    /** 像是課名：含中日韓文字、不是版面標題、且不是地點/老師/週次。 */
    private fun looksLikeCourseName(compact: String): Boolean {
        // Checks run from cheapest to most expensive; a single character is never treated as a
        // name.
        if (compact.length < 2) return false
        if (compact in LAYOUT_LABELS) return false
        if (!CJK_REGEX.containsMatchIn(compact)) return false
        if (parseRoom(compact) != null) return false
        if (parseTeacher(compact) != null) return false
        if (parseWeeks(compact) != null) return false
        return true
    }

    /**
     * A prefix is matched on compacted text, so a prefixed name loses its inner spaces, while an
     * unprefixed name keeps them.
     */
    private fun cleanName(text: String): String {
        // 砍掉「課程名稱：」這種被 OCR 一起框上的標籤前綴。
        NAME_PREFIX.matchEntire(compact(text))?.groupValues?.get(1)?.let { return it.trim() }
        return text.trim()
    }

    /** 解析「1-8周」「第1、3、5周」「單週」…回傳起訖週、單雙週、不規則週。 */
    private fun parseWeeks(compact: String): WeekInfo? {
        // Without 週 or 周 the line is never treated as week information.
        if (!compact.contains('週') && !compact.contains('周')) return null

        // Parity is searched across the whole line; for example, "1-16單週" gives ODD with weeks 1
        // to 16.
        val type = when {
            compact.contains('單') || compact.contains('单') || compact.contains('奇') -> WeekType.ODD
            compact.contains('雙') || compact.contains('双') || compact.contains('偶') -> WeekType.EVEN
            else -> WeekType.ALL
        }

        // 不規則週次優先判：「1、3、5週」、「1,3,5周」。
        IRREGULAR_WEEK.find(compact)?.let { match ->
            val weeks = match.groupValues[1].split(WEEK_SEPARATORS)
                .mapNotNull { it.toIntOrNull() }
                .filter { it in 1..MAX_WEEK }
                .distinct()
                .sorted()
            // For example, "1、3、5週" gives start 1, end 5 and irregular weeks [1, 3, 5]. Numbers
            // outside 1..MAX_WEEK are dropped first.
            if (weeks.isNotEmpty()) {
                return WeekInfo(start = weeks.first(), end = weeks.last(), type = type, irregular = weeks)
            }
        }

        RANGE_WEEK.find(compact)?.let { match ->
            val start = match.groupValues[1].toIntOrNull()
            val end = match.groupValues[2].toIntOrNull()
            // A reversed range such as "18-3周" is rejected here and falls through to SIMPLE_WEEK,
            // which then finds "3周".
            if (start != null && end != null && start in 1..MAX_WEEK && end in start..MAX_WEEK) {
                return WeekInfo(start = start, end = end, type = type, irregular = emptyList())
            }
        }

        SIMPLE_WEEK.find(compact)?.let { match ->
            match.groupValues[1].toIntOrNull()?.takeIf { it in 1..MAX_WEEK }?.let { week ->
                return WeekInfo(start = week, end = week, type = type, irregular = emptyList())
            }
        }

        if (type != WeekType.ALL) {
            // A parity mark with no numbers keeps its type but leaves start and end to the
            // defaults.
            return WeekInfo(start = null, end = null, type = type, irregular = emptyList())
        }
        // 只有「全週」字樣、沒帶數字，等同整學期；交給預設值補齊。
        if (compact.contains("全週") || compact.contains("全周") || compact.contains("每周") || compact.contains("每週")) {
            // Phrases such as "全週" or "每周" with no numbers count as valid week information, so
            // WEEKS is not flagged.
            return WeekInfo(start = null, end = null, type = WeekType.ALL, irregular = emptyList())
        }
        return null
    }

    /**
     * A labelled room wins first; next comes a bare code, where even a lone 2–4 digit number such
     * as "12" matches.
     */
    private fun parseRoom(compact: String): String? {
        ROOM_PREFIX.matchEntire(compact)?.groupValues?.get(1)?.trim()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        // 單獨一個教室代碼：D214、ED206、A101…
        if (ROOM_TOKEN.matches(compact)) return compact
        // 含數字且帶有建物字樣的短字串，也當作地點。
        if (ROOM_HINT.containsMatchIn(compact) && DIGIT_REGEX.containsMatchIn(compact) && compact.length <= 12) {
            // For example, "理工館305" has a building hint, a digit and at most 12 characters, so it
            // counts as a room.
            return compact
        }
        return null
    }

    /**
     * The prefix form returns the text after the title. The suffix form keeps 1–4 characters
     * before it, so "陳老師" gives "陳".
     */
    private fun parseTeacher(compact: String): String? {
        TEACHER_PREFIX.matchEntire(compact)?.groupValues?.get(1)?.trim()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        TEACHER_SUFFIX.matchEntire(compact)?.groupValues?.get(1)?.trim()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        return null
    }

    /**
     * The pattern also strips no-break spaces, zero-width spaces, ideographic spaces and
     * byte-order marks.
     */
    private fun compact(text: String): String = text.replace(WHITESPACE_REGEX, "").trim()

    /** 同一個星期欄位內、y 區間切出來的一格儲存格。 */
    private data class Cell(
        val dayOfWeek: Int,
        val startPeriod: Int?,
        val endPeriod: Int?,
        val lines: List<ParsedLine>,
    )

    private data class WeekdayHeader(val dayOfWeek: Int, val line: ParsedLine)

    private data class WeekInfo(
        val start: Int?,
        val end: Int?,
        val type: WeekType,
        val irregular: List<Int>,
    )

    /** 文字 + 影像座標框，內含去除空白後的版面用文字。 */
    private data class ParsedLine(val source: OcrTextLine, val compact: String) {
        // These getters read straight from the OCR line, so coordinates are never copied or
        // adjusted.
        val centerX get() = source.centerX
        val centerY get() = source.centerY
        val top get() = source.top
        val bottom get() = source.bottom
        val height get() = source.height
        // Unlike compact, this keeps inner spaces for display.
        val displayText get() = source.text.trim()
    }

    private data class PeriodLabel(val period: Int, val line: ParsedLine)

    private companion object {
        /** 可接受的最大週次。 */
        const val MAX_WEEK = 30
        /**
         * Used when a course has no week range of its own.
         */
        const val DEFAULT_WEEK_START = 1
        const val DEFAULT_WEEK_END = 16

        val WHITESPACE_REGEX = Regex("[\\s\\u00A0\\u200B\\u3000\\uFEFF]+")

        val LAYOUT_LABELS = setOf(
            "節次", "节次", "時間", "时间", "星期", "周次", "週次", "科目",
        )

        /**
         * Only the basic CJK Unified Ideographs block is checked.
         */
        val CJK_REGEX = Regex("[\\u4e00-\\u9fff]")
        val DIGIT_REGEX = Regex("\\d")

        val WEEKDAY_REGEX = Regex("^(?:星期|週|周|禮拜|礼拜)([一二三四五六日天1-7])$")
        /**
         * Matches "第3節", "3節", "3" and "12".
         */
        val PERIOD_REGEX = Regex("^(?:第)?(\\d{1,2})(?:[節节])?$")
        /**
         * Matches a start time such as "08:10", optionally followed by an end time, with ASCII or
         * full-width colons.
         */
        val TIME_REGEX = Regex("^\\d{1,2}[:：]\\d{2}(?:[-~－—–]\\d{1,2}[:：]\\d{2})?$")

        /**
         * At least two numbers joined by separators are required, so "5週" alone falls to
         * SIMPLE_WEEK.
         */
        val IRREGULAR_WEEK = Regex("((?:\\d{1,2}\\s*[、,，]\\s*)+\\d{1,2})\\s*[週周]")
        val RANGE_WEEK = Regex("(\\d{1,2})\\s*[-~－—–至]\\s*(\\d{1,2})\\s*[單单雙双奇偶]?\\s*[週周]")
        val SIMPLE_WEEK = Regex("(?:第)?(\\d{1,2})\\s*[週周]")
        val WEEK_SEPARATORS = Regex("[、,，\\s]+")

        val ROOM_PREFIX = Regex("^(?:教室|上課地點|上课地点|地點|地点)[:：]?(.+)$")
        val ROOM_TOKEN = Regex("^[A-Za-z]{0,3}[-－]?\\d{2,4}[A-Za-z]?$")
        val ROOM_HINT = Regex("(教室|館|楼|樓|實驗室|实验室|演講廳|演讲厅|大樓|大楼)")

        val TEACHER_PREFIX = Regex("^(?:授課教師|任課教師|教师|教師|老师|老師|教授)[:：]?(.+)$")
        /**
         * The name is limited to 1–4 characters, so longer text ending in 老師 is not taken as a
         * teacher.
         */
        val TEACHER_SUFFIX = Regex("^(.{1,4})(?:老师|老師|教授)$")

        val NAME_PREFIX = Regex("^(?:課程名稱|课程名称|科目|課名)[:：]?(.+)$")
    }
}
