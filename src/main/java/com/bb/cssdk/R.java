package com.bb.cssdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int black2_opacity = 2131034146;
        public static int blue = 2131034147;
        public static int purple_200 = 2131034333;
        public static int purple_500 = 2131034334;
        public static int purple_700 = 2131034335;
        public static int teal_200 = 2131034349;
        public static int teal_700 = 2131034350;
        public static int white = 2131034355;

        private color() {
        }
    }

    public static final class drawable {
        public static int cs_base_back = 2131165318;
        public static int login_background_round = 2131165333;
        public static int logo = 2131165334;
        public static int selector_blue_round = 2131165368;
        public static int selector_left_blue_round = 2131165369;
        public static int selector_left_round = 2131165370;
        public static int selector_right_blue_round = 2131165371;
        public static int selector_right_round = 2131165372;
        public static int selector_round = 2131165373;
        public static int selector_top_blue_round = 2131165374;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnBack = 2131230817;
        public static int btn_back = 2131230818;
        public static int btn_change_account = 2131230819;
        public static int btn_close = 2131230820;
        public static int btn_sure = 2131230821;
        public static int btn_youke = 2131230822;
        public static int edit_account = 2131230898;
        public static int edit_pwd = 2131230899;
        public static int edt_email = 2131230901;
        public static int edt_reg_account = 2131230902;
        public static int edt_reg_pwd = 2131230903;
        public static int edt_reg_repwd = 2131230904;
        public static int image_fb = 2131230945;
        public static int img_check = 2131230946;
        public static int layout_cbx = 2131230964;
        public static int layout_close = 2131230965;
        public static int layout_forget_account = 2131230966;
        public static int layout_login = 2131230967;
        public static int layout_login_account = 2131230968;
        public static int layout_login_pwd = 2131230969;
        public static int layout_login_tab = 2131230970;
        public static int layout_reg = 2131230971;
        public static int layout_reg_account = 2131230972;
        public static int layout_reg_pwd = 2131230973;
        public static int layout_reg_re_pwd = 2131230974;
        public static int layout_youke = 2131230975;
        public static int progressBar = 2131231068;
        public static int progress_bar = 2131231069;
        public static int progress_view = 2131231072;
        public static int terms_text = 2131231155;
        public static int text_forget_pwd = 2131231167;
        public static int text_login_tab = 2131231171;
        public static int text_notice = 2131231172;
        public static int text_privacy = 2131231173;
        public static int text_reg_tab = 2131231174;
        public static int text_service = 2131231175;
        public static int text_top_bar = 2131231176;
        public static int top_bar = 2131231190;
        public static int webview = 2131231213;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_forget_pwd = 2131427356;
        public static int activity_login = 2131427357;
        public static int common_dailog_webview = 2131427365;
        public static int cs_base_view_web = 2131427366;
        public static int dailog_auto_login = 2131427368;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int cs_base_back = 2131558402;
        public static int facebook = 2131558403;
        public static int ic_checkbox_checked = 2131558404;
        public static int ic_checkbox_uncheck = 2131558405;
        public static int ic_close = 2131558406;
        public static int ic_launcher = 2131558407;
        public static int ic_launcher_round = 2131558410;
        public static int ic_pwd = 2131558411;
        public static int ic_user = 2131558412;

        private mipmap() {
        }
    }

    public static final class string {
        public static int account_auto_login = 2131755040;
        public static int account_login_success = 2131755041;
        public static int and_text = 2131755042;
        public static int apply_params = 2131755046;
        public static int auto_login_success = 2131755047;
        public static int back_btn = 2131755048;
        public static int back_button_text = 2131755049;
        public static int bind_btn = 2131755050;
        public static int cached_make_up_order_exists = 2131755053;
        public static int check_available_browser = 2131755057;
        public static int confirm_btn = 2131755101;
        public static int confirm_button_text = 2131755102;
        public static int create_activity = 2131755103;
        public static int cs_bind_email_success = 2131755104;
        public static int cs_common_passwd_length_err = 2131755105;
        public static int cs_email_empty_error = 2131755106;
        public static int cs_email_format_error = 2131755107;
        public static int cs_forget_pw_tips = 2131755108;
        public static int cs_passwd_different_error = 2131755109;
        public static int cs_passwd_empty_error = 2131755110;
        public static int cs_payment_option_cancel = 2131755111;
        public static int cs_payment_option_confirm = 2131755112;
        public static int cs_payment_option_other = 2131755113;
        public static int cs_payment_option_store = 2131755114;
        public static int cs_payment_select_msg = 2131755115;
        public static int current_login_account = 2131755116;
        public static int dear_tv = 2131755117;
        public static int delay_set_ensure_layout = 2131755118;
        public static int delayed_window_get_focus = 2131755119;
        public static int dialog_width_height = 2131755120;
        public static int dialog_window_properties = 2131755121;
        public static int dismiss_callback_null = 2131755122;
        public static int email_empty_error = 2131755123;
        public static int email_format_error = 2131755124;
        public static int email_send_failed_or_account_not_exist = 2131755125;
        public static int email_sent = 2131755126;
        public static int email_sent_tips = 2131755127;
        public static int email_tips_tv = 2131755128;
        public static int ensure_dialog_fixed_size = 2131755129;
        public static int ensure_dialog_focus = 2131755130;
        public static int ensure_input_focus = 2131755131;
        public static int enter_game = 2131755132;
        public static int external_browser_open_failed = 2131755135;
        public static int external_browser_open_success = 2131755136;
        public static int external_interface = 2131755137;
        public static int facebook_login_success = 2131755142;
        public static int fb_login = 2131755143;
        public static int fb_login_failed = 2131755144;
        public static int first_time_create_role = 2131755145;
        public static int first_time_create_role_no_order_consumption_reward = 2131755146;
        public static int first_time_create_role_verify_consumption_reward = 2131755147;
        public static int force_dialog_properties = 2131755148;
        public static int force_fixed_size = 2131755149;
        public static int force_no_fullscreen_flags = 2131755150;
        public static int force_set_layout_params = 2131755151;
        public static int forget_password_text = 2131755152;
        public static int game_service_type = 2131755153;
        public static int guest_account_logging_in = 2131755155;
        public static int guest_account_login = 2131755156;
        public static int guest_btn = 2131755157;
        public static int guest_login_success = 2131755158;
        public static int guest_login_text = 2131755159;
        public static int handle_login_payment_callback = 2131755160;
        public static int if_manifest_read_failed_use_default = 2131755163;
        public static int if_url_empty_use_iap = 2131755164;
        public static int image_saved_to_gallery = 2131755165;
        public static int initialization_failed = 2131755166;
        public static int input_email_hint = 2131755167;
        public static int input_password_again_hint = 2131755168;
        public static int input_password_hint = 2131755169;
        public static int input_pwd_again_hint = 2131755170;
        public static int input_pwd_hint = 2131755171;
        public static int input_user_hint = 2131755172;
        public static int interface_request_result = 2131755173;
        public static int invalid_email_format = 2131755174;
        public static int key_code_set_fullscreen = 2131755176;
        public static int login = 2131755177;
        public static int login_btn = 2131755178;
        public static int login_registration_mode = 2131755179;
        public static int login_status_expired = 2131755180;
        public static int login_success_callback = 2131755181;
        public static int login_tab_text = 2131755182;
        public static int logout = 2131755183;
        public static int logout_success_callback = 2131755184;
        public static int m_listener_is_null = 2131755185;
        public static int manifest_read_failed_use_default = 2131755186;
        public static int no_browser_app_found = 2131755237;
        public static int normal_service_type = 2131755238;
        public static int not_logged_in = 2131755239;
        public static int nth_time_create_role_received_reward_order = 2131755240;
        public static int nth_time_create_role_verify_consumption_finish = 2131755241;
        public static int nth_time_create_role_verify_order = 2131755242;
        public static int open_in_browser = 2131755243;
        public static int open_in_game = 2131755244;
        public static int open_url_in_external_browser = 2131755245;
        public static int optional_transparent_background = 2131755246;
        public static int param_is_null = 2131755247;
        public static int password_empty_error = 2131755248;
        public static int password_length_error = 2131755249;
        public static int password_mismatch_error = 2131755250;
        public static int payment_success = 2131755256;
        public static int permission_callback_start = 2131755257;
        public static int please_check_privacy_agreement = 2131755258;
        public static int please_enter_email = 2131755259;
        public static int please_enter_email_forget = 2131755260;
        public static int please_enter_password = 2131755261;
        public static int popup = 2131755262;
        public static int price_amount_micros_description = 2131755263;
        public static int privacy_policy_text = 2131755264;
        public static int product_id_mismatch = 2131755265;
        public static int pwd_forget_btn = 2131755266;
        public static int read_metadata_failed = 2131755267;
        public static int register_btn = 2131755268;
        public static int register_login_success = 2131755269;
        public static int register_tab_text = 2131755270;
        public static int request_popup_content_failed = 2131755271;
        public static int request_tpp_change_failed = 2131755272;
        public static int request_tpp_change_url = 2131755273;
        public static int resume_activity = 2131755274;
        public static int role_name = 2131755275;
        public static int save_failed = 2131755276;
        public static int screen_density_convert = 2131755277;
        public static int server_name = 2131755279;
        public static int service_terms_text = 2131755280;
        public static int set_gravity_center = 2131755281;
        public static int set_window_flags = 2131755282;
        public static int soft_input_mode_setting = 2131755283;
        public static int start_request_popup_content = 2131755284;
        public static int start_request_popup_content_result = 2131755285;
        public static int start_request_tpp_change = 2131755286;
        public static int start_request_tpp_change_result = 2131755287;
        public static int storage_permission_required = 2131755289;
        public static int switch_account = 2131755290;
        public static int switch_btn = 2131755291;
        public static int tab_title_login = 2131755292;
        public static int tab_title_register = 2131755293;
        public static int terms_agreement_text = 2131755294;
        public static int terms_and_privacy = 2131755295;
        public static int terms_not_checked_error = 2131755296;
        public static int tracking_event = 2131755297;
        public static int welcome_tv = 2131755298;

        private string() {
        }
    }

    public static final class style {
        public static int CustomDialogStyle = 2131820774;
        public static int Theme_Dialog_Custom = 2131821065;
        public static int cs_dialog_alert_material = 2131821275;
        public static int cs_dialog_custom_style = 2131821276;

        private style() {
        }
    }
}
