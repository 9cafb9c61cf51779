package com.huawei.hms.baselegacyapi;

/**
 * 应用资源索引
 * 可以根据id去资源文件中找对应的资源
 */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int emui_color_gray_1 = 0x7f060055;
        public static final int emui_color_gray_10 = 0x7f060056;
        public static final int emui_color_gray_7 = 0x7f060057;
    }

    public static final class id {
        private id() {
        }

        public static final int enable_service_text = 0x7f0900a4;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 0x7f0c001c;
    }

    public static final class string {
        private string() {
        }

        public static final int hms_apk_not_installed_hints = 0x7f0f006f;
        public static final int hms_bindfaildlg_message = 0x7f0f0070;
        public static final int hms_bindfaildlg_title = 0x7f0f0071;
        public static final int hms_confirm = 0x7f0f0072;
        public static final int hms_is_spoof = 0x7f0f0073;
        public static final int hms_spoof_hints = 0x7f0f0075;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_Translucent = 0x7f1000a5;
    }
}
