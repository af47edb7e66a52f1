package com.mirevio.android.ptt;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
    }
    public static final class attr {
        public static final int applicationID=0x7f010007;
        public static final int resourceFocused=0x7f010001;
        public static final int resourceNotFocused=0x7f010000;
        public static final int resourcePressed=0x7f010002;
        public static final int rotaionType=0x7f010006;
        public static final int textColorFocused=0x7f010004;
        public static final int textColorNotFocused=0x7f010003;
        public static final int textColorPressed=0x7f010005;
    }
    public static final class color {
        public static final int onlyblack=0x7f060000;
        public static final int onlywhite=0x7f060001;
        public static final int userlistback=0x7f060002;
    }
    public static final class drawable {
        public static final int access=0x7f020000;
        public static final int access_2=0x7f020001;
        public static final int add_f=0x7f020002;
        public static final int add_f_2=0x7f020003;
        public static final int add_friend=0x7f020004;
        public static final int add_friend_2=0x7f020005;
        public static final int album_2_e=0x7f020006;
        public static final int album_e=0x7f020007;
        public static final int area=0x7f020008;
        public static final int area2=0x7f020009;
        public static final int area3=0x7f02000a;
        public static final int arrow=0x7f02000b;
        public static final int arrow_2=0x7f02000c;
        public static final int arrow_left=0x7f02000d;
        public static final int arrow_right=0x7f02000e;
        public static final int back_button=0x7f02000f;
        public static final int back_button_2=0x7f020010;
        public static final int box=0x7f020011;
        public static final int camera=0x7f020012;
        public static final int camera_2=0x7f020013;
        public static final int change_pass=0x7f020014;
        public static final int change_pass_2=0x7f020015;
        public static final int channel=0x7f020016;
        public static final int checkbox=0x7f020017;
        public static final int checkbox_2=0x7f020018;
        public static final int config_edittext=0x7f020019;
        public static final int contact=0x7f02001a;
        public static final int create_ch=0x7f02001b;
        public static final int create_ch_2=0x7f02001c;
        public static final int del_account=0x7f02001d;
        public static final int del_account_2=0x7f02001e;
        public static final int done=0x7f02001f;
        public static final int done_2=0x7f020020;
        public static final int edit=0x7f020021;
        public static final int edit_2=0x7f020022;
        public static final int empty=0x7f020023;
        public static final int filelist_play=0x7f020024;
        public static final int filled_box=0x7f020025;
        public static final int friends=0x7f020026;
        public static final int icon=0x7f020027;
        public static final int id_pw_search=0x7f020028;
        public static final int id_pw_search_2=0x7f020029;
        public static final int info=0x7f02002a;
        public static final int info_2=0x7f02002b;
        public static final int invite=0x7f02002c;
        public static final int invite_2=0x7f02002d;
        public static final int join=0x7f02002e;
        public static final int join_2=0x7f02002f;
        public static final int kick=0x7f020030;
        public static final int kick_2=0x7f020031;
        public static final int line=0x7f020032;
        public static final int lock=0x7f020033;
        public static final int login=0x7f020034;
        public static final int login_2=0x7f020035;
        public static final int logo=0x7f020036;
        public static final int man=0x7f020037;
        public static final int man_2=0x7f020038;
        public static final int map=0x7f020039;
        public static final int map_user=0x7f02003a;
        public static final int map_user_2=0x7f02003b;
        public static final int menu_area=0x7f02003c;
        public static final int menu_button=0x7f02003d;
        public static final int menu_button_2=0x7f02003e;
        public static final int message=0x7f02003f;
        public static final int message_2=0x7f020040;
        public static final int mic=0x7f020041;
        public static final int myinfo=0x7f020042;
        public static final int mylocation=0x7f020043;
        public static final int no=0x7f020044;
        public static final int no_2=0x7f020045;
        public static final int no_image=0x7f020046;
        public static final int notice=0x7f020047;
        public static final int off=0x7f020048;
        public static final int off_2=0x7f020049;
        public static final int ok=0x7f02004a;
        public static final int ok_2=0x7f02004b;
        public static final int on=0x7f02004c;
        public static final int on_2=0x7f02004d;
        public static final int person=0x7f02004e;
        public static final int photo_cancel=0x7f02004f;
        public static final int photo_cancel_2=0x7f020050;
        public static final int photo_upload=0x7f020051;
        public static final int picture=0x7f020052;
        public static final int point=0x7f020053;
        public static final int point_2=0x7f020054;
        public static final int popup=0x7f020055;
        public static final int popup_back=0x7f020056;
        public static final int popup_cancel=0x7f020057;
        public static final int popup_cancel_3=0x7f020058;
        public static final int popup_ok=0x7f020059;
        public static final int popup_ok_3=0x7f02005a;
        public static final int privacy=0x7f02005b;
        public static final int privacy_2=0x7f02005c;
        public static final int refresh=0x7f02005d;
        public static final int refresh_2=0x7f02005e;
        public static final int resize_popup=0x7f02005f;
        public static final int save=0x7f020060;
        public static final int save_2=0x7f020061;
        public static final int scroll=0x7f020062;
        public static final int search_ch=0x7f020063;
        public static final int search_ch_2=0x7f020064;
        public static final int set_up_cancel=0x7f020065;
        public static final int set_up_cancel_2=0x7f020066;
        public static final int setup=0x7f020067;
        public static final int signup_ok_button=0x7f020068;
        public static final int signup_ok_button_2=0x7f020069;
        public static final int signup_send_sms=0x7f02006a;
        public static final int signup_send_sms_2=0x7f02006b;
        public static final int signup_text_auth_enter=0x7f02006c;
        public static final int signup_text_con_pass=0x7f02006d;
        public static final int signup_text_id=0x7f02006e;
        public static final int signup_text_nick=0x7f02006f;
        public static final int signup_text_password=0x7f020070;
        public static final int signup_text_sms=0x7f020071;
        public static final int signup_title_bar=0x7f020072;
        public static final int tab_non=0x7f020073;
        public static final int tab_press=0x7f020074;
        public static final int tab_selected=0x7f020075;
        public static final int talk_button=0x7f020076;
        public static final int talk_button_2=0x7f020077;
        public static final int terms=0x7f020078;
        public static final int terms_2=0x7f020079;
        public static final int text_age=0x7f02007a;
        public static final int text_auto=0x7f02007b;
        public static final int text_auto_login=0x7f02007c;
        public static final int text_ch_name=0x7f02007d;
        public static final int text_change_pass_e=0x7f02007e;
        public static final int text_copyright=0x7f02007f;
        public static final int text_limited=0x7f020080;
        public static final int text_location=0x7f020081;
        public static final int text_map=0x7f020082;
        public static final int text_map_2=0x7f020083;
        public static final int text_nick=0x7f020084;
        public static final int text_photo=0x7f020085;
        public static final int text_photo_2=0x7f020086;
        public static final int text_private=0x7f020087;
        public static final int text_sex=0x7f020088;
        public static final int text_user=0x7f020089;
        public static final int text_user_2=0x7f02008a;
        public static final int title=0x7f02008b;
        public static final int title_bar_ch_list=0x7f02008c;
        public static final int titlebar_friends=0x7f02008d;
        public static final int titlebar_howto=0x7f02008e;
        public static final int titlebar_myinfo=0x7f02008f;
        public static final int titlebar_notice=0x7f020090;
        public static final int titlebar_searchresult=0x7f020091;
        public static final int titlebar_setup=0x7f020092;
        public static final int turn_90=0x7f020093;
        public static final int turn_90_2=0x7f020094;
        public static final int upload=0x7f020095;
        public static final int upload_2=0x7f020096;
        public static final int user=0x7f020097;
        public static final int woman=0x7f020098;
        public static final int woman_2=0x7f020099;
        public static final int x=0x7f02009a;
    }
    public static final class id {
        public static final int EditText01=0x7f09002a;
        public static final int ImageView01=0x7f090006;
        public static final int ImageView02=0x7f09000d;
        public static final int ImageView03=0x7f09002f;
        public static final int ImageView04=0x7f090015;
        public static final int ImageView05=0x7f09001a;
        public static final int ImageView06=0x7f090036;
        public static final int ImageView07=0x7f090010;
        public static final int ImageView08=0x7f0900a9;
        public static final int ImageView09=0x7f090003;
        public static final int ImageView10=0x7f090017;
        public static final int ImageView11=0x7f09001c;
        public static final int ImageView12=0x7f0900c8;
        public static final int ImageView13=0x7f0900cc;
        public static final int ImageView21=0x7f090012;
        public static final int LinearLayout01=0x7f090007;
        public static final int LinearLayout02=0x7f090029;
        public static final int LinearLayout04=0x7f090021;
        public static final int ListView01=0x7f09006d;
        public static final int ListView02=0x7f09006e;
        public static final int ProgressBar01=0x7f090020;
        public static final int RelativeLayout01=0x7f090001;
        public static final int RelativeLayout02=0x7f09000e;
        public static final int RelativeLayout03=0x7f09002b;
        public static final int RelativeLayout04=0x7f090032;
        public static final int RelativeLayout05=0x7f090033;
        public static final int RelativeLayout06=0x7f09002e;
        public static final int RelativeLayout07=0x7f090014;
        public static final int RelativeLayout08=0x7f090019;
        public static final int RelativeLayout09=0x7f090035;
        public static final int RelativeLayout10=0x7f09002c;
        public static final int RelativeLayout11=0x7f09000f;
        public static final int RelativeLayout12=0x7f090042;
        public static final int RelativeLayout13=0x7f090002;
        public static final int RelativeLayout14=0x7f090016;
        public static final int RelativeLayout15=0x7f09001b;
        public static final int RelativeLayout16=0x7f0900a8;
        public static final int RelativeLayout17=0x7f090093;
        public static final int RelativeLayout18=0x7f090097;
        public static final int RelativeLayout19=0x7f090098;
        public static final int RelativeLayout20=0x7f090099;
        public static final int RelativeLayout21=0x7f090011;
        public static final int ScrollView01=0x7f090025;
        public static final int TextView01=0x7f090000;
        public static final int TextView02=0x7f09004e;
        public static final int TextView03=0x7f090041;
        public static final int ad=0x7f090040;
        public static final int btn_auto_login_off=0x7f0900b9;
        public static final int btn_auto_login_on=0x7f0900ba;
        public static final int btn_cancel=0x7f090038;
        public static final int btn_change_myinfo_girl=0x7f0900a1;
        public static final int btn_change_myinfo_man=0x7f0900a0;
        public static final int btn_channel_list_bottom_input=0x7f090070;
        public static final int btn_channel_list_bottom_menu=0x7f090072;
        public static final int btn_channel_list_bottom_new=0x7f09006f;
        public static final int btn_channel_list_bottom_reflush=0x7f090071;
        public static final int btn_channel_list_bottom_search_back=0x7f090074;
        public static final int btn_channel_max_user_left=0x7f09002d;
        public static final int btn_channel_max_user_right=0x7f090031;
        public static final int btn_channel_photo_menu_cancel=0x7f090069;
        public static final int btn_channel_photo_menu_load=0x7f090067;
        public static final int btn_channel_photo_menu_photographing=0x7f090068;
        public static final int btn_channel_user_list_invitation=0x7f09005d;
        public static final int btn_channel_user_profile_addfriend=0x7f09005a;
        public static final int btn_channel_user_profile_kick=0x7f09005c;
        public static final int btn_channel_user_profile_message=0x7f09005b;
        public static final int btn_delete=0x7f090092;
        public static final int btn_find_pwd=0x7f0900e7;
        public static final int btn_find_pwd_auth_send=0x7f09000c;
        public static final int btn_find_pwd_ok=0x7f09001e;
        public static final int btn_friend_bottom_add=0x7f090083;
        public static final int btn_friend_bottom_edit=0x7f090082;
        public static final int btn_friend_bottom_menu=0x7f090086;
        public static final int btn_friend_bottom_ok=0x7f090085;
        public static final int btn_friend_bottom_reflush=0x7f090081;
        public static final int btn_friend_del=0x7f09008f;
        public static final int btn_friend_detail_access=0x7f09008c;
        public static final int btn_friend_detail_join=0x7f09008b;
        public static final int btn_info=0x7f0900e8;
        public static final int btn_infomation_bottom_change=0x7f0900ac;
        public static final int btn_infomation_bottom_menu=0x7f0900ad;
        public static final int btn_invite=0x7f09003e;
        public static final int btn_join=0x7f090028;
        public static final int btn_location_access_off=0x7f0900bd;
        public static final int btn_location_access_on=0x7f0900bc;
        public static final int btn_login=0x7f0900e5;
        public static final int btn_mapview=0x7f090048;
        public static final int btn_notice_bottom_menu=0x7f0900b4;
        public static final int btn_obtain_ok=0x7f0900cf;
        public static final int btn_ok=0x7f090027;
        public static final int btn_photo_list=0x7f09004b;
        public static final int btn_photo_list_detail_save=0x7f090062;
        public static final int btn_photo_menu_cancel=0x7f0900b1;
        public static final int btn_photo_menu_load=0x7f0900af;
        public static final int btn_photo_menu_photographing=0x7f0900b0;
        public static final int btn_pwd_change=0x7f0900a4;
        public static final int btn_row_detail=0x7f090077;
        public static final int btn_search_ok=0x7f090005;
        public static final int btn_setting_bottom_cancel=0x7f0900c1;
        public static final int btn_setting_bottom_menu=0x7f0900c3;
        public static final int btn_setting_bottom_ok=0x7f0900c2;
        public static final int btn_setting_privacy=0x7f0900bf;
        public static final int btn_setting_terms=0x7f0900c0;
        public static final int btn_signup_auth_send=0x7f0900ca;
        public static final int btn_signup_ok=0x7f0900cb;
        public static final int btn_talk=0x7f090044;
        public static final int btn_turn_image=0x7f0900a2;
        public static final int btn_user_list=0x7f090045;
        public static final int et_change_myinfo_age=0x7f09009e;
        public static final int et_change_myinfo_nick=0x7f09009f;
        public static final int et_channel_max_user=0x7f090030;
        public static final int et_channel_pwd=0x7f090037;
        public static final int et_find_pwd_auth=0x7f090013;
        public static final int et_find_pwd_con_pwd=0x7f09001d;
        public static final int et_find_pwd_pwd=0x7f090018;
        public static final int et_login_nick_from_input=0x7f0900e2;
        public static final int et_login_pwd_from_input=0x7f0900e4;
        public static final int et_pwd=0x7f090022;
        public static final int et_pwd_input_new=0x7f0900a7;
        public static final int et_pwd_input_old=0x7f0900a6;
        public static final int et_pwd_input_retype=0x7f0900aa;
        public static final int et_search_name=0x7f09003c;
        public static final int et_search_text=0x7f090004;
        public static final int et_signup_auth=0x7f0900cd;
        public static final int et_signup_con_pwd=0x7f0900c7;
        public static final int et_signup_id=0x7f0900c5;
        public static final int et_signup_nick=0x7f0900c9;
        public static final int et_signup_pwd=0x7f0900c6;
        public static final int et_sms_message=0x7f09003f;
        public static final int gallery=0x7f090066;
        public static final int gv_photo_list=0x7f090060;
        public static final int ibtn_cancel=0x7f09000a;
        public static final int ibtn_ok=0x7f090009;
        public static final int iv_auto_login=0x7f0900e6;
        public static final int iv_channel_photo_sel_photo=0x7f090065;
        public static final int iv_channel_user_profile_img=0x7f090057;
        public static final int iv_friend_detail_close=0x7f09008d;
        public static final int iv_friend_detail_thumb=0x7f090088;
        public static final int iv_friend_thumb=0x7f09008e;
        public static final int iv_mapview_text=0x7f090049;
        public static final int iv_my_image=0x7f090095;
        public static final int iv_notice_icon=0x7f0900b5;
        public static final int iv_photo_list_detail_img=0x7f090063;
        public static final int iv_photo_list_img=0x7f090078;
        public static final int iv_photo_list_text=0x7f09004c;
        public static final int iv_row_lock=0x7f090076;
        public static final int iv_sipulation_info_check=0x7f0900de;
        public static final int iv_sipulation_service_check=0x7f0900d6;
        public static final int iv_user_list_text=0x7f090046;
        public static final int ll_channel_user_list=0x7f09005e;
        public static final int ll_map_user_list=0x7f090052;
        public static final int ll_pwd=0x7f090034;
        public static final int lv_channel_user_list_list=0x7f09007c;
        public static final int lv_friend_list=0x7f09007f;
        public static final int lv_notice_list=0x7f0900b2;
        public static final int lv_search_result=0x7f09003b;
        public static final int mapview=0x7f09004f;
        public static final int radar=0x7f090050;
        public static final int rl_Setting_bottom=0x7f0900be;
        public static final int rl_auto_login=0x7f0900b7;
        public static final int rl_change_myinfo=0x7f09009d;
        public static final int rl_channel_list_bottom=0x7f09006c;
        public static final int rl_channel_list_bottom_search=0x7f090073;
        public static final int rl_channel_list_center=0x7f09006b;
        public static final int rl_channel_list_top=0x7f09006a;
        public static final int rl_channel_photo_menu=0x7f090064;
        public static final int rl_channel_user_list_invitation=0x7f090056;
        public static final int rl_channel_user_list_profile=0x7f090054;
        public static final int rl_default_myInfo=0x7f090096;
        public static final int rl_friend_bottom=0x7f09007e;
        public static final int rl_friend_bottom_default=0x7f090080;
        public static final int rl_friend_bottom_del=0x7f090084;
        public static final int rl_friend_detail=0x7f090087;
        public static final int rl_infomation_bottom=0x7f0900ab;
        public static final int rl_location_access=0x7f0900bb;
        public static final int rl_login_id_from=0x7f0900e1;
        public static final int rl_login_input_from=0x7f0900e0;
        public static final int rl_login_pwd_from=0x7f0900e3;
        public static final int rl_map_range=0x7f0900b8;
        public static final int rl_my_image=0x7f090094;
        public static final int rl_notice_bottom=0x7f0900b3;
        public static final int rl_photo_list=0x7f09005f;
        public static final int rl_photo_list_detail=0x7f090061;
        public static final int rl_photo_menu=0x7f0900ae;
        public static final int rl_pwd_change=0x7f0900a3;
        public static final int rl_pwd_input=0x7f0900a5;
        public static final int rl_sipulation_info=0x7f0900d8;
        public static final int rl_sipulation_info_body=0x7f0900da;
        public static final int rl_sipulation_info_check=0x7f0900dc;
        public static final int rl_sipulation_service=0x7f0900d0;
        public static final int rl_sipulation_service_body=0x7f0900d2;
        public static final int rl_sipulation_service_check=0x7f0900d4;
        public static final int rl_stipulation=0x7f0900ce;
        public static final int rl_user_list=0x7f090053;
        public static final int sp_signup_country=0x7f0900c4;
        public static final int sv_channel_user_list=0x7f090055;
        public static final int sv_map_user_list=0x7f090051;
        public static final int sv_sipulation_info_txt=0x7f0900db;
        public static final int sv_sipulation_service_txt=0x7f0900d3;
        public static final int tv_channel_user_list_count=0x7f09007b;
        public static final int tv_channel_user_list_row_nick=0x7f09007d;
        public static final int tv_channel_user_list_title=0x7f09007a;
        public static final int tv_channel_user_profile_age=0x7f090059;
        public static final int tv_channel_user_profile_sex=0x7f090058;
        public static final int tv_content=0x7f09001f;
        public static final int tv_default_myinfo_age=0x7f09009b;
        public static final int tv_default_myinfo_nick=0x7f09009a;
        public static final int tv_default_myinfo_sex=0x7f09009c;
        public static final int tv_default_popup_text=0x7f090008;
        public static final int tv_find_pwd_id=0x7f09000b;
        public static final int tv_friend_detail_chinfo=0x7f09008a;
        public static final int tv_friend_detail_info=0x7f090089;
        public static final int tv_friend_info=0x7f090091;
        public static final int tv_friend_name=0x7f090090;
        public static final int tv_invite_body=0x7f090026;
        public static final int tv_invite_main=0x7f090023;
        public static final int tv_invite_title=0x7f090024;
        public static final int tv_mapview_text=0x7f09004a;
        public static final int tv_message_nick=0x7f09003d;
        public static final int tv_notic_body=0x7f0900b6;
        public static final int tv_notice_body=0x7f09003a;
        public static final int tv_notice_title=0x7f090039;
        public static final int tv_photo_list_nick=0x7f090079;
        public static final int tv_photo_list_text=0x7f09004d;
        public static final int tv_row_title=0x7f090075;
        public static final int tv_sipulation_info_check=0x7f0900df;
        public static final int tv_sipulation_info_title=0x7f0900d9;
        public static final int tv_sipulation_info_txt=0x7f0900dd;
        public static final int tv_sipulation_service_check=0x7f0900d7;
        public static final int tv_sipulation_service_title=0x7f0900d1;
        public static final int tv_sipulation_service_txt=0x7f0900d5;
        public static final int tv_talk_count=0x7f090043;
        public static final int tv_user_list_text=0x7f090047;
    }
    public static final class layout {
        public static final int custom_popup_add_friend=0x7f030000;
        public static final int custom_popup_channel_detail=0x7f030001;
        public static final int custom_popup_default=0x7f030002;
        public static final int custom_popup_find_pwd=0x7f030003;
        public static final int custom_popup_friend_upload=0x7f030004;
        public static final int custom_popup_input_pwd=0x7f030005;
        public static final int custom_popup_invite_msg=0x7f030006;
        public static final int custom_popup_new_channel=0x7f030007;
        public static final int custom_popup_notice=0x7f030008;
        public static final int custom_popup_progress=0x7f030009;
        public static final int custom_popup_search_phone=0x7f03000a;
        public static final int custom_popup_select_channel=0x7f03000b;
        public static final int custom_popup_sms_message=0x7f03000c;
        public static final int layout_channel=0x7f03000d;
        public static final int layout_channel_list=0x7f03000e;
        public static final int layout_channel_list_footer=0x7f03000f;
        public static final int layout_channel_list_row=0x7f030010;
        public static final int layout_channel_photo_list_row=0x7f030011;
        public static final int layout_channel_user_list=0x7f030012;
        public static final int layout_channel_user_list_row=0x7f030013;
        public static final int layout_friend=0x7f030014;
        public static final int layout_friend_list_row=0x7f030015;
        public static final int layout_guide=0x7f030016;
        public static final int layout_infomation=0x7f030017;
        public static final int layout_notice_list=0x7f030018;
        public static final int layout_notice_list_row=0x7f030019;
        public static final int layout_setting=0x7f03001a;
        public static final int layout_sign_up=0x7f03001b;
        public static final int main=0x7f03001c;
    }
    public static final class raw {
        public static final int mono=0x7f050000;
        public static final int ready=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
        public static final int msg_channel_kick=0x7f070045;
        public static final int msg_user_kick_ok=0x7f070049;
        public static final int popup_error_channel_count_full=0x7f07003e;
        public static final int popup_error_channel_full=0x7f07003d;
        public static final int popup_error_channel_kick_phone=0x7f070048;
        public static final int popup_error_channel_kick_point=0x7f070047;
        public static final int popup_error_channel_kick_private=0x7f070046;
        public static final int popup_error_channel_point=0x7f07003f;
        public static final int popup_error_delete=0x7f07002f;
        public static final int popup_error_find_pwd_fail=0x7f070014;
        public static final int popup_error_find_pwd_input_auth=0x7f070013;
        public static final int popup_error_find_pwd_not_signup=0x7f070012;
        public static final int popup_error_find_pwd_send_auth=0x7f070011;
        public static final int popup_error_input_channel_name=0x7f070021;
        public static final int popup_error_input_id=0x7f070019;
        public static final int popup_error_input_nick=0x7f07001a;
        public static final int popup_error_input_pwd=0x7f070015;
        public static final int popup_error_input_repwd=0x7f070017;
        public static final int popup_error_invitation=0x7f070023;
        public static final int popup_error_login_fail=0x7f070018;
        public static final int popup_error_network=0x7f07001e;
        public static final int popup_error_no_app_user=0x7f070034;
        public static final int popup_error_no_notice=0x7f07002c;
        public static final int popup_error_not_channel=0x7f07001f;
        public static final int popup_error_obtain=0x7f07002b;
        public static final int popup_error_profile_update_fail=0x7f070020;
        public static final int popup_error_pwd=0x7f070010;
        public static final int popup_error_same_id_go_login=0x7f07001b;
        public static final int popup_error_session_out=0x7f07004e;
        public static final int popup_error_signup_fail=0x7f07001c;
        public static final int popup_error_usim=0x7f070043;
        public static final int popup_msg_account_delete=0x7f07002d;
        public static final int popup_msg_add_friend=0x7f070025;
        public static final int popup_msg_app_invitation=0x7f070024;
        public static final int popup_msg_app_sms_ok=0x7f07003b;
        public static final int popup_msg_channel_end=0x7f070032;
        public static final int popup_msg_channel_exit=0x7f070039;
        public static final int popup_msg_channel_kick=0x7f07004a;
        public static final int popup_msg_delete=0x7f070031;
        public static final int popup_msg_delete_ok=0x7f07002e;
        public static final int popup_msg_invitation=0x7f070022;
        public static final int popup_msg_save_photo=0x7f070026;
        public static final int popup_msg_send_auth=0x7f070027;
        public static final int popup_msg_setting_success=0x7f070030;
        public static final int popup_msg_sms_ok=0x7f07003a;
        public static final int popup_success_find_pwd=0x7f07001d;
        public static final int popup_success_profile_update=0x7f070016;
        public static final int poup_msg_message_ok=0x7f070044;
        public static final int progress_change_pwd=0x7f070004;
        public static final int progress_channel_create=0x7f07000a;
        public static final int progress_channel_detail=0x7f070006;
        public static final int progress_channel_enter=0x7f070009;
        public static final int progress_channel_query=0x7f070005;
        public static final int progress_channel_search=0x7f070008;
        public static final int progress_delete_account=0x7f07000e;
        public static final int progress_friend_update=0x7f07000b;
        public static final int progress_friend_upload_tag=0x7f07003c;
        public static final int progress_loding=0x7f070042;
        public static final int progress_login=0x7f070002;
        public static final int progress_msg_please=0x7f07000f;
        public static final int progress_photo_query=0x7f07000c;
        public static final int progress_photo_upload=0x7f07000d;
        public static final int progress_profile=0x7f070007;
        public static final int progress_signup=0x7f070003;
        public static final int sms_app_invite_msg=0x7f070036;
        public static final int sms_app_invite_msg1=0x7f070040;
        public static final int sms_invite_msg=0x7f070035;
        public static final int sms_invite_msg1=0x7f070041;
        public static final int str_add_friend=0x7f070033;
        public static final int str_notice_update=0x7f07004c;
        public static final int str_notice_update_body=0x7f07004d;
        public static final int str_obtain=0x7f07002a;
        public static final int str_stipulation_info=0x7f070028;
        public static final int str_stipulation_service=0x7f070029;
        public static final int str_update=0x7f07004b;
        public static final int text_guide=0x7f070037;
        public static final int text_guide1=0x7f070038;
    }
    public static final class style {
        public static final int Theme_CustomDialog=0x7f080000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery1.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup> <col width="25%" /> <col /> </colgroup>
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Gallery1_android_galleryItemBackground android:galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #Gallery1_android_galleryItemBackground
         */
        public static final int[] Gallery1 = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #Gallery1} array.
          @attr android:galleryItemBackground
        */
        public static final int Gallery1_android_galleryItemBackground = 0;
        /** Attributes that can be used with a ImageOnlyButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup> <col width="25%" /> <col /> </colgroup>
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ImageOnlyButton_resourceNotFocused com.mirevio.android.ptt:resourceNotFocused}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageOnlyButton_resourceFocused com.mirevio.android.ptt:resourceFocused}</code></td><td></td></tr>
           <tr><td><code>{@link #ImageOnlyButton_resourcePressed com.mirevio.android.ptt:resourcePressed}</code></td><td></td></tr>
           </table>
           @see #ImageOnlyButton_resourceNotFocused
           @see #ImageOnlyButton_resourceFocused
           @see #ImageOnlyButton_resourcePressed
         */
        public static final int[] ImageOnlyButton = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#resourceNotFocused}
          attribute's value can be found in the {@link #ImageOnlyButton} array.


          @attr com.mirevio.android.ptt:resourceNotFocused
        */
        public static final int ImageOnlyButton_resourceNotFocused = 0;
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#resourceFocused}
          attribute's value can be found in the {@link #ImageOnlyButton} array.


          @attr com.mirevio.android.ptt:resourceFocused
        */
        public static final int ImageOnlyButton_resourceFocused = 1;
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#resourcePressed}
          attribute's value can be found in the {@link #ImageOnlyButton} array.


          @attr com.mirevio.android.ptt:resourcePressed
        */
        public static final int ImageOnlyButton_resourcePressed = 2;
        /** Attributes that can be used with a TextOnlyButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup> <col width="25%" /> <col /> </colgroup>
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TextOnlyButton_textColorNotFocused com.mirevio.android.ptt:textColorNotFocused}</code></td><td></td></tr>
           <tr><td><code>{@link #TextOnlyButton_textColorFocused com.mirevio.android.ptt:textColorFocused}</code></td><td></td></tr>
           <tr><td><code>{@link #TextOnlyButton_textColorPressed com.mirevio.android.ptt:textColorPressed}</code></td><td></td></tr>
           </table>
           @see #TextOnlyButton_textColorNotFocused
           @see #TextOnlyButton_textColorFocused
           @see #TextOnlyButton_textColorPressed
         */
        public static final int[] TextOnlyButton = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#textColorNotFocused}
          attribute's value can be found in the {@link #TextOnlyButton} array.


          @attr com.mirevio.android.ptt:textColorNotFocused
        */
        public static final int TextOnlyButton_textColorNotFocused = 0;
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#textColorFocused}
          attribute's value can be found in the {@link #TextOnlyButton} array.


          @attr com.mirevio.android.ptt:textColorFocused
        */
        public static final int TextOnlyButton_textColorFocused = 1;
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#textColorPressed}
          attribute's value can be found in the {@link #TextOnlyButton} array.


          @attr com.mirevio.android.ptt:textColorPressed
        */
        public static final int TextOnlyButton_textColorPressed = 2;
        /** Attributes that can be used with a com_dorretec_android_view_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup> <col width="25%" /> <col /> </colgroup>
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_dorretec_android_view_AdView_rotaionType com.mirevio.android.ptt:rotaionType}</code></td><td></td></tr>
           <tr><td><code>{@link #com_dorretec_android_view_AdView_applicationID com.mirevio.android.ptt:applicationID}</code></td><td></td></tr>
           </table>
           @see #com_dorretec_android_view_AdView_rotaionType
           @see #com_dorretec_android_view_AdView_applicationID
         */
        public static final int[] com_dorretec_android_view_AdView = {
            0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#rotaionType}
          attribute's value can be found in the {@link #com_dorretec_android_view_AdView} array.


          @attr com.mirevio.android.ptt:rotaionType
        */
        public static final int com_dorretec_android_view_AdView_rotaionType = 0;
        /**
          <p>This symbol is the offset where the {@link com.mirevio.android.ptt.R.attr#applicationID}
          attribute's value can be found in the {@link #com_dorretec_android_view_AdView} array.


          @attr com.mirevio.android.ptt:applicationID
        */
        public static final int com_dorretec_android_view_AdView_applicationID = 1;
    }
}
