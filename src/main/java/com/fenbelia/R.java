package com.fenbelia;

public final class R {
	public static final class anim {
		public static final int in_pic = 2130968576;
		public static final int move = 2130968577;
		public static final int move2 = 2130968578;
		public static final int out_pic = 2130968579;
	}
	public static final class attr {
		public static final int swipeOpenOnLongPress = 2130771968;
		/**
		 * <p>
		 * This indicates the time in milliseconds it takes for an item to animate
		 * to the open or close state when the user releases it.
		 */
		public static final int swipeAnimationTime = 2130771969;
		/**
		 * <p>
		 * This indicates the left offset in dp.
		 */
		public static final int swipeOffsetLeft = 2130771970;
		/**
		 * <p>
		 * This indicates the right offset in dp.
		 */
		public static final int swipeOffsetRight = 2130771971;
		/**
		 * <p>
		 * If set to false, the user can scroll in y-axis while an item
		 * is opened (if it possible to scroll, in y-axis).
		 */
		public static final int swipeCloseAllItemsWhenMoveList = 2130771972;
		/**
		 * <p>
		 * This indicates the id of the front view in front layout.
		 */
		public static final int swipeFrontView = 2130771973;
		/**
		 * <p>
		 * This indicates the id of the back view in back layout.
		 */
		public static final int swipeBackView = 2130771974;
		public static final int swipeMode = 2130771975;
		/**
		 * <p>
		 * This indicates the left behaviour.
		 */
		public static final int swipeActionLeft = 2130771976;
		/**
		 * <p>
		 * This indicates the right behaviour.
		 */
		public static final int swipeActionRight = 2130771977;
		/**
		 * <p>
		 * Indicates the checked item (checked) drawable.
		 */
		public static final int swipeDrawableChecked = 2130771978;
		/**
		 * <p>
		 * Indicates the unchecked item (checked) drawable
		 */
		public static final int swipeDrawableUnchecked = 2130771979;
		/**
		 * <p>
		 * Attributs for the circular progress bar
		 */
		public static final int roundColor = 2130771980;
		public static final int roundProgressColor = 2130771981;
		public static final int roundWidth = 2130771982;
		public static final int textColor = 2130771983;
		public static final int textSize = 2130771984;
		public static final int max = 2130771985;
		public static final int textIsDisplayable = 2130771986;
		public static final int style = 2130771987;
		/**
		 * <p>
		 * Attributes for the rounded ImageView
		 */
		public static final int border_thickness = 2130771988;
		public static final int border_outside_color = 2130771989;
		public static final int border_inside_color = 2130771990;
		public static final int custom_radius = 2130771991;
		public static final int dividerColor = 2130771992;
		public static final int dayBackground = 2130771993;
		public static final int dayTextColor = 2130771994;
		public static final int titleTextColor = 2130771995;
		public static final int displayHeader = 2130771996;
		public static final int headerTextColor = 2130771997;
		/**
		 * <p>
		 * Specify if this calendar cell can be tapped.
		 */
		public static final int state_selectable = 2130771998;
		public static final int state_current_month = 2130771999;
		public static final int state_today = 2130772000;
		/**
		 * <p>
		 * Specify if this calendar cell represents the beginning of a date
		 * range.
		 */
		public static final int state_range_first = 2130772001;
		/**
		 * <p>
		 * Specify if this calendar cell represents a date within a date range.
		 */
		public static final int state_range_middle = 2130772002;
		/**
		 * <p>
		 * Specify if this calendar cell represents the end of a date range.
		 */
		public static final int state_range_last = 2130772003;
		public static final int state_highlighted = 2130772004;
	}
	public static final class color {

		/**
		 * 白色
		 */
		public static final int white = 2131034135;
		public static final int ivory = 2131034138;
		public static final int lightyellow = 2131034139;

		/**
		 * 黄色
		 */
		public static final int yellow = 2131034140;

		/**
		 * 金色
		 */
		public static final int gold = 2131034137;

		/**
		 * 粉红
		 */
		public static final int pink = 2131034132;
		public static final int lightpink = 2131034134;
		public static final int peachpuff = 2131034136;
		public static final int hotpink = 2131034157;
		public static final int whitesmoke = 2131034160;
		public static final int mintcream = 2131034159;

		/**
		 * 小麦色
		 */
		public static final int wheat = 2131034162;

		/**
		 * 沙褐
		 */
		public static final int sandybrown = 2131034163;
		public static final int papayawhip = 2131034147;

		/**
		 * 番茄
		 */
		public static final int tomato = 2131034164;

		/**
		 * 橙红
		 */
		public static final int orangered = 2131034165;
		public static final int lightsalmon = 2131034154;

		/**
		 * 珊瑚
		 */
		public static final int coral = 2131034156;

		/**
		 * 暗橙
		 */
		public static final int darkorange = 2131034155;
		public static final int orchid = 2131034177;
		public static final int fuchsia = 2131034167;
		public static final int magenta = 2131034168;
		public static final int oldlace = 2131034169;
		public static final int antiquewhite = 2131034172;
		public static final int linen = 2131034171;
		public static final int lightgoldenrodyellow = 2131034170;
		public static final int salmon = 2131034173;
		public static final int goldenrod = 2131034176;

		/**
		 * 苍紫罗兰红
		 */
		public static final int palevioletred = 2131034175;

		/**
		 * 浅灰
		 */
		public static final int lightgrey = 2131034180;

		/**
		 * 亮灰
		 */
		public static final int lightgray = 2131034179;
		public static final int thistle = 2131034178;
		public static final int tan = 2131034181;

		/**
		 * 巧可力
		 */
		public static final int chocolate = 2131034182;

		/**
		 * 秘鲁
		 */
		public static final int peru = 2131034183;

		/**
		 * 印度红
		 */
		public static final int indianred = 2131034184;
		public static final int mediumvioletred = 2131034185;
		public static final int silver = 2131034186;
		public static final int darkkhaki = 2131034187;
		public static final int rosybrown = 2131034188;
		public static final int mediumorchid = 2131034189;
		public static final int darkgoldenrod = 2131034190;

		/**
		 * 耐火砖
		 */
		public static final int firebrick = 2131034191;
		public static final int powderblue = 2131034192;
		public static final int lightsteelblue = 2131034193;
		public static final int paleturquoise = 2131034194;
		public static final int greenyellow = 2131034195;
		public static final int lightblue = 2131034196;
		public static final int darkgray = 2131034197;
		public static final int darkgrey = 2131034198;
		public static final int brown = 2131034199;

		/**
		 * 赭色
		 */
		public static final int sienna = 2131034200;
		public static final int darkorchid = 2131034201;
		public static final int palegreen = 2131034202;
		public static final int darkviolet = 2131034203;

		/**
		 * 中紫
		 */
		public static final int mediumpurple = 2131034204;

		/**
		 * 天蓝
		 */
		public static final int skyblue = 2131034205;
		public static final int gray = 2131034206;
		public static final int grey = 2131034207;
		public static final int olive = 2131034208;
		public static final int purple = 2131034209;
		public static final int maroon = 2131034210;
		public static final int chartreuse = 2131034212;
		public static final int lawngreen = 2131034213;
		public static final int mediumslateblue = 2131034214;
		public static final int aquamarine = 2131034211;
		public static final int teal = 2131034216;
		public static final int darkcyan = 2131034215;
		public static final int green = 2131034217;

		/**
		 * 深绿
		 */
		public static final int darkgreen = 2131034218;
		public static final int blue = 2131034219;
		public static final int darkblue = 2131034221;
		public static final int mediumblue = 2131034220;
		public static final int lightslategray = 2131034222;
		public static final int lightslategrey = 2131034223;
		public static final int slategray = 2131034224;
		public static final int slategrey = 2131034225;
		public static final int olivedrab = 2131034226;
		public static final int slateblue = 2131034227;
		public static final int dimgray = 2131034228;
		public static final int dimgrey = 2131034229;
		public static final int mediumaquamarine = 2131034230;
		public static final int cornflowerblue = 2131034231;
		public static final int darkolivegreen = 2131034233;

		/**
		 * 靛色
		 */
		public static final int indigo = 2131034234;
		public static final int mediumturquoise = 2131034235;
		public static final int darkslateblue = 2131034236;
		public static final int steelblue = 2131034237;
		public static final int royalblue = 2131034238;
		public static final int turquoise = 2131034239;
		public static final int mediumseagreen = 2131034240;
		public static final int limegreen = 2131034241;
		public static final int darkslategray = 2131034252;
		public static final int darkslategrey = 2131034253;
		public static final int seagreen = 2131034254;
		public static final int forestgreen = 2131034255;
		public static final int lightseagreen = 2131034256;
		public static final int dodgerblue = 2131034257;

		/**
		 * 蜜色
		 */
		public static final int honeydew = 2131034258;
		public static final int aliceblue = 2131034259;
		public static final int aqua = 2131034243;
		public static final int azure = 2131034174;
		public static final int cadetblue = 2131034232;
		public static final int cyan = 2131034244;
		public static final int ghostwhite = 2131034158;
		public static final int khaki = 2131034260;
		public static final int midnightblue = 2131034242;
		public static final int lightskyblue = 2131034271;
		public static final int springgreen = 2131034245;
		public static final int lime = 2131034246;
		public static final int mediumspringgreen = 2131034247;
		public static final int lightcoral = 2131034261;
		public static final int navy = 2131034250;
		public static final int deepskyblue = 2131034249;

		/**
		 * 暗绿松
		 */
		public static final int darkturquoise = 2131034248;
		public static final int black = 2131034251;
		public static final int blueviolet = 2131034270;

		/**
		 * 暗深红
		 */
		public static final int darkred = 2131034269;
		public static final int deeppink = 2131034166;
		public static final int seaShell = 2131034145;
		public static final int cornsilk = 2131034144;

		/**
		 * 花白
		 */
		public static final int floralwhite = 2131034142;
		public static final int lemonchiffon = 2131034143;
		public static final int snow = 2131034141;
		public static final int bisque = 2131034150;

		/**
		 * 杏白
		 */
		public static final int blanchedalmond = 2131034148;
		public static final int moccasin = 2131034151;

		/**
		 * 纳瓦霍白
		 */
		public static final int navajowhite = 2131034152;
		public static final int orange = 2131034153;
		public static final int mistyrose = 2131034149;
		public static final int lavenderblush = 2131034146;
		public static final int blackbg = 2131034288;
		public static final int dialog_bg_color = 2131034287;
		public static final int lightblack = 2131034286;
		public static final int darkblack = 2131034289;
		public static final int black_leve1 = 2131034290;
		public static final int black_leve2 = 2131034291;
		public static final int sort_trans = 2131034292;
		public static final int gray_leve3 = 2131034282;
		public static final int gray_leve2 = 2131034283;
		public static final int gray_leve1 = 2131034284;
		public static final int gray_leve0 = 2131034285;
		public static final int lightred = 2131034281;
		public static final int themered = 2131034280;
		public static final int themegreen = 2131034279;
		public static final int themeblue = 2131034278;
		public static final int gainsboro = 2131034277;
		public static final int plum = 2131034276;
		public static final int crimson = 2131034275;
		public static final int burlywood = 2131034274;
		public static final int lightcyan = 2131034273;
		public static final int lavender = 2131034272;
		public static final int darkmagenta = 2131034268;
		public static final int saddlebrown = 2131034267;
		public static final int darkseagreen = 2131034266;
		public static final int lightgreen = 2131034265;
		public static final int darksalmon = 2131034264;
		public static final int violet = 2131034263;
		public static final int palegoldenrod = 2131034262;
		public static final int beige = 2131034161;
		public static final int bg_gray = 2131034116;
		public static final int red = 2131034114;

		public static final int role_hover = 2131034115;
		public static final int bg_green= 2131034128;
		public static final int selected_bg = 2131034131;
		public static final int befor_after_date = 2131034117;
		public static final int selected_text_color = 2131034112;
		public static final int whilte = 2131034113;
		public static final int text_black = 2131034332;
		public static final int text_dark = 2131034118;
		public static final int text_light = 2131034119;
		public static final int text_gray = 2131034330;
		public static final int text_gray2 = 2131034331;
		public static final int harf_transparent = 2131034120;
		public static final int transparent = 2131034121;
		public static final int bg_color = 2131034122;
		public static final int bg_blue = 2131034123;
		public static final int cancle_bgcolor = 2131034124;
		public static final int listitem_seleted = 2131034125;
		public static final int under_line = 2131034126;
		public static final int under_line2 = 2131034127;
		public static final int code_bg = 2131034129;
		public static final int popuwindow_bg = 2131034130;
		public static final int center_gray = 2131034133;
		public static final int light_gray_pressed = 2131034293;
		public static final int light_gray_normal = 2131034294;
		public static final int light_gray = 2131034295;
		public static final int comment_user = 2131034296;
		public static final int tv_gray = 2131034297;
		public static final int draft_color = 2131034298;
		public static final int result_view = 2131034299;
		public static final int viewfinder_frame = 2131034300;
		public static final int viewfinder_laser = 2131034301;
		public static final int viewfinder_mask = 2131034302;
		public static final int possible_result_points = 2131034303;
		public static final int contacts_edit_bottom_tab = 2131034304;
		public static final int item_contact_char = 2131034305;
		public static final int item_contact_tel_bg = 2131034306;
		public static final int side_bar_bg = 2131034307;
		public static final int side_bar_char = 2131034308;
		public static final int alert_normal = 2131034309;
		public static final int alert_pressed = 2131034310;
		public static final int alert_text_pressed = 2131034311;
		public static final int separate_bg = 2131034312;
		public static final int link_text = 2131034313;
		public static final int item_line = 2131034314;
		public static final int navpage = 2131034336;
		public static final int background_tab_pressed = 2131034315;
		public static final int calendar_active_month_bg = 2131034319;
		public static final int calendar_bg = 2131034320;
		public static final int calendar_divider = 2131034321;
		public static final int calendar_inactive_month_bg = 2131034322;
		public static final int calendar_selected_day_bg = 2131034323;
		public static final int calendar_highlighted_day_bg = 2131034324;
		public static final int calendar_selected_range_bg = 2131034325;
		public static final int calendar_text_inactive = 2131034326;
		public static final int calendar_text_active = 2131034327;
		public static final int calendar_text_selected = 2131034328;
		public static final int calendar_text_unselectable = 2131034329;
		public static final int actionbar_backgroud_blue_pressed = 2131034317;
		public static final int red_pressed = 2131034318;
		public static final int calendar_text_selector = 2131034337;
		public static final int text_red = 2131034335;
		public static final int text_blue = 2131034334;
		public static final int text_white = 2131034333;
		public static final int actionbar_backgroud_blue = 2131034316;
		public static final int mm_btn_text = 2131034338;
		public static final int mm_style_one_btn_text = 2131034339;
		public static final int mm_style_two_btn_text = 2131034340;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099648;
		public static final int activity_vertical_margin = 2131099649;
		public static final int title_bar_height = 2131099650;
		public static final int area_text_height = 2131099651;
		public static final int area_listview_height = 2131099652;

		/**
		 * 左滑距离
		 */
		public static final int msg_delete_right_dis = 2131099653;

		/**
		 * 标题字体大小
		 */
		public static final int title_size = 2131099654;

		/**
		 * 内容字体大小
		 */
		public static final int title_content_size = 2131099655;
		public static final int show_content_size = 2131099656;
		public static final int show_item_content_size = 2131099657;
		public static final int show_item_date_size = 2131099658;
		public static final int order_width = 2131099659;
		public static final int order_height = 2131099660;
		public static final int img_width_height = 2131099661;

		/**
		 * 用户位置图片宽高
		 */
		public static final int roleimg_width_height = 2131099662;

		/**
		 * 用户位置图片左右间距
		 */
		public static final int roleimg_margin = 2131099663;

		/**
		 * 问候语点距离屏幕底部的距离
		 */
		public static final int wellcome_dian_maginbottom = 2131099664;
		public static final int buttom_width = 2131099665;
		public static final int user_icon_width_height = 2131099666;
		public static final int page_width_height = 2131099667;
		public static final int input_width = 2131099669;
		public static final int input_heigth = 2131099668;
		public static final int inputbg_heigth = 2131099670;
		public static final int input_margin = 2131099671;

		/**
		 * 每个item高
		 */
		public static final int list_item_height = 2131099672;
		public static final int underline_height = 2131099673;
		public static final int calendar_day_headers_paddingbottom = 2131099674;
		public static final int calendar_month_topmargin = 2131099675;
		public static final int calendar_month_title_bottommargin = 2131099676;
		public static final int calendar_text_medium = 2131099677;
		public static final int calendar_text_small = 2131099678;
		public static final int default_padding = 2131099685;
		public static final int default_little_padding = 2131099689;
		public static final int default_big_padding = 2131099686;
		public static final int default_xxbig_padding = 2131099688;
		public static final int default_xbig_padding = 2131099687;
		public static final int default_spacing = 2131099695;
		public static final int default_little_spacing = 2131099698;
		public static final int default_big_spacing = 2131099696;
		public static final int default_xbig_spacing = 2131099697;
		public static final int default_margin = 2131099690;
		public static final int default_little_margin = 2131099694;
		public static final int default_big_margin = 2131099691;
		public static final int default_xbig_margin = 2131099692;
		public static final int default_xxbig_margin = 2131099693;
		public static final int default_horizontal_spacing = 2131099699;
		public static final int default_vertical_spacing = 2131099700;
		public static final int text_first_font_size = 2131099679;
		public static final int text_second_font_size = 2131099680;
		public static final int text_third_font_size = 2131099681;
		public static final int text_fourth_font_size = 2131099682;
		public static final int text_fifth_font_size = 2131099683;
		public static final int text_six_font_size = 2131099684;
		public static final int SmallTextSize = 2131099704;
		public static final int LargeTextSize = 2131099701;
		public static final int BasicTextSize = 2131099702;
		public static final int SmallerTextSize = 2131099705;
		public static final int LargestTextSize = 2131099706;
		public static final int ChattingTextSize = 2131099707;
		public static final int ChattingContentMinHeight = 2131099708;
		public static final int PreferenceItemHeight = 2131099709;
		public static final int ConversationItemHeight = 2131099710;
		public static final int LargeAvatarSize = 2131099711;
		public static final int TitleTextSize = 2131099703;
	}

	public static final class drawable {
		public static final int anniu_duihuan = 2130837504;
		public static final int anniu_quxiao = 2130837505;
		public static final int app_icon = 2130837506;
		public static final int bg_liaotian_time = 2130837507;
		public static final int bg_qipao = 2130837508;
		public static final int biaoqian_shangban = 2130837509;
		public static final int biaoqian_xiaban = 2130837510;
		public static final int border_white = 2130837511;
		public static final int bottom_add_selector = 2130837512;
		public static final int bottom_find_selector = 2130837513;
		public static final int bottom_home_selector = 2130837514;
		public static final int bottom_message_selector = 2130837515;
		public static final int bottom_mine_selector = 2130837516;
		public static final int bottom_textcolor_selector = 2130837517;
		public static final int box_bg = 2130837518;
		public static final int btn_agree = 2130837519;
		public static final int btn_banche = 2130837520;
		public static final int btn_baoming = 2130837521;
		public static final int btn_bg = 2130837522;
		public static final int btn_check_off_disable = 2130837523;
		public static final int btn_check_off_normal = 2130837524;
		public static final int btn_check_on_disable = 2130837525;
		public static final int btn_check_on_normal = 2130837526;
		public static final int btn_chose = 2130837527;
		public static final int btn_chose_gou = 2130837528;
		public static final int btn_chose_map = 2130837529;
		public static final int btn_chose_zhifu = 2130837530;
		public static final int btn_ck = 2130837531;
		public static final int btn_close = 2130837532;
		public static final int btn_dingzhi = 2130837533;
		public static final int btn_dowm = 2130837534;
		public static final int btn_duihuan = 2130837535;
		public static final int btn_guanbi_luxian = 2130837536;
		public static final int btn_jiewobanche = 2130837537;
		public static final int btn_jixuyuding = 2130837538;
		public static final int btn_liaotian = 2130837539;
		public static final int btn_nan = 2130837540;
		public static final int btn_nan_2 = 2130837541;
		public static final int btn_no_chose_zhifu = 2130837542;
		public static final int btn_nv = 2130837543;
		public static final int btn_nv_2 = 2130837544;
		public static final int btn_open = 2130837545;
		public static final int btn_pinche = 2130837546;
		public static final int btn_queren = 2130837547;
		public static final int btn_quxiao = 2130837548;
		public static final int btn_quxiao_close = 2130837549;
		public static final int btn_refuse = 2130837550;
		public static final int btn_return = 2130837551;
		public static final int btn_shaixuan = 2130837552;
		public static final int btn_shangban = 2130837553;
		public static final int btn_shangban_home = 2130837554;
		public static final int btn_shangche = 2130837555;
		public static final int btn_shenqing = 2130837556;
		public static final int btn_shezhi = 2130837557;
		public static final int btn_siji = 2130837558;
		public static final int btn_style_one = 2130837559;
		public static final int btn_style_one_disabled = 2130837560;
		public static final int btn_style_one_focused = 2130837561;
		public static final int btn_style_one_normal = 2130837562;
		public static final int btn_style_one_pressed = 2130837563;
		public static final int btn_tick = 2130837564;
		public static final int btn_tijiao = 2130837565;
		public static final int btn_up = 2130837566;
		public static final int btn_user_center = 2130837567;
		public static final int btn_wodechengke = 2130837568;
		public static final int btn_wodesiji = 2130837569;
		public static final int btn_woyaopinche = 2130837570;
		public static final int btn_xiaban = 2130837571;
		public static final int btn_xuanze = 2130837572;
		public static final int btn_xunzhaochengke = 2130837573;
		public static final int btn_xunzhaosiji = 2130837574;
		public static final int btn_yibaoming = 2130837575;
		public static final int btn_yishangche = 2130837576;
		public static final int btn_yuding = 2130837577;
		public static final int btn_yuding_hui = 2130837578;
		public static final int btn_yuding_more = 2130837579;
		public static final int btn_yuding_more_2 = 2130837580;
		public static final int calendar_bg_selector = 2130837581;
		public static final int checkbox_style = 2130837582;
		public static final int chose_bg_hover = 2130837583;
		public static final int close = 2130837584;
		public static final int dialog_translucence_bg = 2130837585;
		public static final int dian = 2130837586;
		public static final int dian_activitr = 2130837587;
		public static final int dingdan_tishi = 2130837588;
		public static final int diypath_item_selector = 2130837589;
		public static final int duihuan_input = 2130837590;
		public static final int guoqi = 2130837591;
		public static final int home_bg = 2130837592;
		public static final int home_text = 2130837593;
		public static final int ic_pulltorefresh_arrow = 2130837594;
		public static final int ic_pulltorefresh_arrow_up = 2130837595;
		public static final int ic_tree_space = 2130837596;
		public static final int ico_arrow_right_grey = 2130837597;
		public static final int icon_arrow = 2130837598;
		public static final int icon_changtu = 2130837599;
		public static final int icon_chengke_jiaose = 2130837600;
		public static final int icon_chepaihao = 2130837601;
		public static final int icon_ck_jiaose = 2130837602;
		public static final int icon_dairenzheng = 2130837603;
		public static final int icon_date_arrow = 2130837604;
		public static final int icon_didian = 2130837605;
		public static final int icon_dingzhiaihang = 2130837606;
		public static final int icon_fadongji = 2130837607;
		public static final int icon_fangdajing = 2130837608;
		public static final int icon_faxian = 2130837609;
		public static final int icon_faxian_hover = 2130837610;
		public static final int icon_faxians = 2130837611;
		public static final int icon_fujin = 2130837612;
		public static final int icon_go = 2130837613;
		public static final int icon_home = 2130837614;
		public static final int icon_home_hover = 2130837615;
		public static final int icon_jiantou = 2130837616;
		public static final int icon_line__qi_zhong = 2130837617;
		public static final int icon_lishiluxian = 2130837618;
		public static final int icon_lock = 2130837619;
		public static final int icon_luxian_dingdan = 2130837620;
		public static final int icon_map = 2130837621;
		public static final int icon_my = 2130837622;
		public static final int icon_my_hover = 2130837623;
		public static final int icon_nan = 2130837624;
		public static final int icon_nv = 2130837625;
		public static final int icon_phone = 2130837626;
		public static final int icon_piao = 2130837627;
		public static final int icon_pinchexiaoxi = 2130837628;
		public static final int icon_pinpai = 2130837629;
		public static final int icon_plus = 2130837630;
		public static final int icon_plus_close = 2130837631;
		public static final int icon_qi = 2130837632;
		public static final int icon_qianming = 2130837633;
		public static final int icon_qidian = 2130837634;
		public static final int icon_remen = 2130837635;
		public static final int icon_sanjiao = 2130837636;
		public static final int icon_search = 2130837637;
		public static final int icon_searchsanjiao = 2130837638;
		public static final int icon_shangban = 2130837639;
		public static final int icon_shengri = 2130837640;
		public static final int icon_siji_jiaose = 2130837641;
		public static final int icon_sj_jiaose = 2130837642;
		public static final int icon_sj_touxiang = 2130837643;
		public static final int icon_tick = 2130837644;
		public static final int icon_time = 2130837645;
		public static final int icon_top = 2130837646;
		public static final int icon_touxiang = 2130837647;
		public static final int icon_touxiang_nv = 2130837648;
		public static final int icon_user = 2130837649;
		public static final int icon_weirenzheng = 2130837650;
		public static final int icon_weixin = 2130837651;
		public static final int icon_xiaban_ = 2130837652;
		public static final int icon_xiaoxi = 2130837653;
		public static final int icon_xiaoxi_hover = 2130837654;
		public static final int icon_xitong = 2130837655;
		public static final int icon_yanse = 2130837656;
		public static final int icon_yilufaxian = 2130837657;
		public static final int icon_yirenzheng = 2130837658;
		public static final int icon_zhong = 2130837659;
		public static final int icon_zhongdian = 2130837660;
		public static final int icon_zhoubian = 2130837661;
		public static final int icon_zuoweishu = 2130837662;
		public static final int img_go_bark = 2130837663;
		public static final int index_bg = 2130837664;
		public static final int index_logo = 2130837665;
		public static final int input = 2130837666;
		public static final int input_bg = 2130837667;
		public static final int jiantou = 2130837668;
		public static final int liaotian_left = 2130837669;
		public static final int liaotian_right = 2130837670;
		public static final int login_bg = 2130837671;
		public static final int map_about_bg = 2130837672;
		public static final int map_qi = 2130837673;
		public static final int map_zhong = 2130837674;
		public static final int mm_checkbox_btn = 2130837675;
		public static final int my_bg = 2130837676;
		public static final int nianlin_bg = 2130837677;
		public static final int nub_minus = 2130837678;
		public static final int nub_plus = 2130837679;
		public static final int number_bg = 2130837680;
		public static final int pay_way_selecotor_xml = 2130837681;
		public static final int piao = 2130837682;
		public static final int progress_large_holo = 2130837683;
		public static final int receivertextnodebkg = 2130837684;
		public static final int redio_hover = 2130837685;
		public static final int rideo = 2130837686;
		public static final int riqi_bg_bottom = 2130837687;
		public static final int riqi_bg_top = 2130837688;
		public static final int search_bg = 2130837689;
		public static final int select_rb = 2130837690;
		public static final int select_shift = 2130837691;
		public static final int select_yuding = 2130837692;
		public static final int selector_item_bg_gray = 2130837693;
		public static final int selector_yuding_textcolor = 2130837694;
		public static final int sep = 2130837695;
		public static final int shaixuan_bg = 2130837696;
		public static final int shaixuan_bg_hover = 2130837697;
		public static final int spinner_76_inner_holo = 2130837698;
		public static final int spinner_76_outer_holo = 2130837699;
		public static final int splash = 2130837700;
		public static final int text_bg = 2130837701;
		public static final int ticke = 2130837702;
		public static final int tk_bg = 2130837703;
		public static final int wheel_bg = 2130837704;
		public static final int wheel_val = 2130837705;
		public static final int xian_buttom = 2130837706;
		public static final int xian_center = 2130837707;
		public static final int yindao_1_1 = 2130837708;
		public static final int yindao_1_2 = 2130837709;
		public static final int yindao_2_1 = 2130837710;
		public static final int yindao_3_1 = 2130837711;
		public static final int yindao_4_1 = 2130837712;
		public static final int yindao_4_2 = 2130837713;
		public static final int yishiyong = 2130837714;
		public static final int youhuijuan = 2130837715;
		public static final int z_arrow_down = 2130837716;
		public static final int zhifubao_pic = 2130837717;
	}
	public static final class id {
		public static final int goback = 2131165210;
		public static final int title = 2131165211;
		public static final int title_right_button = 2131165212;
		public static final int quanbu_layout = 2131165209;
		public static final int all = 2131165213;
		public static final int woman = 2131165215;
		public static final int man = 2131165214;
		public static final int no_limit = 2131165216;
		public static final int ten = 2131165218;
		public static final int fifty = 2131165217;
		public static final int twenty = 2131165220;
		public static final int release_btn = 2131165558;
		public static final int bus_titlebar = 2131165357;
		public static final int include1 = 2131165354;
		public static final int arraw = 2131165365;
		public static final int drawer_layout = 2131165355;
		public static final int view_pager_progress_layout = 2131165755;
		public static final int viewfinder_view = 2131165353;
		public static final int decode = 2131165185;
		public static final int decode_failed = 2131165186;
		public static final int decode_succeeded = 2131165187;
		public static final int quit = 2131165191;
		public static final int restart_preview = 2131165192;
		public static final int return_scan_result = 2131165193;
		public static final int search_book_contents_failed = 2131165194;
		public static final int search_book_contents_succeeded = 2131165195;
		public static final int gridview = 2131165196;
		public static final int both = 2131165200;
		public static final int split = 2131165199;
		public static final int webview = 2131165197;
		public static final int about_version_code = 2131165198;
		public static final int left = 2131165201;
		public static final int right = 2131165203;
		public static final int none = 2131165202;
		public static final int choice = 2131165204;
		public static final int dismiss = 2131165205;
		public static final int reveal = 2131165206;
		public static final int chose_layout = 2131165345;
		public static final int pull_refresh_view = 2131165314;
		public static final int custom_nodata_layout = 2131165380;
		public static final int custom_loading_layout = 2131165379;
		public static final int auto_focus = 2131165184;
		public static final int loading_layout = 2131165926;
		public static final int loading_progress = 2131165756;
		public static final int chat_list = 2131165630;
		public static final int time_text = 2131165260;
		public static final int plate_layout = 2131165405;
		public static final int findpass_layout = 2131165397;
		public static final int ed_nickname = 2131165503;
		public static final int btn_commit = 2131165385;
		public static final int listview = 2131165560;
		public static final int calendar_view = 2131165307;
		public static final int tv_car_number = 2131165251;
		public static final int tv_aboutname = 2131165234;
		public static final int chepai_layout = 2131165230;
		public static final int tv_chepaihao = 2131165233;
		public static final int chepai_jiantou_img = 2131165235;
		public static final int ed_carcolor = 2131165229;
		public static final int yanse_layout = 2131165226;
		public static final int pinpai_layout = 2131165222;
		public static final int tv_pinpai = 2131165224;
		public static final int tv_yanse = 2131165227;
		public static final int powernumber_layout = 2131165237;
		public static final int number_layout = 2131165243;
		public static final int number = 2131165231;
		public static final int number_jiantou_img = 2131165245;
		public static final int tv_powernum = 2131165238;
		public static final int tv_fadongji = 2131165239;
		public static final int ed_powernum = 2131165240;
		public static final int tv_zuoweishu = 2131165242;
		public static final int fenge = 2131165252;
		public static final int start_layout = 2131165253;
		public static final int iv_start_position = 2131165254;
		public static final int tv_car_number_back = 2131165265;
		public static final int end_layout = 2131165256;
		public static final int time_layout = 2131165259;
		public static final int tv_start_time = 2131165261;
		public static final int tv_time_long = 2131165262;
		public static final int tv_single_price = 2131165263;
		public static final int tv_payment = 2131165322;
		public static final int tv_date_count = 2131165364;
		public static final int rl_top = 2131165317;
		public static final int tv_no = 2131165318;
		public static final int tv_order_no = 2131165319;
		public static final int tv_seat_num = 2131165321;
		public static final int tv_time = 2131165320;
		public static final int tv_number = 2131165534;
		public static final int note_layout = 2131165301;
		public static final int tv_note = 2131165443;
		public static final int user_name = 2131165743;
		public static final int start_layout_back = 2131165267;
		public static final int iv_start_position_back = 2131165268;
		public static final int end_layout_back = 2131165270;
		public static final int fenge_back = 2131165266;
		public static final int time_layout_back = 2131165273;
		public static final int tv_start_position = 2131165255;
		public static final int tv_day = 2131165567;
		public static final int tv_end_position = 2131165258;
		public static final int tv_time_long_back = 2131165276;
		public static final int tv_start_time_back = 2131165275;
		public static final int tv_single_price_back = 2131165277;
		public static final int iv_date_arrow = 2131165283;
		public static final int tv_date_show = 2131165282;
		public static final int tv_before = 2131165279;
		public static final int tv_after = 2131165281;
		public static final int ll_select_date = 2131165280;
		public static final int tv_look_address = 2131165295;
		public static final int tv_bus_money = 2131165292;
		public static final int tv_price = 2131165297;
		public static final int time_textview = 2131165294;
		public static final int start_location_textview = 2131165286;
		public static final int end_location_textview = 2131165287;
		public static final int end_text_back = 2131165271;
		public static final int tiv_arrow = 2131165303;
		public static final int tv_remark = 2131165302;
		public static final int year = 2131165918;
		public static final int month = 2131165919;
		public static final int day = 2131165920;
		public static final int hour = 2131165921;
		public static final int swipelistview_content_layout = 2131165809;
		public static final int nearby_loading_layout = 2131165311;
		public static final int titlebar = 2131165313;
		public static final int no_data = 2131165312;
		public static final int calendar_grid = 2131165793;
		public static final int iv_time = 2131165334;
		public static final int roundProgressBarLayout = 2131165389;
		public static final int roundProgressBar = 2131165391;
		public static final int wait_time = 2131165392;
		public static final int wait_text = 2131165393;
		public static final int transtantbg_layout = 2131165581;
		public static final int driver_search_list = 2131165394;
		public static final int my_title_route = 2131165395;
		public static final int ed_content = 2131165396;
		public static final int iv_qrcode = 2131165422;
		public static final int ll_container = 2131165419;
		public static final int tv_thanks_tip = 2131165418;
		public static final int sv_content = 2131165416;
		public static final int tv_top = 2131165417;
		public static final int tv_date = 2131165423;
		public static final int tv_order_id = 2131165420;
		public static final int tv_username = 2131165421;
		public static final int more_aboutapp_layout = 2131165797;
		public static final int myroutelist_title_button = 2131165437;
		public static final int myroutelist_pansenger_route_button = 2131165438;
		public static final int pansenger_underline = 2131165439;
		public static final int myroutelist_driver_route_button = 2131165440;
		public static final int driver_underline = 2131165441;
		public static final int route_layout = 2131165436;
		public static final int order_title_layout = 2131165444;
		public static final int orderid_textview = 2131165446;
		public static final int orderdetail_result_layout = 2131165445;
		public static final int orderdetail_completed = 2131165491;
		public static final int orderdetail_commit_layout = 2131165492;
		public static final int orderdetail_quxiao = 2131165493;
		public static final int orderdetail_shangche = 2131165494;
		public static final int orderdetail_loading_layout = 2131165495;
		public static final int iv_start = 2131165329;
		public static final int tv_end = 2131165332;
		public static final int tv_money = 2131165333;
		public static final int tv_timelong = 2131165335;
		public static final int center_line = 2131165390;
		public static final int tv_seat_count = 2131165366;
		public static final int tv_coupon_value = 2131165369;
		public static final int tv_start = 2131165330;
		public static final int iv_end = 2131165331;
		public static final int coupon_arraw = 2131165368;
		public static final int ll_pay_success = 2131165348;
		public static final int zhifubao_pic = 2131165370;
		public static final int wx_pic = 2131165372;
		public static final int tv_old_fuhao = 2131165289;
		public static final int tv_old_price = 2131165290;
		public static final int tv_total_money = 2131165374;
		public static final int rl_center = 2131165328;
		public static final int tv_start_position_back = 2131165269;
		public static final int iv_start_back = 2131165750;
		public static final int rl_center_back = 2131165749;
		public static final int tv_end_back = 2131165753;
		public static final int iv_end_back = 2131165752;
		public static final int tv_money_back = 2131165754;
		public static final int tv_old_fuhao_back = 2131165362;
		public static final int tv_old_price_back = 2131165363;
		public static final int yuanjia_back_layout = 2131165361;
		public static final int tiyanquan_layout = 2131165827;
		public static final int tv_tiyanquan_date = 2131165828;
		public static final int starttime_text = 2131165831;
		public static final int set_image_layout = 2131165832;
		public static final int local_marker = 2131165764;
		public static final int local_address = 2131165765;
		public static final int local_poiname = 2131165766;
		public static final int tv_tiyanquan = 2131165759;
		public static final int tv_price_fuhao = 2131165758;
		public static final int reload_button = 2131165757;
		public static final int loading_progress_bar = 2131165954;
		public static final int more_head_layout = 2131165794;
		public static final int set_userhead_textview = 2131165498;
		public static final int updatepw_layout = 2131165795;
		public static final int about_webview = 2131165381;
		public static final int more_version_layout = 2131165799;
		public static final int tv_banben = 2131165801;
		public static final int more_fankui_layout = 2131165802;
		public static final int more_exit_bt = 2131165804;
		public static final int msg_info_title_layout = 2131165805;
		public static final int msg_info_listview = 2131165806;
		public static final int swipelistview_delete_layout = 2131165807;
		public static final int msg_item_delete_btn = 2131165808;
		public static final int msgitem_img = 2131165771;
		public static final int unread_number_text = 2131165772;
		public static final int msgitem_type = 2131165773;
		public static final int msgitem_content = 2131165811;
		public static final int msgitem_data = 2131165810;
		public static final int msgitem_content2 = 2131165812;
		public static final int msg_title_layout = 2131165813;
		public static final int msgdetail_result_layout = 2131165814;
		public static final int msgdetail_completed = 2131165815;
		public static final int msgdetail_commit_layout = 2131165817;
		public static final int msgdetail_refuse = 2131165818;
		public static final int msgdetail_agree = 2131165819;
		public static final int msgdetail_loading_layout = 2131165820;
		public static final int remark_text = 2131165700;
		public static final int add_img = 2131165735;
		public static final int add_img_layout = 2131165734;
		public static final int starttime_jiantou = 2131165551;
		public static final int cancel_button = 2131165645;
		public static final int commit_button = 2131165646;
		public static final int jiantou = 2131165774;
		public static final int tv_start_back = 2131165751;
		public static final int start_historyaddress_listview = 2131165579;
		public static final int start_mapsearch_layout = 2131165578;
		public static final int searchstart = 2131165577;
		public static final int where_layout = 2131165576;
		public static final int title_chance_layout = 2131165573;
		public static final int gowork_aboutstart = 2131165677;
		public static final int gowork_endloc_layout = 2131165679;
		public static final int gowork_aboutend = 2131165680;
		public static final int start_text = 2131165285;
		public static final int cycle_jiantou = 2131165684;
		public static final int detailcycle_text = 2131165682;
		public static final int detailcycle = 2131165683;
		public static final int gooffwork_departure_time_layout = 2131165692;
		public static final int start_jiantou = 2131165678;
		public static final int gowork_start_layout = 2131165676;
		public static final int gowork_cycle_layout = 2131165681;
		public static final int up_line = 2131165721;
		public static final int passenger_drover_layout = 2131165722;
		public static final int find_passengerordriver_img = 2131165724;
		public static final int my_passengerordriver_img = 2131165723;
		public static final int start_img = 2131165720;
		public static final int tripinfo_starttime_layout = 2131165719;
		public static final int down_line = 2131165725;
		public static final int home_img_layout = 2131165729;
		public static final int home_img = 2131165730;
		public static final int message_img_layout = 2131165731;
		public static final int message_img = 2131165732;
		public static final int message_dian_img = 2131165733;
		public static final int mine_img_layout = 2131165738;
		public static final int mine_img = 2131165739;
		public static final int bottom_line = 2131165727;
		public static final int home_fabu_imageview = 2131165745;
		public static final int home_gowork_imageview = 2131165746;
		public static final int home_getoffwork_imageview = 2131165747;
		public static final int scroll = 2131165587;
		public static final int user_icon = 2131165742;
		public static final int close_soft = 2131165544;
		public static final int chengke_layout = 2131165789;
		public static final int chengke_gou = 2131165790;
		public static final int chezhu_layout = 2131165791;
		public static final int chezhu_gou = 2131165792;
		public static final int message_head_layout = 2131165769;
		public static final int mine_user_layout = 2131165776;
		public static final int mine_usericon = 2131165778;
		public static final int mine_username = 2131165779;
		public static final int mine_sex_imageview = 2131165780;
		public static final int mine_age = 2131165781;
		public static final int wode_order_layout = 2131165787;
		public static final int wode_luxian_layout = 2131165785;
		public static final int wode_luxian_img = 2131165786;
		public static final int line_3 = 2131165798;
		public static final int line_4 = 2131165796;
		public static final int history_item_text = 2131165714;
		public static final int trip_info_layout = 2131165715;
		public static final int tripinf_layout = 2131165716;
		public static final int matchtrip_item_distance = 2131165894;
		public static final int user_age = 2131165897;
		public static final int grid_item_textview = 2131165711;
		public static final int guidePages = 2131165873;
		public static final int viewGroup = 2131165874;
		public static final int pulldown_footer_text = 2131165879;
		public static final int pulldown_footer_loading = 2131165880;
		public static final int pulldown_header_arrow = 2131165881;
		public static final int pulldown_header_text = 2131165882;
		public static final int pulldown_header_date = 2131165883;
		public static final int pulldown_header_loading = 2131165884;
		public static final int pull_to_refresh_header = 2131165885;
		public static final int pull_to_load_progress = 2131165886;
		public static final int pull_to_load_image = 2131165887;
		public static final int pull_to_load_text = 2131165888;
		public static final int pull_to_refresh_updated_at = 2131165889;
		public static final int pull_to_refresh_progress = 2131165890;
		public static final int pull_to_refresh_image = 2131165891;
		public static final int pull_to_refresh_text = 2131165892;
		public static final int img_1 = 2131165875;
		public static final int img_2 = 2131165876;
		public static final int img_3 = 2131165877;
		public static final int img_4 = 2131165878;
		public static final int pay = 2131165871;
		public static final int product_subject = 2131165868;
		public static final int product_body = 2131165869;
		public static final int product_price = 2131165870;
		public static final int cb_select_all = 2131165309;
		public static final int FILL = 2131165207;
		public static final int STROKE = 2131165208;
		public static final int aboutsex = 2131165896;
		public static final int action_settings = 2131165964;
		public static final int activity_old_layout = 2131165620;
		public static final int add_carinfo_imageview = 2131165223;
		public static final int add_seatnum = 2131165300;
		public static final int add_title_layout = 2131165221;
		public static final int age_layout = 2131165936;
		public static final int agree_imageview = 2131165412;
		public static final int agree_textView = 2131165413;
		public static final int agreement_webview = 2131165249;
		public static final int back = 2131165358;
		public static final int baoming_img = 2131165761;
		public static final int below_up_img = 2131165925;
		public static final int big_pic = 2131165872;
		public static final int btn_action = 2131165325;
		public static final int btn_activity_complete_login = 2131165585;
		public static final int btn_activity_login = 2131165410;
		public static final int btn_activity_login_find_password = 2131165411;
		public static final int btn_activity_main_driver = 2131165415;
		public static final int btn_activity_main_passenger = 2131165414;
		public static final int btn_activity_registration_password_getcode = 2131165402;
		public static final int btn_anniu_duihuan = 2131165656;
		public static final int btn_anniu_quxiao = 2131165657;
		public static final int btn_close_route = 2131165833;
		public static final int btn_confirm = 2131165375;
		public static final int btn_dingzhi = 2131165956;
		public static final int btn_dingzhi_layout = 2131165955;
		public static final int btn_exchange = 2131165432;
		public static final int btn_filter_confirm = 2131165959;
		public static final int btn_next_register = 2131165404;
		public static final int btn_sava_update_password = 2131165623;
		public static final int btn_select_shift = 2131165305;
		public static final int btn_yuepiao = 2131165957;
		public static final int bus_checkbox = 2131165624;
		public static final int bus_order_detail_loading_layout = 2131165326;
		public static final int bus_order_item_layout = 2131165316;
		public static final int bus_order_layout = 2131165327;
		public static final int busorder_listview = 2131165337;
		public static final int busorder_loading_layout = 2131165338;
		public static final int busorder_nodata_layout = 2131165339;
		public static final int button1 = 2131165232;
		public static final int cancel = 2131165839;
		public static final int cancel_check = 2131165648;
		public static final int carInfo = 2131165526;
		public static final int carNo = 2131165236;
		public static final int car_dialog_content = 2131165643;
		public static final int cartype = 2131165225;
		public static final int cb_alipay = 2131165371;
		public static final int cb_wx_pay = 2131165373;
		public static final int changtu_img = 2131165670;
		public static final int changtu_layout = 2131165669;
		public static final int chat_msg = 2131165632;
		public static final int check_timeline_supported_btn = 2131165709;
		public static final int chenggongpinche_text = 2131165522;
		public static final int chepaihao = 2131165531;
		public static final int chepinpai = 2131165527;
		public static final int chose_imageview = 2131165640;
		public static final int chose_month_layout = 2131165324;
		public static final int chose_role_layout = 2131165675;
		public static final int city = 2131165837;
		public static final int city_list = 2131165838;
		public static final int clearroute = 2131165580;
		public static final int code_text = 2131165539;
		public static final int code_textview = 2131165401;
		public static final int commit_carmsg_bt = 2131165247;
		public static final int completed_underline = 2131165853;
		public static final int content = 2131165496;
		public static final int content_view_image = 2131165671;
		public static final int coupon_layout = 2131165367;
		public static final int custom_icon = 2131165949;
		public static final int custom_listview = 2131165376;
		public static final int custom_titlebar = 2131165341;
		public static final int customlist_img = 2131165662;
		public static final int customlist_layout = 2131165661;
		public static final int department_time = 2131165693;
		public static final int detail_buttom_layout = 2131165510;
		public static final int discover_title_layout = 2131165658;
		public static final int driver_userinfo_layout = 2131165933;
		public static final int ed_activity_yanzheng_registr = 2131165403;
		public static final int ed_age = 2131165507;
		public static final int ed_duihuan = 2131165655;
		public static final int ed_find_password = 2131165583;
		public static final int ed_find_repassword = 2131165584;
		public static final int ed_jiu_password = 2131165619;
		public static final int ed_rxin_repassword = 2131165622;
		public static final int ed_xin_password = 2131165621;
		public static final int eleven = 2131165846;
		public static final int encode_failed = 2131165188;
		public static final int encode_succeeded = 2131165189;
		public static final int end_jiantou = 2131165383;
		public static final int end_text = 2131165257;
		public static final int end_time_jiantou = 2131165384;
		public static final int et_activity_login_password = 2131165409;
		public static final int et_activity_login_phone = 2131165399;
		public static final int fadongjihao = 2131165533;
		public static final int faxian_img = 2131165664;
		public static final int faxian_layout = 2131165663;
		public static final int fiften = 2131165847;
		public static final int fiftyfive = 2131165848;
		public static final int find_img = 2131165737;
		public static final int find_img_layout = 2131165736;
		public static final int five = 2131165844;
		public static final int fragment_content = 2131165710;
		public static final int fujin_img = 2131165660;
		public static final int gexingqianming_text = 2131165521;
		public static final int goto_fav_btn = 2131165707;
		public static final int goto_pay_btn = 2131165706;
		public static final int goto_send_btn = 2131165705;
		public static final int gotowork_title_layout = 2131165588;
		public static final int gowork_img = 2131165836;
		public static final int gowork_info_layout = 2131165923;
		public static final int gowork_info_loading_layout = 2131165726;
		public static final int gowork_info_sex = 2131165599;
		public static final int gowork_info_time_textview = 2131165612;
		public static final int gowork_info_tripinfo_end = 2131165616;
		public static final int gowork_info_tripinfo_name = 2131165600;
		public static final int gowork_info_tripinfo_start = 2131165614;
		public static final int gowork_info_tripinfo_usericon = 2131165596;
		public static final int gowork_info_tripinfo_userrole_img = 2131165597;
		public static final int gowork_info_zhouqi = 2131165611;
		public static final int gowork_layout = 2131165591;
		public static final int gowork_loading_layout = 2131165589;
		public static final int gowork_price_layout = 2131165694;
		public static final int gowork_remark_layout = 2131165699;
		public static final int gowork_seat_text = 2131165697;
		public static final int gowork_seatnum = 2131165698;
		public static final int gowork_tv_newPrice = 2131165695;
		public static final int guide_bottom_image = 2131165713;
		public static final int guide_image = 2131165712;
		public static final int guoqi_tiyan_img = 2131165826;
		public static final int guoqi_youhui_img = 2131165829;
		public static final int herroute_age = 2131165476;
		public static final int herroute_car_code = 2131165481;
		public static final int herroute_car_color = 2131165480;
		public static final int herroute_car_layout = 2131165478;
		public static final int herroute_car_name = 2131165479;
		public static final int herroute_end = 2131165490;
		public static final int herroute_is_checked_pic = 2131165477;
		public static final int herroute_layout = 2131165470;
		public static final int herroute_name = 2131165475;
		public static final int herroute_price_layout = 2131165473;
		public static final int herroute_price_textview = 2131165482;
		public static final int herroute_price_unit_text = 2131165483;
		public static final int herroute_seat_textview = 2131165484;
		public static final int herroute_sex = 2131165474;
		public static final int herroute_start = 2131165489;
		public static final int herroute_start_img = 2131165488;
		public static final int herroute_starttime_layout = 2131165486;
		public static final int herroute_textview = 2131165469;
		public static final int herroute_time_textview = 2131165487;
		public static final int herroute_usericon = 2131165471;
		public static final int herroute_userrole_img = 2131165472;
		public static final int hertripinfo_layout = 2131165485;
		public static final int historyroute_car_info_layout = 2131165718;
		public static final int historyroute_price_layout = 2131165717;
		public static final int home_chose_gooffwork_layout = 2131165740;
		public static final int home_close_imageview = 2131165741;
		public static final int home_startlocation_layout = 2131165744;
		public static final int icon_phone = 2131165939;
		public static final int icon_piao = 2131165434;
		public static final int icon_pinpai = 2131165946;
		public static final int icon_qi = 2131165613;
		public static final int icon_qianming = 2131165942;
		public static final int icon_shangban = 2131165592;
		public static final int icon_shengri = 2131165505;
		public static final int icon_time = 2131165610;
		public static final int icon_user = 2131165501;
		public static final int icon_zhong = 2131165615;
		public static final int icon_zuoweishu = 2131165241;
		public static final int image = 2131165800;
		public static final int imageView1 = 2131165803;
		public static final int image_back = 2131165359;
		public static final int imageend = 2131165835;
		public static final int imagestart = 2131165834;
		public static final int img_opn = 2131165594;
		public static final int isChecked_imageview = 2131165898;
		public static final int isChecked_layout = 2131165647;
		public static final int isChecked_pic = 2131165517;
		public static final int isCommitCarMsg_layout = 2131165644;
		public static final int is_checked_pic = 2131165602;
		public static final int iv_community_bus_time = 2131165916;
		public static final int iv_location = 2131165586;
		public static final int launch_product_query = 2131165190;
		public static final int launch_wx_btn = 2131165708;
		public static final int layout_line_info = 2131165424;
		public static final int layout_root = 2131165953;
		public static final int linearLayout1 = 2131165618;
		public static final int linearlayout = 2131165631;
		public static final int list_item_filter_describe = 2131165963;
		public static final int list_item_filter_selected_icon = 2131165962;
		public static final int ll_activity_login = 2131165408;
		public static final int ll_activity_login_phone_info = 2131165398;
		public static final int load_logo = 2131165910;
		public static final int login_layout = 2131165406;
		public static final int lv_filter_area = 2131165961;
		public static final int lv_filter_status = 2131165960;
		public static final int lv_list = 2131165315;
		public static final int mainzeshenming_title_layout = 2131165248;
		public static final int map = 2131165763;
		public static final int map_layout = 2131165924;
		public static final int mapaddress_title_relayout = 2131165767;
		public static final int mapgetaddress_title_layout = 2131165762;
		public static final int match_carinfo_layout = 2131165899;
		public static final int match_price_layout = 2131165895;
		public static final int matchtrip_item_end_textview = 2131165905;
		public static final int matchtrip_item_start_textview = 2131165904;
		public static final int matchtrip_item_starttime_textview = 2131165903;
		public static final int min = 2131165922;
		public static final int mine_my_coupons = 2131165784;
		public static final int more = 2131165219;
		public static final int more_turn_layout = 2131165906;
		public static final int msg_me = 2131165635;
		public static final int msg_other = 2131165637;
		public static final int msg_time = 2131165638;
		public static final int my_header_icon = 2131165634;
		public static final int mycoupons_current_button = 2131165427;
		public static final int mycoupons_current_underline = 2131165428;
		public static final int mycoupons_history_button = 2131165429;
		public static final int mycoupons_history_underline = 2131165430;
		public static final int mycoupons_listview = 2131165435;
		public static final int mycoupons_loading_layout = 2131165431;
		public static final int mycoupons_nodata_layout = 2131165433;
		public static final int mycoupons_title_button = 2131165426;
		public static final int myroute_age = 2131165454;
		public static final int myroute_car_code = 2131165459;
		public static final int myroute_car_color = 2131165458;
		public static final int myroute_car_layout = 2131165456;
		public static final int myroute_car_name = 2131165457;
		public static final int myroute_end = 2131165468;
		public static final int myroute_is_checked_pic = 2131165455;
		public static final int myroute_layout = 2131165448;
		public static final int myroute_listview = 2131165442;
		public static final int myroute_loading_layout = 2131165349;
		public static final int myroute_name = 2131165453;
		public static final int myroute_nodata_layout = 2131165350;
		public static final int myroute_price_layout = 2131165451;
		public static final int myroute_price_textview = 2131165460;
		public static final int myroute_price_unit_text = 2131165461;
		public static final int myroute_seat_textview = 2131165462;
		public static final int myroute_sex = 2131165452;
		public static final int myroute_start = 2131165467;
		public static final int myroute_start_img = 2131165466;
		public static final int myroute_starttime_layout = 2131165464;
		public static final int myroute_starttime_textview = 2131165641;
		public static final int myroute_textview = 2131165447;
		public static final int myroute_time_textview = 2131165465;
		public static final int myroute_usericon = 2131165449;
		public static final int myroute_userrole_img = 2131165450;
		public static final int myticket_listview = 2131165351;
		public static final int mytripinfo_layout = 2131165463;
		public static final int nearby_driver_route_button = 2131165841;
		public static final int nearby_layout = 2131165659;
		public static final int nearby_listview = 2131165843;
		public static final int nearby_nodata_layout = 2131165842;
		public static final int nearby_pansenger_route_button = 2131165840;
		public static final int nickname_layout = 2131165934;
		public static final int nodata_layout = 2131165388;
		public static final int nodata_text = 2131165340;
		public static final int nodata_textview = 2131165639;
		public static final int npd = 2131165566;
		public static final int nph = 2131165568;
		public static final int npm = 2131165565;
		public static final int npmin = 2131165569;
		public static final int npy = 2131165564;
		public static final int number_textview = 2131165244;
		public static final int on_off_work_text = 2131165593;
		public static final int one_turn_layout = 2131165908;
		public static final int online_user_list_item_textview = 2131165642;
		public static final int online_user_list_item_textview2 = 2131165893;
		public static final int order_listview = 2131165856;
		public static final int order_loading_layout = 2131165854;
		public static final int order_nodata_layout = 2131165855;
		public static final int orderdetail_btn = 2131165816;
		public static final int orderid_text = 2131165858;
		public static final int orderitem_age = 2131165864;
		public static final int orderitem_car_code = 2131165867;
		public static final int orderitem_car_color = 2131165866;
		public static final int orderitem_car_name = 2131165865;
		public static final int orderitem_name = 2131165863;
		public static final int orderitem_orderid_layout = 2131165857;
		public static final int orderitem_sex = 2131165862;
		public static final int orderitem_status = 2131165861;
		public static final int orderitem_usericon = 2131165859;
		public static final int orderitem_userrole_img = 2131165860;
		public static final int orderlist_completed_order_button = 2131165852;
		public static final int orderlist_title_button = 2131165849;
		public static final int orderlist_uncomplete_order_button = 2131165850;
		public static final int other_header_icon = 2131165636;
		public static final int payment_textview = 2131165323;
		public static final int pbNotification = 2131165674;
		public static final int perfect_man_imagebtn = 2131165499;
		public static final int perfect_userinfo_title_layout = 2131165497;
		public static final int perfect_woman_imagebtn = 2131165500;
		public static final int perfect_xuanze_imageview = 2131165508;
		public static final int person_textview = 2131165760;
		public static final int personal_user_layout = 2131165511;
		public static final int personal_usericon = 2131165512;
		public static final int personalcenter_age = 2131165515;
		public static final int personalcenter_loading_layout = 2131165536;
		public static final int personalcenter_title = 2131165509;
		public static final int personalcenter_username = 2131165513;
		public static final int phone_layout = 2131165938;
		public static final int phonenum_text = 2131165518;
		public static final int pincheqingqiu_text = 2131165524;
		public static final int pingche_layout = 2131165523;
		public static final int plus_seatnum = 2131165298;
		public static final int preview_view = 2131165352;
		public static final int price_layout = 2131165822;
		public static final int price_textview = 2131165625;
		public static final int price_unit_text = 2131165608;
		public static final int pull_down_view = 2131165775;
		public static final int qianbi = 2131165291;
		public static final int quxiao_close = 2131165928;
		public static final int reg_btn = 2131165704;
		public static final int register_layout = 2131165537;
		public static final int relativeLayout = 2131165400;
		public static final int relativeLayout2 = 2131165538;
		public static final int release_city = 2131165574;
		public static final int release_end_layout = 2131165547;
		public static final int release_end_location_textview = 2131165548;
		public static final int release_jiantou_img = 2131165575;
		public static final int release_layout = 2131165541;
		public static final int release_loading_layout = 2131165387;
		public static final int release_price_edittext = 2131165553;
		public static final int release_price_layout = 2131165552;
		public static final int release_role_chengke_button = 2131165542;
		public static final int release_role_siji_button = 2131165543;
		public static final int release_seat_layout = 2131165556;
		public static final int release_seat_textview = 2131165557;
		public static final int release_start_layout = 2131165545;
		public static final int release_start_location_textview = 2131165546;
		public static final int release_starttime_layout = 2131165549;
		public static final int release_starttime_textview = 2131165550;
		public static final int release_transtantbg_layout = 2131165386;
		public static final int remen_img = 2131165666;
		public static final int remen_layout = 2131165665;
		public static final int result_tv = 2131165703;
		public static final int rg_tab = 2131165728;
		public static final int rl_back_line = 2131165264;
		public static final int rl_bus_orders = 2131165783;
		public static final int rl_bus_ticket = 2131165782;
		public static final int rl_date = 2131165278;
		public static final int seat_layout = 2131165296;
		public static final int seat_left_layout = 2131165696;
		public static final int seat_textview = 2131165299;
		public static final int select_turn_loading_layout = 2131165561;
		public static final int send_apply = 2131165652;
		public static final int send_apply_layout = 2131165651;
		public static final int send_msg = 2131165633;
		public static final int sendmessage_title = 2131165629;
		public static final int set_imagebtn = 2131165777;
		public static final int set_nickName_edit = 2131165935;
		public static final int set_remark_text = 2131165701;
		public static final int setage_layout = 2131165504;
		public static final int setpassword_layout = 2131165582;
		public static final int setremark_jiantou = 2131165702;
		public static final int setworkline_touch_layout = 2131165571;
		public static final int setworkroute_title_relayout = 2131165572;
		public static final int seven = 2131165845;
		public static final int sex_logo = 2131165514;
		public static final int shift_bus_listview = 2131165958;
		public static final int shift_listview = 2131165563;
		public static final int show_towork = 2131165590;
		public static final int showmap = 2131165768;
		public static final int siji_car_msg = 2131165945;
		public static final int single_ticket_loading_layout = 2131165425;
		public static final int start_time_textview = 2131165293;
		public static final int sure_starttime = 2131165570;
		public static final int textView = 2131165246;
		public static final int text_car_number = 2131165284;
		public static final int ticket_day_button = 2131165343;
		public static final int ticket_day_underline = 2131165344;
		public static final int ticket_month_button = 2131165346;
		public static final int ticket_month_underline = 2131165347;
		public static final int ticket_title_button = 2131165342;
		public static final int timePicker1 = 2131165917;
		public static final int time_text_back = 2131165274;
		public static final int tip_close = 2131165378;
		public static final int tip_layout = 2131165377;
		public static final int title_layout = 2131165250;
		public static final int title_muddle_text = 2131165360;
		public static final int top_line = 2131165830;
		public static final int towork_carinfo_layout = 2131165603;
		public static final int towork_price_layout = 2131165598;
		public static final int trip_msg_layout = 2131165770;
		public static final int tripinfo_car_code = 2131165606;
		public static final int tripinfo_car_color = 2131165605;
		public static final int tripinfo_car_name = 2131165604;
		public static final int tripinfo_close = 2131165927;
		public static final int tripinfo_mobile = 2131165654;
		public static final int tripinfo_mobile_layout = 2131165653;
		public static final int tripinfo_msg = 2131165650;
		public static final int tripinfo_msg_layout = 2131165649;
		public static final int tripinfo_price_textview = 2131165607;
		public static final int tripinfo_seat_textview = 2131165609;
		public static final int tripinfo_user_age = 2131165601;
		public static final int tvTip = 2131165673;
		public static final int tvTitle = 2131165672;
		public static final int tv_CarColor = 2131165528;
		public static final int tv_about = 2131165382;
		public static final int tv_age = 2131165506;
		public static final int tv_arrive_time = 2131165628;
		public static final int tv_banche = 2131165912;
		public static final int tv_bus_order_tip = 2131165336;
		public static final int tv_carNo = 2131165530;
		public static final int tv_carType = 2131165525;
		public static final int tv_cheyanse = 2131165228;
		public static final int tv_community_bus_car_bumber = 2131165911;
		public static final int tv_community_bus_end = 2131165914;
		public static final int tv_community_bus_money = 2131165915;
		public static final int tv_community_bus_start = 2131165913;
		public static final int tv_custom_content = 2131165952;
		public static final int tv_custom_time = 2131165951;
		public static final int tv_custom_title = 2131165950;
		public static final int tv_end_location = 2131165627;
		public static final int tv_end_position_back = 2131165272;
		public static final int tv_engine = 2131165532;
		public static final int tv_month_after = 2131165310;
		public static final int tv_month_before = 2131165308;
		public static final int tv_more_turn = 2131165907;
		public static final int tv_nickname = 2131165502;
		public static final int tv_one_turn = 2131165909;
		public static final int tv_phone = 2131165940;
		public static final int tv_select_date = 2131165562;
		public static final int tv_setAge = 2131165937;
		public static final int tv_setPhone = 2131165941;
		public static final int tv_setUnderwrite = 2131165944;
		public static final int tv_setVehicleInformation = 2131165948;
		public static final int tv_start_location = 2131165626;
		public static final int tv_underwrite = 2131165943;
		public static final int tv_vehicleInformation = 2131165947;
		public static final int tv_youhui = 2131165823;
		public static final int tv_youhui_date = 2131165825;
		public static final int tv_youhui_price = 2131165824;
		public static final int tv_zhouer = 2131165686;
		public static final int tv_zhouliu = 2131165690;
		public static final int tv_zhouri = 2131165691;
		public static final int tv_zhousan = 2131165687;
		public static final int tv_zhousi = 2131165688;
		public static final int tv_zhouwu = 2131165689;
		public static final int tv_zhouyi = 2131165685;
		public static final int uncomplete_underline = 2131165851;
		public static final int under_write_edit = 2131165559;
		public static final int underwrite_layout = 2131165519;
		public static final int underwrite_text = 2131165520;
		public static final int unit_price = 2131165554;
		public static final int update_password_layout = 2131165617;
		public static final int upseat_line = 2131165555;
		public static final int user_car_code = 2131165902;
		public static final int user_car_color = 2131165901;
		public static final int user_car_name = 2131165900;
		public static final int user_head = 2131165407;
		public static final int user_msg_layout = 2131165595;
		public static final int user_shenfen = 2131165516;
		public static final int usericon_pw_exit = 2131165931;
		public static final int usericon_pw_photo = 2131165930;
		public static final int usericon_pw_photograph = 2131165929;
		public static final int userinfo_layout = 2131165932;
		public static final int userrole_layout = 2131165788;
		public static final int view_calendar = 2131165306;
		public static final int view_filter_pager = 2131165356;
		public static final int view_id = 2131165748;
		public static final int xieyi_textview = 2131165540;
		public static final int yanse = 2131165529;
		public static final int youhui_layout = 2131165821;
		public static final int yuanjia_layout = 2131165288;
		public static final int yuding = 2131165304;
		public static final int zhoubian_img = 2131165668;
		public static final int zhoubian_layout = 2131165667;
		public static final int zuoweishu = 2131165535;
	};
	public static final class layout {
		public static final int about_search = 2130903040;
		public static final int activity_add_carinfo = 2130903041;
		public static final int activity_agreement = 2130903042;
		public static final int activity_bill = 2130903043;
		public static final int activity_bus_details = 2130903044;
		public static final int activity_bus_order = 2130903045;
		public static final int activity_bus_order_details = 2130903046;
		public static final int activity_bus_order_item = 2130903047;
		public static final int activity_bus_orders = 2130903048;
		public static final int activity_bus_tickets = 2130903049;
		public static final int activity_capture = 2130903050;
		// 社区巴士首页
		public static final int activity_community_bus = 2130903051;
		public static final int activity_confirm_order = 2130903052;
		public static final int activity_custom_list = 2130903053;
		public static final int activity_disclaimer = 2130903054;
		public static final int activity_diy_path = 2130903055;
		public static final int activity_driver_search = 2130903056;
		public static final int activity_feed_back = 2130903057;
		public static final int activity_findpwd = 2130903058;
		public static final int activity_license_plate = 2130903059;
		public static final int activity_login = 2130903060;
		public static final int activity_main = 2130903061;
		public static final int activity_month_ticket_info = 2130903062;
		public static final int activity_mycoupons = 2130903063;
		public static final int activity_myroute = 2130903064;
		public static final int activity_note = 2130903065;
		public static final int activity_order_details = 2130903066;
		public static final int activity_order_selected_dates = 2130903067;
		public static final int activity_orderdetail = 2130903068;
		public static final int activity_pay = 2130903069;

		public static final int activity_perfect_information = 2130903070;

		public static final int activity_personal_center = 2130903071;
		public static final int activity_register = 2130903072;
		public static final int activity_release = 2130903073;
		public static final int activity_remark = 2130903074;
		public static final int activity_select_coupon = 2130903075;
		public static final int activity_select_shift = 2130903076;
		public static final int activity_set_time = 2130903077;
		public static final int activity_setgotoworkroute = 2130903078;
		public static final int activity_setpassword = 2130903079;
		public static final int activity_shiyong = 2130903080;
		public static final int activity_show_start_location = 2130903081;
		public static final int activity_single_bill = 2130903082;
		public static final int activity_ticket_details = 2130903083;
		public static final int activity_towork = 2130903084;
		public static final int activity_updatepassword = 2130903085;
		public static final int bill_headerview = 2130903086;
		public static final int bus_item = 2130903087;
		public static final int bus_ticket_item = 2130903088;
		public static final int calener_view = 2130903089;
		public static final int chat = 2130903090;
		public static final int chat_me = 2130903091;
		public static final int chat_other = 2130903092;
		public static final int chat_time = 2130903093;
		public static final int chose_myroute = 2130903094;
		public static final int chose_myroute_item = 2130903095;
		public static final int city_item = 2130903096;

		public static final int commit_car_msg_dialog = 2130903097;
		public static final int details_buttom_routes = 2130903098;
		public static final int dialog = 2130903099;
		public static final int dialog_page = 2130903100;
		public static final int discover_fragment = 2130903101;
		public static final int diy_set_time = 2130903102;
		public static final int download_notification = 2130903103;
		public static final int edit_towork = 2130903104;
		public static final int entry = 2130903105;
		public static final int fragment_content = 2130903106;
		public static final int grid_item = 2130903107;
		public static final int guide_item = 2130903108;
		public static final int history_address_item = 2130903109;
		public static final int history_route_detail = 2130903110;
		public static final int home = 2130903111;
		public static final int home_fragment = 2130903112;
		public static final int home_gooffwork = 2130903113;
		public static final int list_item_bus_order = 2130903114;
		public static final int list_item_bus_orders = 2130903115;
		public static final int loading_layout = 2130903116;
		public static final int lv_item_coupon = 2130903117;
		public static final int lv_item_custom = 2130903118;
		public static final int map_getaddress = 2130903119;
		public static final int mapaddress = 2130903120;
		public static final int message_fragment = 2130903121;
		public static final int mine_fragment = 2130903122;
		public static final int month = 2130903123;
		public static final int more_fragment = 2130903124;
		public static final int msg_info = 2130903125;
		public static final int msg_item = 2130903126;
		public static final int msginfo_activity = 2130903127;
		public static final int mycoupons_item = 2130903128;
		public static final int myroute_item = 2130903129;
		public static final int myxiao = 2130903130;
		public static final int nearby_match = 2130903131;
		public static final int nodata_layout = 2130903132;
		public static final int number_select = 2130903133;
		public static final int order_activity = 2130903134;
		public static final int order_item = 2130903135;
		public static final int pay_external = 2130903136;
		public static final int pay_result = 2130903137;
		public static final int pic_big = 2130903138;
		public static final int pic_viewpager = 2130903139;
		public static final int pulldown_footer = 2130903140;
		public static final int pulldown_header = 2130903141;
		public static final int qrcode_tickets_info = 2130903142;
		public static final int refresh_footer = 2130903143;
		public static final int refresh_header = 2130903144;
		public static final int release_msg_layout = 2130903145;
		public static final int route_inputs = 2130903146;
		public static final int searchresult_item = 2130903147;
		public static final int select_bus_headerivew = 2130903148;
		public static final int set_time_dialog = 2130903149;
		public static final int shift_footview = 2130903150;
		public static final int splash = 2130903151;
		public static final int ticket_acivity = 2130903152;
		public static final int ticket_activity_bus = 2130903153;
		public static final int ticket_bus_details = 2130903154;
		public static final int ticket_bus_list_item = 2130903155;
		public static final int timepicker = 2130903156;
		public static final int titlebar = 2130903157;
		public static final int trip_detail = 2130903158;
		public static final int trip_message = 2130903159;
		public static final int trip_order = 2130903160;
		public static final int tripinfo_close = 2130903161;
		public static final int tripmsg_item = 2130903162;
		public static final int update_carinfo = 2130903163;
		public static final int upload_usericon_dialog = 2130903164;
		public static final int user_info = 2130903165;

		public static final int view_custom = 2130903166;
		public static final int view_custom_loading_dialog = 2130903167;
		public static final int view_layout_bus_order_list_header = 2130903168;
		public static final int view_layout_community_bus_list_item = 2130903169;
		public static final int view_layout_community_bus_page = 2130903170;
		public static final int view_layout_conmunity_bus_filter = 2130903171;

		public static final int view_layout_filter_list_item = 2130903172;
		public static final int week = 2130903173;
	};

	public static final class menu {
		public static final int main = 2131361792;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131296256;

		public static final int AppTheme = 2131296257;

		public static final int loading_dialog_style = 2131296258;

		public static final int fenbelia_tab = 2131296259;

		public static final int usericonPopupAnimation = 2131296260;

		// 这个是整个APP的TITLE样式
		public static final int CustomerTitleTheme = 2131296261;

		public static final int CustomTitleBarBackground = 2131296262;

		public static final int transparentDialog = 2131296263;

		// 通知显示标题样式
		public static final int NotificationTitle = 2131296265;

		public static final int NotificationContent = 2131296264;

		public static final int CustomDialog = 2131296266;

		public static final int CustomProgressDialog = 2131296267;

		public static final int CheckboxTheme = 2131296268;

		public static final int CalendarTitle = 2131296269;

		public static final int CalendarCell = 2131296270;

		public static final int CalendarCell_DayHeader = 2131296271;

		public static final int CalendarCell_CalendarDate = 2131296272;

		public static final int FullHeightDialog = 2131296273;

		public static final int NavPage = 2131296274;

		public static final int TitleText = 2131296275;

		public static final int MMButton = 2131296276;

		public static final int MMCheckBox = 2131296277;

		public static final int MMLineButton = 2131296278;

		public static final int MMLineActionButton = 2131296279;

	}

	public static final class string {
		public static final int app_name = 2131230720;

		public static final int app_tip = 2131230766;

		public static final int hello_world = 2131230721;
		public static final int action_settings = 2131230722;
		public static final int bottom_tab_message = 2131230723;
		public static final int bottom_tab_order = 2131230724;
		public static final int bottom_tab_mine = 2131230725;
		public static final int bottom_tab_more = 2131230726;
		public static final int reload_button = 2131230727;
		public static final int drop_down_list_header_default_text = 2131230728;
		public static final int drop_down_list_header_pull_text = 2131230729;
		public static final int drop_down_list_header_release_text = 2131230730;
		public static final int drop_down_list_header_loading_text = 2131230731;
		public static final int drop_down_list_footer_default_text = 2131230732;
		public static final int drop_down_list_footer_loading_text = 2131230733;
		public static final int drop_down_list_footer_no_more_text = 2131230734;
		public static final int orderdetail_completed = 2131230735;
		public static final int wait_text = 2131230736;
		public static final int tishi_commit_car_msg = 2131230737;
		public static final int nocar_msg = 2131230738;
		public static final int car_number_msg = 2131230739;
		public static final int car_nochecked_msg = 2131230740;
		public static final int commit_car_msg = 2131230741;
		public static final int car_tishi = 2131230742;
		public static final int day_name_format = 2131230743;
		public static final int invalid_date = 2131230744;
		public static final int month_name_format = 2131230745;
		public static final int pull_to_refresh_pull_label = 2131230746;
		public static final int pull_to_refresh_release_label = 2131230747;
		public static final int pull_to_refresh_refreshing_label = 2131230748;
		public static final int pull_to_refresh_footer_release_label = 2131230749;
		public static final int pull_to_refresh_footer_pull_label = 2131230750;
		public static final int pull_to_refresh_footer_refreshing_label = 2131230751;
		public static final int pull_to_refresh_update_at = 2131230752;
		public static final int scan_text = 2131230753;
		public static final int pay_by_wx = 2131230754;
		public static final int check_pay = 2131230755;
		public static final int input_reqkey = 2131230756;
		public static final int input_package_value = 2131230757;
		public static final int input_sign = 2131230758;
		public static final int getting_access_token = 2131230759;
		public static final int get_access_token_succ = 2131230760;
		public static final int get_access_token_fail = 2131230761;
		public static final int getting_prepayid = 2131230762;
		public static final int paying = 2131230763;
		public static final int get_prepayid_succ = 2131230764;
		public static final int get_prepayid_fail = 2131230765;
		public static final int enter = 2131230767;
		public static final int reg = 2131230768;
		public static final int goto_send = 2131230769;
		public static final int goto_pay = 2131230770;
		public static final int goto_fav = 2131230771;
		public static final int launch_wx = 2131230772;
		public static final int check_timeline_supported = 2131230773;
		public static final int pay_result_tip = 2131230774;
		public static final int pay_result_callback_msg = 2131230775;
		public static final int year_month_format = 2131230776;
		public static final int order_enabled = 2131230777;
	}

	public static final class styleable {
		public static final int SwipeListView[] = { R.attr.swipeOpenOnLongPress, R.attr.swipeAnimationTime,
				R.attr.swipeOffsetLeft, R.attr.swipeOffsetRight, R.attr.swipeCloseAllItemsWhenMoveList,
				R.attr.swipeFrontView, R.attr.swipeBackView, R.attr.swipeMode, R.attr.swipeActionLeft,
				R.attr.swipeActionRight, R.attr.swipeDrawableChecked, R.attr.swipeDrawableUnchecked };
		public static final int SwipeListView_swipeOpenOnLongPress = 0;
		public static final int SwipeListView_swipeAnimationTime = 1;
		public static final int SwipeListView_swipeOffsetLeft = 2;
		public static final int SwipeListView_swipeOffsetRight = 3;
		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		public static final int SwipeListView_swipeFrontView = 5;
		public static final int SwipeListView_swipeBackView = 6;
		public static final int SwipeListView_swipeMode = 7;
		public static final int SwipeListView_swipeActionLeft = 8;
		public static final int SwipeListView_swipeActionRight = 9;
		public static final int SwipeListView_swipeDrawableChecked = 10;
		public static final int SwipeListView_swipeDrawableUnchecked = 11;

		public static final int CalendarPickerView[] = { android.R.attr.background, R.attr.dividerColor,
				R.attr.dayBackground, R.attr.dayTextColor, R.attr.titleTextColor, R.attr.displayHeader,
				R.attr.headerTextColor };
		public static final int CalendarPickerView_android_background = 0;
		public static final int CalendarPickerView_dividerColor = 1;
		public static final int CalendarPickerView_dayBackground = 2;
		public static final int CalendarPickerView_dayTextColor = 3;
		public static final int CalendarPickerView_titleTextColor = 4;
		public static final int CalendarPickerView_displayHeader = 5;
		public static final int CalendarPickerView_headerTextColor = 6;

		public static final int calendar_cell[] = { R.attr.state_selectable, R.attr.state_current_month,
				R.attr.state_today, R.attr.state_range_first, R.attr.state_range_middle, R.attr.state_range_last,
				R.attr.state_highlighted, };
		public static final int calendar_cell_state_selectable = 0;
		public static final int calendar_cell_state_current_month = 1;
		public static final int calendar_cell_state_today = 2;
		public static final int calendar_cell_state_range_first = 3;
		public static final int calendar_cell_state_range_middle = 4;
		public static final int calendar_cell_state_range_last = 5;
		public static final int calendar_cell_state_highlighted = 6;

		public static final int RoundProgressBar[] = { R.attr.roundColor, R.attr.roundProgressColor,
				R.attr.roundWidth, R.attr.textColor, R.attr.textSize, R.attr.max, R.attr.textIsDisplayable, R.attr.style };
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textSize = 4;
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_style = 7;
		public static final int custom_circule_view[] = { R.attr.border_thickness, R.attr.border_outside_color,
				R.attr.border_inside_color, R.attr.custom_radius };
		public static final int custom_circule_view_border_thickness = 0;
		public static final int custom_circule_view_border_outside_color = 1;
		public static final int custom_circule_view_border_inside_color = 2;
		public static final int custom_circule_view_custom_radius = 3;
	}

}
