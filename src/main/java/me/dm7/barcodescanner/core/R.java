package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131427438;
        public static final int viewfinder_laser = 2131427439;
        public static final int viewfinder_mask = 2131427440;
    }
    public static final class id {
        public static final int camera_preview = 2131493004;
        public static final int view_finder_view = 2131493005;
    }
    public static final class integer {
        public static final int viewfinder_border_length = 2131230720;
        public static final int viewfinder_border_width = 2131230721;
    }
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903090;
    }
}
