package androidx.recyclerview;

/*
 * Resource identifiers of the RecyclerView library.
 */
public final class R {
    private R() {}

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296857;

        private id() {}
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130968925;
        public static int fastScrollHorizontalThumbDrawable = 2130968926;
        public static int fastScrollHorizontalTrackDrawable = 2130968927;
        public static int fastScrollVerticalThumbDrawable = 2130968928;
        public static int fastScrollVerticalTrackDrawable = 2130968929;
        public static int layoutManager = 2130969062;
        public static int recyclerViewStyle = 2130969354;
        public static int reverseLayout = 2130969359;
        public static int spanCount = 2130969422;
        public static int stackFromEnd = 2130969450;

        private attr() {}
    }

    public static final class styleable {
        public static int[] RecyclerView;
        public static int RecyclerView_android_clipToPadding;
        public static int RecyclerView_android_descendantFocusability;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static int RecyclerView_fastScrollVerticalThumbDrawable;
        public static int RecyclerView_fastScrollVerticalTrackDrawable;
        public static int RecyclerView_layoutManager;
        public static int RecyclerView_reverseLayout;
        public static int RecyclerView_spanCount;
        public static int RecyclerView_stackFromEnd;
        static {
            RecyclerView_android_orientation = 0;
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
            RecyclerView = new int[] {16842948, 16842987, 16842993, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130969062, 2130969359, 2130969422, 2130969450};
        }

        private styleable() {}
    }

    public static final class dimen {
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;
        static {
            fastscroll_default_thickness = 2131165405;
            fastscroll_margin = 2131165407;
            fastscroll_minimum_range = 2131165408;
            item_touch_helper_max_drag_scroll_per_frame = 2131165481;
            item_touch_helper_swipe_escape_max_velocity = 2131165482;
            item_touch_helper_swipe_escape_velocity = 2131165483;
        }

        private dimen() {}
    }

}
