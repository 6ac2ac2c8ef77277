package com.evsafen.ui;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int tipsTextView = 2131231300;


        public static final int adLayout = 2131230791;
        public static final int headerBannerAdLayout = 2131230977;
        public static final int bodyBannerAdLayout = 2131230825;
        public static final int topMediaLayot = 2131231315;
        public static final int topMediaView = 2131231316;
        public static final int bottomMediaLayot = 2131230829;
        public static final int bottomMediaView = 2131230830;
        public static final int nativeAdLayout = 2131231094;

        public static final int coordinatorLayout = 2131230877;
        public static final int appBarLayout = 2131230804;
        public static final int collapsingToolbarLayout = 2131230865;
        public static final int headerLayout = 2131230979;
        public static final int toolbar = 2131231313;
        public static final int arrowImageView = 2131230806;
        public static final int arrowLayout = 2131230807;

        public static final int fab = 2131230945;
        public static final int logoButton = 2131231028;

        public static final int tabLayout = 2131231259;
        public static final int headerContentViewPager = 2131230978;
        public static final int bodyContentViewPager = 2131230826;

        public static final int defaultLayout = 2131230894;
        public static final int contentLayout = 2131230871;
        public static final int menuLayout = 2131231059;
        public static final int mapFragment = 2131231031;
        public static final int mapLayout = 2131231032;
        public static final int locationImageView = 2131231025;
        public static final int searchView = 2131231205;
        public static final int locationLayout = 2131231026;
        public static final int locationTextView = 2131231027;
        public static final int searchLayout = 2131231204;

        public static final int loadingLayout = 2131231024;
        public static final int progressBar = 2131231172;
        public static final int contentLoadingProgressBar = 2131230872;

        public static final int textLayout = 2131231282;
        public static final int titleTextView = 2131231306;
        public static final int dateTextView = 2131230888;
        public static final int webLayout = 2131231354;

        public static final int recyclerLayout = 2131231183;
        public static final int recyclerView = 2131231184;
        public static final int weatherLayout = 2131231352;
        public static final int weatherImageView = 2131231351;
        public static final int weatherTipsTextView = 2131231353;
        public static final int temperatureCircleLayout = 2131231276;
        public static final int temperatureTextView = 2131231277;
        public static final int temperatureBgCircleLayout = 2131231275;
        public static final int rainCircleLayout = 2131231178;
        public static final int rainTextView = 2131231180;
        public static final int rainLabelTextView = 2131231179;
        public static final int rainBgCircleLayout = 2131231177;
        public static final int queryFromToLayout = 2131231175;
        public static final int sendTextView = 2131231219;
        public static final int fromCircleLayout = 2131230964;
        public static final int fromTextView = 2131230966;
        public static final int fromLabelTextView = 2131230965;
        public static final int fromBgCircleLayout = 2131230963;
        public static final int lineLayout = 2131231019;
        public static final int lineTextView = 2131231020;
        public static final int toCircleLayout = 2131231309;
        public static final int toTextView = 2131231311;
        public static final int toLabelTextView = 2131231310;
        public static final int toBgCircleLayout = 2131231308;
        public static final int itemLayout = 2131231007;
        public static final int timeLayout = 2131231298;
        public static final int timeImageView = 2131231297;
        public static final int timeTextView = 2131231299;
        public static final int directionsTextView = 2131230909;
        public static final int tagTextView = 2131231261;
        public static final int editLayout = 2131230931;
        public static final int editImageView = 2131230930;
        public static final int footerLayout = 2131230960;

        public static final int logoImageView = 2131231029;
        public static final int versionTextView = 2131231340;
        public static final int drawer_layout = 2131230923;
        public static final int nav_view = 2131231102;
        public static final int nav_share = 2131231100;
        public static final int nav_star = 2131231101;
        public static final int nav_like = 2131231096;
        public static final int nav_app = 2131231095;
        public static final int nav_privacy_policy = 2131231097;
        public static final int nav_reference = 2131231098;
        public static final int nav_report = 2131231099;

        public static final int imageLayout = 2131230998;
        public static final int imageView = 2131230999;
        public static final int dateLayout = 2131230887;
        public static final int dateImageView = 2131230886;
        public static final int dirImageView = 2131230907;
        public static final int dateTimeLayout = 2131230889;

        public static final int iconLayout = 2131230991;
        public static final int titleDescLayout = 2131231302;
        public static final int titleLayout = 2131231305;
        public static final int descLayout = 2131230898;
        public static final int iconImageLayout = 2131230989;
        public static final int iconImageView = 2131230990;

        public static final int valueLayout = 2131231338;
        public static final int valueTextView = 2131231339;
        public static final int uiLayout = 2131231331;
        public static final int uiVersionTextView = 2131231332;
        public static final int descTextView = 2131230899;
        public static final int topSpaceLayout = 2131231318;
        public static final int bottomSpaceLayout = 2131230831;
        public static final int bottomLayout = 2131230828;

        private id() {
        }
    }

    public static final class color {

        public static final int black = 2131034148;
        public static final int white = 2131034968;
        public static final int gray = 2131034246;
        public static final int grayDark = 2131034247;
        public static final int grayLight = 2131034248;
        public static final int transparent = 2131034966;

        public static final int red = 2131034946;
        public static final int redDark = 2131034947;
        public static final int redLight = 2131034948;
        public static final int pink = 2131034926;
        public static final int pinkDark = 2131034927;
        public static final int pinkLight = 2131034928;
        public static final int purple = 2131034943;
        public static final int purpleDark = 2131034944;
        public static final int purpleLight = 2131034945;

        public static final int deepPurple = 2131034198;
        public static final int deepPurpleDark = 2131034199;
        public static final int deepPleLight = 2131034197;
        public static final int indigo = 2131034254;
        public static final int indigoDark = 2131034255;
        public static final int indigoLlight = 2131034256;
        public static final int blue = 2131034149;
        public static final int blueDark = 2131034150;
        public static final int blueLight = 2131034154;
        public static final int lightBlue = 2131034257;
        public static final int lightBlueDark = 2131034258;
        public static final int lightBlueLight = 2131034259;

        public static final int cyan = 2131034191;
        public static final int cyanDark = 2131034192;
        public static final int cyanLight = 2131034193;
        public static final int teal = 2131034961;
        public static final int tealDark = 2131034962;
        public static final int tealLight = 2131034963;
        public static final int green = 2131034249;
        public static final int greenDark = 2131034250;
        public static final int greenLight = 2131034251;
        public static final int lightGreen = 2131034260;
        public static final int lightGreenDark = 2131034261;
        public static final int lightGreenLight = 2131034262;
        public static final int lime = 2131034263;
        public static final int limeDark = 2131034264;
        public static final int limeLight = 2131034265;
        public static final int yellow = 2131034969;
        public static final int yellowDark = 2131034970;
        public static final int yellowLight = 2131034971;
        public static final int amber = 2131034139;
        public static final int amberDark = 2131034140;
        public static final int amberLight = 2131034141;

        public static final int orange = 2131034923;
        public static final int orangeDark = 2131034924;
        public static final int orangeLight = 2131034925;
        public static final int deepOrange = 2131034194;
        public static final int deepOrangeDark = 2131034195;
        public static final int deepOrangeLight = 2131034196;
        public static final int brown = 2131034161;
        public static final int brownDark = 2131034162;
        public static final int brownLight = 2131034163;
        public static final int blueGrey = 2131034151;
        public static final int blueGreyDark = 2131034152;
        public static final int blueGreyLight = 2131034153;

        public static final int colorPrimary = 2131034178;
        public static final int colorPrimaryDark = 2131034179;
        public static final int colorAccent = 2131034176;
        public static final int colorAdBackground = 2131034177;

        private color() {
        }
    }

    public static final class string {
        public static final int appName = 2131820579;
        public static final int HWBannerId = 2131820544;
        public static final int HWInterstitialId = 2131820545;
        public static final int HWNativeId = 2131820546;
        public static final int more_apps = 2131820687;
        public static final int more_features = 2131820688;
        public static final int more_features_desc = 2131820689;
        public static final int default_ad_desc = 2131820623;
        public static final int to_friends = 2131820806;

        public static final int navigation_drawer_open = 2131820757;
        public static final int navigation_drawer_close = 2131820756;

        public static final int loading = 2131820648;
        public static final int feedback = 2131820633;
        public static final int reference = 2131820785;
        public static final int reference_sources = 2131820786;
        public static final int bug_report = 2131820588;
        public static final int social_media = 2131820804;
        public static final int privacy_policy = 2131820778;
        public static final int open = 2131820770;
        public static final int like_us = 2131820647;
        public static final int rate_us = 2131820784;
        public static final int share_this_app = 2131820800;
        public static final int JieUIVersion = 2131820547;


        public static final int install = 2131820642;
        public static final int cancel = 2131820596;
        public static final int quit = 2131820780;
        public static final int quitting = 2131820783;
        public static final int share = 2131820799;
        public static final int ok = 2131820769;
        public static final int quit_rate_us = 2131820782;
        public static final int quit_bug_report = 2131820781;
        public static final int default_web_client_id = 2131820624;
        public static final int firebase_database_url = 2131820634;
        public static final int gcm_defaultSenderId = 2131820635;
        public static final int google_api_key = 2131820636;
        public static final int google_app_id = 2131820637;
        public static final int google_crash_reporting_api_key = 2131820638;
        public static final int google_storage_bucket = 2131820639;
        public static final int project_id = 2131820779;
        public static final int configURL = 2131820619;
        public static final int reportURL = 2131820787;
        public static final int nativeId = 2131820752;
        public static final int bannerId = 2131820581;
        public static final int vponNativeId = 2131820809;
        public static final int vponBannerId = 2131820807;
        public static final int vponInterstitialId = 2131820808;
        public static final int adAppId = 2131820575;
        public static final int interstitialId = 2131820643;
        public static final int showAdTimeInterval = 2131820801;

        private string() {
        }
    }

    public static final class menu {
        public static final int jie_ui_menu_drawer = 2131558400;

        private menu() {
        }
    }

    public static final class layout {
        public static final int jie_ui_layout = 2131427380;
        public static final int jie_ui_layout_ad = 2131427381;
        public static final int jie_ui_layout_appbar = 2131427382;
        public static final int jie_ui_layout_default = 2131427383;
        public static final int jie_ui_layout_loading = 2131427390;
        public static final int jie_ui_layout_drawer = 2131427385;
        public static final int jie_ui_layout_drawer_header = 2131427386;
        public static final int jie_ui_layout_menu = 2131427393;
        public static final int jie_ui_layout_native_ad = 2131427394;

        public static final int jie_ui_layout_header = 2131427387;
        public static final int jie_ui_layout_image = 2131427388;
        public static final int jie_ui_layout_list_item = 2131427389;

        public static final int jie_ui_layout_recycler = 2131427396;
        public static final int jie_ui_layout_query_from_to = 2131427395;
        public static final int jie_ui_layout_status_footer = 2131427399;
        public static final int jie_ui_layout_loading_footer = 2131427391;

        public static final int jie_ui_layout_map = 2131427392;
        public static final int jie_ui_layout_web = 2131427400;

        public static final int jie_ui_layout_reference_info = 2131427397;
        public static final int jie_ui_layout_reference_list_item = 2131427398;
        public static final int jie_ui_layout_directions_button = 2131427384;

        public static final int jie_weather_layout_content = 2131427401;

        private layout() {
        }
    }

    public static final class style {
        public static final int AppTheme_NoActionBar = 2131886094;
        public static final int AppTheme_AppBarOverlay = 2131886092;
        public static final int AppTheme_PopupOverlay = 2131886095;
        public static final int AppTheme = 2131886091;
        public static final int AppTheme_BrandedLaunch = 2131886093;

        private style() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_public = 2131165403;
        public static final int ic_place = 2131165401;
        public static final int ic_update = 2131165423;
        public static final int ic_weather_sunny = 2131165431;
        public static final int ic_weather_cloudy = 2131165426;
        public static final int ic_weather_rain = 2131165428;
        public static final int ic_weather_cloud_sun = 2131165425;
        public static final int ic_weather_cloudy_sun = 2131165427;
        public static final int ic_weather_rain_sun = 2131165429;
        public static final int ic_weather_rain_umbrella = 2131165430;
        public static final int ic_map = 2131165387;
        public static final int ic_cancel = 2131165359;
        public static final int ic_search = 2131165408;
        public static final int ic_up_down_arrows = 2131165422;
        public static final int ic_delete = 2131165365;
        public static final int ic_error = 2131165367;
        public static final int ic_close = 2131165362;
        public static final int ic_directions = 2131165366;
        public static final int ic_favorite = 2131165368;
        public static final int ic_favorite_border = 2131165369;

        public static final int ic_more_vert = 2131165389;
        public static final int ic_streetview = 2131165414;
        public static final int ic_walk = 2131165424;
        public static final int ic_bike = 2131165350;
        public static final int ic_bus = 2131165352;
        public static final int ic_ferry = 2131165371;
        public static final int ic_subway = 2131165415;
        public static final int ic_train = 2131165419;

        public static final int ic_info = 2131165380;
        public static final int ic_hotel_site_booking = 2131165377;
        public static final int ic_hotel_site_agoda = 2131165376;
        public static final int ic_hotel_site_hotelscombined = 2131165378;
        public static final int ic_hotel = 2131165375;
        public static final int ic_get_app = 2131165373;
        public static final int ic_hotel_site_klook = 2131165379;
        public static final int ic_more = 2131165388;

        public static final int ic_ad = 2131165346;
        public static final int ic_android = 2131165347;
        public static final int ic_arrow_right = 2131165349;
        public static final int ic_reorder = 2131165405;
        public static final int ic_phone = 2131165400;
        public static final int ic_settings = 2131165410;
        public static final int ic_share = 2131165411;

        public static final int ic_bug_report = 2131165351;
        public static final int ic_coupon = 2131165363;
        public static final int ic_date = 2131165364;
        public static final int ic_fb_like = 2131165370;
        public static final int ic_flight = 2131165372;
        public static final int ic_history = 2131165374;
        public static final int ic_instagram = 2131165381;
        public static final int ic_link = 2131165383;
        public static final int ic_my_location = 2131165394;
        public static final int ic_near_me = 2131165395;
        public static final int ic_play_circle = 2131165402;
        public static final int ic_refresh = 2131165404;
        public static final int ic_restaurant = 2131165406;
        public static final int ic_route = 2131165407;
        public static final int ic_sort = 2131165412;
        public static final int ic_star = 2131165413;
        public static final int ic_swap_arrows = 2131165416;
        public static final int ic_time = 2131165417;
        public static final int ic_touch_app = 2131165418;
        public static final int ic_transfer = 2131165420;
        public static final int ic_transform = 2131165421;

        public static final int app_logo = 2131165307;
        public static final int jie_ui_app_logo = 2131165433;
        public static final int jie_ui_map_header_bg = 2131165435;
        public static final int jie_ui_drawer_header_bg = 2131165434;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017154;

        private xml() {
        }
    }
}
