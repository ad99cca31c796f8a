package tw.org.miroria.audioclouddrm;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int coordinatorLayoutStyle = 0x7f010000;
        public static final int font = 0x7f010001;
        public static final int fontProviderAuthority = 0x7f010002;
        public static final int fontProviderCerts = 0x7f010003;
        public static final int fontProviderFetchStrategy = 0x7f010004;
        public static final int fontProviderFetchTimeout = 0x7f010005;
        public static final int fontProviderPackage = 0x7f010006;
        public static final int fontProviderQuery = 0x7f010007;
        public static final int fontStyle = 0x7f010008;
        public static final int fontWeight = 0x7f010009;
        public static final int keylines = 0x7f01000a;
        public static final int layout_anchor = 0x7f01000b;
        public static final int layout_anchorGravity = 0x7f01000c;
        public static final int layout_behavior = 0x7f01000d;
        public static final int layout_dodgeInsetEdges = 0x7f01000e;
        public static final int layout_insetEdge = 0x7f01000f;
        public static final int layout_keyline = 0x7f010010;
        public static final int statusBarBackground = 0x7f010011;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f020000;
    }

    public static final class color {
        private color() {}

        public static final int aliceblue = 0x7f030000;
        public static final int antiquewhite = 0x7f030001;
        public static final int aqua = 0x7f030002;
        public static final int aquamarine = 0x7f030003;
        public static final int azure = 0x7f030004;
        public static final int beige = 0x7f030005;
        public static final int bisque = 0x7f030006;
        public static final int black = 0x7f030007;
        public static final int blanchedalmond = 0x7f030008;
        public static final int blue = 0x7f030009;
        public static final int blueviolet = 0x7f03000a;
        public static final int brown = 0x7f03000b;
        public static final int burlywood = 0x7f03000c;
        public static final int cadetblue = 0x7f03000d;
        public static final int chartreuse = 0x7f03000e;
        public static final int chocolate = 0x7f03000f;
        public static final int coloud_color = 0x7f030010;
        public static final int coral = 0x7f030011;
        public static final int cornflowerblue = 0x7f030012;
        public static final int cornsilk = 0x7f030013;
        public static final int crimson = 0x7f030014;
        public static final int cyan = 0x7f030015;
        public static final int darkblue = 0x7f030016;
        public static final int darkcyan = 0x7f030017;
        public static final int darkgoldenrod = 0x7f030018;
        public static final int darkgray = 0x7f030019;
        public static final int darkgreen = 0x7f03001a;
        public static final int darkkhaki = 0x7f03001b;
        public static final int darkmagenta = 0x7f03001c;
        public static final int darkolivegreen = 0x7f03001d;
        public static final int darkorange = 0x7f03001e;
        public static final int darkorchid = 0x7f03001f;
        public static final int darkred = 0x7f030020;
        public static final int darksalmon = 0x7f030021;
        public static final int darkseagreen = 0x7f030022;
        public static final int darkslateblue = 0x7f030023;
        public static final int darkslategray = 0x7f030024;
        public static final int darkturquoise = 0x7f030025;
        public static final int darkviolet = 0x7f030026;
        public static final int deeppink = 0x7f030027;
        public static final int deepskyblue = 0x7f030028;
        public static final int dimgray = 0x7f030029;
        public static final int dodgerblue = 0x7f03002a;
        public static final int firebrick = 0x7f03002b;
        public static final int floralwhite = 0x7f03002c;
        public static final int forestgreen = 0x7f03002d;
        public static final int fuchsia = 0x7f03002e;
        public static final int gainsboro = 0x7f03002f;
        public static final int ghostwhite = 0x7f030030;
        public static final int gold = 0x7f030031;
        public static final int goldenrod = 0x7f030032;
        public static final int gray = 0x7f030033;
        public static final int green = 0x7f030034;
        public static final int greenyellow = 0x7f030035;
        public static final int honeydew = 0x7f030036;
        public static final int hotpink = 0x7f030037;
        public static final int ic_launcher_background = 0x7f030038;
        public static final int indianred = 0x7f030039;
        public static final int indigo = 0x7f03003a;
        public static final int ivory = 0x7f03003b;
        public static final int khaki = 0x7f03003c;
        public static final int khaki_color = 0x7f03003d;
        public static final int lavender = 0x7f03003e;
        public static final int lavenderblush = 0x7f03003f;
        public static final int lawngreen = 0x7f030040;
        public static final int lemonchiffon = 0x7f030041;
        public static final int lightblue = 0x7f030042;
        public static final int lightcoral = 0x7f030043;
        public static final int lightcyan = 0x7f030044;
        public static final int lightgoldenrodyellow = 0x7f030045;
        public static final int lightgreen = 0x7f030046;
        public static final int lightgrey = 0x7f030047;
        public static final int lightpink = 0x7f030048;
        public static final int lightsalmon = 0x7f030049;
        public static final int lightseagreen = 0x7f03004a;
        public static final int lightskyblue = 0x7f03004b;
        public static final int lightslategray = 0x7f03004c;
        public static final int lightsteelblue = 0x7f03004d;
        public static final int lightyellow = 0x7f03004e;
        public static final int lime = 0x7f03004f;
        public static final int limegreen = 0x7f030050;
        public static final int linen = 0x7f030051;
        public static final int list_bg = 0x7f030052;
        public static final int magenta = 0x7f030053;
        public static final int maroon = 0x7f030054;
        public static final int mediumaquamarine = 0x7f030055;
        public static final int mediumblue = 0x7f030056;
        public static final int mediumorchid = 0x7f030057;
        public static final int mediumpurple = 0x7f030058;
        public static final int mediumseagreen = 0x7f030059;
        public static final int mediumslateblue = 0x7f03005a;
        public static final int mediumspringgreen = 0x7f03005b;
        public static final int mediumturquoise = 0x7f03005c;
        public static final int mediumvioletred = 0x7f03005d;
        public static final int midnightblue = 0x7f03005e;
        public static final int mintcream = 0x7f03005f;
        public static final int mistyrose = 0x7f030060;
        public static final int moccasin = 0x7f030061;
        public static final int navajowhite = 0x7f030062;
        public static final int navy = 0x7f030063;
        public static final int notification_action_color_filter = 0x7f030064;
        public static final int notification_icon_bg_color = 0x7f030065;
        public static final int notification_material_background_media_default_color = 0x7f030066;
        public static final int oldlace = 0x7f030067;
        public static final int olive = 0x7f030068;
        public static final int olivedrab = 0x7f030069;
        public static final int orange = 0x7f03006a;
        public static final int orangered = 0x7f03006b;
        public static final int orchid = 0x7f03006c;
        public static final int palegoldenrod = 0x7f03006d;
        public static final int palegreen = 0x7f03006e;
        public static final int paleturquoise = 0x7f03006f;
        public static final int palevioletred = 0x7f030070;
        public static final int papayawhip = 0x7f030071;
        public static final int peachpuff = 0x7f030072;
        public static final int peru = 0x7f030073;
        public static final int pink = 0x7f030074;
        public static final int plum = 0x7f030075;
        public static final int powderblue = 0x7f030076;
        public static final int pressblue_color = 0x7f030077;
        public static final int primary_text_default_material_dark = 0x7f030078;
        public static final int purple = 0x7f030079;
        public static final int red = 0x7f03007a;
        public static final int ripple_material_light = 0x7f03007b;
        public static final int rosybrown = 0x7f03007c;
        public static final int royalblue = 0x7f03007d;
        public static final int saddlebrown = 0x7f03007e;
        public static final int salmon = 0x7f03007f;
        public static final int sandybrown = 0x7f030080;
        public static final int seagreen = 0x7f030081;
        public static final int seashell = 0x7f030082;
        public static final int secondary_text_default_material_dark = 0x7f030083;
        public static final int secondary_text_default_material_light = 0x7f030084;
        public static final int sienna = 0x7f030085;
        public static final int silver = 0x7f030086;
        public static final int skyblue = 0x7f030087;
        public static final int slateblue = 0x7f030088;
        public static final int slategray = 0x7f030089;
        public static final int snow = 0x7f03008a;
        public static final int springgreen = 0x7f03008b;
        public static final int steelblue = 0x7f03008c;
        public static final int tan = 0x7f03008d;
        public static final int teal = 0x7f03008e;
        public static final int thistle = 0x7f03008f;
        public static final int tomato = 0x7f030090;
        public static final int turquoise = 0x7f030091;
        public static final int violet = 0x7f030092;
        public static final int wheat = 0x7f030093;
        public static final int white = 0x7f030094;
        public static final int whitesmoke = 0x7f030095;
        public static final int yellow = 0x7f030096;
        public static final int yellowgreen = 0x7f030097;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
        public static final int compat_button_inset_horizontal_material = 0x7f040002;
        public static final int compat_button_inset_vertical_material = 0x7f040003;
        public static final int compat_button_padding_horizontal_material = 0x7f040004;
        public static final int compat_button_padding_vertical_material = 0x7f040005;
        public static final int compat_control_corner_material = 0x7f040006;
        public static final int notification_action_icon_size = 0x7f040007;
        public static final int notification_action_text_size = 0x7f040008;
        public static final int notification_big_circle_margin = 0x7f040009;
        public static final int notification_content_margin_start = 0x7f04000a;
        public static final int notification_large_icon_height = 0x7f04000b;
        public static final int notification_large_icon_width = 0x7f04000c;
        public static final int notification_main_column_padding_top = 0x7f04000d;
        public static final int notification_media_narrow_margin = 0x7f04000e;
        public static final int notification_right_icon_size = 0x7f04000f;
        public static final int notification_right_side_padding_top = 0x7f040010;
        public static final int notification_small_icon_background_padding = 0x7f040011;
        public static final int notification_small_icon_size_as_large = 0x7f040012;
        public static final int notification_subtext_size = 0x7f040013;
        public static final int notification_top_pad = 0x7f040014;
        public static final int notification_top_pad_large_text = 0x7f040015;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_iospress = 0x7f050000;
        public static final int btn_about = 0x7f050001;
        public static final int btn_advr = 0x7f050002;
        public static final int btn_menu = 0x7f050003;
        public static final int btn_menu_10 = 0x7f050004;
        public static final int btn_next = 0x7f050005;
        public static final int btn_next_pressed = 0x7f050006;
        public static final int btn_next_pressed_web = 0x7f050007;
        public static final int btn_next_web = 0x7f050008;
        public static final int btn_pause = 0x7f050009;
        public static final int btn_pause_pressed = 0x7f05000a;
        public static final int btn_pause_pressed_web = 0x7f05000b;
        public static final int btn_pause_web = 0x7f05000c;
        public static final int btn_play = 0x7f05000d;
        public static final int btn_play_pressed = 0x7f05000e;
        public static final int btn_play_pressed_web = 0x7f05000f;
        public static final int btn_play_web = 0x7f050010;
        public static final int btn_prev = 0x7f050011;
        public static final int btn_prev_pressed = 0x7f050012;
        public static final int btn_prev_pressed_web = 0x7f050013;
        public static final int btn_prev_web = 0x7f050014;
        public static final int btn_save_off = 0x7f050015;
        public static final int btn_save_on = 0x7f050016;
        public static final int btn_save_on_sd = 0x7f050017;
        public static final int btn_save_on_sd0 = 0x7f050018;
        public static final int btn_stop = 0x7f050019;
        public static final int btn_stop_pressed = 0x7f05001a;
        public static final int btn_stop_pressed_web = 0x7f05001b;
        public static final int btn_stop_web = 0x7f05001c;
        public static final int c01qanda = 0x7f05001d;
        public static final int c02study = 0x7f05001e;
        public static final int c03service = 0x7f05001f;
        public static final int c04rsg = 0x7f050020;
        public static final int c05begin = 0x7f050021;
        public static final int c06care = 0x7f050022;
        public static final int c07life = 0x7f050023;
        public static final int c08study = 0x7f050024;
        public static final int c09child = 0x7f050025;
        public static final int c0abible = 0x7f050026;
        public static final int c0bhymns = 0x7f050027;
        public static final int c0clife = 0x7f050028;
        public static final int c0dmorn = 0x7f050029;
        public static final int c10gospel = 0x7f05002a;
        public static final int c98face = 0x7f05002b;
        public static final int c99about = 0x7f05002c;
        public static final int facebook = 0x7f05002d;
        public static final int ic_book_add = 0x7f05002e;
        public static final int ic_book_out = 0x7f05002f;
        public static final int ic_bookmark_add = 0x7f050030;
        public static final int ic_bookmark_del = 0x7f050031;
        public static final int ic_launcher = 0x7f050032;
        public static final int ic_launcher0 = 0x7f050033;
        public static final int ic_menu_info_details = 0x7f050034;
        public static final int ic_notificationicon = 0x7f050035;
        public static final int ic_option = 0x7f050036;
        public static final int ic_save = 0x7f050037;
        public static final int ic_save_plist = 0x7f050038;
        public static final int ic_unlock = 0x7f050039;
        public static final int icon25x25 = 0x7f05003a;
        public static final int icon_128 = 0x7f05003b;
        public static final int icon_black = 0x7f05003c;
        public static final int icon_right = 0x7f05003d;
        public static final int icon_rowplay = 0x7f05003e;
        public static final int icon_rowplay_c = 0x7f05003f;
        public static final int icon_save_c = 0x7f050040;
        public static final int loading768x1024 = 0x7f050041;
        public static final int notification_action_background = 0x7f050042;
        public static final int notification_bg = 0x7f050043;
        public static final int notification_bg_low = 0x7f050044;
        public static final int notification_bg_low_normal = 0x7f050045;
        public static final int notification_bg_low_pressed = 0x7f050046;
        public static final int notification_bg_normal = 0x7f050047;
        public static final int notification_bg_normal_pressed = 0x7f050048;
        public static final int notification_icon_background = 0x7f050049;
        public static final int notification_template_icon_bg = 0x7f05004a;
        public static final int notification_template_icon_low_bg = 0x7f05004b;
        public static final int notification_tile_bg = 0x7f05004c;
        public static final int notify_panel_notification_icon_bg = 0x7f05004d;
        public static final int shopping_cart32 = 0x7f05004e;
        public static final int shopping_cart32_00 = 0x7f05004f;
        public static final int shopping_cart64 = 0x7f050050;
        public static final int start_iphone = 0x7f050051;
        public static final int stat_sys_certificate_info = 0x7f050052;
        public static final int title_right = 0x7f050053;
    }

    public static final class id {
        private id() {}

        public static final int HiddenWebView = 0x7f060000;
        public static final int RelativeLayout1 = 0x7f060001;
        public static final int about_ipad = 0x7f060002;
        public static final int about_version = 0x7f060003;
        public static final int action0 = 0x7f060004;
        public static final int action_container = 0x7f060005;
        public static final int action_divider = 0x7f060006;
        public static final int action_image = 0x7f060007;
        public static final int action_settings = 0x7f060008;
        public static final int action_text = 0x7f060009;
        public static final int actions = 0x7f06000a;
        public static final int all = 0x7f06000b;
        public static final int async = 0x7f06000c;
        public static final int blocking = 0x7f06000d;
        public static final int bottom = 0x7f06000e;
        public static final int btn_Next = 0x7f06000f;
        public static final int btn_OptionsMenu = 0x7f060010;
        public static final int btn_Play = 0x7f060011;
        public static final int btn_Prev = 0x7f060012;
        public static final int btn_Stop = 0x7f060013;
        public static final int btn_a11 = 0x7f060014;
        public static final int btn_a12 = 0x7f060015;
        public static final int btn_a13 = 0x7f060016;
        public static final int btn_a21 = 0x7f060017;
        public static final int btn_a22 = 0x7f060018;
        public static final int btn_a23 = 0x7f060019;
        public static final int btn_a31 = 0x7f06001a;
        public static final int btn_a32 = 0x7f06001b;
        public static final int btn_a33 = 0x7f06001c;
        public static final int btn_a41 = 0x7f06001d;
        public static final int btn_about = 0x7f06001e;
        public static final int btn_audiobible = 0x7f06001f;
        public static final int btn_bookmark = 0x7f060020;
        public static final int btn_bookmark_add = 0x7f060021;
        public static final int btn_bookmark_del = 0x7f060022;
        public static final int btn_connScan = 0x7f060023;
        public static final int btn_downMode = 0x7f060024;
        public static final int btn_e01qanda = 0x7f060025;
        public static final int btn_facebook = 0x7f060026;
        public static final int btn_hymns = 0x7f060027;
        public static final int btn_lifestudy = 0x7f060028;
        public static final int btn_menu = 0x7f060029;
        public static final int btn_morrevival = 0x7f06002a;
        public static final int btn_playMode = 0x7f06002b;
        public static final int btn_save = 0x7f06002c;
        public static final int btn_submit = 0x7f06002d;
        public static final int btn_tryagain = 0x7f06002e;
        public static final int buy_infodata = 0x7f06002f;
        public static final int buy_onemonth = 0x7f060030;
        public static final int buy_oneyeard = 0x7f060031;
        public static final int cancel_action = 0x7f060032;
        public static final int center = 0x7f060033;
        public static final int center_horizontal = 0x7f060034;
        public static final int center_vertical = 0x7f060035;
        public static final int check_DeleteFile = 0x7f060036;
        public static final int chronometer = 0x7f060037;
        public static final int clip_horizontal = 0x7f060038;
        public static final int clip_vertical = 0x7f060039;
        public static final int device_id = 0x7f06003a;
        public static final int downloadCheck = 0x7f06003b;
        public static final int downloadCheck_bat = 0x7f06003c;
        public static final int editText_BookMark = 0x7f06003d;
        public static final int end = 0x7f06003e;
        public static final int end_padder = 0x7f06003f;
        public static final int fill = 0x7f060040;
        public static final int fill_horizontal = 0x7f060041;
        public static final int fill_vertical = 0x7f060042;
        public static final int forever = 0x7f060043;
        public static final int icon = 0x7f060044;
        public static final int icon_About = 0x7f060045;
        public static final int icon_group = 0x7f060046;
        public static final int imageButton1 = 0x7f060047;
        public static final int imageView1 = 0x7f060048;
        public static final int info = 0x7f060049;
        public static final int italic = 0x7f06004a;
        public static final int left = 0x7f06004b;
        public static final int line1 = 0x7f06004c;
        public static final int line3 = 0x7f06004d;
        public static final int linearLayout11 = 0x7f06004e;
        public static final int linearLayout4 = 0x7f06004f;
        public static final int linearLayout6 = 0x7f060050;
        public static final int mail_data = 0x7f060051;
        public static final int media_actions = 0x7f060052;
        public static final int none = 0x7f060053;
        public static final int normal = 0x7f060054;
        public static final int notification_background = 0x7f060055;
        public static final int notification_main_column = 0x7f060056;
        public static final int notification_main_column_container = 0x7f060057;
        public static final int null001 = 0x7f060058;
        public static final int product_sn_data = 0x7f060059;
        public static final int rbtn_Continue = 0x7f06005a;
        public static final int rbtn_Loop = 0x7f06005b;
        public static final int rbtn_One = 0x7f06005c;
        public static final int register_dates = 0x7f06005d;
        public static final int register_info = 0x7f06005e;
        public static final int rgrp_playMode = 0x7f06005f;
        public static final int right = 0x7f060060;
        public static final int right_icon = 0x7f060061;
        public static final int right_side = 0x7f060062;
        public static final int row_book = 0x7f060063;
        public static final int row_info = 0x7f060064;
        public static final int scrollView1 = 0x7f060065;
        public static final int seekBar = 0x7f060066;
        public static final int show_menu1 = 0x7f060067;
        public static final int show_menu2 = 0x7f060068;
        public static final int show_menu3 = 0x7f060069;
        public static final int spinner_FONT_SIZE = 0x7f06006a;
        public static final int spinner_SDCARD = 0x7f06006b;
        public static final int spinner_SDCARD_CAP = 0x7f06006c;
        public static final int spinner_WEEKS = 0x7f06006d;
        public static final int spinner_WEEKS_CAP = 0x7f06006e;
        public static final int spinner_date = 0x7f06006f;
        public static final int start = 0x7f060070;
        public static final int status_bar_latest_event_content = 0x7f060071;
        public static final int strKeys = 0x7f060072;
        public static final int str_timeLeft = 0x7f060073;
        public static final int str_timeStart = 0x7f060074;
        public static final int str_title = 0x7f060075;
        public static final int string_FONT_SIZE = 0x7f060076;
        public static final int tableLayout1 = 0x7f060077;
        public static final int tag_transition_group = 0x7f060078;
        public static final int text = 0x7f060079;
        public static final int text2 = 0x7f06007a;
        public static final int textView10 = 0x7f06007b;
        public static final int textView12 = 0x7f06007c;
        public static final int textView7 = 0x7f06007d;
        public static final int text_Title = 0x7f06007e;
        public static final int text_connSVR = 0x7f06007f;
        public static final int text_connScan = 0x7f060080;
        public static final int time = 0x7f060081;
        public static final int title = 0x7f060082;
        public static final int title_txt = 0x7f060083;
        public static final int top = 0x7f060084;
        public static final int txt_bookmark = 0x7f060085;
        public static final int webView1 = 0x7f060086;
        public static final int weekofday = 0x7f060087;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f070000;
        public static final int status_bar_notification_info_maxnum = 0x7f070001;
    }

    public static final class layout {
        private layout() {}

        public static final int a01menu = 0x7f080000;
        public static final int a02menu = 0x7f080001;
        public static final int a03menu = 0x7f080002;
        public static final int a04book = 0x7f080003;
        public static final int a04menu = 0x7f080004;
        public static final int activity_main_h = 0x7f080005;
        public static final int activity_main_v = 0x7f080006;
        public static final int b01about = 0x7f080007;
        public static final int b02config_dev = 0x7f080008;
        public static final int b02config_rev = 0x7f080009;
        public static final int b03player_v = 0x7f08000a;
        public static final int b07booknote = 0x7f08000b;
        public static final int big_spinner_dropdown_item = 0x7f08000c;
        public static final int e00cover = 0x7f08000d;
        public static final int e01qanda = 0x7f08000e;
        public static final int e05about = 0x7f08000f;
        public static final int g01buy = 0x7f080010;
        public static final int g01buya = 0x7f080011;
        public static final int g02buy = 0x7f080012;
        public static final int my_title = 0x7f080013;
        public static final int my_title_btn = 0x7f080014;
        public static final int my_title_none = 0x7f080015;
        public static final int my_title_note = 0x7f080016;
        public static final int my_title_pay = 0x7f080017;
        public static final int my_title_play = 0x7f080018;
        public static final int my_title_post = 0x7f080019;
        public static final int myspinner = 0x7f08001a;
        public static final int notification_action = 0x7f08001b;
        public static final int notification_action_tombstone = 0x7f08001c;
        public static final int notification_media_action = 0x7f08001d;
        public static final int notification_media_cancel_action = 0x7f08001e;
        public static final int notification_template_big_media = 0x7f08001f;
        public static final int notification_template_big_media_custom = 0x7f080020;
        public static final int notification_template_big_media_narrow = 0x7f080021;
        public static final int notification_template_big_media_narrow_custom = 0x7f080022;
        public static final int notification_template_custom_big = 0x7f080023;
        public static final int notification_template_icon_group = 0x7f080024;
        public static final int notification_template_lines_media = 0x7f080025;
        public static final int notification_template_media = 0x7f080026;
        public static final int notification_template_media_custom = 0x7f080027;
        public static final int notification_template_part_chronometer = 0x7f080028;
        public static final int notification_template_part_time = 0x7f080029;
        public static final int row01a = 0x7f08002a;
        public static final int row01b = 0x7f08002b;
        public static final int row01book = 0x7f08002c;
        public static final int row01c = 0x7f08002d;
        public static final int row01play = 0x7f08002e;
        public static final int row01playc = 0x7f08002f;
        public static final int row01press = 0x7f080030;
        public static final int w01webview = 0x7f080031;
        public static final int w02menu = 0x7f080032;
        public static final int w03menu = 0x7f080033;
        public static final int w04menu = 0x7f080034;
        public static final int w05menu = 0x7f080035;
        public static final int w06menu = 0x7f080036;
        public static final int w07a_menu = 0x7f080037;
        public static final int w07menu = 0x7f080038;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f090000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0a0000;
        public static final int ic_launcher_foreground = 0x7f0a0001;
        public static final int ic_launcher_round = 0x7f0a0002;
    }

    public static final class string {
        private string() {}

        public static final int a01toa02_plist = 0x7f0b0000;
        public static final int a01toe03_plist = 0x7f0b0001;
        public static final int a01toe04_plist = 0x7f0b0002;
        public static final int about_deivce = 0x7f0b0003;
        public static final int about_owner = 0x7f0b0004;
        public static final int about_version = 0x7f0b0005;
        public static final int action_settings = 0x7f0b0006;
        public static final int app_id = 0x7f0b0007;
        public static final int app_name = 0x7f0b0008;
        public static final int btnCAP_connScan = 0x7f0b0009;
        public static final int buy_infodata = 0x7f0b000a;
        public static final int buy_infotext = 0x7f0b000b;
        public static final int buy_next = 0x7f0b000c;
        public static final int buy_onemonth = 0x7f0b000d;
        public static final int buy_oneyearc = 0x7f0b000e;
        public static final int buy_order = 0x7f0b000f;
        public static final int buy_priview = 0x7f0b0010;
        public static final int buy_prompt = 0x7f0b0011;
        public static final int buy_title = 0x7f0b0012;
        public static final int buy_yes = 0x7f0b0013;
        public static final int device_id_cap = 0x7f0b0014;
        public static final int down_tryagain = 0x7f0b0015;
        public static final int fb_logout = 0x7f0b0016;
        public static final int fb_prompt = 0x7f0b0017;
        public static final int fb_title = 0x7f0b0018;
        public static final int fb_yes = 0x7f0b0019;
        public static final int hello_world = 0x7f0b001a;
        public static final int hymnsday_plist = 0x7f0b001b;
        public static final int img_desc = 0x7f0b001c;
        public static final int menu017 = 0x7f0b001d;
        public static final int part01 = 0x7f0b001e;
        public static final int part02 = 0x7f0b001f;
        public static final int part03 = 0x7f0b0020;
        public static final int part04 = 0x7f0b0021;
        public static final int part05 = 0x7f0b0022;
        public static final int plist_audiobible = 0x7f0b0023;
        public static final int register_back = 0x7f0b0024;
        public static final int register_date = 0x7f0b0025;
        public static final int register_device = 0x7f0b0026;
        public static final int register_email = 0x7f0b0027;
        public static final int register_info = 0x7f0b0028;
        public static final int register_info_ok = 0x7f0b0029;
        public static final int register_msg_1 = 0x7f0b002a;
        public static final int register_msg_2 = 0x7f0b002b;
        public static final int register_msg_3 = 0x7f0b002c;
        public static final int register_msg_4 = 0x7f0b002d;
        public static final int register_msg_5 = 0x7f0b002e;
        public static final int register_msg_6 = 0x7f0b002f;
        public static final int register_sn = 0x7f0b0030;
        public static final int register_str = 0x7f0b0031;
        public static final int register_submit = 0x7f0b0032;
        public static final int register_title = 0x7f0b0033;
        public static final int register_wifi = 0x7f0b0034;
        public static final int status_bar_notification_info_overflow = 0x7f0b0035;
        public static final int str_BookEdit = 0x7f0b0036;
        public static final int str_BookList = 0x7f0b0037;
        public static final int str_DeleteFile = 0x7f0b0038;
        public static final int str_DownFail = 0x7f0b0039;
        public static final int str_ResetREG = 0x7f0b003a;
        public static final int str_WEEKS = 0x7f0b003b;
        public static final int str_about = 0x7f0b003c;
        public static final int str_acquiringsong = 0x7f0b003d;
        public static final int str_buffering = 0x7f0b003e;
        public static final int str_confMessage = 0x7f0b003f;
        public static final int str_connSVR = 0x7f0b0040;
        public static final int str_connScan = 0x7f0b0041;
        public static final int str_downMode = 0x7f0b0042;
        public static final int str_download = 0x7f0b0043;
        public static final int str_download_bat = 0x7f0b0044;
        public static final int str_nodata = 0x7f0b0045;
        public static final int str_offline = 0x7f0b0046;
        public static final int str_playContinue = 0x7f0b0047;
        public static final int str_playLoop = 0x7f0b0048;
        public static final int str_playMode = 0x7f0b0049;
        public static final int str_playOne = 0x7f0b004a;
        public static final int str_search = 0x7f0b004b;
        public static final int str_setting = 0x7f0b004c;
        public static final int str_stop = 0x7f0b004d;
        public static final int str_store_extsd = 0x7f0b004e;
        public static final int str_time = 0x7f0b004f;
        public static final int str_timeout = 0x7f0b0050;
        public static final int str_title = 0x7f0b0051;
        public static final int string_FONT_SIZE = 0x7f0b0052;
        public static final int title01 = 0x7f0b0053;
        public static final int title02 = 0x7f0b0054;
        public static final int title03 = 0x7f0b0055;
        public static final int title04 = 0x7f0b0056;
        public static final int title05 = 0x7f0b0057;
        public static final int title06 = 0x7f0b0058;
        public static final int title07 = 0x7f0b0059;
        public static final int title08 = 0x7f0b005a;
        public static final int title09 = 0x7f0b005b;
        public static final int title10 = 0x7f0b005c;
        public static final int title11 = 0x7f0b005d;
        public static final int title12 = 0x7f0b005e;
        public static final int title13 = 0x7f0b005f;
        public static final int title14 = 0x7f0b0060;
        public static final int title15 = 0x7f0b0061;
        public static final int title16 = 0x7f0b0062;
        public static final int title17 = 0x7f0b0063;
        public static final int title_activity_e01qanda = 0x7f0b0064;
        public static final int title_activity_e05about = 0x7f0b0065;
        public static final int title_activity_g01buy = 0x7f0b0066;
        public static final int title_activity_w01webview = 0x7f0b0067;
        public static final int title_activity_w02menu = 0x7f0b0068;
        public static final int title_activity_w03menu = 0x7f0b0069;
        public static final int title_activity_w04menu = 0x7f0b006a;
        public static final int title_activity_w05menu = 0x7f0b006b;
        public static final int title_activity_w06menu = 0x7f0b006c;
        public static final int title_activity_w07_amenu = 0x7f0b006d;
        public static final int title_activity_w07menu = 0x7f0b006e;
        public static final int un_register_info = 0x7f0b006f;
        public static final int un_register_msg_1 = 0x7f0b0070;
        public static final int un_register_msg_2 = 0x7f0b0071;
        public static final int un_register_msg_3 = 0x7f0b0072;
        public static final int un_register_msg_4 = 0x7f0b0073;
        public static final int un_register_msg_5 = 0x7f0b0074;
        public static final int un_register_submit = 0x7f0b0075;
        public static final int un_register_title = 0x7f0b0076;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f0c0000;
        public static final int AppTheme = 0x7f0c0001;
        public static final int TextAppearance_Compat_Notification = 0x7f0c0002;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0003;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0004;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0005;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0006;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0007;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0008;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0009;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c000a;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c000b;
        public static final int TitleBackground = 0x7f0c000c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c000d;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c000e;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0c000f;
        public static final int XTheme = 0x7f0c0010;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CoordinatorLayout = {
            0x7f01000a, 0x7f010011
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {
            0x010100b3, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f010001,
            0x7f010008, 0x7f010009
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f0e0000;
    }
}
