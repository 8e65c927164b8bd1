package com.socdm.d.adgeneration;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int adg_native_ad_template_banner_view = 2131296316;
        public static final int adg_native_ad_template_banner_view_cta_text = 2131296317;
        public static final int adg_native_ad_template_banner_view_media_container = 2131296318;
        public static final int adg_native_ad_template_banner_view_sponsored = 2131296319;
        public static final int adg_native_ad_template_banner_view_title = 2131296320;
        public static final int adg_native_ad_template_rect_view = 2131296321;
        public static final int adg_native_ad_template_rect_view_cta_text = 2131296322;
        public static final int adg_native_ad_template_rect_view_media_container = 2131296323;
        public static final int adg_native_ad_template_rect_view_sponsored = 2131296324;
        public static final int adg_native_ad_template_rect_view_title = 2131296325;
    }
    public static final class layout {
        private layout() {}

        public static final int adg_native_ad_template_banner_view = 2131492892;
        public static final int adg_native_ad_template_rect_view = 2131492893;
    }

    public static final class drawable {
        private drawable() {}

        public static final int adg_native_ad_template_banner_cta = 2131165277;
        public static final int adg_native_ad_template_rect_cta = 2131165278;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689531;
    }
}
