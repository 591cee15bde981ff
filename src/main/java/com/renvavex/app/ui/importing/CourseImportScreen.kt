/*
 * Runs the course import flow from a picked photo: the system photo picker supplies an image,
 * recognition runs on a coroutine with a text recognizer scoped to this screen, and the view
 * model's state picks one of four panes (idle, recognizing, failed, review list). The route
 * collects the view model's state and its one-time events; events either open the completion
 * summary or show a snackbar. Screen-local state lives in `remember`: the preview bitmap, the
 * completion summary and the draft being edited. Editing goes through `CourseFormDialog`: a draft
 * becomes form values, with day and start period defaulting to 1 and the end period falling back
 * to the start period or 2. Saving copies the values back, parses the custom weeks text and clears
 * the unconfirmed fields.
 */
package com.renvavex.app.ui.importing

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvavex.app.R
import com.renvavex.app.importing.CourseDraft
import com.renvavex.app.importing.CourseField
import com.renvavex.app.importing.CourseImportEvent
import com.renvavex.app.importing.CourseImportUiState
import com.renvavex.app.importing.CourseImportViewModel
import com.renvavex.app.importing.DraftResolution
import com.renvavex.app.importing.ParseWarning
import com.renvavex.app.ocr.MlKitChineseTextRecognizer
import com.renvavex.app.ui.components.dayLabelRes
import com.renvavex.app.ui.components.weeksLabel
import com.renvavex.app.ui.design.AppBackground
import com.renvavex.app.ui.design.GlassButton
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.GlassToolbar
import com.renvavex.app.ui.schedule.CourseFormDialog
import com.renvavex.app.ui.schedule.CourseFormValues
import com.renvavex.app.ui.schedule.parseWeeksInput
import kotlinx.coroutines.launch

/**
 * 课表导入流程：`选择图片 → 识别 → 导入结果确认（草稿列表 + 勾选 + 编辑）→ 写入`。
 *
 * 图片经系统 Photo Picker 选取；识别器随屏幕创建、离屏释放。
 */
@Composable
fun CourseImportRoute(
    viewModel: CourseImportViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used for the snackbar `getString` calls and passed to `importPickedImage`.
    val context = LocalContext.current
    // `collectAsStateWithLifecycle` collects only while the lifecycle is at least STARTED, so a
    // backgrounded screen does not recompose from state changes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope belongs to this composition, so an import coroutine started from the picker
    // callback is cancelled when the route leaves composition.
    val scope = rememberCoroutineScope()

    // 屏幕作用域的识别器，离屏释放。
    val engine = remember { MlKitChineseTextRecognizer() }
    // `engine` is remembered once, so this effect never restarts and `close()` runs only when the
    // route leaves composition, after any coroutine in `scope` using it is cancelled.
    DisposableEffect(engine) { onDispose { engine.close() } }

    // 预览图只留内存。
    val previewState = remember { mutableStateOf<Bitmap?>(null) }
    // The delegated `preview` serves reads and writes inside this function, while `previewState`
    // is kept so `importPickedImage` receives the holder itself rather than the value at call
    // time.
    var preview by previewState
    // A non-null value keeps the summary dialog on screen until the user confirms it.
    var completed by remember { mutableStateOf<CourseImportEvent.Completed?>(null) }
    // Holds the draft as it was when tapped. The dialog prefills from this snapshot, and on save
    // the snapshot merged with the form values goes to `updateDraft`.
    var editingDraft by remember { mutableStateOf<CourseDraft?>(null) }

    // A null `uri` means the picker closed without a choice, which the view model receives as
    // `onCancelled`.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri == null) {
            viewModel.onCancelled()
        } else {
            // Clearing the old bitmap first keeps the recognizing pane from showing the previous
            // image for the new run.
            preview = null
            viewModel.startRecognition()
            scope.launch { importPickedImage(viewModel, context, uri, previewState, engine) }
        }
    }

    // 收集一次性事件，随 viewModel 重启。
    LaunchedEffect(viewModel) {
        // `showSnackbar` suspends until the snackbar is dismissed or times out, so later events
        // queue behind it. A `Completed` event arriving meanwhile is handled only after the
        // current snackbar goes away.
        viewModel.events.collect { event ->
            when (event) {
                is CourseImportEvent.Completed -> completed = event
                is CourseImportEvent.Message ->
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
            }
        }
    }

    // One launcher call serves both the idle pick button and the failed-state retry. `ImageOnly`
    // limits the picker to images, so a retry picks a fresh image rather than reprocessing the
    // last one.
    val pick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    // The panes draw behind the system bars, so their top and bottom insets are read here and
    // added to each pane's fixed padding.
    val bars = WindowInsets.systemBars.asPaddingValues()
    val topInset = bars.calculateTopPadding()
    val bottomInset = bars.calculateBottomPadding()
    // Non-null only in the Ready state; it gates the bottom import button and sets the extra
    // bottom offsets of the list and the snackbar.
    val readyState = state as? CourseImportUiState.Ready

    AppBackground(
        modifier.fillMaxSize(),
        {
            // `state` is read once into `current` so the smart casts on `Failed` and `Ready` apply
            // to a single value.
            when (val current = state) {
                CourseImportUiState.Idle -> ImportIdleContent(
                    onPick = pick,
                    modifier = Modifier.padding(top = 76.dp + topInset, bottom = bottomInset),
                )
                CourseImportUiState.Recognizing -> ImportRecognizingContent(
                    preview = preview,
                    modifier = Modifier.padding(top = 76.dp + topInset, bottom = bottomInset),
                )
                is CourseImportUiState.Failed -> ImportFailedContent(
                    messageRes = current.messageRes,
                    onRetry = pick,
                    modifier = Modifier.padding(top = 76.dp + topInset, bottom = bottomInset),
                )
                is CourseImportUiState.Ready -> ImportResultContent(
                    state = current,
                    onToggle = viewModel::toggleSelected,
                    onKeepOnConflict = viewModel::setKeepOnConflict,
                    onEdit = { editingDraft = it },
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        top = 76.dp + topInset + 8.dp,
                        end = 20.dp,
                        bottom = bottomInset + if (readyState != null) 88.dp else 24.dp,
                    ),
                )
            }
        },
    ) {
        // 顶部工具条：返回 + 标题。
        GlassToolbar(
            title = stringResource(R.string.import_course_title),
            onNavigationClick = onDismiss,
            navigationIconRes = R.drawable.ic_arrow_back,
            navigationContentDescription = stringResource(R.string.action_back),
            modifier = Modifier.align(Alignment.TopCenter),
        )

        // 底部导入按钮。
        if (readyState != null) {
            // The label shows the count of drafts whose `willImport` is true, not the count of
            // ticked boxes; e.g. 5 drafts with 3 importable give a count of 3. A count of 0
            // disables the button.
            val selectedCount = readyState.drafts.count { it.willImport }
            GlassButton(
                text = stringResource(R.string.import_action, selectedCount),
                onClick = { viewModel.importSelected() },
                selected = true,
                enabled = selectedCount > 0,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 20.dp, end = 20.dp, bottom = 12.dp + bottomInset)
                    .fillMaxWidth(),
            )
        }

        // The snackbar is raised 72.dp while the import button is shown so the two don't overlap;
        // e.g. a 24.dp bottom inset in Ready gives 8 + 24 + 72 = 104.dp.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, bottom = 8.dp + bottomInset + if (readyState != null) 72.dp else 0.dp),
        )
    }

    // 编辑草稿 → 写回草稿。
    editingDraft?.let { draft ->
        CourseFormDialog(
            title = stringResource(R.string.import_edit_title),
            initialValues = draft.toFormValues(),
            onDismiss = { editingDraft = null },
            onSave = { values ->
                viewModel.updateDraft(draft withFormValues values)
                editingDraft = null
            },
        )
    }

    // 导入完成汇总，只能经确认按钮关闭。
    completed?.let { summary ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { completed = null; viewModel.reset(); onDismiss() }) {
                    // Confirming clears the local summary, resets the view model and then leaves
                    // the screen. `onDismissRequest` is empty, so back presses and outside taps
                    // never close this dialog.
                    Text(text = stringResource(android.R.string.ok))
                }
            },
            title = { Text(text = stringResource(R.string.import_complete_title)) },
            text = {
                Text(
                    text = stringResource(
                        R.string.import_complete_message,
                        summary.imported,
                        summary.skipped,
                        summary.conflicts,
                    ),
                )
            },
        )
    }
}

/** 空闲：说明卡 + 选图按钮。 */
@Composable
private fun ImportIdleContent(onPick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier (carrying the inset padding) comes before `fillMaxSize` and the 32.dp
    // padding, so the insets are applied outside the pane's own margin.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Wraps the picking hint in a full-width card above the button.
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(20.dp),
        ) {
            Text(
                text = stringResource(R.string.import_pick_hint),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The same `pick` action also backs the retry button in the failed pane.
        GlassButton(
            text = stringResource(R.string.import_pick_image),
            onClick = onPick,
            leadingIconRes = R.drawable.ic_image,
            selected = true,
            modifier = Modifier.padding(top = 20.dp),
        )
    }
}

/** 识别中：预览图 + 进度。 */
@Composable
private fun ImportRecognizingContent(preview: Bitmap?, modifier: Modifier = Modifier) {
    // Centers an optional preview with a spinner beneath it. The same modifier order as the idle
    // pane places the caller's inset padding outside the 24.dp margin.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While `preview` is still null, only the spinner and the text are shown.
        if (preview != null) {
            // `Fit` with a 260.dp height cap scales tall photos down while keeping their aspect
            // ratio. Clipping comes after sizing, so the rounded corners follow the drawn bounds.
            Image(
                bitmap = preview.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 260.dp)
                    .clip(MaterialTheme.shapes.medium),
            )
        }
        // Indeterminate progress, because the recognition call reports no progress fraction.
        CircularProgressIndicator(modifier = Modifier.padding(top = 24.dp))
        Text(
            text = stringResource(R.string.import_recognizing),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/** 识别失败：错误文案 + 重试。 */
@Composable
private fun ImportFailedContent(messageRes: Int, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // `messageRes` is the string resource id carried by the Failed state, resolved here with
    // `stringResource`.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(messageRes),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        // Retrying reopens the picker rather than rerunning recognition on the previous image.
        GlassButton(
            text = stringResource(R.string.import_retry),
            onClick = onRetry,
            selected = true,
            modifier = Modifier.padding(top = 24.dp),
        )
    }
}

/** 导入结果确认：草稿列表 + 勾选 + 编辑入口。 */
@Composable
private fun ImportResultContent(
    state: CourseImportUiState.Ready,
    onToggle: (CourseDraft) -> Unit,
    onKeepOnConflict: (CourseDraft, Boolean) -> Unit,
    onEdit: (CourseDraft) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Passing the insets as `contentPadding` rather than as outer padding lets rows scroll under
    // the toolbar and the import button. At rest, the first and last rows stay clear of both.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                text = stringResource(R.string.import_result_title),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        item {
            Text(
                text = stringResource(R.string.import_result_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Each warning adds its own banner above the drafts, so both banners appear when both
        // warnings are present.
        if (ParseWarning.NO_WEEKDAY_HEADERS in state.warnings) {
            item { WarningBanner(stringResource(R.string.import_warning_no_weekdays)) }
        }
        if (ParseWarning.NO_PERIOD_LABELS in state.warnings) {
            item { WarningBanner(stringResource(R.string.import_warning_no_periods)) }
        }
        // Keying by `id` keeps each row bound to its draft when `toggleSelected` or `updateDraft`
        // replaces it. LazyColumn throws on duplicate keys, so draft ids must be unique within the
        // list.
        items(state.drafts, key = { it.id }) { draft ->
            DraftCard(
                draft = draft,
                onToggle = { onToggle(draft) },
                onKeepOnConflict = { onKeepOnConflict(draft, it) },
                onEdit = { onEdit(draft) },
            )
        }
    }
}

/** 提示横幅。 */
@Composable
private fun WarningBanner(text: String) {
    // A tinted rounded surface holding one line of small text, used for parse warnings.
    Surface(
        color = MaterialTheme.colorScheme.tertiaryContainer,
        shape = MaterialTheme.shapes.medium,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            modifier = Modifier.padding(12.dp),
        )
    }
}

/**
 * 单门草稿卡：勾选框 + 正文（课名 / 星期·节次·教室 / 周次 / 状态 badge / 冲突保留选择）。
 * 点按卡片进入编辑；缺字段时勾选禁用。
 */
@Composable
private fun DraftCard(
    draft: CourseDraft,
    onToggle: () -> Unit,
    onKeepOnConflict: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    // A tap anywhere on the card outside the checkbox and the chip opens the edit dialog.
    GlassCard(
        onClick = onEdit,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // The box shows `selected`, while the import button counts `willImport`. The box is
            // disabled for incomplete drafts, so they can only become importable through editing.
            Checkbox(
                checked = draft.selected,
                onCheckedChange = { onToggle() },
                enabled = draft.isComplete,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp, end = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A blank recognized name falls back to a placeholder string so the card title
                // never renders empty.
                Text(
                    text = draft.name.ifBlank { stringResource(R.string.import_unnamed_course) },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Null when the weekday is unknown; `listOfNotNull` below then drops it from the
                // meta line.
                val dayLabel = draft.dayOfWeek?.let { stringResource(dayLabelRes(it)) }
                // A missing end period reuses the start period; e.g. start 3 with no end formats
                // the range from 3 to 3. With no start period, the period field's name is shown as
                // a placeholder.
                val periodLabel = when {
                    draft.startPeriod != null ->
                        stringResource(
                            R.string.course_period_range,
                            draft.startPeriod,
                            draft.endPeriod ?: draft.startPeriod,
                        )
                    else -> stringResource(R.string.import_field_period)
                }
                // A blank room is dropped too; e.g. a known day, periods 1–2 and an empty room
                // give two parts joined by " · ".
                val meta = listOfNotNull(dayLabel, periodLabel, draft.room.takeIf { it.isNotBlank() })
                    .joinToString(" · ")
                Text(
                    text = meta,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Week text is built from the range, the week type and any custom week list, all
                // passed to the shared `weeksLabel`.
                Text(
                    text = weeksLabel(draft.weekStart, draft.weekEnd, draft.weekType, draft.weeks),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // 状态 badge 行。
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // The incomplete badge takes precedence, so at most one of the incomplete or
                    // unconfirmed badges is shown.
                    when {
                        !draft.isComplete -> Badge(
                            text = stringResource(R.string.import_incomplete),
                            container = MaterialTheme.colorScheme.errorContainer,
                            content = MaterialTheme.colorScheme.onErrorContainer,
                        )
                        draft.unconfirmed.isNotEmpty() -> {
                            // Field names are joined with "、"; e.g. unconfirmed NAME and WEEKS
                            // show both field labels after the colon.
                            val fields = draft.unconfirmed.map { fieldLabel(it) }.joinToString("、")
                            Badge(
                                text = stringResource(R.string.import_unconfirmed) + "：" + fields,
                                container = MaterialTheme.colorScheme.tertiaryContainer,
                                content = MaterialTheme.colorScheme.onTertiaryContainer,
                            )
                        }
                    }
                    // The resolution badge is independent of the completeness badge, so a card
                    // shows at most two badges. NEW adds none.
                    when (draft.resolution) {
                        DraftResolution.DUPLICATE -> Badge(
                            text = stringResource(R.string.import_duplicate),
                            container = MaterialTheme.colorScheme.secondaryContainer,
                            content = MaterialTheme.colorScheme.onSecondaryContainer,
                        )
                        DraftResolution.CONFLICT -> Badge(
                            text = stringResource(R.string.import_conflict),
                            container = MaterialTheme.colorScheme.errorContainer,
                            content = MaterialTheme.colorScheme.onErrorContainer,
                        )
                        DraftResolution.NEW -> Unit
                    }
                }
                // 冲突时可选择保留。
                if (draft.resolution == DraftResolution.CONFLICT) {
                    // The chip sends the negation of the current flag; the new value comes back
                    // through the updated draft in the state.
                    FilterChip(
                        selected = draft.keepOnConflict,
                        onClick = { onKeepOnConflict(!draft.keepOnConflict) },
                        label = { Text(text = stringResource(R.string.import_keep_anyway)) },
                    )
                }
            }
        }
    }
}

/** 状态 badge。 */
@Composable
private fun Badge(text: String, container: Color, content: Color) {
    // `RoundedCornerShape(50)` uses 50 percent corners, giving a pill shape at any badge size.
    Surface(color = container, shape = RoundedCornerShape(50)) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = content,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}

/**
 * Must be composable because it resolves text with `stringResource`. The `when` is exhaustive, so
 * a new `CourseField` value will not compile here until it gets a label.
 */
@Composable
private fun fieldLabel(field: CourseField): String = stringResource(
    when (field) {
        CourseField.NAME -> R.string.import_field_name
        CourseField.DAY -> R.string.import_field_day
        CourseField.PERIOD -> R.string.import_field_period
        CourseField.WEEKS -> R.string.import_field_weeks
    },
)

/** 草稿 → 表单值（编辑预填）。 */
private fun CourseDraft.toFormValues(): CourseFormValues = CourseFormValues(
    name = name,
    dayOfWeek = dayOfWeek ?: 1,
    startPeriod = startPeriod ?: 1,
    endPeriod = endPeriod ?: startPeriod ?: 2,
    room = room,
    teacher = teacher,
    weekStart = weekStart,
    weekEnd = weekEnd,
    weekType = weekType,
    // 自定义周原样带入表单，方便在弹窗内微调具体周号。
    weeksText = weeks.sorted().joinToString(","),
    note = note,
)

/** 表单值写回草稿：编辑即视为已人工确认，清空未确认字段。 */
private infix fun CourseDraft.withFormValues(values: CourseFormValues): CourseDraft = copy(
    name = values.name,
    dayOfWeek = values.dayOfWeek,
    startPeriod = values.startPeriod,
    endPeriod = values.endPeriod,
    room = values.room,
    teacher = values.teacher,
    weekStart = values.weekStart,
    weekEnd = values.weekEnd,
    weekType = values.weekType,
    // 自定义周以表单解析出的集合为准；无法解析时为空。
    weeks = parseWeeksInput(values.weeksText) ?: emptyList(),
    note = values.note,
    unconfirmed = emptySet(),
)
