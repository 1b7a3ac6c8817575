package com.huawei.android.hms.push;

public final class R {
  public static final class color {
    public static final int upsdk_black = 0x7f0b00fb;
    public static final int upsdk_blue_text_007dff = 0x7f0b00fc;
    public static final int upsdk_category_button_select_pressed = 0x7f0b00fd;
    public static final int upsdk_white = 0x7f0b00fe;
  }

  public static final class dimen {
    public static final int upsdk_dialog_content_size = 0x7f0800a5;
    public static final int upsdk_dialog_subtitle_size = 0x7f0800a6;
  }

  public static final class drawable {
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f0203f0;
    public static final int upsdk_cancel_normal = 0x7f0203f1;
    public static final int upsdk_cancel_pressed = 0x7f0203f2;
    public static final int upsdk_third_download_bg = 0x7f0203f3;
    public static final int upsdk_update_all_button = 0x7f0203f4;
  }

  public static final class id {
    public static final int action = 0x7f0c050e;
    public static final int appsize_textview = 0x7f0c0518;
    public static final int big_pic = 0x7f0c024f;
    public static final int cancel_imageview = 0x7f0c0511;
    public static final int content_layout = 0x7f0c0519;
    public static final int content_textview = 0x7f0c051a;
    public static final int divider = 0x7f0c025a;
    public static final int download_info_progress = 0x7f0c0228;
    public static final int hms_message_text = 0x7f0c0225;
    public static final int hms_progress_bar = 0x7f0c0227;
    public static final int hms_progress_text = 0x7f0c0226;
    public static final int icon = 0x7f0c0044;
    public static final int line1 = 0x7f0c024a;
    public static final int line3 = 0x7f0c024c;
    public static final int linear_buttons = 0x7f0c024e;
    public static final int linear_icons = 0x7f0c024d;
    public static final int name = 0x7f0c00b7;
    public static final int name_layout = 0x7f0c0513;
    public static final int name_textview = 0x7f0c0514;
    public static final int right_btn = 0x7f0c024b;
    public static final int size = 0x7f0c0323;
    public static final int size_layout = 0x7f0c0517;
    public static final int small_btn = 0x7f0c0247;
    public static final int smallicon = 0x7f0c0248;
    public static final int status_bar_latest_event_content = 0x7f0c0249;
    public static final int text = 0x7f0c00f2;
    public static final int third_app_dl_progress_text = 0x7f0c050f;
    public static final int third_app_dl_progressbar = 0x7f0c0512;
    public static final int third_app_warn_text = 0x7f0c0510;
    public static final int title = 0x7f0c0045;
    public static final int version = 0x7f0c051b;
    public static final int version_layout = 0x7f0c0515;
    public static final int version_textview = 0x7f0c0516;
  }

  public static final class layout {
    public static final int hms_download_progress = 0x7f0300b2;
    public static final int hwpush_buttons_layout = 0x7f0300b8;
    public static final int hwpush_icons_layout = 0x7f0300b9;
    public static final int hwpush_layout2 = 0x7f0300ba;
    public static final int hwpush_layout4 = 0x7f0300bb;
    public static final int hwpush_layout7 = 0x7f0300bc;
    public static final int hwpush_layout8 = 0x7f0300bd;
    public static final int upsdk_app_dl_progress_dialog = 0x7f030181;
    public static final int upsdk_ota_update_view = 0x7f030182;
  }

  public static final class string {
    public static final int connect_server_fail_prompt_toast = 0x7f060015;
    public static final int getting_message_fail_prompt_toast = 0x7f060016;
    public static final int hms_abort = 0x7f060017;
    public static final int hms_abort_message = 0x7f060018;
    public static final int hms_bindfaildlg_message = 0x7f060019;
    public static final int hms_bindfaildlg_title = 0x7f060226;
    public static final int hms_cancel = 0x7f06001a;
    public static final int hms_check_failure = 0x7f06001b;
    public static final int hms_check_no_update = 0x7f06001c;
    public static final int hms_checking = 0x7f06001d;
    public static final int hms_confirm = 0x7f06001e;
    public static final int hms_download_failure = 0x7f06001f;
    public static final int hms_download_no_space = 0x7f060020;
    public static final int hms_download_retry = 0x7f060021;
    public static final int hms_downloading = 0x7f060022;
    public static final int hms_downloading_loading = 0x7f060023;
    public static final int hms_downloading_new = 0x7f060024;
    public static final int hms_gamebox_name = 0x7f060025;
    public static final int hms_install = 0x7f060026;
    public static final int hms_install_message = 0x7f060027;
    public static final int hms_push_channel = 0x7f060028;
    public static final int hms_retry = 0x7f060029;
    public static final int hms_update = 0x7f06002a;
    public static final int hms_update_message = 0x7f06002b;
    public static final int hms_update_message_new = 0x7f06002c;
    public static final int hms_update_title = 0x7f06002d;
    public static final int no_available_network_prompt_toast = 0x7f06002e;
    public static final int third_app_dl_cancel_download_prompt_ex = 0x7f06002f;
    public static final int third_app_dl_install_failed = 0x7f060030;
    public static final int third_app_dl_sure_cancel_download = 0x7f060031;
    public static final int upsdk_app_dl_installing = 0x7f060032;
    public static final int upsdk_app_download_info_new = 0x7f060033;
    public static final int upsdk_app_size = 0x7f060034;
    public static final int upsdk_app_version = 0x7f060035;
    public static final int upsdk_cancel = 0x7f060036;
    public static final int upsdk_checking_update_prompt = 0x7f060037;
    public static final int upsdk_choice_update = 0x7f060038;
    public static final int upsdk_detail = 0x7f060039;
    public static final int upsdk_install = 0x7f06003a;
    public static final int upsdk_ota_app_name = 0x7f06003b;
    public static final int upsdk_ota_cancel = 0x7f06003c;
    public static final int upsdk_ota_force_cancel_new = 0x7f06003d;
    public static final int upsdk_ota_notify_updatebtn = 0x7f06003e;
    public static final int upsdk_ota_title = 0x7f06003f;
    public static final int upsdk_update_check_no_new_version = 0x7f060040;
    public static final int upsdk_updating = 0x7f060041;
  }

  public static final class style {
    public static final int upsdkDlDialog = 0x7f09018b;
  }
}
