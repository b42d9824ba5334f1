package com.welrovan.smart.android.news;

public final class R {
    private R() {}
    public static final class color {
        public static int colorPrimary = 2131099736;
        public static int colorPrimaryDark = 2131099737;
        public static int color_bg_white = 2131099739;
        public static int feed_header_text = 2131099782;
        public static int holder_user_news_date = 2131099813;
        public static int holder_user_news_publisher = 2131099814;
        public static int holder_user_news_title = 2131099815;
        public static int material_blue_500 = 2131099847;
        public static int ss = 2131099978;
        public static int theme_primary = 2131100002;
        public static int theme_primaryDark = 2131100003;
        private color() {}
    }

    public static final class dimen {
        public static int fab_elevation_lollipop = 2131165398;
        public static int fab_press_translation_z = 2131165400;
        public static int fab_shadow_size = 2131165401;
        public static int fab_size_mini = 2131165402;
        public static int fab_size_normal = 2131165403;
        public static int holder_news_card_image = 2131165466;
        public static int holder_news_margin_content = 2131165467;
        public static int holder_news_margin_horizontal = 2131165468;
        public static int holder_news_margin_top_first = 2131165469;
        public static int holder_news_padding_content = 2131165470;
        private dimen() {}
    }

    public static final class drawable {
        public static int fab_press_elevation = 2131231137;
        public static int ic_fab_bg_shadow = 2131231218;
        public static int ic_fab_bg_shadow_mini = 2131231219;
        public static int ic_mt_arrow = 2131231242;
        public static int ic_mt_game = 2131231243;
        public static int ic_mt_news = 2131231244;
        public static int ic_mt_search = 2131231245;
        public static int ic_mt_setting = 2131231246;
        public static int ic_mt_trending = 2131231247;
        public static int layer_progress = 2131231393;
        public static int rounded_news_first = 2131231473;
        public static int rounded_news_other = 2131231474;
        public static int rounded_search_bg = 2131231475;
        public static int rounded_trending_bg = 2131231476;
        private drawable() {}
    }

    public static final class id {
        public static int btn_open_settings = 2131296463;
        public static int btn_reload = 2131296469;
        public static int dateTextView = 2131296570;
        public static int descTextView = 2131296582;
        public static int fab_gamezop_banner = 2131296667;
        public static int fab_to_game = 2131296668;
        public static int flow_tag_layout = 2131296682;
        public static int frame_in_taboola = 2131296698;
        public static int mt_searchbar = 2131297014;
        public static int newsImageView = 2131297029;
        public static int promotedTextView = 2131297133;
        public static int publisherTextView = 2131297134;
        public static int recyclerView = 2131297148;
        public static int scroll_news = 2131297180;
        public static int taboola_view = 2131297299;
        public static int titleTextView = 2131297344;
        public static int trending = 2131297354;
        private id() {}
    }

    public static final class layout {
        public static int holder_content_empty = 2131493021;
        public static int holder_content_header = 2131493022;
        public static int holder_content_loading = 2131493023;
        public static int holder_content_loading_more = 2131493024;
        public static int holder_content_news = 2131493025;
        public static int holder_content_news_ct = 2131493026;
        public static int holder_content_news_first = 2131493027;
        public static int holder_content_news_first_ct = 2131493028;
        public static int holder_content_taboola = 2131493029;
        public static int include_layout_news = 2131493038;
        public static int include_layout_trending = 2131493040;
        public static int layout_news = 2131493068;
        public static int layout_news_no_web = 2131493069;
        private layout() {}
    }

    public static final class style {
        public static int NewsBaseTheme = 2131886295;
        public static int NewsContentTheme = 2131886296;
        private style() {}
    }
}
