package com.evsafen.taichungubike;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int colorAccent = 0x7f050040;
        public static final int colorPrimary = 0x7f050042;
        public static final int colorPrimaryDark = 0x7f050043;

        private color() {
        }
    }

    public static final class string {
        public static final int adAppId = 0x7f11001f;
        public static final int appName = 0x7f110023;
        public static final int bannerId = 0x7f110025;
        public static final int configURL = 0x7f11004b;
        public static final int defaultCity = 0x7f11004d;
        public static final int defaultUbikeCity = 0x7f11004e;
        public static final int interstitialId = 0x7f110063;
        public static final int nativeId = 0x7f1100d0;
        public static final int reference = 0x7f1100f1;
        public static final int reportURL = 0x7f1100f3;
        public static final int vponBannerId = 0x7f110107;
        public static final int vponInterstitialId = 0x7f110108;
        public static final int vponNativeId = 0x7f110109;

        private string() {
        }
    }
}
