/*
 * Root Compose screen: it builds the app's view models from repositories held by the application
 * object, collects their state flows, and keeps navigation in saveable flags instead of a
 * navigation library. Settings, course import and the task editor each take over the whole screen.
 * They are checked in that order and return early, so the tabbed shell is then not composed at
 * all. Otherwise a five-tab shell is drawn: the animated tab content sits under a floating
 * toolbar, action button, navigation bar and snackbar host. The task, schedule and pomodoro view
 * models all report into one shared snackbar host.
 */
package com.renvavex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvavex.app.R
import com.renvavex.app.RenvaVexApplication
import com.renvavex.app.importing.CourseImportViewModel
import com.renvavex.app.ui.design.AppBackground
import com.renvavex.app.ui.design.GlassButton
import com.renvavex.app.ui.design.GlassNavItem
import com.renvavex.app.ui.design.GlassNavigationBar
import com.renvavex.app.ui.design.GlassToolbar
import com.renvavex.app.ui.design.LocalReduceMotion
import com.renvavex.app.ui.design.LocalScreenInsets
import com.renvavex.app.ui.design.MotionSpecs
import com.renvavex.app.ui.design.ScreenInsets
import com.renvavex.app.ui.home.HomeScreen
import com.renvavex.app.ui.importing.CourseImportRoute
import com.renvavex.app.ui.pomodoro.PomodoroScreen
import com.renvavex.app.ui.pomodoro.PomodoroViewModel
import com.renvavex.app.ui.schedule.ScheduleScreen
import com.renvavex.app.ui.schedule.ScheduleViewModel
import com.renvavex.app.ui.settings.SettingsRoute
import com.renvavex.app.ui.settings.SettingsViewModel
import com.renvavex.app.ui.stats.StatsScreen
import com.renvavex.app.ui.stats.StatsViewModel
import com.renvavex.app.ui.task.TaskEditorRoute
import com.renvavex.app.ui.task.TaskListScreen
import kotlinx.coroutines.launch

/**
 * The caller's modifier goes only to the outermost route or background. Every tab screen inside
 * gets a fresh Modifier, so outer padding or size constraints are not applied twice.
 */
@Composable
fun RenvaVexApp(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Throws ClassCastException unless the manifest's application class is RenvaVexApplication,
    // which supplies the repositories for every factory below.
    val app = context.applicationContext as RenvaVexApplication
    // viewModel() scopes each instance to the nearest ViewModelStoreOwner, so each factory runs
    // only when no instance exists yet. Later recompositions and configuration changes reuse the
    // same object.
    val taskViewModel: TaskViewModel = viewModel(
        factory = TaskViewModel.factory(app.taskRepository)
    )
    val scheduleViewModel: ScheduleViewModel = viewModel(
        factory = ScheduleViewModel.factory(app.courseRepository)
    )
    val importViewModel: CourseImportViewModel = viewModel(
        factory = CourseImportViewModel.factory(app.courseRepository)
    )
    val pomodoroViewModel: PomodoroViewModel = viewModel(
        factory = PomodoroViewModel.factory(app.focusSessionRepository)
    )
    // Stats reads both the task and the focus-session repositories, so it can combine data written
    // by the task and pomodoro screens.
    val statsViewModel: StatsViewModel = viewModel(
        factory = StatsViewModel.factory(app.taskRepository, app.focusSessionRepository)
    )
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModel.factory(app.settingsRepository)
    )
    // A null list means tasks have not loaded yet. Tabs 0 and 1 then show LoadingBox, and the task
    // editor is told isLoaded = false. Collection pauses while the lifecycle is below STARTED.
    val tasks by taskViewModel.tasks.collectAsStateWithLifecycle()
    val courses by scheduleViewModel.courses.collectAsStateWithLifecycle()
    val pomodoro by pomodoroViewModel.state.collectAsStateWithLifecycle()
    val stats by statsViewModel.state.collectAsStateWithLifecycle()
    // Tab indices are 0 home, 1 tasks, 2 schedule, 3 pomodoro and 4 stats. Any other value falls
    // into the else branches, which show stats. All flags here are saveable, so an open editor or
    // route survives recreation.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var taskEditorOpen by rememberSaveable { mutableStateOf(false) }
    // Null means the task editor creates a new task, and a value means it edits the task with that
    // id. The same rule holds for editingCourseId.
    var editingTaskId by rememberSaveable { mutableStateOf<Long?>(null) }
    var courseEditorOpen by rememberSaveable { mutableStateOf(false) }
    var editingCourseId by rememberSaveable { mutableStateOf<Long?>(null) }
    var importOpen by rememberSaveable { mutableStateOf(false) }
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    // This host is remembered but not saved, so pending snackbars are lost on recreation. It is
    // shared by the tab shell and the task editor route.
    val homeSnackbarHostState = remember { SnackbarHostState() }

    // The keys are the view model instances, so the three collectors start once and restart only
    // if an instance changes. They run as sibling coroutines and are cancelled when this
    // composable leaves composition.
    LaunchedEffect(taskViewModel, scheduleViewModel, pomodoroViewModel) {
        launch { collectTaskMessages(taskViewModel, homeSnackbarHostState, context) }
        launch { collectScheduleMessages(scheduleViewModel, homeSnackbarHostState, context) }
        launch { collectPomodoroMessages(pomodoroViewModel, homeSnackbarHostState, context) }
    }

    // courseEditorOpen counts too, even though that editor is drawn inside the schedule tab, so
    // Back closes it as well. When no flag is set the handler is disabled and Back falls through
    // to the system.
    val editorOpen = taskEditorOpen || courseEditorOpen || importOpen || settingsOpen
    // Back clears all four flags at once rather than only the visible one. For example, with
    // settings and the task editor both open, one Back returns straight to the tabs.
    BackHandler(enabled = editorOpen) {
        taskEditorOpen = false
        courseEditorOpen = false
        importOpen = false
        settingsOpen = false
    }

    // The order of these checks sets precedence: settings wins over import, and import wins over
    // the task editor.
    if (settingsOpen) {
        SettingsRoute(
            viewModel = settingsViewModel,
            onBack = { settingsOpen = false },
            modifier = modifier,
        )
        return
    }

    // Both import entry points call importViewModel.reset() before setting this flag, so the route
    // always opens on a fresh import state.
    if (importOpen) {
        CourseImportRoute(
            viewModel = importViewModel,
            onDismiss = { importOpen = false },
            modifier = modifier,
        )
        return
    }

    // tasks may still be null or lack the id. For example, editing id 7 before loading gives task
    // = null with isLoaded = false, while a missing id after loading gives null with isLoaded =
    // true.
    if (taskEditorOpen) {
        val taskId = editingTaskId
        val editingTask = taskId?.let { id ->
            tasks?.firstOrNull { it.id == id }
        }
        TaskEditorRoute(
            taskId = taskId,
            task = editingTask,
            isLoaded = tasks != null,
            onDismiss = { taskEditorOpen = false },
            onSave = taskViewModel::save,
            snackbarHostState = homeSnackbarHostState,
            modifier = modifier,
        )
        return
    }

    // The title follows the same index mapping as the tab content, with unknown indices showing
    // the stats title.
    val pageTitleId = when (selectedTab) {
        0 -> R.string.app_name
        1 -> R.string.task_list_title
        2 -> R.string.tab_schedule
        3 -> R.string.tab_pomodoro
        else -> R.string.tab_stats
    }
    val reduceMotion = LocalReduceMotion.current
    // These system-bar paddings are read on every recomposition, so the insets track rotation and
    // bar changes.
    val systemBars = WindowInsets.systemBars.asPaddingValues()
    val statusTop = systemBars.calculateTopPadding()
    val navBottom = systemBars.calculateBottomPadding()
    // Space reserved for the docked toolbar above and the navigation bar below.
    val screenInsets = ScreenInsets(
        statusTop + 84.dp,
        navBottom + 92.dp,
    )
    // Descendant screens read LocalScreenInsets to pad their content clear of the floating toolbar
    // and navigation bar.
    CompositionLocalProvider(
        LocalScreenInsets provides screenInsets
    ) {
        AppBackground(modifier = modifier.fillMaxSize(), {
            // Copying the delegated property into a local val lets the null checks below
            // smart-cast inside the content lambda.
            val tasksSnapshot = tasks
            // The content is keyed on selectedTab, so only a tab change animates. Opening an
            // editor returns early instead and is not animated.
            AnimatedContent(
                targetState = selectedTab,
                transitionSpec = {
                    if (reduceMotion) {
                        // With reduced motion, tabs switch instantly. Otherwise the incoming tab
                        // fades in while growing from 95.5% scale, and the outgoing tab fades out
                        // while growing to 102%.
                        EnterTransition.None togetherWith
                            ExitTransition.None
                    } else {
                        (fadeIn(MotionSpecs.springSoft()) + scaleIn(
                            MotionSpecs.springSoft(),
                            initialScale = 0.955f,
                        )) togetherWith
                            (fadeOut(MotionSpecs.springSnappy()) + scaleOut(
                                MotionSpecs.springSnappy(),
                                targetScale = 1.02f,
                            ))
                    }
                },
                label = "tabContent",
                modifier = Modifier.fillMaxSize(),
            ) { tab ->
                when (tab) {
                    0 -> if (tasksSnapshot == null) {
                        LoadingBox()
                    } else {
                        // onOpenPomodoro jumps straight to tab 3. Task edits and adds reuse the
                        // same editor flags as the task list tab.
                        HomeScreen(
                            tasks = tasksSnapshot,
                            onCompletedChange = taskViewModel::toggleCompleted,
                            onEditTask = { task ->
                                editingTaskId = task.id
                                taskEditorOpen = true
                            },
                            onAddTask = {
                                editingTaskId = null
                                taskEditorOpen = true
                            },
                            onOpenPomodoro = { selectedTab = 3 },
                            onImportCourses = {
                                importViewModel.reset()
                                importOpen = true
                            },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    1 -> if (tasksSnapshot == null) {
                        LoadingBox()
                    } else {
                        TaskListScreen(
                            tasks = tasksSnapshot,
                            onCompletedChange = taskViewModel::toggleCompleted,
                            onEditTask = { task ->
                                editingTaskId = task.id
                                taskEditorOpen = true
                            },
                            onDeleteTask = taskViewModel::delete,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    // The course editor is shown by ScheduleScreen from these flags rather than by
                    // an early return. Because switching tabs does not clear courseEditorOpen, the
                    // editor is still open on returning to tab 2.
                    2 -> ScheduleScreen(
                        courses = courses,
                        editorOpen = courseEditorOpen,
                        editingCourseId = editingCourseId,
                        onDismissEditor = { courseEditorOpen = false },
                        onEditCourse = { course ->
                            editingCourseId = course.id
                            courseEditorOpen = true
                        },
                        onImportClick = {
                            importViewModel.reset()
                            importOpen = true
                        },
                        onSave = scheduleViewModel::save,
                        onDelete = scheduleViewModel::delete,
                        modifier = Modifier.fillMaxSize(),
                    )

                    // The pomodoro state comes from a lifecycle-aware collection, so it updates
                    // only while the screen is at least STARTED.
                    3 -> PomodoroScreen(
                        state = pomodoro,
                        onToggleRunning = pomodoroViewModel::toggleRunning,
                        onReset = pomodoroViewModel::reset,
                        modifier = Modifier.fillMaxSize(),
                    )

                    else -> StatsScreen(
                        state = stats,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }) {
            // Toolbar, action button, navigation bar and snackbars float above the tab content.
            GlassToolbar(
                title = stringResource(pageTitleId),
                modifier = Modifier.align(Alignment.TopCenter),
            )
            // Only the task list and schedule tabs get a floating add button. Its bottom padding
            // puts it just above the navigation bar; for example, with a 24dp navigation-bar inset
            // it is 24 + 92 + 4 = 120dp.
            when (selectedTab) {
                1 -> GlassButton(
                    contentDescription = stringResource(R.string.cd_add_task),
                    onClick = {
                        editingTaskId = null
                        taskEditorOpen = true
                    },
                    leadingIconRes = R.drawable.ic_add,
                    selected = true,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = 20.dp,
                            bottom = screenInsets.bottom + 4.dp,
                        ),
                )

                // Clearing editingCourseId first makes ScheduleScreen open its editor for a new
                // course instead of the last edited one.
                2 -> GlassButton(
                    contentDescription = stringResource(R.string.course_add),
                    onClick = {
                        editingCourseId = null
                        courseEditorOpen = true
                    },
                    leadingIconRes = R.drawable.ic_add,
                    selected = true,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = 20.dp,
                            bottom = screenInsets.bottom + 4.dp,
                        ),
                )
            }
            // Each item is selected when its index equals selectedTab, and tapping it only sets
            // that index. The trailing settings action opens the full-screen settings route.
            GlassNavigationBar(
                listOf(
                    GlassNavItem(
                        R.drawable.ic_home,
                        stringResource(R.string.tab_home),
                        selectedTab == 0,
                    ) {
                        selectedTab = 0
                    },
                    GlassNavItem(
                        R.drawable.ic_list,
                        stringResource(R.string.tab_tasks),
                        selectedTab == 1,
                    ) {
                        selectedTab = 1
                    },
                    GlassNavItem(
                        R.drawable.ic_schedule,
                        stringResource(R.string.tab_schedule),
                        selectedTab == 2,
                    ) {
                        selectedTab = 2
                    },
                    GlassNavItem(
                        R.drawable.ic_timer,
                        stringResource(R.string.tab_pomodoro),
                        selectedTab == 3,
                    ) {
                        selectedTab = 3
                    },
                    GlassNavItem(
                        R.drawable.ic_stats,
                        stringResource(R.string.tab_stats),
                        selectedTab == 4,
                    ) {
                        selectedTab = 4
                    },
                ),
                Modifier.align(Alignment.BottomCenter),
                R.drawable.ic_settings,
                stringResource(R.string.settings_title),
            ) { settingsOpen = true }
            // The host is composed last in the overlay, so snackbars draw above the navigation bar
            // and sit 8dp above the reserved bottom inset.
            SnackbarHost(
                hostState = homeSnackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = screenInsets.bottom + 8.dp,
                    ),
            )
        }
    }
}

/**
 * LoadingBox is a full-size centered spinner, shown by the home and task tabs while the task list
 * is still null.
 */
@Composable
private fun LoadingBox(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
