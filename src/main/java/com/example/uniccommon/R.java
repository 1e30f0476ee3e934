package com.example.uniccommon;

public final class R {

    public static final class string {
        public static final int app_name = 2131099734;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296264;
    }
}
