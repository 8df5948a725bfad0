package com.ValdaRex.drbworld;

public final class R {
    private R() {}

    public static final class array {
        public static final int setting_auto_login = 0x7f010000;
        public static final int setting_auto_loginvalue = 0x7f010001;
        public static final int setting_lng = 0x7f010002;
        public static final int setting_lngvalue = 0x7f010003;

        private array() {}
    }

    public static final class attr {
        public static final int circleCrop = 0x7f020000;
        public static final int imageAspectRatio = 0x7f020001;
        public static final int imageAspectRatioAdjust = 0x7f020002;

        private attr() {}
    }

    public static final class drawable {
        public static final int avi = 0x7f030000;
        public static final int border = 0x7f030001;
        public static final int btm_back = 0x7f030002;
        public static final int btm_back_sel = 0x7f030003;
        public static final int btm_back_view = 0x7f030004;
        public static final int btm_bg = 0x7f030005;
        public static final int btm_forward = 0x7f030006;
        public static final int btm_forward_sel = 0x7f030007;
        public static final int btm_forward_view = 0x7f030008;
        public static final int btm_history = 0x7f030009;
        public static final int btm_history_sel = 0x7f03000a;
        public static final int btm_history_view = 0x7f03000b;
        public static final int btm_home = 0x7f03000c;
        public static final int btm_home_sel = 0x7f03000d;
        public static final int btm_home_view = 0x7f03000e;
        public static final int btm_organization = 0x7f03000f;
        public static final int btm_organization_sel = 0x7f030010;
        public static final int btm_organization_view = 0x7f030011;
        public static final int btm_refresh = 0x7f030012;
        public static final int btm_refresh_sel = 0x7f030013;
        public static final int btm_refresh_view = 0x7f030014;
        public static final int btm_setting = 0x7f030015;
        public static final int btm_setting_sel = 0x7f030016;
        public static final int btm_setting_view = 0x7f030017;
        public static final int camera = 0x7f030018;
        public static final int camera_bg = 0x7f030019;
        public static final int checkbox = 0x7f03001a;
        public static final int checkbox_background = 0x7f03001b;
        public static final int checkbox_label_background = 0x7f03001c;
        public static final int checkbox_off_background = 0x7f03001d;
        public static final int checkbox_on_background = 0x7f03001e;
        public static final int docx = 0x7f03001f;
        public static final int folder = 0x7f030020;
        public static final int his_btn_background = 0x7f030021;
        public static final int his_list_line = 0x7f030022;
        public static final int hwp = 0x7f030023;
        public static final int ksid_smartcard_nfc = 0x7f030024;
        public static final int mp3 = 0x7f030025;
        public static final int pdf = 0x7f030026;
        public static final int play = 0x7f030027;
        public static final int pptx = 0x7f030028;
        public static final int procircle = 0x7f030029;
        public static final int progress_circle = 0x7f03002a;
        public static final int progressbar_hor = 0x7f03002b;
        public static final int rec = 0x7f03002c;
        public static final int recstop = 0x7f03002d;
        public static final int reg_btn = 0x7f03002e;
        public static final int reg_btn_sel = 0x7f03002f;
        public static final int reg_btn_view = 0x7f030030;
        public static final int reg_cancle = 0x7f030031;
        public static final int reg_cancle_sel = 0x7f030032;
        public static final int reg_cancle_view = 0x7f030033;
        public static final int reg_ok = 0x7f030034;
        public static final int reg_ok_sel = 0x7f030035;
        public static final int reg_ok_view = 0x7f030036;
        public static final int reg_title = 0x7f030037;
        public static final int spinner_white_76 = 0x7f030038;
        public static final int splash = 0x7f030039;
        public static final int text = 0x7f03003a;
        public static final int title_background = 0x7f03003b;
        public static final int upload = 0x7f03003c;
        public static final int xlsx = 0x7f03003d;
        public static final int zip = 0x7f03003e;

        private drawable() {}
    }

    public static final class id {
        public static final int CoviMobileAppReg = 0x7f040000;
        public static final int RelativeLayout1 = 0x7f040001;
        public static final int adjust_height = 0x7f040002;
        public static final int adjust_width = 0x7f040003;
        public static final int btnCancle = 0x7f040004;
        public static final int btnSave = 0x7f040005;
        public static final int btnShut = 0x7f040006;
        public static final int button1 = 0x7f040007;
        public static final int cameraLayout = 0x7f040008;
        public static final int checkboxFile = 0x7f040009;
        public static final int del_all = 0x7f04000a;
        public static final int del_select = 0x7f04000b;
        public static final int emptytxt_main = 0x7f04000c;
        public static final int et_Note = 0x7f04000d;
        public static final int et_pwd = 0x7f04000e;
        public static final int et_userid = 0x7f04000f;
        public static final int frameLayout2 = 0x7f040010;
        public static final int frameLayoutTop = 0x7f040011;
        public static final int ibUpload = 0x7f040012;
        public static final int ibtPlay = 0x7f040013;
        public static final int ibtPlayStop = 0x7f040014;
        public static final int ibtRec = 0x7f040015;
        public static final int ibtRecStop = 0x7f040016;
        public static final int imageView1 = 0x7f040017;
        public static final int imgbtnreg = 0x7f040018;
        public static final int imgbtnreg_cancle = 0x7f040019;
        public static final int imgbtnreg_ok = 0x7f04001a;
        public static final int ivBtmBack = 0x7f04001b;
        public static final int ivBtmForward = 0x7f04001c;
        public static final int ivBtmHome = 0x7f04001d;
        public static final int ivBtmOrganization = 0x7f04001e;
        public static final int ivBtmRefresh = 0x7f04001f;
        public static final int ivBtmSetting = 0x7f040020;
        public static final int ivFolder = 0x7f040021;
        public static final int ivThumnail = 0x7f040022;
        public static final int ksid_read = 0x7f040023;
        public static final int ksid_read_img = 0x7f040024;
        public static final int layoutBottomMenu = 0x7f040025;
        public static final int layoutBottomMenuButtons = 0x7f040026;
        public static final int layoutSpace = 0x7f040027;
        public static final int listAppList = 0x7f040028;
        public static final int lnlOutmost = 0x7f040029;
        public static final int lyProgressBar = 0x7f04002a;
        public static final int main_all_check_box = 0x7f04002b;
        public static final int main_check_box = 0x7f04002c;
        public static final int main_listview = 0x7f04002d;
        public static final int none = 0x7f04002e;
        public static final int prBar = 0x7f04002f;
        public static final int prRec = 0x7f040030;
        public static final int preview_view = 0x7f040031;
        public static final int recordLayout = 0x7f040032;
        public static final int relativeLayout1 = 0x7f040033;
        public static final int text01 = 0x7f040034;
        public static final int textView1 = 0x7f040035;
        public static final int textView2 = 0x7f040036;
        public static final int tvDescription = 0x7f040037;
        public static final int tvFile = 0x7f040038;
        public static final int tvFileTitle = 0x7f040039;
        public static final int tvTime = 0x7f04003a;
        public static final int tv_pwd = 0x7f04003b;
        public static final int tvreg = 0x7f04003c;
        public static final int txTitle = 0x7f04003d;
        public static final int txTopTitle = 0x7f04003e;
        public static final int webView = 0x7f04003f;
        public static final int webview01 = 0x7f040040;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f050000;

        private integer() {}
    }

    public static final class layout {
        public static final int applist = 0x7f060000;
        public static final int applist_row = 0x7f060001;
        public static final int autologin = 0x7f060002;
        public static final int doc_to_image_convert = 0x7f060003;
        public static final int ksid_read = 0x7f060004;
        public static final int main = 0x7f060005;
        public static final int push_history = 0x7f060006;
        public static final int push_history_row = 0x7f060007;
        public static final int regconfirm = 0x7f060008;
        public static final int reginput = 0x7f060009;
        public static final int splash = 0x7f06000a;
        public static final int up_camera = 0x7f06000b;
        public static final int up_filelist_main = 0x7f06000c;
        public static final int up_filelist_title = 0x7f06000d;
        public static final int up_filelist_view = 0x7f06000e;
        public static final int up_record = 0x7f06000f;

        private layout() {}
    }

    public static final class mipmap {
        public static final int icon = 0x7f070000;

        private mipmap() {}
    }

    public static final class string {
        public static final int APP_ALERT_TITLE = 0x7f080000;
        public static final int APP_FOLDER_DIRECTORY = 0x7f080001;
        public static final int APP_VERSION = 0x7f080002;
        public static final int LOG_TXT = 0x7f080003;
        public static final int MDM_APK_NAME = 0x7f080004;
        public static final int MDM_FAKESERVICE_NAME = 0x7f080005;
        public static final int MDM_GPSSERVICE_NAME = 0x7f080006;
        public static final int MDM_MAIN_NAME = 0x7f080007;
        public static final int MDM_PACKAGE_NAME = 0x7f080008;
        public static final int MDM_SERVICE_NAME = 0x7f080009;
        public static final int MDM_USE_SPLASH = 0x7f08000a;
        public static final int MDM_WIPE_NAME = 0x7f08000b;
        public static final int PUSH_HISTORY_TXT = 0x7f08000c;
        public static final int Uri_AppUpdate = 0x7f08000d;
        public static final int Uri_DocConverterServer = 0x7f08000e;
        public static final int Uri_DocConverterServer_Imgview = 0x7f08000f;
        public static final int Uri_DocConverterServer_type2_Install = 0x7f080010;
        public static final int Uri_DocConverterServer_type2_Server = 0x7f080011;
        public static final int Uri_DocConverterServer_type2_Viewer = 0x7f080012;
        public static final int Uri_LinkChk = 0x7f080013;
        public static final int Uri_Login = 0x7f080014;
        public static final int Uri_MobileMain = 0x7f080015;
        public static final int Uri_MobileMain2 = 0x7f080016;
        public static final int Uri_MobileOrganization = 0x7f080017;
        public static final int Uri_PORT = 0x7f080018;
        public static final int Uri_Upload = 0x7f080019;
        public static final int Uri_Vld2 = 0x7f08001a;
        public static final int Uri_check_main = 0x7f08001b;
        public static final int Uri_indimail = 0x7f08001c;
        public static final int Use_indimail = 0x7f08001d;
        public static final int app_name = 0x7f08001e;
        public static final int common_google_play_services_unknown_issue = 0x7f08001f;
        public static final int default_web_client_id = 0x7f080020;
        public static final int firebase_database_url = 0x7f080021;
        public static final int gcm_defaultSenderId = 0x7f080022;
        public static final int google_api_key = 0x7f080023;
        public static final int google_app_id = 0x7f080024;
        public static final int google_crash_reporting_api_key = 0x7f080025;
        public static final int google_storage_bucket = 0x7f080026;
        public static final int lbl_UserID = 0x7f080027;
        public static final int lbl_UserPassword = 0x7f080028;
        public static final int lbl_access = 0x7f080029;
        public static final int lbl_attached = 0x7f08002a;
        public static final int lbl_cancel = 0x7f08002b;
        public static final int lbl_close = 0x7f08002c;
        public static final int lbl_complete = 0x7f08002d;
        public static final int lbl_confirm = 0x7f08002e;
        public static final int lbl_connection = 0x7f08002f;
        public static final int lbl_del_all = 0x7f080030;
        public static final int lbl_del_select = 0x7f080031;
        public static final int lbl_delete = 0x7f080032;
        public static final int lbl_delete_request = 0x7f080033;
        public static final int lbl_delete_unauthapp = 0x7f080034;
        public static final int lbl_delete_unauthapp_list = 0x7f080035;
        public static final int lbl_denied = 0x7f080036;
        public static final int lbl_device_candidated = 0x7f080037;
        public static final int lbl_device_disabled = 0x7f080038;
        public static final int lbl_device_lost = 0x7f080039;
        public static final int lbl_fail = 0x7f08003a;
        public static final int lbl_file_desc = 0x7f08003b;
        public static final int lbl_file_name = 0x7f08003c;
        public static final int lbl_folder = 0x7f08003d;
        public static final int lbl_folder_name = 0x7f08003e;
        public static final int lbl_ini = 0x7f08003f;
        public static final int lbl_inprogress = 0x7f080040;
        public static final int lbl_input_logininfo = 0x7f080041;
        public static final int lbl_install = 0x7f080042;
        public static final int lbl_install_list = 0x7f080043;
        public static final int lbl_install_request = 0x7f080044;
        public static final int lbl_language = 0x7f080045;
        public static final int lbl_link = 0x7f080046;
        public static final int lbl_loginfail = 0x7f080047;
        public static final int lbl_loginsetting = 0x7f080048;
        public static final int lbl_message = 0x7f080049;
        public static final int lbl_message_time = 0x7f08004a;
        public static final int lbl_msg_arrive = 0x7f08004b;
        public static final int lbl_noMessage = 0x7f08004c;
        public static final int lbl_note = 0x7f08004d;
        public static final int lbl_othersetting = 0x7f08004e;
        public static final int lbl_pushTitle = 0x7f08004f;
        public static final int lbl_pushreset = 0x7f080050;
        public static final int lbl_read = 0x7f080051;
        public static final int lbl_recodetime = 0x7f080052;
        public static final int lbl_request = 0x7f080053;
        public static final int lbl_save = 0x7f080054;
        public static final int lbl_securitysetting = 0x7f080055;
        public static final int lbl_up = 0x7f080056;
        public static final int lbl_update = 0x7f080057;
        public static final int lbl_usb_inused = 0x7f080058;
        public static final int lbl_usersetting = 0x7f080059;
        public static final int lbl_version = 0x7f08005a;
        public static final int lbl_wipe_desc = 0x7f08005b;
        public static final int lbl_wipe_title = 0x7f08005c;
        public static final int msg_attached_notready = 0x7f08005d;
        public static final int msg_autoclose_noti = 0x7f08005e;
        public static final int msg_back_finish = 0x7f08005f;
        public static final int msg_back_main = 0x7f080060;
        public static final int msg_camupload_error = 0x7f080061;
        public static final int msg_conn_unreachable_desc = 0x7f080062;
        public static final int msg_dataload_wait = 0x7f080063;
        public static final int msg_del_all_desc = 0x7f080064;
        public static final int msg_del_nolist = 0x7f080065;
        public static final int msg_del_select_desc = 0x7f080066;
        public static final int msg_device_cand_complete = 0x7f080067;
        public static final int msg_device_cand_error = 0x7f080068;
        public static final int msg_device_cand_invalid = 0x7f080069;
        public static final int msg_device_cand_wait = 0x7f08006a;
        public static final int msg_device_disabled_desc = 0x7f08006b;
        public static final int msg_device_reg_complete = 0x7f08006c;
        public static final int msg_device_unregistered = 0x7f08006d;
        public static final int msg_fileupload_maxnum = 0x7f08006e;
        public static final int msg_fileupload_maxsize = 0x7f08006f;
        public static final int msg_inifail = 0x7f080070;
        public static final int msg_install_fail = 0x7f080071;
        public static final int msg_language_desc = 0x7f080072;
        public static final int msg_loginsetting_desc = 0x7f080073;
        public static final int msg_notfound_app = 0x7f080074;
        public static final int msg_notsupported_download = 0x7f080075;
        public static final int msg_notsupported_extension = 0x7f080076;
        public static final int msg_notsupported_platform = 0x7f080077;
        public static final int msg_notsupported_version = 0x7f080078;
        public static final int msg_permission_camera_deny = 0x7f080079;
        public static final int msg_permission_location_deny = 0x7f08007a;
        public static final int msg_permission_read_external_storage_deny = 0x7f08007b;
        public static final int msg_permission_record_audio_deny = 0x7f08007c;
        public static final int msg_pushreset = 0x7f08007d;
        public static final int msg_pushreset_desc = 0x7f08007e;
        public static final int msg_recupload_error = 0x7f08007f;
        public static final int msg_update_confirm = 0x7f080080;
        public static final int msg_update_noti = 0x7f080081;
        public static final int msg_update_wait = 0x7f080082;
        public static final int msg_usb_inused_noti = 0x7f080083;
        public static final int msg_userID_no = 0x7f080084;
        public static final int msg_userIDdiff_desc = 0x7f080085;
        public static final int msg_userPW_no = 0x7f080086;
        public static final int msg_valid_proceed = 0x7f080087;
        public static final int msg_wait = 0x7f080088;
        public static final int polCryptoKey08 = 0x7f080089;
        public static final int polCryptoKey16 = 0x7f08008a;
        public static final int polCryptoKey24 = 0x7f08008b;

        private string() {}
    }

    public static final class style {
        public static final int CustomTitleTheme = 0x7f090000;

        private style() {}
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int[] LoadingImageView = {
            0x7f020000, 0x7f020001, 0x7f020002
        };

        private styleable() {}
    }

    public static final class xml {
        public static final int provider_paths = 0x7f0b0000;
        public static final int setting = 0x7f0b0001;

        private xml() {}
    }
}
