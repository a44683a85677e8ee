package com.lantatra.lilflippers.android;

public final class R {
    public static final class anim {
        public static final int splash=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int splash=0x7f020001;
    }
    public static final class id {
        public static final int glViewLayout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int error=0x7f050005;
        public static final int exit_warning=0x7f050004;
        public static final int in_app_not_supported=0x7f050007;
        public static final int in_app_purchase_cancelled=0x7f050008;
        public static final int no=0x7f050001;
        public static final int offlineMsg=0x7f050006;
        public static final int ok=0x7f050003;
        public static final int warning_text=0x7f050009;
        public static final int yes=0x7f050002;
    }
}
