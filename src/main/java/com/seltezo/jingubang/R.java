package com.seltezo.jingubang;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020020;
    }
    public static final class id {
        public static final int charge_btn=0x7f0b0021;
        public static final int charge_webview=0x7f0b0022;
    }
    public static final class layout {
        public static final int charge_layout=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int backToGame=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
