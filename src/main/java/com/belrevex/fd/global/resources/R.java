package com.belrevex.fd.global.resources;

public final class R {

    public static final class drawable {
        public static final int bg = 2130837505;
        public static final int icon = 2130837508;
        public static final int notify_icon_small = 2130837518;
    }

    public static final class raw {
        public static final int notifysnd = 2131034112;
        public static final int notifysnd2 = 2131034113;
    }
}
