package com.welrovan.smart.android.beta.dytheme;

public final class R {

    private R() {
    }

    public static final class array {
        public static int report_arr = 2130903055;
        public static int copyright_arr = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static int white = 2131100011;
        public static int shimmerBackground = 2131099973;

        private color() {
        }
    }

    public static final class dimen {
        public static int thumb_height_dl = 2131165673;
        public static int thumb_width_dl = 2131165674;
        public static int thumb_width_wl = 2131165675;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int done = 2131231107;
        public static int dounlod = 2131231108;
        public static int dy_ad = 2131231113;
        public static int dy_menu_flag = 2131231114;
        public static int dy_menu_share = 2131231115;
        public static int dy_menu_wish_add = 2131231116;
        public static int dy_menu_wish_done = 2131231117;
        public static int ic_arrow_see_all = 2131231172;
        public static int ic_close_34 = 2131231192;
        public static int ic_double_arrow_down_24 = 2131231203;
        public static int ic_double_arrow_up_24 = 2131231204;
        public static int ic_dy_applied = 2131231208;
        public static int ic_dy_applied_24 = 2131231209;
        public static int ic_dy_applied_done = 2131231210;
        public static int ic_dy_downloads = 2131231211;
        public static int ic_dy_icon_pack = 2131231212;
        public static int ic_dy_theme = 2131231213;
        public static int ic_dy_wallpaper = 2131231214;
        public static int ic_pageindicator_current = 2131231255;
        public static int ic_pageindicator_default = 2131231256;
        public static int like = 2131231394;
        public static int like_btn = 2131231395;
        public static int liked_btn = 2131231396;
        public static int view = 2131231553;
        public static int viewl = 2131231554;
        public static int bg_applied = 2131230995;
        public static int statusbar = 2131231502;
        public static int bg_tagview = 2131231016;
        public static int bg_tagview_dark = 2131231017;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_all = 2131296378;
        public static int app_browse = 2131296379;
        public static int app_camera = 2131296380;
        public static int app_chrome = 2131296381;
        public static int app_contact = 2131296382;
        public static int app_gallery = 2131296383;
        public static int app_message = 2131296386;
        public static int app_phone = 2131296387;
        public static int app_playstore = 2131296388;
        public static int app_settings = 2131296390;
        public static int app_themes = 2131296392;
        public static int btn_back = 2131296449;
        public static int btn_close = 2131296453;
        public static int btn_like = 2131296461;
        public static int btn_more = 2131296462;
        public static int btn_save = 2131296471;
        public static int btn_submit = 2131296477;
        public static int downloads = 2131296618;
        public static int et_email = 2131296660;
        public static int et_issue = 2131296661;
        public static int et_name = 2131296662;
        public static int header = 2131296715;
        public static int home_screen = 2131296728;
        public static int ib_back = 2131296733;
        public static int ib_close = 2131296737;
        public static int im_search = 2131296808;
        public static int item_btn = 2131296850;
        public static int loading_view = 2131296985;
        public static int main = 2131296991;
        public static int mode_theme = 2131297011;
        public static int mode_wallpaper = 2131297012;
        public static int promo = 2131297132;
        public static int recyclerView = 2131297148;
        public static int recyclerViewTheme = 2131297149;
        public static int recyclerViewWallpaper = 2131297150;
        public static int report = 2131297156;
        public static int search_icon = 2131297199;
        public static int share = 2131297233;
        public static int statusbar = 2131297278;
        public static int stickySwitch = 2131297279;
        public static int tv_empty_txt = 2131297366;
        public static int view_pager = 2131297418;
        public static int wallpaper = 2131297436;
        public static int hr_list = 2131296732;
        public static int tab_layout = 2131297295;
        public static int empty_state = 2131296655;
        public static int progress_dy = 2131297126;
        public static int progress_loader = 2131297129;
        public static int lin_dl = 2131296895;
        public static int theme_likes = 2131297331;
        public static int theme_views = 2131297334;
        public static int theme_downloads = 2131297329;
        public static int item_download_progress = 2131296851;
        public static int ib_edit_widget = 2131296738;
        public static int theme_widget_setting = 2131297335;
        public static int anchor = 2131296371;
        public static int colorLayout = 2131296545;
        public static int imageViewScreenshot = 2131296822;
        public static int frame_fullview = 2131296696;
        public static int temp = 2131297315;
        public static int image_temp = 2131296835;
        public static int image_blur = 2131296826;
        public static int search_bg = 2131297188;
        public static int fm_theme_preview = 2131296685;
        public static int image_full = 2131296831;
        public static int search_arrow = 2131297184;
        public static int fm_query = 2131296684;
        public static int im_theme_dl = 2131296813;
        public static int delete = 2131296578;
        public static int theme_setting = 2131297332;
        public static int ib_filter = 2131296739;
        public static int frame_fullview_inner = 2131296697;
        public static int content_state = 2131296552;
        public static int search_bar = 2131297186;
        public static int editTextFilename = 2131296644;
        public static int category_item = 2131296488;
        public static int txt_show_wall = 2131297410;
        public static int txt_show_theme = 2131297409;
        public static int ib_clear = 2131296735;
        public static int wish_list = 2131297484;
        public static int icon = 2131296745;
        public static int ib_clear_query = 2131296736;
        public static int txt_show_all = 2131297408;
        public static int tv_search_theme = 2131297389;
        public static int lin_query_bar = 2131296947;
        public static int fm_banner = 2131296683;
        public static int bottomBar = 2131296434;
        public static int et_document = 2131296659;
        public static int layer_back = 2131296869;
        public static int layer_mid = 2131296870;
        public static int layer_top = 2131296871;
        public static int tv_theme_name = 2131297399;
        public static int wall_home = 2131297434;
        public static int wall_lock = 2131297435;
        public static int wall_both = 2131297433;
        public static int timeam = 2131297341;
        public static int img_wall = 2131296837;
        public static int im_theme_pro = 2131296815;
        public static int pc_themes_detail = 2131297106;
        public static int themes = 2131297336;
        public static int lin_toolbar = 2131296966;
        public static int adapter_search = 2131296354;
        public static int wallpapers = 2131297447;
        public static int flow_tag_layout = 2131296682;
        public static int indicator_1 = 2131296841;
        public static int indicator_2 = 2131296842;
        public static int indicator_3 = 2131296843;
        public static int time = 2131297340;
        public static int message_loading = 2131297007;
        public static int content = 2131296549;
        public static int tv_title = 2131297400;
        public static int tv_author = 2131297360;
        public static int date = 2131296569;
        public static int ad_parent = 2131296352;
        public static int progressbar = 2131297131;
        public static int banner_parent = 2131296416;
        public static int cat_title = 2131296487;
        public static int dv_search = 2131296637;
        public static int et_search_theme = 2131296663;
        public static int et_work = 2131296664;
        public static int header_title = 2131296716;
        public static int im_applied = 2131296768;
        public static int im_cover = 2131296772;
        public static int im_game_banner = 2131296788;
        public static int im_selected = 2131296810;
        public static int im_theme_thumb = 2131296816;
        public static int item_theme_downloads = 2131296854;
        public static int item_theme_likes = 2131296855;
        public static int item_theme_views = 2131296856;
        public static int parent_view = 2131297077;
        public static int progress_detail = 2131297125;
        public static int title_detail = 2131297345;
        public static int tv_search = 2131297387;
        public static int tv_size = 2131297390;
        public static int vp_themes_detail = 2131297430;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_create_dytheme = 2131492895;
        public static int activity_dyiconpack_details = 2131492898;
        public static int activity_dysearch_theme = 2131492899;
        public static int activity_dytheme_details = 2131492900;
        public static int activity_dywallpaper_details = 2131492901;
        public static int adapter_dyicon_detail = 2131492909;
        public static int adapter_dytheme_detail = 2131492910;
        public static int adapter_dywall_detail = 2131492911;
        public static int adapter_item_category = 2131492913;
        public static int adapter_item_dyempty = 2131492914;
        public static int adapter_item_dyheader = 2131492916;
        public static int adapter_item_dytheme = 2131492919;
        public static int fragment_dy = 2131493001;
        public static int fragment_dy_downloads = 2131493003;
        public static int fragment_dy_mine = 2131493004;
        public static int layout_detail_shimmer = 2131493059;
        public static int layout_detail_shimmer_wall = 2131493060;
        public static int include_home = 2131493037;
        public static int item_row_item = 2131493045;
        public static int report_form = 2131493141;
        public static int dialog_create_theme = 2131492973;
        public static int adapter_item_dyempty_search = 2131492915;
        public static int fragment_dy_dl_tab = 2131493002;
        public static int adapter_item_dyloading = 2131492917;
        public static int adapter_item_dywallpaper = 2131492923;
        public static int activity_dy_themes = 2131492896;
        public static int adapter_item_dytheme_dl_v = 2131492921;
        public static int layout_detail_toolbar = 2131493061;
        public static int adapter_item_dywallpaper_dl_v = 2131492925;
        public static int adapter_item_dywallpaper_dl = 2131492924;
        public static int adapter_item_dytheme_dl = 2131492920;
        public static int activity_dy_viewall = 2131492897;
        public static int adapter_item_dyloading_center = 2131492918;
        public static int adapter_item_dytheme_dl_v2 = 2131492922;

        private layout() {
        }
    }

    public static final class menu {
        public static int dy_menu_detail = 2131558403;
        public static int dy_wall_menu = 2131558404;
        public static int nav_dy = 2131558408;

        private menu() {
        }
    }

    public static final class string {
        public static int dy_empty = 2131820863;
        public static int dy_msg_delete = 2131820873;
        public static int dy_msg_report_submitted = 2131820876;
        public static int dy_msg_report_submitted_form = 2131820877;
        public static int dy_msg_wallpaper_success = 2131820878;
        public static int menu_delete = 2131821194;
        public static int dy_title_delete_ = 2131820892;
        public static int dy_no_dl = 2131820884;
        public static int txt_created_ = 2131821706;
        public static int dy_txt_dls = 2131820894;
        public static int dy_txt_likes = 2131820895;
        public static int txt_all = 2131821704;
        public static int er_input_email_blk = 2131820916;
        public static int er_input_email_inv = 2131820917;
        public static int dy_btn_apply_icon = 2131820854;
        public static int er_input_issue_blk = 2131820918;
        public static int er_input_issue_inv = 2131820919;
        public static int er_input_name_blk = 2131820920;
        public static int er_input_name_inv = 2131820921;
        public static int er_input_work_blk = 2131820922;
        public static int er_input_work_inv = 2131820923;
        public static int menu_report = 2131821202;
        public static int theme_name = 2131821661;
        public static int dy_btn_next = 2131820859;
        public static int dy_btn_submit = 2131820861;
        public static int dy_tab_wishlist = 2131820891;
        public static int menu_add_wish = 2131821190;
        public static int dy_nav_theme = 2131820881;
        public static int dy_tab_liked = 2131820890;
        public static int dy_rel_theme = 2131820887;
        public static int dy_btn_downloading = 2131820857;
        public static int report_title = 2131821422;
        public static int report_msg = 2131821421;
        public static int report_hint_email = 2131821417;
        public static int report_hint_issue = 2131821418;
        public static int report_hint_name = 2131821419;
        public static int report_hint_work = 2131821420;
        public static int report_txt_footer = 2131821423;
        public static int dy_txt_views = 2131820896;
        public static int empty_wishlist_theme = 2131820911;
        public static int empty_wishlist_wall = 2131820912;
        public static int empty_download_wall = 2131820903;
        public static int empty_download_theme = 2131820902;
        public static int empty_liked_wall = 2131820905;
        public static int dy_tab_dl = 2131820889;
        public static int empty_liked_theme = 2131820904;
        public static int dy_no_result = 2131820885;
        public static int dy_nav_wall = 2131820882;
        public static int empty_placeholder = 2131820906;
        public static int empty_placeholder_retry = 2131820907;
        public static int empty_theme = 2131820908;
        public static int empty_wall = 2131820910;
        public static int dy_rel_icon = 2131820886;
        public static int dy_caption_cat = 2131820862;
        public static int dy_yes = 2131820897;
        public static int wall_type_lock = 2131821728;
        public static int dy_no = 2131820883;
        public static int wall_type_both = 2131821726;
        public static int wall_type_home = 2131821727;
        public static int dy_btn_downloading_ = 2131820858;
        public static int dy_nav_icon = 2131820880;
        public static int dy_rel_wall = 2131820888;
        public static int dy_nav_dl = 2131820879;
        public static int menu_remove_wish = 2131821201;
        public static int report_hint_document = 2131821416;

        private string() {
        }
    }
}
