package com.galdador.android.floatapp2.floatcamera;

public final class R {
    public static final class anim {
        public static final int alpha_in=0x7f040000;
        public static final int alpha_out=0x7f040001;
    }
    public static final class array {
        public static final int pref_camera_picturesize_entryvalues=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int icon_disabled_color=0x7f090000;
        public static final int recording_time_elapsed_text=0x7f090002;
        public static final int recording_time_remaining_text=0x7f090001;
    }
    public static final class dimen {
        public static final int _landscape_hint_y_offset=0x7f05001c;
        public static final int btn_shutter_margin_bottom=0x7f050009;
        public static final int btn_switch_lens_margin_right=0x7f05000b;
        public static final int btn_switch_lens_margin_top=0x7f05000a;
        public static final int click_threshold=0x7f050005;
        public static final int control_area_height=0x7f050007;
        public static final int control_bg_height=0x7f050008;
        public static final int float_window_height=0x7f050001;
        public static final int float_window_width=0x7f050000;
        public static final int hint_width=0x7f05001b;
        public static final int hint_y_offset=0x7f05001a;
        public static final int limit_size=0x7f050006;
        public static final int min_window_height=0x7f050003;
        public static final int preview_height=0x7f05002a;
        public static final int preview_width=0x7f050029;
        public static final int settings_button_height=0x7f050026;
        public static final int settings_check=0x7f050023;
        public static final int settings_content_width=0x7f05001d;
        public static final int settings_item=0x7f050022;
        public static final int settings_item_height=0x7f050024;
        public static final int settings_item_marginleft=0x7f050020;
        public static final int settings_item_marginright=0x7f050021;
        public static final int settings_title=0x7f05001f;
        public static final int settings_title_height=0x7f050025;
        public static final int settings_title_marginleft=0x7f05001e;
        public static final int suspend_margin_top=0x7f05002b;
        public static final int switcher_icon_margin_left=0x7f050018;
        public static final int switcher_icon_margin_right=0x7f050019;
        public static final int switcher_margin_bottom=0x7f050017;
        public static final int switcher_margin_right=0x7f050016;
        public static final int switcher_width=0x7f050015;
        public static final int text_margin=0x7f05000c;
        public static final int thumbnail_border_height=0x7f050010;
        public static final int thumbnail_border_margin_bottom=0x7f050013;
        public static final int thumbnail_border_margin_left=0x7f050014;
        public static final int thumbnail_border_width=0x7f05000f;
        public static final int thumbnail_height=0x7f05000e;
        public static final int thumbnail_margin_bottom=0x7f050011;
        public static final int thumbnail_margin_left=0x7f050012;
        public static final int thumbnail_width=0x7f05000d;
        public static final int title_bar_height=0x7f050002;
        public static final int title_bar_min_width=0x7f050004;
        public static final int window_height=0x7f050028;
        public static final int window_width=0x7f050027;
    }
    public static final class drawable {
        public static final int app_icon_camera=0x7f020000;
        public static final int app_icon_camera_left_corner=0x7f020001;
        public static final int banner_icon_close_press=0x7f020002;
        public static final int border_last_picture=0x7f020003;
        public static final int btn_camcorder_switch=0x7f020004;
        public static final int btn_camera_switch=0x7f020005;
        public static final int btn_pip_close_n=0x7f020006;
        public static final int btn_pip_close_p=0x7f020007;
        public static final int btn_pip_expanded_n=0x7f020008;
        public static final int btn_pip_expanded_p=0x7f020009;
        public static final int btn_pip_fullscreen_n=0x7f02000a;
        public static final int btn_pip_fullscreen_p=0x7f02000b;
        public static final int btn_pip_minimize_n=0x7f02000c;
        public static final int btn_pip_minimize_p=0x7f02000d;
        public static final int btn_pip_settings_n=0x7f02000e;
        public static final int btn_pip_settings_p=0x7f02000f;
        public static final int btn_settings=0x7f020010;
        public static final int btn_shutter_camera=0x7f020011;
        public static final int btn_shutter_camera_n=0x7f020012;
        public static final int btn_shutter_camera_p=0x7f020013;
        public static final int btn_switch_bg=0x7f020014;
        public static final int btn_switch_lens=0x7f020015;
        public static final int btn_switch_lens_n=0x7f020016;
        public static final int btn_switch_lens_p=0x7f020017;
        public static final int btn_switcher_buttonbg=0x7f020018;
        public static final int close_button=0x7f020019;
        public static final int corner_button=0x7f02001a;
        public static final int expanded_button=0x7f02001b;
        public static final int homescreen_blue_strong_holo=0x7f02001c;
        public static final int ic_delete_text_float_n=0x7f02001d;
        public static final int ic_delete_text_float_p=0x7f02001e;
        public static final int ic_float_camera=0x7f02001f;
        public static final int ic_launcher=0x7f020020;
        public static final int ic_no_camera=0x7f020021;
        public static final int ic_review_photos_bg=0x7f020022;
        public static final int ic_review_photos_bg_p=0x7f020023;
        public static final int ic_touch_focus_f=0x7f020024;
        public static final int ic_touch_focus_fail=0x7f020025;
        public static final int ic_touch_focus_n=0x7f020026;
        public static final int img_capture_frame=0x7f020027;
        public static final int img_carema_editbox=0x7f020028;
        public static final int img_map_frame_n=0x7f020029;
        public static final int img_map_frame_p=0x7f02002a;
        public static final int img_no_camera_bg=0x7f02002b;
        public static final int img_number=0x7f02002c;
        public static final int img_pip_bg=0x7f02002d;
        public static final int img_pip_bg_focus=0x7f02002e;
        public static final int img_pip_frame_line=0x7f02002f;
        public static final int launch_ap_button=0x7f020030;
        public static final int launchpad_ic_pip_camera_n=0x7f020031;
        public static final int min_button=0x7f020032;
        public static final int on_screen_hint_frame=0x7f020033;
        public static final int resize_button=0x7f020034;
        public static final int setting_button=0x7f020035;
        public static final int switch_ic_camcorder_f=0x7f020036;
        public static final int switch_ic_camcorder_f_d=0x7f020037;
        public static final int switch_ic_camcorder_n=0x7f020038;
        public static final int switch_ic_camcorder_n_d=0x7f020039;
        public static final int switch_ic_camera_f=0x7f02003a;
        public static final int switch_ic_camera_f_d=0x7f02003b;
        public static final int switch_ic_camera_n=0x7f02003c;
        public static final int switch_ic_camera_n_d=0x7f02003d;
        public static final int switch_img_bar=0x7f02003e;
        public static final int switch_img_bar_d=0x7f02003f;
        public static final int switch_img_set=0x7f020040;
        public static final int switch_img_set_d=0x7f020041;
        public static final int title_settings_button=0x7f020042;
        public static final int toast_frame_holo=0x7f020043;
    }
    public static final class id {
        public static final int ap_icon=0x7f0a000a;
        public static final int app_custom_view=0x7f0a000d;
        public static final int btn_switch_lens=0x7f0a0005;
        public static final int camera_icon=0x7f0a0025;
        public static final int camera_layout=0x7f0a0000;
        public static final int camera_preview=0x7f0a0017;
        public static final int cancel=0x7f0a0013;
        public static final int capture_frame=0x7f0a0018;
        public static final int close_button=0x7f0a000b;
        public static final int control_bg_right=0x7f0a0003;
        public static final int control_panel=0x7f0a0001;
        public static final int control_right=0x7f0a0002;
        public static final int corner=0x7f0a0010;
        public static final int divider=0x7f0a000e;
        public static final int external=0x7f0a0021;
        public static final int fake_preview_snapshot=0x7f0a0019;
        public static final int focus_rectangle=0x7f0a001a;
        public static final int frame_layout=0x7f0a0015;
        public static final int ib_settings=0x7f0a0027;
        public static final int internal=0x7f0a001f;
        public static final int item1=0x7f0a001e;
        public static final int item2=0x7f0a0020;
        public static final int ok=0x7f0a0014;
        public static final int pip_container=0x7f0a000f;
        public static final int popup_layout=0x7f0a0011;
        public static final int preview_frame=0x7f0a0016;
        public static final int recording_time=0x7f0a0028;
        public static final int review_thumbnail=0x7f0a001d;
        public static final int separator=0x7f0a0012;
        public static final int shutter_button=0x7f0a0004;
        public static final int suspend_icon=0x7f0a001c;
        public static final int suspend_layout=0x7f0a001b;
        public static final int switch_bg=0x7f0a0023;
        public static final int switch_button=0x7f0a0026;
        public static final int switcher=0x7f0a0022;
        public static final int thumbnail_border=0x7f0a0006;
        public static final int title_bar=0x7f0a0009;
        public static final int title_switch_button=0x7f0a000c;
        public static final int traditions_not_support=0x7f0a0007;
        public static final int tv_message=0x7f0a0008;
        public static final int video_icon=0x7f0a0024;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int control_area=0x7f030001;
        public static final int faketoast=0x7f030002;
        public static final int pip_custom_window=0x7f030003;
        public static final int pip_window=0x7f030004;
        public static final int popup_settings=0x7f030005;
        public static final int preview_area=0x7f030006;
        public static final int review_thumbnail=0x7f030007;
        public static final int settings_item=0x7f030008;
        public static final int switcher=0x7f030009;
        public static final int title_bar_custom=0x7f03000a;
        public static final int viewfinder_labels_video=0x7f03000b;
    }
    public static final class string {
        public static final int access_sd_fail=0x7f060007;
        public static final int app_name=0x7f060000;
        public static final int cannot_connect_camera=0x7f060002;
        public static final int image_file_name_format=0x7f06000c;
        public static final int no_storage=0x7f060005;
        public static final int not_enough_space=0x7f060008;
        public static final int not_internal_enough_space=0x7f060004;
        public static final int pref_camera_storage_entry_external=0x7f06000b;
        public static final int pref_camera_storage_entry_internal=0x7f06000a;
        public static final int preparing_sd=0x7f060006;
        public static final int preview_suspended=0x7f060003;
        public static final int service_name=0x7f060001;
        public static final int storage_title=0x7f060009;
        public static final int video_file_name_format=0x7f06000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Divider=0x7f070005;
        public static final int OnScreenHintTextAppearance=0x7f070003;
        public static final int OnScreenHintTextAppearance_Small=0x7f070004;
        public static final int RecordingTime=0x7f070002;
    }
}
