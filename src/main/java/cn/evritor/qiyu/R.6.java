package cn.evritor.qiyu;

public final class R {
	public static final class id {
		public static final int img_ble_device_arrow = 2131362514;
		public static final int img_ble_device_icon = 2131362509;
		public static final int img_briant_hardware = 2131362174;
		public static final int img_clear_cache = 2131362180;

		public static final int img_create_function = 2131362374;
		public static final int img_delete = 2131362535;

		public static final int img_develop_info = 2131362192;
		public static final int img_develop_info_next = 2131362195;
		public static final int img_distance = 2131361909;
		public static final int img_draging = 2131362421;
		public static final int img_gif = 2131362258;
		public static final int img_head_photo = 2131362145;

		public static final int img_travel_icon = 2131362027;
		public static final int img_my_history = 2131362169;
		public static final int img_route = 2131362170;
		public static final int img_routebook = 2131362172;
		public static final int img_offline_map = 2131362178;
		public static final int img_sns = 2131362186;
		public static final int img_version_code = 2131362188;
		public static final int img_version_next = 2131362191;
		public static final int r_wheel_img = 2131362197;
		public static final int img_weight = 2131362162;
		public static final int img_zoom_in = 2131361962;
		public static final int img_zoom_out = 2131361961;

		public static final int img_history_icon = 2131362025;
		public static final int img_my_device_icon = 2131362034;
		public static final int img_pic_icon = 2131362032;
		public static final int img_route_icon = 2131362030;
		public static final int img_icon = 2131362028;
		public static final int img_message_icon = 2131362075;
		public static final int img_password_icon = 2131362072;
		public static final int img_photo = 2131362017;
		public static final int img_photo_icon = 2131362070;
		public static final int img_speed = 2131361911;
		public static final int img_stature = 2131362157;
		public static final int img_time = 2131361914;
		public static final int img_setting_briant_hardware = 2131362176;
		public static final int img_order = 2131361971;
		public static final int img_order1 = 2131361978;
		public static final int img_safe = 2131361973;

		public static final int img_user_head = 2131362083;
		public static final int img_user_photo = 2131362166;

		public static final int img_share_view = 2131362065;

		public static final int img_location = 2131361888;

		public static final int img_kal = 2131362429;
		public static final int l_close_time = 2131361871;

		public static final int img_sex = 2131361837;

		public static final int img_upload = 2131362015;

		public static final int img_pic = 2131362571;

		public static final int l_speed = 2131362413;

		public static final int indexable_listview = 2131362055;

		public static final int indicator = 2131362492;
		public static final int info_content = 2131362450;

		public static final int item_bottom_divider = 2131362329;
		public static final int item_photo = 2131362563;

		public static final int iv_draging = 2131362043;

		public static final int iv_roadnotes = 2131362041;
		public static final int iv_search = 2131362668;

		public static final int join_state = 2131362460;

		public static final int l_1 = 2131361942;
		public static final int l_2 = 2131361943;
		public static final int l_L = 2131361931;
		public static final int l_bottom = 2131362485;
		public static final int l_city_catalog = 2131362238;
		public static final int l_city_list = 2131362056;
		public static final int l_close_data = 2131362131;
		public static final int l_comment_content = 2131362516;
		public static final int l_comment_send_view = 2131362519;
		public static final int l_complete_address = 2131361866;
		public static final int l_content = 2131361941;
		public static final int l_data = 2131361946;
		public static final int l_data_type = 2131362135;
		public static final int l_detail_data = 2131362109;
		public static final int l_fragment_base_xList = 2131362422;
		public static final int l_function_introudction = 2131361875;
		public static final int l_function_xList = 2131361933;
		public static final int l_funtion_title = 2131361857;
		public static final int l_info = 2131362035;
		public static final int l_item = 2131362534;
		public static final int l_loading = 2131361965;
		public static final int l_loading_data = 2131362380;
		public static final int l_loading_failed = 2131362382;
		public static final int l_login = 2131361815;
		public static final int l_more = 2131362037;
		public static final int l_my_line = 2131361860;
		public static final int l_no_data = 2131362381;
		public static final int l_open_data = 2131362133;
		public static final int l_pick_photo_view_root = 2131362617;
		public static final int l_reload = 2131361957;
		public static final int l_rootview = 2131362143;
		public static final int l_select_view = 2131362319;
		public static final int l_start_time = 2131361869;
		public static final int l_tel = 2131361873;
		public static final int l_toast_view = 2131362673;
		public static final int l_top = 2131362483;
		public static final int l_travel_data = 2131362106;
		public static final int l_travel_detail_bottom = 2131362138;
		public static final int l_user_info = 2131362102;
		public static final int l_wx_login = 2131362066;
		public static final int label = 2131362360;
		public static final int label_city = 2131362164;
		public static final int label_time = 2131361945;

		public static final int label_function_colletion = 2131362391;
		public static final int label_function_desc = 2131362403;
		public static final int label_function_fleet = 2131362397;
		public static final int label_function_release = 2131362394;
		public static final int label_function_tel = 2131362400;
		public static final int label_function_time = 2131362385;
		public static final int label_function_time_e = 2131362388;

		public static final int label_nickname = 2131362147;
		public static final int label_stature = 2131362154;
		public static final int label_time_unit = 2131362008;
		public static final int label_total_cion = 2131362022;
		public static final int label_total_instance = 2131362019;
		public static final int label_unit_stature = 2131362156;
		public static final int label_unit_weight = 2131362161;
		public static final int label_weight = 2131362159;
		public static final int last_msg_tv = 2131362316;

		public static final int last_travel_info = 2131361843;
		public static final int laucher_tab_top = 2131362595;
		public static final int layout_mask_icon = 2131362503;
		public static final int layout_mask_text = 2131362504;

		public static final int line_chart = 2131361900;
		public static final int linearLayout1 = 2131361890;
		public static final int linearLayout2 = 2131361884;
		public static final int list = 2131362359;

		public static final int notice_container = 2131362465;
		public static final int list_notice = 2131361829;

		public static final int refuse_reason = 2131362474;

		public static final int member_lv = 2131362452;
		public static final int msg_time = 2131362468;
		public static final int msg_type = 2131362467;
		public static final int list_comments = 2131361952;

		public static final int loading_failed = 2131362651;
		public static final int progress_bar = 2131362629;
		public static final int pull_to_refresh_head = 2131362628;

		public static final int loading_tips_area = 2131362660;
		public static final int systemmsg_rl = 2131362469;

		public static final int progress_frame = 2131362663;
		public static final int promoter_frame = 2131362662;

		public static final int listview = 2131362501;

		public static final int loading = 2131362497;
		public static final int message_layout_mask = 2131362502;
		public static final int search_flite = 2131362048;
		public static final int searcha_result_lv = 2131362049;
		public static final int map = 2131361882;

		public static final int nav_footer = 2131362247;
		public static final int scroll_travel_data = 2131362101;

		public static final int navigate_fragment_map = 2131362040;
		public static final int nw_detail = 2131362604;
		public static final int nw_detail_tip = 2131362605;

		public static final int nw_hint_tip = 2131362606;
		public static final int nw_icon = 2131362603;
		public static final int nw_prog = 2131362607;
		public static final int nwview = 2131362602;
		public static final int operation_ly = 2131362462;
		public static final int operation_main = 2131362335;
		public static final int pop_item_txt = 2131362539;
		public static final int pop_layout = 2131362336;
		public static final int r_comment = 2131362141;
		public static final int pop_listview = 2131362592;
		public static final int photo_main = 2131362339;

		public static final int nickname_tv = 2131362060;
		public static final int popup_container = 2131362273;
		public static final int popup_menu_image_red = 2131362276;
		public static final int popup_menu_item_left_image = 2131362274;
		public static final int popup_menu_item_name = 2131362275;
		public static final int tipcnt_tv = 2131362313;
		public static final int speak_btn = 2131362463;
		public static final int message_count = 2131362580;
		public static final int sort_num = 2131362634;
		public static final int sysMsg_from = 2131362475;

		public static final int plugin_container = 2131362342;
		public static final int process_layout_root = 2131362287;
		public static final int progressBar1 = 2131362739;
		public static final int t_message = 2131362674;

		public static final int r_aboute = 2131362183;
		public static final int r_age = 2131362150;
		public static final int r_app_share = 2131362181;
		public static final int r_blank_view = 2131362555;
		public static final int r_briant_hardware = 2131362173;
		public static final int r_city = 2131362163;
		public static final int r_clear_cache = 2131362179;
		public static final int r_content = 2131362531;
		public static final int r_delete = 2131361949;
		public static final int r_device_info = 2131362521;
		public static final int r_fleet_funtion = 2131361981;
		public static final int r_function_colletion = 2131362390;
		public static final int r_function_desc = 2131362402;
		public static final int r_function_fleet = 2131362396;
		public static final int r_function_release = 2131362393;
		public static final int r_function_tel = 2131362399;
		public static final int r_function_time_e = 2131362387;
		public static final int r_function_time_s = 2131362384;
		public static final int r_head_photo = 2131362144;
		public static final int r_img_photo = 2131362016;
		public static final int tv_max_speed = 2131361898;
		public static final int r_info = 2131361967;
		public static final int tv_avg_speed = 2131361897;
		public static final int r_map = 2131361959;
		public static final int r_my_device = 2131362033;
		public static final int r_my_funtion = 2131361974;
		public static final int r_my_gallery = 2131362168;
		public static final int r_my_history = 2131362024;
		public static final int r_my_picture = 2131362031;
		public static final int r_my_route = 2131362029;
		public static final int r_my_routebook = 2131362171;
		public static final int r_my_travel = 2131362026;
		public static final int r_negtive = 2131362486;
		public static final int travel_name = 2131361845;
		public static final int r_offline_map = 2131362177;
		public static final int r_people_function = 2131361980;
		public static final int r_positive = 2131362488;
		public static final int r_release_function = 2131361970;
		public static final int r_search_city = 2131362053;
		public static final int r_setting_briant_hardware = 2131362175;
		public static final int r_sex = 2131362148;
		public static final int r_sns = 2131362185;
		public static final int r_stature = 2131362153;
		public static final int r_support = 2131362139;
		public static final int r_find_travel = 2131361977;
		public static final int r_un_upload = 2131362013;

		public static final int r_version_code = 2131362187;

		public static final int r_weight = 2131362158;

		public static final int radio = 2131361795;
		public static final int none = 2131361792;
		public static final int status_msg = 2131362664;

		public static final int rd_all = 2131362536;
		public static final int rd_friend = 2131362537;
		public static final int rd_group = 2131361935;
		public static final int rd_none = 2131362538;
		public static final int name_catalog = 2131362239;
		public static final int plus_sign_out_buttons = 2131361990;
		public static final int port = 2131361992;
		public static final int rotate = 2131361800;

		public static final int select_point = 2131361852;
		public static final int seperationline = 2131362240;
		public static final int radio_hot = 2131361937;
		public static final int radio_new = 2131361936;

		public static final int right_point = 2131362299;
		public static final int server_config = 2131362000;
		public static final int lv_ble_device_list = 2131361824;
		public static final int root_tab = 2131362362;
		public static final int root_tab_selector = 2131362363;
		public static final int sdcard_tab = 2131362364;
		public static final int sdcard_tab_selector = 2131362365;

		public static final int tag_item_disabled = 2131361813;

		public static final int servercontent = 2131361823;
		public static final int settings_appkey = 2131362002;
		public static final int settings_serverIP = 2131362001;
		public static final int settings_token = 2131362003;
		public static final int token = 2131361995;
		public static final int sex_rg = 2131362061;

		public static final int setting_exit = 2131362647;
		public static final int setting_switch = 2131362648;
		public static final int settings = 2131362527;

		public static final int rename_et = 2131362347;
		public static final int serial_number = 2131362350;

		public static final int s_content = 2131361856;
		public static final int service_dialog_et = 2131362345;
		public static final int link_mcp = 2131362343;

		public static final int settings_new_msg_notify = 2131362453;
		public static final int settings_new_msg_shake = 2131362645;

		public static final int settings_new_msg_sound = 2131362644;
		public static final int settings_room_my_displayname = 2131362454;
		public static final int settings_update = 2131362646;
		public static final int share_gridview = 2131362649;
		public static final int single_button_confirm = 2131362508;

		public static final int smile_panel_whole_layout = 2131362233;

		public static final int smiley_panel_display_view = 2131362234;
		public static final int smiley_panel_dot = 2131362236;

		public static final int smiley_panel_flipper = 2131362235;
		public static final int speed_avg = 2131361841;
		public static final int main_top_bar = 2131362596;
		public static final int title = 2131361805;
		public static final int tab_title = 2131362670;
		public static final int tab_title_sum = 2131362671;
		public static final int tab_title_tips = 2131362672;
		public static final int tabhost = 2131362659;
		public static final int text_panel_ll = 2131362221;

		public static final int text_right = 2131362300;
		public static final int text_tv_one = 2131362328;

		public static final int textview = 2131362289;
		public static final int textviewProgress = 2131361921;

		public static final int tips_tv = 2131362218;

		public static final int title1 = 2131362010;
		public static final int title2 = 2131362011;
		public static final int title_bar = 2131361932;

		public static final int topbar = 2131362344;
		public static final int topbar_update_point = 2131362293;
		public static final int top_progressbar = 2131362297;
		public static final int total_distance_text = 2131361903;
		public static final int total_time_ride = 2131361904;
		public static final int travel_detail = 2131361846;
		public static final int travel_map = 2131361844;
		public static final int tv_about_us = 2131361819;
		public static final int tv_address = 2131362546;
		public static final int tv_age_label = 2131362151;
		public static final int tv_back_register = 2131362086;
		public static final int tv_birthday = 2131362152;
		public static final int tv_ble_device_address = 2131362511;
		public static final int tv_ble_device_name = 2131362510;

		public static final int tv_ble_connect_disconnect = 2131362530;
		public static final int tv_cal = 2131361947;
		public static final int tv_calories = 2131362556;
		public static final int tv_cancle = 2131361892;
		public static final int tv_carl = 2131361907;
		public static final int tv_carl_label = 2131361908;
		public static final int tv_char_x_label = 2131361901;
		public static final int tv_char_y_label = 2131361899;
		public static final int tv_city = 2131362165;
		public static final int tv_close_data = 2131362132;

		public static final int tv_collection_postion = 2131361865;
		public static final int tv_collection_postion_label = 2131361864;
		public static final int tv_complete_postion = 2131361868;
		public static final int tv_complete_postion_label = 2131361867;
		public static final int tv_content = 2131362277;
		public static final int tv_count = 2131362559;

		public static final int tv_creat = 2131361891;
		public static final int tv_data_avg_speed = 2131362115;
		public static final int tv_data_avg_speed_label = 2131362116;
		public static final int tv_data_elevation_total_distance = 2131362123;
		public static final int tv_data_elevation_total_distance_label = 2131362124;
		public static final int tv_data_end_time = 2131362111;
		public static final int tv_data_idding_time = 2131362113;
		public static final int tv_data_kcal = 2131362129;
		public static final int tv_data_kcal_label = 2131362130;
		public static final int tv_data_max_elevation = 2131362125;

		public static final int tv_data_max_elevation_label = 2131362126;
		public static final int tv_data_max_speed = 2131362117;
		public static final int tv_data_max_speed_label = 2131362118;
		public static final int tv_data_min_elevation = 2131362127;
		public static final int tv_data_min_elevation_label = 2131362128;
		public static final int tv_data_slope_distance = 2131362121;
		public static final int tv_data_slope_distance_label = 2131362122;
		public static final int tv_data_start_time = 2131362110;

		public static final int tv_date = 2131361906;

		public static final int tv_error_code = 2131361928;
		public static final int tv_feedback = 2131361821;
		public static final int tv_function_colletion = 2131362392;
		public static final int tv_function_desc = 2131362404;
		public static final int tv_function_fleet = 2131362398;
		public static final int tv_function_name = 2131362376;
		public static final int tv_function_release = 2131362395;
		public static final int tv_function_time_e = 2131362389;
		public static final int tv_function_time_s = 2131362386;
		public static final int tv_info = 2131361968;
		public static final int tv_instance = 2131362431;
		public static final int tv_jion_num = 2131362553;
		public static final int tv_kal = 2131362430;
		public static final int tv_left_desc_num = 2131361877;
		public static final int tv_left_title_num = 2131361859;
		public static final int tv_location = 2131362057;
		public static final int tv_login = 2131362082;
		public static final int tv_name = 2131362018;
		public static final int tv_num = 2131362572;
		public static final int tv_path_layout = 2131362577;
		public static final int tv_open_data = 2131362134;
		public static final int tv_path = 2131362578;
		public static final int tvVersion = 2131362657;

		public static final int img_isfake = 2131362574;
		public static final int img_map = 2131362567;
		public static final int info_layout = 2131362579;
		public static final int ip = 2131361991;
		public static final int l_collect_address = 2131361863;
		public static final int l_kal = 2131362428;
		public static final int like_count = 2131362581;
		public static final int list_function_comments = 2131362378;
		public static final int list_histoty = 2131362012;
		public static final int list_operation = 2131362337;
		public static final int list_records = 2131361902;
		public static final int list_topics = 2131362098;
		public static final int login_form = 2131362058;
		public static final int ly_ble_device = 2131362416;
		public static final int mLetterListView = 2131362600;
		public static final int main_chatting_lv = 2131362310;
		public static final int main_tab_navigation_img = 2131361803;
		public static final int main_tab_root = 2131361802;
		public static final int main_ui_container = 2131362309;
		public static final int male = 2131362062;
		public static final int map_function_route_map = 2131361960;
		public static final int map_route = 2131362442;
		public static final int message = 2131362332;
		public static final int mm_base_view = 2131362231;
		public static final int mobile = 2131361996;
		public static final int mobile_content = 2131362601;
		public static final int name = 2131362331;
		public static final int name_tv = 2131362303;
		public static final int nbie_set = 2131362352;
		public static final int online_user_list_item_textview = 2131362643;
		public static final int pager = 2131361964;
		public static final int pagerindicator = 2131361963;
		public static final int place_name = 2131361853;
		public static final int pullDownFromTop = 2131361798;
		public static final int pullUpFromBottom = 2131361799;
		public static final int r_child_content = 2131362612;
		public static final int r_find_function = 2131361972;
		public static final int r_finish = 2131361948;
		public static final int r_image = 2131362540;
		public static final int r_nickname = 2131362146;
		public static final int r_rename_device_view = 2131362640;
		public static final int r_show_new = 2131362558;
		public static final int r_time_row = 2131362562;
		public static final int r_title = 2131362517;
		public static final int r_title_bar = 2131361816;
		public static final int rb_elevation = 2131362439;
		public static final int rb_speed = 2131362440;
		public static final int red_btn = 2131362594;
		public static final int remove_btn = 2131362464;
		public static final int result_show = 2131362479;
		public static final int result_summary = 2131362473;
		public static final int rg_data_view = 2131362438;
		public static final int rssi = 2131362330;
		public static final int s_function_address_label = 2131362545;
		public static final int s_function_release_name_label = 2131362543;
		public static final int s_function_start_time_label = 2131362542;
		public static final int s_speed_circle = 2131362411;
		public static final int s_speed_circle1 = 2131361920;
		public static final int search_by_id = 2131362212;
		public static final int search_by_indistinct = 2131362213;
		public static final int share_icon = 2131362569;
		public static final int share_title = 2131362570;
		public static final int sign_in_button = 2131361998;
		public static final int str_group_permission_spinner = 2131362608;
		public static final int str_group_permission_spinner2 = 2131362609;
		public static final int switchbutton = 2131361794;
		public static final int t_dialog_content = 2131362633;
		public static final int t_dialog_title = 2131362484;
		public static final int t_negative_text = 2131362487;
		public static final int t_positive_text = 2131362489;
		public static final int t_service = 2131362669;
		public static final int tag = 2131361814;
		public static final int textView = 2131362533;
		public static final int textView1 = 2131361976;
		public static final int text_left = 2131362292;
		public static final int text_topic = 2131362096;
		public static final int text_warming = 2131362097;
		public static final int tips = 2131361842;
		public static final int top_right = 2131362296;
		public static final int total_miles = 2131362576;
		public static final int tvCopyRight = 2131362658;
		public static final int tvRichpushTitle = 2131362585;
		public static final int tv_all_clock = 2131362039;
		public static final int tv_all_road = 2131362036;
		public static final int tv_all_time = 2131362038;
		public static final int tv_app_version = 2131362137;
		public static final int tv_applicate = 2131361894;
		public static final int tv_ble_last_sync_time = 2131362523;
		public static final int tv_ble_last_sync_time_prompt = 2131362522;
		public static final int tv_ble_rssi = 2131362513;
		public static final int tv_ble_rssi_prompt = 2131362512;
		public static final int tv_ble_version = 2131362525;
		public static final int tv_ble_version_prompt = 2131362524;
		public static final int tv_chart_context = 2131362564;
		public static final int tv_comment = 2131362142;
		public static final int tv_comment_num = 2131362104;
		public static final int tv_commit_num = 2131362377;
		public static final int tv_data_stop_time = 2131362112;
		public static final int tv_data_total_distance = 2131362119;
		public static final int tv_data_total_distance_label = 2131362120;
		public static final int tv_data_total_time = 2131362114;
		public static final int tv_date_start = 2131362566;
		public static final int tv_desc = 2131361876;
		public static final int tv_develop_info = 2131362194;
		public static final int tv_develop_info_label = 2131362193;
		public static final int tv_device_riding_info = 2131362529;
		public static final int tv_device_upload_data = 2131362528;
		public static final int tv_distance = 2131361889;
		public static final int tv_distance_label = 2131361910;
		public static final int tv_downhill = 2131362434;
		public static final int tv_elevation = 2131362418;
		public static final int tv_end_time = 2131361872;
		public static final int tv_entrant_num = 2131362408;
		public static final int tv_function_status = 2131362561;
		public static final int tv_function_tel = 2131362401;
		public static final int tv_max_altitude = 2131362432;
		public static final int tv_message = 2131362560;
		public static final int tv_phone_system_version = 2131362136;
	}
}
