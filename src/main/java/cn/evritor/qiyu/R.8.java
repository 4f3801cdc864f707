package cn.evritor.qiyu;

public final class R {
    public static final class string {
        public static final int result_report = 2131231096;
        public static final int room_edit_my_nick_tips = 2131231069;
        public static final int room_my_displayname = 2131231068;
        public static final int running = 2131231089;
        public static final int save_img_waite_download = 2131231058;
        public static final int save_kml_finished = 2131231084;
        public static final int save_to_local = 2131231057;
        public static final int saving = 2131231085;
        public static final int scanner_action_cancel = 2131230806;
        public static final int scanner_action_scan = 2131230805;
        public static final int scanner_empty = 2131230804;
        public static final int scanner_subtitle__not_bonded = 2131230808;
        public static final int scanner_subtitle_bonded = 2131230807;
        public static final int scanner_title = 2131230803;
        public static final int search_group = 2131231051;
        public static final int search_group_posting = 2131230984;
        public static final int searcha_by_id_tip = 2131231052;
        public static final int searcha_by_indistinct_name_tip = 2131231053;
        public static final int select_contacts = 2131230921;
        public static final int sendmsg_error_15032 = 2131231048;
        public static final int sendmsg_error_16072 = 2131231049;
        public static final int sendmsg_error_170001 = 2131231050;
        public static final int service_name = 2131230814;
        public static final int setting = 2131231143;
        public static final int settings_appkey = 2131230926;
        public static final int settings_apptoken = 2131230927;
        public static final int settings_birth = 2131231026;
        public static final int settings_exit_title = 2131230929;
        public static final int settings_female = 2131231025;
        public static final int settings_logout = 2131230989;
        public static final int settings_logout_warning_tip = 2131230991;
        public static final int settings_male = 2131231024;
        public static final int settings_new_msg_notification_shake = 2131230924;
        public static final int settings_new_msg_notification_sound = 2131230923;
        public static final int settings_new_msg_notify = 2131230922;
        public static final int settings_server_address = 2131230925;
        public static final int settings_switch_title = 2131230930;
        public static final int settings_updater = 2131230928;
        public static final int shit_happens = 2131231122;
        public static final int still_running = 2131231086;
        public static final int storage_not_presented = 2131231103;
        public static final int str_group_dissolution = 2131230951;
        public static final int str_group_id_fmt = 2131231034;
        public static final int str_group_invite = 2131230952;
        public static final int str_group_member_remove_tips = 2131230953;
        public static final int str_group_member_speak_tips = 2131230954;
        public static final int str_group_member_unspeak_tips = 2131230955;
        public static final int str_group_members_tips = 2131230939;
        public static final int str_group_members_titletips = 2131230940;
        public static final int str_group_name_hint = 2131230915;
        public static final int str_group_notice_hint = 2131230916;
        public static final int str_group_notice_tips = 2131230937;
        public static final int str_group_permission_spinner = 2131231027;
        public static final int str_group_profile_tips = 2131230938;
        public static final int str_group_quit = 2131230950;
        public static final int str_group_remove = 2131230941;
        public static final int str_group_speak_disenable = 2131230943;
        public static final int str_group_speak_enable = 2131230942;
        public static final int str_no_choice_account = 2131230894;
        public static final int str_sear_group_id_hint = 2131231045;
        public static final int str_sear_group_name_hint = 2131231046;
        public static final int str_start_ex = 2131230895;
        public static final int str_system_apply_reason = 2131231033;
        public static final int str_system_come_from = 2131231028;
        public static final int str_system_message_group_notice = 2131230980;
        public static final int str_system_message_operation_result_refuse = 2131231031;
        public static final int str_system_message_operation_result_through = 2131231032;
        public static final int str_system_message_type_apply = 2131231029;
        public static final int str_system_message_type_invite = 2131231030;
        public static final int submit = 2131231120;
        public static final int support = 2131230764;
        public static final int sure_to_del = 2131231081;
        public static final int tab_loading = 2131230904;
        public static final int tab_view_name = 2131230854;
        public static final int tb_munion_tip_download_prefix = 2131231237;
        public static final int time_error = 2131230775;
        public static final int tips_login_accountpwd_null = 2131230903;
        public static final int tips_regist_1 = 2131230897;
        public static final int tips_regist_2 = 2131230898;
        public static final int tips_regist_3 = 2131230899;
        public static final int title_activity_edit_configure = 2131231015;
        public static final int title_activity_login_setting = 2131231022;
        public static final int title_activity_search_group = 2131231014;
        public static final int title_activity_setting_persion_info = 2131231023;
        public static final int title_detail = 2131231128;
        public static final int title_modify = 2131231129;
        public static final int title_not_empty = 2131231131;
        public static final int title_records = 2131231130;
        public static final int toggle_satellite = 2131231107;
        public static final int umeng_common_action_cancel = 2131231242;
        public static final int umeng_common_action_continue = 2131231241;
        public static final int umeng_common_action_info_exist = 2131231238;
        public static final int umeng_common_action_pause = 2131231240;
        public static final int umeng_common_download_failed = 2131231248;
        public static final int umeng_common_download_finish = 2131231249;
        public static final int umeng_common_download_notification_prefix = 2131231243;
        public static final int umeng_common_icon = 2131231252;
        public static final int umeng_common_info_interrupt = 2131231239;
        public static final int umeng_common_network_break_alert = 2131231247;
        public static final int umeng_common_patch_finish = 2131231250;
        public static final int umeng_common_pause_notification_prefix = 2131231244;
        public static final int umeng_common_silent_download_finish = 2131231251;
        public static final int umeng_common_start_download_notification = 2131231245;
        public static final int umeng_common_start_patch_notification = 2131231246;
        public static final int umeng_fb_back = 2131231254;
        public static final int umeng_fb_change_contact_title = 2131231257;
        public static final int umeng_fb_contact_email = 2131231271;
        public static final int umeng_fb_contact_info = 2131231258;
        public static final int umeng_fb_contact_info_hint = 2131231253;
        public static final int umeng_fb_contact_key_email = 2131231277;
        public static final int umeng_fb_contact_key_other = 2131231279;
        public static final int umeng_fb_contact_key_phone = 2131231278;
        public static final int umeng_fb_contact_key_qq = 2131231276;
        public static final int umeng_fb_contact_other = 2131231273;
        public static final int umeng_fb_contact_phone = 2131231272;
        public static final int umeng_fb_contact_qq = 2131231270;
        public static final int umeng_fb_contact_save = 2131231265;
        public static final int umeng_fb_count_down = 2131231285;
        public static final int umeng_fb_feedback = 2131231264;
        public static final int umeng_fb_no_record_permission = 2131231287;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131231263;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131231262;
        public static final int umeng_fb_notification_ticker_text = 2131231261;
        public static final int umeng_fb_please_select_picture = 2131231288;
        public static final int umeng_fb_press_speech = 2131231280;
        public static final int umeng_fb_questions_anwser = 2131231290;
        public static final int umeng_fb_questions_question = 2131231289;
        public static final int umeng_fb_record_fail = 2131231286;
        public static final int umeng_fb_record_time_short = 2131231284;
        public static final int umeng_fb_release_cancel = 2131231282;
        public static final int umeng_fb_release_send = 2131231281;
        public static final int umeng_fb_reply_content_default = 2131231260;
        public static final int umeng_fb_send = 2131231259;
        public static final int umeng_fb_send_fail = 2131231274;
        public static final int umeng_fb_sending = 2131231275;
        public static final int umeng_fb_slide_up_cancel = 2131231283;
        public static final int umeng_fb_time_minutes_ago = 2131231267;
        public static final int umeng_fb_time_pre_year_format = 2131231269;
        public static final int umeng_fb_time_right_now = 2131231266;
        public static final int umeng_fb_time_this_year_format = 2131231268;
        public static final int umeng_fb_title = 2131231255;
        public static final int umeng_fb_write_contact_title = 2131231256;
        public static final int unable_to_locate = 2131230793;
        public static final int unread_count_overt_100 = 2131230865;
        public static final int unselected_address = 2131230785;
        public static final int update_next = 2131231056;
        public static final int update_title = 2131231098;
        public static final int updated = 2131231106;
        public static final int updated_at = 2131230773;
        public static final int updated_just_now = 2131230774;
        public static final int use_recovery_database_file = 2131231097;
        public static final int use_resume_archive_file = 2131231102;
        public static final int user_photo_select = 2131230781;
        public static final int user_take_photo = 2131230782;
        public static final int viewpager_indicator = 2131231044;
        public static final int voice_cancel_rcd_release = 2131230875;
        public static final int xlistview_footer_hint_normal = 2131230770;
        public static final int xlistview_footer_hint_ready = 2131230771;
        public static final int xlistview_header_hint_loading = 2131230768;
        public static final int xlistview_header_hint_normal = 2131230766;
        public static final int xlistview_header_hint_ready = 2131230767;
        public static final int xlistview_header_last_time = 2131230769;
        public static final int yes = 2131231177;
    }

    public static final class style {
        public static final int AnimBottom = 2131689482;
        public static final int AppBaseTheme = 2131689472;
        public static final int AppTheme = 2131689474;
        public static final int BaseAppTheme = 2131689518;
        public static final int BaseAutoCompleteTextViewStyle = 2131689517;
        public static final int BaseButtonStyle = 2131689512;
        public static final int BaseCheckBoxStyle = 2131689514;
        public static final int BaseDialog = 2131689578;
        public static final int BaseEditTextStyle = 2131689513;
        public static final int BaseListViewStyle = 2131689520;
        public static final int BaseRadioButtonStyle = 2131689515;
        public static final int BaseTextViewStyle = 2131689511;
        public static final int BaseToggleButtonStyle = 2131689516;
        public static final int BigTitle = 2131689500;
        public static final int CCPAnimation_Activity_Holo = 2131689531;
        public static final int CCPBigButton = 2131689575;
        public static final int CCPBigRedButton = 2131689576;
        public static final int CCPBody = 2131689571;
        public static final int CCPCheckBox = 2131689573;
        public static final int CCPEditText = 2131689558;
        public static final int CCPFontEmptyMsgLarge = 2131689534;
        public static final int CCPFontPreferenceLarge = 2131689522;
        public static final int CCPFontPreferenceSmall = 2131689525;
        public static final int CCPFontPreferenceSummary = 2131689526;
        public static final int CCPFontTimeInList = 2131689540;
        public static final int CCPFontTipInList = 2131689539;
        public static final int CCPFontTitleInList = 2131689538;
        public static final int CCPFooter = 2131689553;
        public static final int CCPFormInputEditPass = 2131689563;
        public static final int CCPFormInputEditText = 2131689559;
        public static final int CCPFormInputTitleTextView = 2131689562;
        public static final int CCPFormInputView = 2131689557;
        public static final int CCPGroupListItem = 2131689568;
        public static final int CCPGroup_profile = 2131689527;
        public static final int CCPLineEditPass = 2131689564;
        public static final int CCPLineEditText = 2131689561;
        public static final int CCPList = 2131689566;
        public static final int CCPListItem = 2131689567;
        public static final int CCPListView = 2131689528;
        public static final int CCPPreferenceTextLarge = 2131689523;
        public static final int CCPPreferenceTextSmall = 2131689524;
        public static final int CCPProgressHorizontal = 2131689529;
        public static final int CCPRadioButton = 2131689530;
        public static final int CCPScroll = 2131689570;
        public static final int CCPSmallButton = 2131689532;
        public static final int CCPSmallGreenButton = 2131689533;
        public static final int CCPTheme_Holo_Transparent = 2131689588;
        public static final int ChattingItemSourceTextView = 2131689551;
        public static final int ChattingUIAvatarFrom = 2131689545;
        public static final int ChattingUIAvatarMaskFrom = 2131689544;
        public static final int ChattingUIAvatarMaskTo = 2131689546;
        public static final int ChattingUIAvatarTo = 2131689547;
        public static final int ChattingUIContent = 2131689541;
        public static final int ChattingUISenderText = 2131689542;
        public static final int ChattingUISplit = 2131689552;
        public static final int ChattingUIState = 2131689548;
        public static final int ChattingUIText = 2131689543;
        public static final int ChattingUIVoiceLength = 2131689550;
        public static final int ChattingUIWordCount = 2131689554;
        public static final int DialogAnimation = 2131689477;
        public static final int DialogButton = 2131689583;
        public static final int DialogButton_Center = 2131689586;
        public static final int DialogButton_Left = 2131689584;
        public static final int DialogButton_Right = 2131689585;
        public static final int DialogStyle = 2131689498;
        public static final int DialogTitle = 2131689581;
        public static final int ECAnimation_Activity = 2131689519;
        public static final int Group_member_operation = 2131689589;
        public static final int MyWidget = 2131689495;
        public static final int MyWidget_ListView = 2131689497;
        public static final int MyWidget_TabText = 2131689496;
        public static final int NavPage = 2131689535;
        public static final int NoTitleBarTheme = 2131689473;
        public static final int SecondTitle = 2131689501;
        public static final int Shadow = 2131689502;
        public static final int ShadowedText = 2131689579;
        public static final int ShadowedText_Light = 2131689580;
        public static final int Style_Scrollable = 2131689582;
        public static final int Theme_Light_CustomDialog_Blue = 2131689587;
        public static final int Theme_Light_FullScreenDialogAct = 2131689577;
        public static final int Theme_wx = 2131689510;
        public static final int Title_category = 2131689574;
        public static final int UnreadCountTipsStyle = 2131689536;
        public static final int UnreadDotStyle = 2131689537;
        public static final int Widget = 2131689478;
        public static final int Widget_ScannerSubtitle = 2131689479;
        public static final int app_grid_item_name_font = 2131689556;
        public static final int commentDialog = 2131689506;
        public static final int finish_riding = 2131689494;
        public static final int function_create_label = 2131689509;
        public static final int function_create_text = 2131689508;
        public static final int line_function_create_bg = 2131689507;
        public static final int mediumCustomProgressBar = 2131689555;
        public static final int myAlertDialog = 2131689476;
        public static final int myDialog = 2131689475;
        public static final int notice_statusbar_appearance = 2131689565;
        public static final int popt_listview_corner = 2131689505;
        public static final int primary_text_appearance = 2131689560;
        public static final int qiyu_dialog = 2131689481;
        public static final int qiyu_dialog_no_dim = 2131689483;
        public static final int recLargeCustomProgressBar = 2131689521;
        public static final int s_arrow_indicator = 2131689492;
        public static final int s_button_no_bg = 2131689480;
        public static final int s_common_button = 2131689499;
        public static final int s_iamge_relative = 2131689487;
        public static final int s_text = 2131689485;
        public static final int s_text_common = 2131689491;
        public static final int s_text_relative = 2131689488;
        public static final int s_text_relative_black = 2131689489;
        public static final int s_text_relative_right = 2131689490;
        public static final int s_text_wrap = 2131689486;
        public static final int settings_item_layout_single = 2131689572;
        public static final int smallCustomProgressBar = 2131689549;
        public static final int style_topbar_textview_shadow = 2131689569;
        public static final int topbar_btn = 2131689493;
        public static final int topbar_right_btn = 2131689484;
        public static final int umeng_fb_image_dialog_anim = 2131689591;
        public static final int umeng_fb_speech_dialog_style = 2131689590;
        public static final int widget_listview = 2131689503;
        public static final int widget_listview_corner = 2131689504;
    }

    public static final class styleable {
        public static final int[] AppPanel = {
            2130771979, 2130771980
        };
        public static final int AppPanel_dot_count = 0;
        public static final int AppPanel_dot_selected = 1;
        public static final int[] Emojicon = {
            2130772002, 2130772003, 2130772004, 2130772005
        };
        public static final int Emojicon_emojiconSize = 0;
        public static final int Emojicon_emojiconTextLength = 2;
        public static final int Emojicon_emojiconTextStart = 1;
        public static final int Emojicon_emojiconUseSystemDefault = 3;
        public static final int[] HorizontalListView = {
            16842976, 16843049, 16843685, 2130771969
        };
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int[] MaskLayout = {
            2130771973, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978
        };
        public static final int MaskLayout_content_margin = 1;
        public static final int MaskLayout_content_marginBottom = 5;
        public static final int MaskLayout_content_marginLeft = 2;
        public static final int MaskLayout_content_marginRight = 3;
        public static final int MaskLayout_content_marginTop = 4;
        public static final int MaskLayout_foreground = 0;
        public static final int[] PullToRefresh = {
            2130771989, 2130771990, 2130771991, 2130771992,
            2130771993, 2130771994, 2130771995, 2130771996,
            2130771997, 2130771998, 2130771999, 2130772000,
            2130772001
        };
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 8;
        public static final int PullToRefresh_ptrDrawableTop = 7;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] QiyuButton = {
            2130771968
        };
        public static final int QiyuButton_intervalTime = 0;
        public static final int[] TitleIndicator = {
            2130772006, 2130772007, 2130772008, 2130772009,
            2130772010, 2130772011, 2130772012, 2130772013
        };
        public static final int TitleIndicator_clipPadding = 1;
        public static final int TitleIndicator_footerColor = 6;
        public static final int TitleIndicator_footerLineHeight = 5;
        public static final int TitleIndicator_footerTriangleHeight = 7;
        public static final int TitleIndicator_textColor = 2;
        public static final int TitleIndicator_textSizeNormal = 3;
        public static final int TitleIndicator_textSizeSelected = 4;
        public static final int TitleIndicator_titlePadding = 0;
        public static final int[] form_input = {
            2130771981, 2130771982, 2130771983
        };
        public static final int form_input_form_layout = 0;
        public static final int form_input_form_title = 1;
        public static final int form_input_form_hint = 2;
        public static final int[] setting_info = {
            2130771985, 2130771986, 2130771987, 2130771988
        };
        public static final int setting_info_item_accessoryType = 2;
        public static final int setting_info_item_detailText = 1;
        public static final int setting_info_item_showDivider = 3;
        public static final int setting_info_item_titleText = 0;
    }

    public static final class xml {
        public static final int mimetypes = 2131099648;
        public static final int preference = 2131099649;
        public static final int settings_csc = 2131099650;
        public static final int settings_dfu = 2131099651;
    }
}
