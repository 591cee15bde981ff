package com.renvavex.app.importing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.R
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.CourseRepository
import com.renvavex.app.ocr.OcrTextLine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Drives the OCR import flow as a small state machine.
 *
 * All writes go through the injected [CourseRepository].
 */
class CourseImportViewModel(
    private val courseRepository: CourseRepository,
    private val parser: ScheduleParser = ScheduleParser()
) : ViewModel() {

    private val _state = MutableStateFlow<CourseImportUiState>(CourseImportUiState.Idle)
    val state: StateFlow<CourseImportUiState> = _state.asStateFlow()

    /**
     * Buffered so send() in importSelected rarely suspends; receiveAsFlow hands each event to one
     * collector only, so a message is not replayed to a new observer.
     */
    private val _events = Channel<CourseImportEvent>(Channel.BUFFERED)
    val events: Flow<CourseImportEvent> = _events.receiveAsFlow()

    /**
     * Never reset, so draft ids stay unique for this ViewModel's lifetime, which updateDraft
     * relies on to find the edited draft.
     */
    private var nextDraftId: Long = 1

    /** Set while a save runs, so a second tap cannot write the same courses again. */
    private var isImporting = false

    /** A picked image is about to be recognized. */
    fun startRecognition() {
        _state.value = CourseImportUiState.Recognizing
    }

    /** Cancellation during recognition quietly returns to idle. */
    fun onCancelled() {
        // Only a pending recognition is dropped; a late cancel leaves Ready or Failed untouched.
        if (_state.value is CourseImportUiState.Recognizing) {
            _state.value = CourseImportUiState.Idle
        }
    }

    /** Recognition itself failed due to a local OCR error. */
    fun onRecognitionFailed() {
        _state.value = CourseImportUiState.Failed(R.string.import_ocr_failed)
    }

    /** The selected file could not be decoded as a usable image. */
    fun onImageInvalid() {
        _state.value = CourseImportUiState.Failed(R.string.import_image_invalid)
    }

    /**
     * Parse recognized [lines] and build classified, editable drafts, or fail with a
     * dedicated message when nothing could be extracted.
     */
    fun onLinesRecognized(lines: List<OcrTextLine>) {
        viewModelScope.launch {
            val parsed = parser.parse(lines)
            if (parsed.courses.isEmpty()) {
                // An empty OCR result gets its own message; any other empty parse gets the generic
                // one.
                val msg = if (parsed.warnings.contains(ParseWarning.EMPTY_TEXT)) {
                    R.string.import_empty_text
                } else {
                    R.string.import_no_content
                }
                _state.value = CourseImportUiState.Failed(msg)
                return@launch
            }
            // Takes one snapshot of the saved courses; later repository changes are not seen by
            // these drafts.
            val existing = courseRepository.courses.first()
            // Drafts that will import are added here in order, so each draft is checked against
            // saved courses and earlier accepted drafts.
            val accepted = mutableListOf<CourseEntity>()
            val drafts = parsed.courses.map { course ->
                val draft = resolveDraft(course.toDraft(nextDraftId++), existing, accepted)
                if (draft.willImport) accepted.add(draft.toEntity())
                draft
            }
            _state.value = CourseImportUiState.Ready(drafts, parsed.warnings)
        }
    }

    /** Replace one draft (e.g. edited name/time) and re-evaluate its conflicts. */
    fun updateDraft(updated: CourseDraft) {
        // Edits are ignored unless the review screen is showing.
        if (_state.value !is CourseImportUiState.Ready) return
        viewModelScope.launch {
            val existing = courseRepository.courses.first()
            // Read after the suspension, so an edit made meanwhile is kept.
            val current = _state.value as? CourseImportUiState.Ready ?: return@launch
            val accepted = mutableListOf<CourseEntity>()
            // Every draft is re-resolved, not just the edited one, because an edit can change the
            // conflicts of later drafts.
            val drafts = current.drafts.map { d ->
                val toResolve = if (d.id == updated.id) updated else d
                val resolved = resolveDraft(toResolve, existing, accepted)
                if (resolved.willImport) accepted.add(resolved.toEntity())
                resolved
            }
            _state.value = current.copy(drafts = drafts)
        }
    }

    /** Toggle whether a [draft] is selected for import. */
    fun toggleSelected(draft: CourseDraft) {
        updateDraft(draft.copy(selected = !draft.selected))
    }

    /** Set whether a conflicting [draft] should still be imported. */
    fun setKeepOnConflict(draft: CourseDraft, keep: Boolean) {
        updateDraft(draft.copy(keepOnConflict = keep))
    }

    /**
     * Write every draft that will import through [CourseRepository.addAll], then signal
     * completion with a summary and return to idle. Save errors keep the user on review
     * with a localized message.
     */
    fun importSelected() {
        val current = _state.value as? CourseImportUiState.Ready ?: return
        if (isImporting) return
        isImporting = true
        viewModelScope.launch {
            val toImport = current.drafts.filter { it.willImport }
            // Counts every conflicting draft, including ones the user chose to keep.
            val conflictCount = current.drafts.count { it.resolution == DraftResolution.CONFLICT }
            // For example, 5 drafts with 3 importing gives 2 skipped.
            val skippedCount = current.drafts.size - toImport.size
            try {
                // With nothing to import, no write happens, but completion is still reported.
                if (toImport.isNotEmpty()) {
                    courseRepository.addAll(toImport.map { it.toEntity() })
                }
                _events.send(
                    CourseImportEvent.Completed(
                        imported = toImport.size,
                        skipped = skippedCount,
                        conflicts = conflictCount
                    )
                )
                _state.value = CourseImportUiState.Idle
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                _events.send(CourseImportEvent.Message(R.string.error_save_failed))
            } finally {
                isImporting = false
            }
        }
    }

    /** Clear any import state. */
    fun reset() {
        _state.value = CourseImportUiState.Idle
    }

    companion object {
        fun factory(repository: CourseRepository): ViewModelProvider.Factory =
            viewModelFactory { initializer { CourseImportViewModel(repository) } }
    }
}
