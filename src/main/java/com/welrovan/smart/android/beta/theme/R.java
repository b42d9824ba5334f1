package com.welrovan.smart.android.beta.theme;

public final class R {
    private R() {
    }
    public static final class attr {
        private attr() {
        }
        public static int SmoothBottomBarStyle = 0x7f040002;
        public static int app_colorButtonText = 0x7f040060;
        public static int app_colorPrimary = 0x7f040061;
        public static int app_colorPrimaryDark = 0x7f040062;
        public static int app_colorTint = 0x7f040063;
        public static int app_textColor = 0x7f040064;
        public static int contentInsetStart = 0x7f0400fd;
        public static int dividerColor = 0x7f040132;
        public static int fab_colorDisabled = 0x7f040156;
        public static int fab_colorNormal = 0x7f040157;
        public static int fab_colorPressed = 0x7f040158;
        public static int fab_colorRipple = 0x7f040159;
        public static int fab_shadow = 0x7f04015a;
        public static int fab_type = 0x7f04015b;
        public static int iconColor = 0x7f0401ad;
        public static int indicatorColor = 0x7f0401c8;
        public static int indicatorPosition = 0x7f0401c9;
        public static int indicatorRadius = 0x7f0401ca;
        public static int lineColor = 0x7f04022a;
        public static int lineEnabled = 0x7f04022b;
        public static int lineSpacing = 0x7f04022d;
        public static int maxLine = 0x7f040276;
        public static int sb_activeItem = 0x7f040314;
        public static int sb_backgroundColor = 0x7f040315;
        public static int sb_cornerRadius = 0x7f040316;
        public static int sb_duration = 0x7f040317;
        public static int sb_iconMargin = 0x7f040318;
        public static int sb_iconSize = 0x7f040319;
        public static int sb_iconTint = 0x7f04031a;
        public static int sb_iconTintActive = 0x7f04031b;
        public static int sb_indicatorColor = 0x7f04031c;
        public static int sb_indicatorRadius = 0x7f04031d;
        public static int sb_itemFontFamily = 0x7f04031e;
        public static int sb_itemPadding = 0x7f04031f;
        public static int sb_menu = 0x7f040320;
        public static int sb_sideMargins = 0x7f040321;
        public static int sb_textColor = 0x7f040322;
        public static int sb_textSize = 0x7f040323;
        public static int selectedIconColor = 0x7f040334;
        public static int ss_animationDuration = 0x7f04035c;
        public static int ss_animationType = 0x7f04035d;
        public static int ss_iconPadding = 0x7f04035e;
        public static int ss_iconSize = 0x7f04035f;
        public static int ss_leftIcon = 0x7f040360;
        public static int ss_leftText = 0x7f040361;
        public static int ss_rightIcon = 0x7f040362;
        public static int ss_rightText = 0x7f040363;
        public static int ss_selectedTextSize = 0x7f040364;
        public static int ss_sliderBackgroundColor = 0x7f040365;
        public static int ss_switchColor = 0x7f040366;
        public static int ss_textColor = 0x7f040367;
        public static int ss_textSize = 0x7f040368;
        public static int ss_textVisibility = 0x7f040369;
        public static int tabMinWidth = 0x7f040387;
        public static int tabPadding = 0x7f040388;
        public static int tabPaddingBottom = 0x7f040389;
        public static int tabPaddingEnd = 0x7f04038a;
        public static int tabPaddingStart = 0x7f04038b;
        public static int tabPaddingTop = 0x7f04038c;
        public static int tabViewIconId = 0x7f04038d;
        public static int tabViewLayoutId = 0x7f04038e;
        public static int tabViewTextViewColor = 0x7f04038f;
        public static int tabViewTextViewId = 0x7f040390;
        public static int tabViewTextViewSelectedColor = 0x7f040391;
        public static int tab_gravity = 0x7f040392;
        public static int tab_mode = 0x7f040393;
    }
    public static final class color {
        private color() {
        }
        public static int colorPD = 0x7f060057;
        public static int darkAccent = 0x7f06006e;
        public static int darkPrimary = 0x7f06006f;
        public static int darkPrimaryDark = 0x7f060070;
        public static int darkPrimaryDark_M = 0x7f060071;
        public static int darkTextButton = 0x7f060072;
        public static int darkTextIconTint = 0x7f060073;
        public static int darkTextNormal = 0x7f060074;
        public static int darkTextPrimary = 0x7f060075;
        public static int darkTextSecondary = 0x7f060076;
        public static int darkWindowBgColor = 0x7f060077;
        public static int dark_placeholder_bg = 0x7f060078;
        public static int lightAccent = 0x7f0600b9;
        public static int lightPrimary = 0x7f0600ba;
        public static int lightPrimaryDark = 0x7f0600bb;
        public static int lightPrimaryDark_M = 0x7f0600bc;
        public static int lightTextButton = 0x7f0600bd;
        public static int lightTextIconTint = 0x7f0600be;
        public static int lightTextNormal = 0x7f0600bf;
        public static int lightTextPrimary = 0x7f0600c0;
        public static int lightTextSecondary = 0x7f0600c1;
        public static int lightWindowBgColor = 0x7f0600c2;
        public static int light_placeholder_bg = 0x7f0600c3;
        public static int loadingStatusColor = 0x7f0600c4;
        public static int material_blue_500 = 0x7f0600c7;
        public static int theme = 0x7f06015e;
        public static int themeDark = 0x7f06015f;
        public static int themeDisable = 0x7f060160;
        public static int themeDisableDark = 0x7f060161;
    }
    public static final class dimen {
        private dimen() {
        }
        public static int action_button_content_margin = 0x7f070051;
        public static int action_button_margin = 0x7f070052;
        public static int action_button_size = 0x7f070053;
        public static int action_menu_radius = 0x7f070054;
        public static int action_menu_radius_ = 0x7f070055;
        public static int activity_horizontal_margin = 0x7f070056;
        public static int activity_vertical_margin = 0x7f070057;
        public static int design_tab_scrollable_min_width = 0x7f0700b0;
        public static int fab_elevation_lollipop = 0x7f0700d6;
        public static int fab_press_translation_z = 0x7f0700d8;
        public static int fab_shadow_size = 0x7f0700d9;
        public static int fab_size_mini = 0x7f0700da;
        public static int fab_size_normal = 0x7f0700db;
        public static int header_height = 0x7f07010d;
        public static int imageview_height = 0x7f070128;
        public static int min_header_height = 0x7f070134;
        public static int status_bar_size = 0x7f0701b8;
        public static int sub_action_button_content_margin = 0x7f0701b9;
        public static int sub_action_button_size = 0x7f0701ba;
        public static int tab_height = 0x7f0701d3;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int banner_large = 0x7f08010e;
        public static int bg_tag = 0x7f080126;
        public static int bg_tag_dark = 0x7f080127;
        public static int bottombar_bg = 0x7f080139;
        public static int button_action = 0x7f080143;
        public static int color_oval = 0x7f08014d;
        public static int dialog_bg_color = 0x7f08017f;
        public static int discover_bg = 0x7f080182;
        public static int download_button_sel = 0x7f080185;
        public static int empty_state = 0x7f08019d;
        public static int empty_state_small = 0x7f08019e;
        public static int fab_gamezop = 0x7f0801a0;
        public static int fab_press_elevation = 0x7f0801a1;
        public static int gradient_bg_theme = 0x7f0801ae;
        public static int ic_applied = 0x7f0801be;
        public static int ic_bg_label_pro = 0x7f0801c6;
        public static int ic_close_dialog = 0x7f0801d9;
        public static int ic_download_done = 0x7f0801e5;
        public static int ic_downloaded = 0x7f0801e6;
        public static int ic_fab_bg_shadow = 0x7f0801f2;
        public static int ic_fab_bg_shadow_mini = 0x7f0801f3;
        public static int ic_launch = 0x7f0801ff;
        public static int ic_mic_search = 0x7f080209;
        public static int ic_mt_trending = 0x7f08020f;
        public static int ic_nav_home = 0x7f080210;
        public static int ic_nav_mine = 0x7f080211;
        public static int ic_nav_new = 0x7f080212;
        public static int ic_nav_trend = 0x7f080213;
        public static int ic_pro_anim = 0x7f08021e;
        public static int ic_search_filter = 0x7f080227;
        public static int ic_switch_dark = 0x7f080266;
        public static int ic_switch_light = 0x7f080267;
        public static int ic_tag = 0x7f080268;
        public static int ic_th_arrow_back = 0x7f08026a;
        public static int ic_th_search = 0x7f08026b;
        public static int ic_theme_apply_icon = 0x7f08026c;
        public static int ic_theme_back = 0x7f08026d;
        public static int ic_theme_delete = 0x7f08026e;
        public static int ic_theme_download = 0x7f08026f;
        public static int ic_theme_google_play = 0x7f080270;
        public static int ic_theme_more = 0x7f080271;
        public static int ic_theme_rateus = 0x7f080272;
        public static int ic_theme_share = 0x7f080273;
        public static int layer_progress = 0x7f0802a1;
        public static int nsearch_back_icon = 0x7f0802d3;
        public static int placeholder_dark = 0x7f0802df;
        public static int placeholder_light = 0x7f0802e0;
        public static int round_dialog_bg = 0x7f0802e7;
        public static int round_dialog_bg_alpha = 0x7f0802e8;
        public static int round_item_bg = 0x7f0802e9;
        public static int search_bg = 0x7f0802fc;
        public static int shadow = 0x7f080307;
    }
    public static final class id {
        private id() {
        }
        public static int bottom = 0x7f0900b1;
        public static int btn_agree = 0x7f0900c0;
        public static int btn_cancel = 0x7f0900c4;
        public static int center = 0x7f090107;
        public static int check = 0x7f09010d;
        public static int curved = 0x7f090133;
        public static int fill = 0x7f0901a0;
        public static int fixed = 0x7f0901a8;
        public static int gone = 0x7f0901c3;
        public static int iconTabViewLayout = 0x7f0901f0;
        public static int image = 0x7f090234;
        public static int invisible = 0x7f09024f;
        public static int line = 0x7f0902cb;
        public static int message = 0x7f0902ed;
        public static int mini = 0x7f0902f2;
        public static int newswebview = 0x7f090307;
        public static int normal = 0x7f09030b;
        public static int progress_news = 0x7f09036a;
        public static int readmore = 0x7f090376;
        public static int scrollable = 0x7f09039e;
        public static int textTabViewLayout = 0x7f090429;
        public static int top = 0x7f090446;
        public static int visible = 0x7f090494;
}
    public static final class layout {
        private layout() {
        }
        public static int activity_full_news = 0x7f0c0026;
        public static int dialog_notice = 0x7f0c006f;
        public static int item_pager_full_item = 0x7f0c00b3;
        public static int item_pager_full_item_2 = 0x7f0c00b4;
        public static int tab_layout = 0x7f0c0135;
    }
    public static final class string {
        private string() {
        }
        public static int ellipsis = 0x7f110165;
    }
    public static final class style {
        private style() {
        }
        public static int BaseConsentDialogTheme = 0x7f1200ae;
        public static int BaseTheme = 0x7f1200b7;
        public static int BaseTheme_Light = 0x7f1200b8;
        public static int ConsentDialogTheme = 0x7f1200c4;
        public static int NewsBaseTheme = 0x7f1200d7;
        public static int NewsContentTheme = 0x7f1200d8;
        public static int ThemeListLightMain = 0x7f120177;
        public static int ThemeListLightMain_Light = 0x7f120178;
        public static int ThemeListLightStatus = 0x7f120179;
        public static int ThemeListLightStatus_Light = 0x7f12017a;
        public static int ThemeListTheme = 0x7f12017b;
        public static int ThemeListThemeFixedLightStatus = 0x7f120180;
        public static int ThemeListThemeFixedLightStatus_Light = 0x7f120181;
        public static int ThemeListTheme_Light = 0x7f12017c;
        public static int ThemeListTheme_LightStatus = 0x7f12017d;
        public static int ThemeListTheme_LightStatus_Light = 0x7f12017e;
        public static int ThemeListTheme_Wallpaper = 0x7f12017f;
        public static int WindowAnimationTransition = 0x7f1201eb;
    }

    public static final class styleable {
        private styleable() {
        }
        public static int[] FloatingActionButton = {0x7f040156, 0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b};
        public static int FloatingActionButton_fab_colorDisabled = 0;
        public static int FloatingActionButton_fab_colorNormal = 1;
        public static int FloatingActionButton_fab_colorPressed = 2;
        public static int FloatingActionButton_fab_colorRipple = 3;
        public static int FloatingActionButton_fab_shadow = 4;
        public static int FloatingActionButton_fab_type = 5;
        public static int[] FlowLayout = {0x7f04022d, 0x7f040276};
        public static int FlowLayout_lineSpacing = 0;
        public static int FlowLayout_maxLine = 1;
        public static int[] SmoothBottomBar = {0x7f040314, 0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319, 0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040320, 0x7f040321, 0x7f040322, 0x7f040323};
        public static int SmoothBottomBar_sb_activeItem = 0;
        public static int SmoothBottomBar_sb_backgroundColor = 1;
        public static int SmoothBottomBar_sb_cornerRadius = 2;
        public static int SmoothBottomBar_sb_duration = 3;
        public static int SmoothBottomBar_sb_iconMargin = 4;
        public static int SmoothBottomBar_sb_iconSize = 5;
        public static int SmoothBottomBar_sb_iconTint = 6;
        public static int SmoothBottomBar_sb_iconTintActive = 7;
        public static int SmoothBottomBar_sb_indicatorColor = 8;
        public static int SmoothBottomBar_sb_indicatorRadius = 9;
        public static int SmoothBottomBar_sb_itemFontFamily = 10;
        public static int SmoothBottomBar_sb_itemPadding = 11;
        public static int SmoothBottomBar_sb_menu = 12;
        public static int SmoothBottomBar_sb_sideMargins = 13;
        public static int SmoothBottomBar_sb_textColor = 14;
        public static int SmoothBottomBar_sb_textSize = 15;
        public static int[] StickySwitch = {0x7f04035c, 0x7f04035d, 0x7f04035e, 0x7f04035f, 0x7f040360, 0x7f040361, 0x7f040362, 0x7f040363, 0x7f040364, 0x7f040365, 0x7f040366, 0x7f040367, 0x7f040368, 0x7f040369};
        public static int StickySwitch_ss_animationDuration = 0;
        public static int StickySwitch_ss_animationType = 1;
        public static int StickySwitch_ss_iconPadding = 2;
        public static int StickySwitch_ss_iconSize = 3;
        public static int StickySwitch_ss_leftIcon = 4;
        public static int StickySwitch_ss_leftText = 5;
        public static int StickySwitch_ss_rightIcon = 6;
        public static int StickySwitch_ss_rightText = 7;
        public static int StickySwitch_ss_selectedTextSize = 8;
        public static int StickySwitch_ss_sliderBackgroundColor = 9;
        public static int StickySwitch_ss_switchColor = 10;
        public static int StickySwitch_ss_textColor = 11;
        public static int StickySwitch_ss_textSize = 12;
        public static int StickySwitch_ss_textVisibility = 13;
        public static int[] CircularIndicatorTabLayout = {0x7f0400fd, 0x7f040132, 0x7f0401ad, 0x7f0401c8, 0x7f0401c9, 0x7f0401ca, 0x7f04022a, 0x7f04022b, 0x7f040334,
                0x7f040387, 0x7f040388, 0x7f040389, 0x7f04038a, 0x7f04038b, 0x7f04038c, 0x7f04038d, 0x7f04038e, 0x7f04038f, 0x7f040390, 0x7f040391, 0x7f040392, 0x7f040393};
        public static int CircularIndicatorTabLayout_contentInsetStart = 0;
        public static int CircularIndicatorTabLayout_dividerColor = 1;
        public static int CircularIndicatorTabLayout_iconColor = 2;
        public static int CircularIndicatorTabLayout_indicatorColor = 3;
        public static int CircularIndicatorTabLayout_indicatorPosition = 4;
        public static int CircularIndicatorTabLayout_indicatorRadius = 5;
        public static int CircularIndicatorTabLayout_lineColor = 6;
        public static int CircularIndicatorTabLayout_lineEnabled = 7;
        public static int CircularIndicatorTabLayout_selectedIconColor = 8;
        public static int CircularIndicatorTabLayout_tabMinWidth = 9;
        public static int CircularIndicatorTabLayout_tabPadding = 10;
        public static int CircularIndicatorTabLayout_tabPaddingBottom = 11;
        public static int CircularIndicatorTabLayout_tabPaddingEnd = 12;
        public static int CircularIndicatorTabLayout_tabPaddingStart = 13;
        public static int CircularIndicatorTabLayout_tabPaddingTop = 14;
        public static int CircularIndicatorTabLayout_tabViewIconId = 15;
        public static int CircularIndicatorTabLayout_tabViewLayoutId = 16;
        public static int CircularIndicatorTabLayout_tabViewTextViewColor = 17;
        public static int CircularIndicatorTabLayout_tabViewTextViewId = 18;
        public static int CircularIndicatorTabLayout_tabViewTextViewSelectedColor = 19;
        public static int CircularIndicatorTabLayout_tab_gravity = 20;
        public static int CircularIndicatorTabLayout_tab_mode = 21;
    }
}
