package com.pelvenor.app;

/**
 * Holds the string, style and styleable resource identifiers.
 */
public final class R {
    public static final class string {
        public static final int not_connect_to_server=0x7f0a01d4;
        public static final int not_delete_myself=0x7f0a01fd;
        public static final int not_download=0x7f0a01bc;
        public static final int not_filled=0x7f0a00c2;
        public static final int not_selected=0x7f0a00c3;
        public static final int notify=0x7f0a0185;
        public static final int now_refresh_list=0x7f0a018f;
        public static final int object_category=0x7f0a00cb;
        public static final int ok=0x7f0a0167;
        public static final int ongoing=0x7f0a0027;
        public static final int ongoing_activities=0x7f0a0028;
        public static final int ongoing_activity_comment_content=0x7f0a0064;
        public static final int ongoing_activity_comment_time=0x7f0a0063;
        public static final int ongoing_activity_luck_reason=0x7f0a0065;
        public static final int owner_name=0x7f0a012e;
        public static final int owner_name_hint=0x7f0a012f;
        public static final int owner_say=0x7f0a0132;
        public static final int owner_say_submit=0x7f0a0134;
        public static final int party_experiences_no=0x7f0a009e;
        public static final int password=0x7f0a01b0;
        public static final int past_activities=0x7f0a0029;
        public static final int past_activity_comment_content=0x7f0a0074;
        public static final int past_activity_comment_time=0x7f0a0073;
        public static final int past_activity_luck_reason=0x7f0a0076;
        public static final int past_activity_luck_reason_tip=0x7f0a0075;
        public static final int past_activity_regist_end=0x7f0a0070;
        public static final int past_activity_view_member_experience=0x7f0a0071;
        public static final int past_activity_view_more_comment=0x7f0a005c;
        public static final int past_activity_view_more_statement=0x7f0a0072;
        public static final int past_dynamic_description=0x7f0a006f;
        public static final int past_dynamic_title=0x7f0a006e;
        public static final int pay_instructions=0x7f0a0128;
        public static final int people=0x7f0a01e9;
        public static final int picture=0x7f0a0170;
        public static final int pinterest=0x7f0a00f7;
        public static final int pinterest_client_inavailable=0x7f0a00d8;
        public static final int play_instructions=0x7f0a012a;
        public static final int please_check=0x7f0a01c7;
        public static final int please_set_the_current=0x7f0a020a;
        public static final int pocket=0x7f0a0105;
        public static final int preview=0x7f0a013b;
        public static final int prompt=0x7f0a0169;
        public static final int pull_to_refresh=0x7f0a0121;
        public static final int pull_to_refresh_footer_pull_label=0x7f0a0017;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f0a0019;
        public static final int pull_to_refresh_footer_release_label=0x7f0a0018;
        public static final int pull_to_refresh_lastest=0x7f0a0016;
        public static final int pull_to_refresh_on_refreshing=0x7f0a0015;
        public static final int pull_to_refresh_pull_label=0x7f0a0011;
        public static final int pull_to_refresh_refreshing_label=0x7f0a0013;
        public static final int pull_to_refresh_release_label=0x7f0a0012;
        public static final int pull_to_refresh_tap_label=0x7f0a0014;
        public static final int push_nick=0x7f0a0199;
        public static final int qq=0x7f0a00f6;
        public static final int qq_client_inavailable=0x7f0a00d7;
        public static final int qzone=0x7f0a00e3;
        public static final int receive_the_passthrough=0x7f0a020f;
        public static final int recoding_fail=0x7f0a017a;
        public static final int recording_video=0x7f0a016e;
        public static final int refreshing=0x7f0a0123;
        public static final int refreshing_group_list=0x7f0a0258;
        public static final int register=0x7f0a01b1;
        public static final int registration_failed_without_permission=0x7f0a0223;
        public static final int relay_call=0x7f0a023e;
        public static final int release_to_cancel=0x7f0a0156;
        public static final int release_to_refresh=0x7f0a0122;
        public static final int remove_group_of=0x7f0a01f7;
        public static final int renren=0x7f0a00e9;
        public static final int resend=0x7f0a015f;
        public static final int rmb=0x7f0a0003;
        public static final int rmb_error=0x7f0a0004;
        public static final int robot_chat=0x7f0a025d;
        public static final int save=0x7f0a0149;
        public static final int save_new_nickname=0x7f0a0191;
        public static final int say_something=0x7f0a0136;
        public static final int sd_card_does_not_exist=0x7f0a01d5;
        public static final int search=0x7f0a0196;
        public static final int search_header=0x7f0a0178;
        public static final int search_new=0x7f0a0242;
        public static final int search_pubic_group=0x7f0a0253;
        public static final int searching=0x7f0a025a;
        public static final int second_text_desc=0x7f0a002b;
        public static final int select_a_friend=0x7f0a0125;
        public static final int select_contacts=0x7f0a017b;
        public static final int select_from_album=0x7f0a0135;
        public static final int select_one_plat_at_least=0x7f0a011e;
        public static final int send_fail=0x7f0a0157;
        public static final int send_failure_please=0x7f0a01dd;
        public static final int send_successful=0x7f0a01c3;
        public static final int send_the_request_is=0x7f0a0203;
        public static final int service_addr=0x7f0a0034;
        public static final int service_amount=0x7f0a00d0;
        public static final int service_apply_discount=0x7f0a00cf;
        public static final int service_category=0x7f0a00c9;
        public static final int service_detail=0x7f0a003b;
        public static final int service_fee=0x7f0a00cc;
        public static final int service_time=0x7f0a0033;
        public static final int service_topic=0x7f0a00c7;
        public static final int service_topic_hint=0x7f0a00c8;
        public static final int service_type=0x7f0a00ce;
        public static final int service_type_mail=0x7f0a003a;
        public static final int service_type_offline=0x7f0a0038;
        public static final int service_type_online=0x7f0a0039;
        public static final int service_unit=0x7f0a00cd;
        public static final int session=0x7f0a018c;
        public static final int set=0x7f0a0184;
        public static final int setting=0x7f0a018e;
        public static final int shake=0x7f0a0188;
        public static final int shake2share=0x7f0a0124;
        public static final int share=0x7f0a011a;
        public static final int share_canceled=0x7f0a011d;
        public static final int share_completed=0x7f0a011c;
        public static final int share_failed=0x7f0a0120;
        public static final int share_to=0x7f0a0119;
        public static final int share_to_baidutieba=0x7f0a0110;
        public static final int share_to_mingdao=0x7f0a0114;
        public static final int share_to_qq=0x7f0a0112;
        public static final int share_to_qzone=0x7f0a0111;
        public static final int share_to_qzone_default=0x7f0a0115;
        public static final int sharing=0x7f0a0118;
        public static final int shop_addr=0x7f0a0002;
        public static final int shop_identify=0x7f0a012b;
        public static final int shop_identify_submit=0x7f0a013a;
        public static final int shop_name=0x7f0a012c;
        public static final int shop_name_hint=0x7f0a012d;
        public static final int shop_phone=0x7f0a0130;
        public static final int shop_phone_hint=0x7f0a0131;
        public static final int shortmessage=0x7f0a00ec;
        public static final int sinaweibo=0x7f0a00e1;
        public static final int site_category=0x7f0a00ca;
        public static final int sohumicroblog=0x7f0a00ed;
        public static final int sohusuishenkan=0x7f0a00ee;
        public static final int statements_commment_content=0x7f0a0099;
        public static final int statements_list_title=0x7f0a0098;
        public static final int sure_to_empty_this=0x7f0a01fa;
        public static final int tb_munion_tip_download_prefix=0x7f0a025e;
        public static final int temporary_does_not=0x7f0a0206;
        public static final int tencentweibo=0x7f0a00e2;
        public static final int text_ack_msg=0x7f0a0146;
        public static final int text_delivered_msg=0x7f0a0147;
        public static final int the_current_group=0x7f0a01e1;
        public static final int the_current_network=0x7f0a0212;
        public static final int to_account=0x7f0a0137;
        public static final int tumblr=0x7f0a00f9;
        public static final int twitter=0x7f0a00e8;
        public static final int umeng_common_action_cancel=0x7f0a0263;
        public static final int umeng_common_action_continue=0x7f0a0262;
        public static final int umeng_common_action_info_exist=0x7f0a025f;
        public static final int umeng_common_action_pause=0x7f0a0261;
        public static final int umeng_common_download_failed=0x7f0a0269;
        public static final int umeng_common_download_finish=0x7f0a026a;
        public static final int umeng_common_download_notification_prefix=0x7f0a0264;
        public static final int umeng_common_icon=0x7f0a026d;
        public static final int umeng_common_info_interrupt=0x7f0a0260;
        public static final int umeng_common_network_break_alert=0x7f0a0268;
        public static final int umeng_common_patch_finish=0x7f0a026b;
        public static final int umeng_common_pause_notification_prefix=0x7f0a0265;
        public static final int umeng_common_silent_download_finish=0x7f0a026c;
        public static final int umeng_common_start_download_notification=0x7f0a0266;
        public static final int umeng_common_start_patch_notification=0x7f0a0267;
        public static final int umeng_fb_back=0x7f0a026f;
        public static final int umeng_fb_change_contact_title=0x7f0a0272;
        public static final int umeng_fb_contact_email=0x7f0a0280;
        public static final int umeng_fb_contact_info=0x7f0a0273;
        public static final int umeng_fb_contact_info_hint=0x7f0a026e;
        public static final int umeng_fb_contact_key_email=0x7f0a0286;
        public static final int umeng_fb_contact_key_other=0x7f0a0288;
        public static final int umeng_fb_contact_key_phone=0x7f0a0287;
        public static final int umeng_fb_contact_key_qq=0x7f0a0285;
        public static final int umeng_fb_contact_other=0x7f0a0282;
        public static final int umeng_fb_contact_phone=0x7f0a0281;
        public static final int umeng_fb_contact_qq=0x7f0a027f;
        public static final int umeng_fb_contact_save=0x7f0a027a;
        public static final int umeng_fb_count_down=0x7f0a028e;
        public static final int umeng_fb_feedback=0x7f0a0279;
        public static final int umeng_fb_no_record_permission=0x7f0a0290;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f0a0278;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f0a0277;
        public static final int umeng_fb_notification_ticker_text=0x7f0a0276;
        public static final int umeng_fb_please_select_picture=0x7f0a0291;
        public static final int umeng_fb_press_speech=0x7f0a0289;
        public static final int umeng_fb_questions_anwser=0x7f0a0293;
        public static final int umeng_fb_questions_question=0x7f0a0292;
        public static final int umeng_fb_record_fail=0x7f0a028f;
        public static final int umeng_fb_record_time_short=0x7f0a028d;
        public static final int umeng_fb_release_cancel=0x7f0a028b;
        public static final int umeng_fb_release_send=0x7f0a028a;
        public static final int umeng_fb_reply_content_default=0x7f0a0275;
        public static final int umeng_fb_send=0x7f0a0274;
        public static final int umeng_fb_send_fail=0x7f0a0283;
        public static final int umeng_fb_sending=0x7f0a0284;
        public static final int umeng_fb_slide_up_cancel=0x7f0a028c;
        public static final int umeng_fb_time_minutes_ago=0x7f0a027c;
        public static final int umeng_fb_time_pre_year_format=0x7f0a027e;
        public static final int umeng_fb_time_right_now=0x7f0a027b;
        public static final int umeng_fb_time_this_year_format=0x7f0a027d;
        public static final int umeng_fb_title=0x7f0a0270;
        public static final int umeng_fb_write_contact_title=0x7f0a0271;
        public static final int unable_to_connect=0x7f0a01b8;
        public static final int unable_to_get_loaction=0x7f0a01d3;
        public static final int unit_case=0x7f0a0032;
        public static final int update_black_list=0x7f0a0248;
        public static final int update_black_list_failed=0x7f0a024b;
        public static final int update_contact_list=0x7f0a0247;
        public static final int update_contact_list_failed=0x7f0a024a;
        public static final int update_groups=0x7f0a0249;
        public static final int update_groups_failed=0x7f0a024c;
        public static final int use_login_button=0x7f0a0116;
        public static final int user_card=0x7f0a0154;
        public static final int user_name=0x7f0a01af;
        public static final int version_info=0x7f0a0139;
        public static final int video=0x7f0a0171;
        public static final int viewpager_indicator=0x7f0a0126;
        public static final int vkontakte=0x7f0a00fb;
        public static final int voice=0x7f0a0187;
        public static final int voice_call=0x7f0a0173;
        public static final int website=0x7f0a00d3;
        public static final int wechat=0x7f0a00e4;
        public static final int wechat_client_inavailable=0x7f0a00d5;
        public static final int wechatfavorite=0x7f0a00e6;
        public static final int wechatmoments=0x7f0a00e5;
        public static final int weibo_oauth_regiseter=0x7f0a00d2;
        public static final int weibo_upload_content=0x7f0a00d4;
        public static final int whatsapp=0x7f0a0104;
        public static final int whatsapp_client_inavailable=0x7f0a00de;
        public static final int yangshengqi=0x7f0a018a;
        public static final int yixin=0x7f0a00fd;
        public static final int yixin_client_inavailable=0x7f0a00da;
        public static final int yixinmoments=0x7f0a00fe;
        public static final int you_are_group=0x7f0a01e0;
        public static final int youdao=0x7f0a00f1;
        public static final int zero=0x7f0a00c4;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
        public static final int EnrollCheckboxTheme=0x7f0c0002;
        public static final int StarCheckboxTheme=0x7f0c0003;
        public static final int TimeCheckboxTheme=0x7f0c0004;
        public static final int WorkCheckboxTheme=0x7f0c0005;
        public static final int TimeTableCheckboxTheme=0x7f0c0006;
        public static final int chat_text_date_style=0x7f0c0007;
        public static final int chat_text_name_style=0x7f0c0008;
        public static final int chat_content_date_style=0x7f0c0009;
        public static final int PartyDialogTheme=0x7f0c000a;
        public static final int item_username=0x7f0c000b;
        public static final int AlertDialogStyle=0x7f0c000c;
        public static final int ActionSheetDialogStyle=0x7f0c000d;
        public static final int ActionSheetDialogAnimation=0x7f0c000e;
        public static final int AppTheme_NoTitleBar=0x7f0c000f;
        public static final int loading_dialog=0x7f0c0010;

        public static final int spinner_style=0x7f0c0011;
        public static final int spinner_dropdown_style=0x7f0c0012;
        public static final int search_spinner_dropdown_style=0x7f0c0013;

        public static final int myRatingBar=0x7f0c0014;
        public static final int myRatingBarShow=0x7f0c0015;
        public static final int umeng_fb_speech_dialog_style=0x7f0c0016;
        public static final int  umeng_fb_image_dialog_anim=0x7f0c0017;
    }

    public static final class styleable {
        public static final int[] CircleImageView={
            0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_overlay=2;
        public static final int CircleImageView_border_width=0;
        public static final int[] CircularImageView={
            0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int CircularImageView_border_inside_color=2;
        public static final int CircularImageView_border_outside_color=1;
        public static final int CircularImageView_border_thickness=0;

        public static final int[] RoundCornerImageView={
            0x7f010000, 0x7f010001
        };
        public static final int RoundCornerImageView_cornerRadius=0;
        public static final int RoundCornerImageView_desaturateOnPress=1;
        public static final int[] FlowLayout={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int[] FlowLayout_LayoutParams={
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing=1;
        public static final int FlowLayout_LayoutParams_layout_newLine=0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing=2;
        public static final int FlowLayout_debugDraw=3;
        public static final int FlowLayout_horizontalSpacing=0;
        public static final int FlowLayout_orientation=2;
        public static final int FlowLayout_verticalSpacing=1;
        public static final int[] SlidingMenu={
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024
        };
        public static final int SlidingMenu_behindOffset=3;
        public static final int SlidingMenu_behindScrollScale=5;
        public static final int SlidingMenu_behindWidth=4;
        public static final int SlidingMenu_fadeDegree=11;
        public static final int SlidingMenu_fadeEnabled=10;
        public static final int SlidingMenu_mode=0;
        public static final int SlidingMenu_selectorDrawable=13;
        public static final int SlidingMenu_selectorEnabled=12;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_shadowWidth=9;
        public static final int SlidingMenu_touchModeAbove=6;
        public static final int SlidingMenu_touchModeBehind=7;
        public static final int SlidingMenu_viewAbove=1;
        public static final int SlidingMenu_viewBehind=2;
        public static final int[] SpringIndicator={
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
        public static final int SpringIndicator_siIndicatorColor=4;
        public static final int SpringIndicator_siIndicatorColors=5;
        public static final int SpringIndicator_siRadiusMax=6;
        public static final int SpringIndicator_siRadiusMin=7;
        public static final int SpringIndicator_siSelectedTextColor=1;
        public static final int SpringIndicator_siTextBg=2;
        public static final int SpringIndicator_siTextColor=0;
        public static final int SpringIndicator_siTextSize=3;

        public static final int[] SelectableRoundedImageView={
            0x0101011d, 0x7f010025, 0x7f010026, 0x7f010027, 
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b
        };
        public static final int SelectableRoundedImageView_android_scaleType=0;
        public static final int SelectableRoundedImageView_sriv_border_color=6;
        public static final int SelectableRoundedImageView_sriv_border_width=5;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius=3;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius=1;
        public static final int SelectableRoundedImageView_sriv_oval=7;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius=4;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius=2;
    }
}
