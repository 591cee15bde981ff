package com.renvavex.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;
    public static int purple_200 = 0x7f050057;
    public static int purple_500 = 0x7f050058;
    public static int purple_700 = 0x7f050059;
    public static int teal_200 = 0x7f050066;
    public static int teal_700 = 0x7f050067;
    public static int white = 0x7f05006c;

    private color() {}
  }

  public static final class drawable {
    public static int ic_add = 0x7f07006d;
    public static int ic_arrow_back = 0x7f07006e;
    public static int ic_calendar = 0x7f07006f;
    public static int ic_chevron_right = 0x7f070076;
    public static int ic_delete = 0x7f070077;
    public static int ic_home = 0x7f070078;
    public static int ic_image = 0x7f070079;
    public static int ic_launcher_background = 0x7f07007a;
    public static int ic_launcher_foreground = 0x7f07007b;
    public static int ic_list = 0x7f07007c;
    public static int ic_schedule = 0x7f07007d;
    public static int ic_settings = 0x7f07007e;
    public static int ic_stats = 0x7f07007f;
    public static int ic_timer = 0x7f070080;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_round = 0x7f0c0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d0024;
    public static int tab_home = 0x7f0d0117;
    public static int tab_schedule = 0x7f0d0119;
    public static int tab_tasks = 0x7f0d011b;
    public static int tab_pomodoro = 0x7f0d0118;
    public static int tab_stats = 0x7f0d011a;

    public static int action_confirm = 0x7f0d001d;
    public static int action_back = 0x7f0d001b;
    public static int action_save = 0x7f0d0020;
    public static int action_cancel = 0x7f0d001c;
    public static int action_pick_date = 0x7f0d001f;
    public static int action_delete = 0x7f0d001e;

    public static int cd_add_task = 0x7f0d002c;
    public static int cd_delete_task = 0x7f0d002e;

    public static int task_list_title = 0x7f0d0128;
    public static int task_add = 0x7f0d011c;
    public static int task_edit = 0x7f0d0121;
    public static int task_title_label = 0x7f0d012d;
    public static int task_title_placeholder = 0x7f0d012e;
    public static int task_title_required = 0x7f0d012f;
    public static int task_subject_label = 0x7f0d012b;
    public static int task_subject_placeholder = 0x7f0d012c;
    public static int task_due_date_label = 0x7f0d011f;
    public static int task_empty_title = 0x7f0d0123;
    public static int task_empty_message = 0x7f0d0122;
    public static int task_not_found = 0x7f0d0129;
    public static int task_delete_title = 0x7f0d011e;
    public static int task_delete_message = 0x7f0d011d;
    public static int task_due_today = 0x7f0d0120;
    public static int task_overdue = 0x7f0d012a;
    public static int task_filter_all = 0x7f0d0124;
    public static int task_filter_pending = 0x7f0d0127;
    public static int task_filter_completed = 0x7f0d0125;
    public static int task_filter_empty = 0x7f0d0126;

    public static int course_add = 0x7f0d0043;
    public static int course_edit = 0x7f0d0047;
    public static int course_name_label = 0x7f0d0049;
    public static int course_name_placeholder = 0x7f0d004a;
    public static int course_name_required = 0x7f0d004b;
    public static int course_teacher_label = 0x7f0d0056;
    public static int course_room_label = 0x7f0d004f;
    public static int course_room_placeholder = 0x7f0d0050;
    public static int course_day_label = 0x7f0d0044;
    public static int course_week_start_label = 0x7f0d0058;
    public static int course_week_end_label = 0x7f0d0057;
    public static int course_week_type_label = 0x7f0d0059;
    public static int course_weeks_irregular_label = 0x7f0d005c;
    public static int course_weeks_irregular_hint = 0x7f0d005b;
    public static int course_start_period_label = 0x7f0d0051;
    public static int course_end_period_label = 0x7f0d0048;
    public static int course_period_range = 0x7f0d004e;
    public static int course_period_invalid = 0x7f0d004d;
    public static int course_weeks_invalid = 0x7f0d005a;
    public static int course_summary_range = 0x7f0d0053;
    public static int course_summary_range_odd = 0x7f0d0055;
    public static int course_summary_range_even = 0x7f0d0054;
    public static int course_summary_irregular = 0x7f0d0052;
    public static int course_note_label = 0x7f0d004c;
    public static int course_delete_title = 0x7f0d0046;
    public static int course_delete_message = 0x7f0d0045;
    public static int cd_delete_course = 0x7f0d002d;

    public static int week_type_all = 0x7f0d0140;
    public static int week_type_odd = 0x7f0d0142;
    public static int week_type_even = 0x7f0d0141;

    public static int weekday_monday = 0x7f0d0145;
    public static int weekday_tuesday = 0x7f0d014d;
    public static int weekday_wednesday = 0x7f0d014f;
    public static int weekday_thursday = 0x7f0d014b;
    public static int weekday_friday = 0x7f0d0143;
    public static int weekday_saturday = 0x7f0d0147;
    public static int weekday_sunday = 0x7f0d0149;

    public static int weekday_monday_short = 0x7f0d0146;
    public static int weekday_tuesday_short = 0x7f0d014e;
    public static int weekday_wednesday_short = 0x7f0d0150;
    public static int weekday_thursday_short = 0x7f0d014c;
    public static int weekday_friday_short = 0x7f0d0144;
    public static int weekday_saturday_short = 0x7f0d0148;
    public static int weekday_sunday_short = 0x7f0d014a;

    public static int import_course_button = 0x7f0d006e;
    public static int import_pick_image = 0x7f0d007d;
    public static int import_course_title = 0x7f0d006f;
    public static int import_recognizing = 0x7f0d007e;
    public static int import_pick_hint = 0x7f0d007c;
    public static int import_result_title = 0x7f0d0080;
    public static int import_result_hint = 0x7f0d007f;
    public static int import_edit_title = 0x7f0d0071;
    public static int import_action = 0x7f0d006a;
    public static int import_retry = 0x7f0d0081;
    public static int import_no_content = 0x7f0d007a;
    public static int import_image_invalid = 0x7f0d0077;
    public static int import_ocr_failed = 0x7f0d007b;
    public static int import_empty_text = 0x7f0d0072;
    public static int import_duplicate = 0x7f0d0070;
    public static int import_conflict = 0x7f0d006d;
    public static int import_field_name = 0x7f0d0074;
    public static int import_field_day = 0x7f0d0073;
    public static int import_field_period = 0x7f0d0075;
    public static int import_field_weeks = 0x7f0d0076;
    public static int import_unnamed_course = 0x7f0d0083;
    public static int import_complete_title = 0x7f0d006c;
    public static int import_complete_message = 0x7f0d006b;
    public static int import_unconfirmed = 0x7f0d0082;
    public static int import_warning_no_weekdays = 0x7f0d0085;
    public static int import_warning_no_periods = 0x7f0d0084;
    public static int import_keep_anyway = 0x7f0d0079;
    public static int import_incomplete = 0x7f0d0078;

    public static int settings_title = 0x7f0d0107;
    public static int settings_section_appearance = 0x7f0d0101;
    public static int settings_theme_mode = 0x7f0d0105;
    public static int settings_theme_system = 0x7f0d0106;
    public static int settings_theme_light = 0x7f0d0104;
    public static int settings_theme_dark = 0x7f0d0103;
    public static int settings_section_language = 0x7f0d0102;
    public static int settings_language_current = 0x7f0d00fa;
    public static int settings_language_system = 0x7f0d00fc;
    public static int settings_language_dialog_title = 0x7f0d00fb;
    public static int settings_section_about = 0x7f0d0100;
    public static int settings_about_intro = 0x7f0d00ed;
    public static int settings_about_tech = 0x7f0d00f0;
    public static int settings_about_developer = 0x7f0d00eb;
    public static int settings_about_developer_value = 0x7f0d00ec;
    public static int settings_about_privacy = 0x7f0d00ef;
    public static int settings_about_licenses = 0x7f0d00ee;
    public static int settings_about_thanks = 0x7f0d00f1;
    public static int settings_about_version = 0x7f0d00f2;
    public static int settings_about_close = 0x7f0d00ea;
    public static int settings_cd_open = 0x7f0d00f4;
    public static int settings_cd_chevron = 0x7f0d00f3;
    public static int settings_reduce_motion = 0x7f0d00fe;
    public static int settings_reduce_motion_summary = 0x7f0d00ff;
    public static int settings_glass_intensity = 0x7f0d00f6;
    public static int settings_glass_low = 0x7f0d00f7;
    public static int settings_glass_medium = 0x7f0d00f8;
    public static int settings_glass_high = 0x7f0d00f5;
    public static int settings_glass_percent = 0x7f0d00f9;
    public static int settings_language_unavailable = 0x7f0d00fd;

    public static int home_today = 0x7f0d0068;
    public static int home_due_today = 0x7f0d0064;
    public static int home_pending = 0x7f0d0066;
    public static int home_completed = 0x7f0d0063;
    public static int home_total = 0x7f0d0069;
    public static int home_progress = 0x7f0d0067;
    public static int home_due_today_empty = 0x7f0d0065;

    public static int schedule_empty_title = 0x7f0d00e7;
    public static int schedule_empty_message = 0x7f0d00e6;

    public static int pomodoro_focus = 0x7f0d00d2;
    public static int pomodoro_break = 0x7f0d00d0;
    public static int pomodoro_start = 0x7f0d00d7;
    public static int pomodoro_pause = 0x7f0d00d5;
    public static int pomodoro_reset = 0x7f0d00d6;
    public static int pomodoro_hint = 0x7f0d00d4;
    public static int pomodoro_focus_complete = 0x7f0d00d3;
    public static int pomodoro_break_complete = 0x7f0d00d1;

    public static int stats_minutes = 0x7f0d010e;
    public static int stats_focus_today = 0x7f0d010c;
    public static int stats_sessions_total = 0x7f0d0111;
    public static int stats_tasks_today = 0x7f0d0112;
    public static int stats_tasks_week = 0x7f0d0113;
    public static int stats_recent = 0x7f0d010f;
    public static int stats_recent_empty = 0x7f0d0110;
    public static int stats_focus_week = 0x7f0d010d;

    public static int error_save_failed = 0x7f0d0061;
    public static int error_update_failed = 0x7f0d0062;
    public static int error_delete_failed = 0x7f0d0060;

    public static int licenses_intro = 0x7f0d008a;
    public static int license_note_mlkit = 0x7f0d0088;
    public static int license_note_test = 0x7f0d0089;

    public static int tech_kotlin = 0x7f0d0133;
    public static int tech_compose = 0x7f0d0130;
    public static int tech_room = 0x7f0d0137;
    public static int tech_datastore = 0x7f0d0132;
    public static int tech_coroutines = 0x7f0d0131;
    public static int tech_mlkit = 0x7f0d0135;
    public static int tech_mvvm = 0x7f0d0136;
    public static int tech_material3 = 0x7f0d0134;

    public static int privacy_storage_title = 0x7f0d00e3;
    public static int privacy_storage_body = 0x7f0d00e2;
    public static int privacy_image_title = 0x7f0d00dd;
    public static int privacy_image_body = 0x7f0d00dc;
    public static int privacy_mlkit_title = 0x7f0d00df;
    public static int privacy_mlkit_body = 0x7f0d00de;
    public static int privacy_network_body = 0x7f0d00e0;
    public static int privacy_delete_title = 0x7f0d00db;
    public static int privacy_delete_body = 0x7f0d00da;
    public static int privacy_backup_title = 0x7f0d00d9;
    public static int privacy_backup_body = 0x7f0d00d8;
    public static int privacy_network_title = 0x7f0d00e1;

    public static int thanks_intro = 0x7f0d013b;
    public static int thanks_oss_title = 0x7f0d013d;
    public static int thanks_oss_body = 0x7f0d013c;
    public static int thanks_ai_title = 0x7f0d013a;
    public static int thanks_ai_body = 0x7f0d0139;

    private string() {}
  }

  public static final class style {
    public static int Theme_RenvaVex = 0x7f0e010e;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;
    public static int data_extraction_rules = 0x7f100001;
    public static int locales_config = 0x7f100002;

    private xml() {}
  }
}
