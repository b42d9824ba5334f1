package com.welrovan.smart.android.beta;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int no_anim = 2130771996;
        public static int task_open_enter = 2130772002;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_home_background = 2131099827;
        public static int black = 2131099707;
        public static int translucent_white = 2131100006;
        public static int transparent = 2131100007;
        public static int colorPrimary = 2131099736;
        public static int colorPrimaryDark = 2131099737;
        public static int colorAccent = 2131099732;
        public static int colorSecondary = 2131099738;
        public static int blue_grey_500 = 2131099710;
        public static int qsb_dark_icon_tint = 2131099949;
        public static int qsb_icon_shadow_color = 2131099950;
    }

    public static final class dimen {
        private dimen() {}
        public static int app_icon_size = 2131165310;
        public static int icon_pack_icon_size = 2131165479;
        public static int edit_dialog_min_width = 2131165396;
        public static int hide_apps_icon_size = 2131165455;
        public static int hide_apps_icon_margin = 2131165454;
        public static int custom_app_icon_size = 2131165348;
        public static int custom_app_icon_margin = 2131165347;
        public static int grid_item_spacing = 2131165449;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_check = 2131231186;
        public static int ic_check_white = 2131231187;
        public static int ic_icon_change = 2131231225;
        public static int ic_hide_app = 2131231224;
        public static int ic_list_remove = 2131231236;
        public static int ic_undo = 2131231351;
        public static int ic_lock_color = 2131231237;
        public static int ic_restore = 2131231266;
        public static int ic_restore_white = 2131231267;
        public static int ic_share = 2131231328;
        public static int ic_backup = 2131231173;
        public static int ic_file_restore = 2131231220;
        public static int ic_close = 2131231191;
        public static int bg_round_search_section_alpha = 2131231010;
        public static int ic_warning = 2131231357;
        public static int bg_permission_round = 2131231009;
        public static int bg_deferred_app_widget = 2131230999;
        public static int bg_lock_noty_counter = 2131231003;
        public static int bg_lock_noty_header_dark = 2131231005;
        public static int bg_lock_noty_header = 2131231004;
        public static int bg_lock_noty_last = 2131231006;
        public static int bg_lock_noty_last_dark = 2131231007;
        public static int search_bar_bg = 2131231480;
    }

    public static final class id {
        private id() {}
        public static int icon_picker_container = 2131296758;
        public static int icon_picker_recycler_view = 2131296762;
        public static int icon_change = 2131296753;
        public static int icon_picker_filter = 2131296759;
        public static int hide_app_icon = 2131296722;
        public static int hide_app_name = 2131296723;
        public static int hide_app_class_name = 2131296720;
        public static int hide_app_checkbox = 2131296719;
        public static int hide_app_container = 2131296721;
        public static int activity_hide_apps_recycler_view = 2131296349;
        public static int activity_hide_apps_progress = 2131296348;
        public static int btn_done = 2131296458;
        public static int btn_cancel = 2131296452;
        public static int icon = 2131296745;
        public static int progress_bar = 2131297123;
        public static int arrow = 2131296403;
        public static int divider_search = 2131296617;
        public static int editText = 2131296643;
        public static int page1 = 2131297070;
        public static int page2 = 2131297071;
        public static int action_new_backup = 2131296334;
        public static int action_restore_backup = 2131296340;
        public static int preview_container = 2131297119;
        public static int backup_item = 2131296415;
        public static int preview = 2131297118;
        public static int el = 2131296654;
        public static int loading_progress_bar = 2131296984;
        public static int button_bar = 2131296480;
        public static int reset_name_button = 2131297159;
        public static int progress_circular = 2131297124;
        public static int local_backup_title = 2131296986;
        public static int center = 2131296519;
        public static int icon_picker_loading_container = 2131296761;
        public static int icon_picker_frame = 2131296760;
        public static int app_grid = 2131296384;
        public static int lean_item_app_icon = 2131296876;
        public static int lean_item_app_icon_container = 2131296877;
        public static int row = 2131297169;
        public static int item_icon_pack_container = 2131296852;
        public static int item_icon_pack_name = 2131296853;
        public static int packageNameText = 2131297065;
        public static int menu_custom_icon_reset = 2131297002;
        public static int wallpaper = 2131297436;
        public static int wallpaper_1 = 2131297437;
        public static int wallpaper_2 = 2131297438;
        public static int intro_layout = 2131296846;
        public static int desk_bg = 2131296583;
        public static int package_icon = 2131297066;
        public static int app_title = 2131296393;
        public static int lock = 2131296987;
        public static int smallIconImageView = 2131297247;
        public static int notificationItemLayout = 2131297045;
        public static int titleTextView = 2131297344;
        public static int messageTextView = 2131297006;
        public static int remote_view_parent = 2131297155;
        public static int appNameHeaderTextView = 2131296377;
        public static int logoImageView = 2131296989;
        public static int locker_divider = 2131296988;
        public static int recycler_lock_notifications = 2131297151;
        public static int tvParent = 2131297357;
        public static int tvChild = 2131297356;
        public static int icon_list_recycler_view = 2131296756;
        public static int divider_gesture_dm = 2131296616;
        public static int text_request = 2131297325;
        public static int div_permission = 2131296611;
        public static int im_help = 2131296798;
        public static int lin_about = 2131296882;
        public static int im_about = 2131296767;
        public static int lin_social = 2131296964;
        public static int im_social = 2131296812;
        public static int lin_rate = 2131296948;
        public static int im_rate = 2131296806;
        public static int lin_search = 2131296951;
        public static int im_search = 2131296808;
        public static int lin_gesture = 2131296910;
        public static int im_gesture = 2131296790;
        public static int cb_gesture_one_finger_down = 2131296511;
        public static int cb_gesture_two_finger_down = 2131296512;
        public static int sw_gesture_dm = 2131297286;
        public static int lin_gesture_dm = 2131296911;
        public static int lin_gesture_double_tap_to_lock = 2131296913;
        public static int lin_gesture_one_finger_down = 2131296919;
        public static int lin_gesture_two_finger_down = 2131296921;
        public static int lin_gesture_home_action = 2131296917;
        public static int lin_hideapps = 2131296926;
        public static int im_hideapps = 2131296799;
        public static int lin_locker = 2131296943;
        public static int lin_general = 2131296904;
        public static int lin_permission = 2131296946;
        public static int im_permission = 2131296805;
        public static int cb_desktop_showweather = 2131296500;
        public static int cb_general_transparent_navigation_bar = 2131296509;
        public static int tv_sub_gridsize = 2131297398;
        public static int im_clear_all_notification = 2131296771;
        public static int cb_general_two_line = 2131296510;
        public static int cb_general_notification_counter = 2131296508;
        public static int cb_general_auto_add_shortcuts = 2131296507;
        public static int lin_desktop = 2131296887;
        public static int im_desktop = 2131296773;
        public static int im_desktop__shadow = 2131296774;
        public static int lin_display = 2131296894;
        public static int lin_general_notification = 2131296906;
        public static int im_general_notification = 2131296789;
        public static int lin_app_drawer = 2131296884;
        public static int im_drawer = 2131296779;
        public static int lin_iconsize = 2131296928;
        public static int cb_desktop_show_leftpage = 2131296499;
        public static int cb_desktop_show_24time = 2131296498;
        public static int cb_desktop_showwidget = 2131296501;
        public static int im_locker = 2131296804;
        public static int im_weather = 2131296819;
        public static int lin_weather = 2131296969;
        public static int lin_home = 2131296927;
        public static int im_home = 2131296800;
        public static int lin_set_home = 2131296962;
        public static int lin_restart = 2131296950;
        public static int im_restart = 2131296807;
        public static int lin_general_two_line = 2131296909;
        public static int lin_desktop_showwidget = 2131296892;
        public static int lin_general_notification_counter = 2131296907;
        public static int lin_desktop_show_24time = 2131296889;
        public static int lin_desktop_showweather = 2131296891;
        public static int lin_desktop_show_leftpage = 2131296890;
        public static int lin_general_auto_add_shortcuts = 2131296905;
        public static int lin_general_transparent_navigation_bar = 2131296908;
        public static int tv_general_notification_summery = 2131297368;
        public static int tv_general_notification_summery_counter = 2131297369;
        public static int tv_display_sub_show_24time = 2131297364;
        public static int lin_themes = 2131296965;
        public static int im_thems = 2131296817;
        public static int lin_wallpapers = 2131296968;
        public static int btn_hide = 2131296459;
        public static int app_icon = 2131296385;
        public static int im_desktop_show_24time = 2131296775;
        public static int im_desktop_show_leftpage = 2131296776;
        public static int im_desktop_showweather = 2131296777;
        public static int im_desktop_showwidget = 2131296778;
        public static int lin_help = 2131296925;
        public static int menu_unhide = 2131297004;
    }

    public static final class layout {
        private layout() {}
        public static int lean_activity_icon_pack_list = 2131493082;
        public static int lean_item_icon_pack = 2131493087;
        public static int layout_notification_compat = 2131493071;
        public static int lock_notification_item = 2131493091;
        public static int lock_notification_item_dark = 2131493092;
        public static int lock_notification_header_dark = 2131493090;
        public static int lock_notification_header = 2131493089;
        public static int layout_parent_perm = 2131493073;
        public static int layout_child_perm = 2131493056;
        public static int lean_activity_icon_picker = 2131493083;
        public static int lean_item_app_icon = 2131493085;
        public static int layout_splash_wallpaper = 2131493078;
        public static int lean_item_hide_app = 2131493086;
        public static int lean_activity_hide_apps = 2131493081;
        public static int inclide_layout_permission = 2131493036;
        public static int fragment_gesture_new = 2131493006;
        public static int fragment_display = 2131493000;
        public static int fragment_general = 2131493005;
        public static int fragment_hidden_apps = 2131493009;
        public static int fragment_hide_apps = 2131493011;
        public static int fragment_settings = 2131493016;
        public static int edit_dialog = 2131492988;
        public static int edit_dialog_item = 2131492989;
        public static int backup_menu = 2131492962;
        public static int backup_item = 2131492961;
        public static int lean_activity_timeout = 2131493084;
    }

    public static final class menu {
        private menu() {}
        public static int lean_menu_icon_picker = 2131558405;
        public static int menu_lock = 2131558406;
        public static int app_hide_menu = 2131558401;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_notification = 2131623940;
    }

    public static final class string {
        private string() {}
        public static int derived_app_name = 2131820802;
        public static int project_id = 2131821404;
        public static int google_app_id = 2131821027;
        public static int google_api_key = 2131821026;
        public static int gcm_defaultSenderId = 2131820989;
        public static int google_storage_bucket = 2131821029;
        public static int firebase_database_url = 2131820947;
        public static int default_web_client_id = 2131820797;
        public static int google_crash_reporting_api_key = 2131821028;
    }

    public static final class xml {
        private xml() {}
        public static int default_screen_1 = 2132017154;
        public static int device_admin = 2132017160;
    }
}
