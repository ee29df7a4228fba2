package net.pelvevik.androidcolocator.lib;

public final class R {
  public static final class attr {
    public static final int buttonSize = 2130968688;

    public static final int circleCrop = 2130968738;

    public static final int colorScheme = 2130968769;

    public static final int font = 2130968934;

    public static final int fontProviderAuthority = 2130968936;

    public static final int fontProviderCerts = 2130968937;

    public static final int fontProviderFetchStrategy = 2130968938;

    public static final int fontProviderFetchTimeout = 2130968939;

    public static final int fontProviderPackage = 2130968940;

    public static final int fontProviderQuery = 2130968941;

    public static final int fontStyle = 2130968942;

    public static final int fontWeight = 2130968944;

    public static final int imageAspectRatio = 2130968974;

    public static final int imageAspectRatioAdjust = 2130968975;

    public static final int scopeUris = 2130969167;
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034247;
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 2131099710;

    public static final int common_google_signin_btn_text_dark_default = 2131099711;

    public static final int common_google_signin_btn_text_dark_disabled = 2131099712;

    public static final int common_google_signin_btn_text_dark_focused = 2131099713;

    public static final int common_google_signin_btn_text_dark_pressed = 2131099714;

    public static final int common_google_signin_btn_text_light = 2131099715;

    public static final int common_google_signin_btn_text_light_default = 2131099716;

    public static final int common_google_signin_btn_text_light_disabled = 2131099717;

    public static final int common_google_signin_btn_text_light_focused = 2131099718;

    public static final int common_google_signin_btn_text_light_pressed = 2131099719;

    public static final int common_google_signin_btn_tint = 2131099720;

    public static final int notification_action_color_filter = 2131099920;

    public static final int notification_icon_bg_color = 2131099921;

    public static final int notification_material_background_media_default_color = 2131099923;

    public static final int primary_text_default_material_dark = 2131099954;

    public static final int ripple_material_light = 2131099968;

    public static final int secondary_text_default_material_dark = 2131099971;

    public static final int secondary_text_default_material_light = 2131099972;
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165286;

    public static final int compat_button_inset_vertical_material = 2131165287;

    public static final int compat_button_padding_horizontal_material = 2131165288;

    public static final int compat_button_padding_vertical_material = 2131165289;

    public static final int compat_control_corner_material = 2131165290;

    public static final int notification_action_icon_size = 2131165539;

    public static final int notification_action_text_size = 2131165540;

    public static final int notification_big_circle_margin = 2131165541;

    public static final int notification_content_margin_start = 2131165542;

    public static final int notification_large_icon_height = 2131165543;

    public static final int notification_large_icon_width = 2131165544;

    public static final int notification_main_column_padding_top = 2131165545;

    public static final int notification_media_narrow_margin = 2131165546;

    public static final int notification_right_icon_size = 2131165547;

    public static final int notification_right_side_padding_top = 2131165548;

    public static final int notification_small_icon_background_padding = 2131165549;

    public static final int notification_small_icon_size_as_large = 2131165550;

    public static final int notification_subtext_size = 2131165551;

    public static final int notification_top_pad = 2131165552;

    public static final int notification_top_pad_large_text = 2131165553;
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 2131230908;

    public static final int common_google_signin_btn_icon_dark = 2131230909;

    public static final int common_google_signin_btn_icon_dark_focused = 2131230910;

    public static final int common_google_signin_btn_icon_dark_normal = 2131230911;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230912;

    public static final int common_google_signin_btn_icon_disabled = 2131230913;

    public static final int common_google_signin_btn_icon_light = 2131230914;

    public static final int common_google_signin_btn_icon_light_focused = 2131230915;

    public static final int common_google_signin_btn_icon_light_normal = 2131230916;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131230917;

    public static final int common_google_signin_btn_text_dark = 2131230918;

    public static final int common_google_signin_btn_text_dark_focused = 2131230919;

    public static final int common_google_signin_btn_text_dark_normal = 2131230920;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131230921;

    public static final int common_google_signin_btn_text_disabled = 2131230922;

    public static final int common_google_signin_btn_text_light = 2131230923;

    public static final int common_google_signin_btn_text_light_focused = 2131230924;

    public static final int common_google_signin_btn_text_light_normal = 2131230925;

    public static final int common_google_signin_btn_text_light_normal_background = 2131230926;

    public static final int googleg_disabled_color_18 = 2131231016;

    public static final int googleg_standard_color_18 = 2131231017;

    public static final int ic_launcher = 2131231038;

    public static final int notification_action_background = 2131231148;

    public static final int notification_bg = 2131231150;

    public static final int notification_bg_low = 2131231151;

    public static final int notification_bg_low_normal = 2131231152;

    public static final int notification_bg_low_pressed = 2131231153;

    public static final int notification_bg_normal = 2131231154;

    public static final int notification_bg_normal_pressed = 2131231155;

    public static final int notification_icon_background = 2131231158;

    public static final int notification_template_icon_bg = 2131231165;

    public static final int notification_template_icon_low_bg = 2131231166;

    public static final int notification_tile_bg = 2131231167;

    public static final int notify_panel_notification_icon_bg = 2131231172;
  }

  public static final class id {
    public static final int action0 = 2131296305;

    public static final int action_container = 2131296313;

    public static final int action_divider = 2131296315;

    public static final int action_image = 2131296317;

    public static final int action_text = 2131296323;

    public static final int actions = 2131296324;

    public static final int adjust_height = 2131296330;

    public static final int adjust_width = 2131296331;

    public static final int async = 2131296460;

    public static final int auto = 2131296461;

    public static final int blocking = 2131296471;

    public static final int cancel_action = 2131296506;

    public static final int chronometer = 2131296534;

    public static final int dark = 2131296592;

    public static final int end_padder = 2131296712;

    public static final int forever = 2131296831;

    public static final int icon = 2131296883;

    public static final int icon_group = 2131296884;

    public static final int icon_only = 2131296886;

    public static final int info = 2131296891;

    public static final int italic = 2131296896;

    public static final int light = 2131296919;

    public static final int line1 = 2131296921;

    public static final int line3 = 2131296922;

    public static final int media_actions = 2131297005;

    public static final int none = 2131297146;

    public static final int normal = 2131297147;

    public static final int notification_background = 2131297148;

    public static final int notification_main_column = 2131297155;

    public static final int notification_main_column_container = 2131297156;

    public static final int right_icon = 2131297418;

    public static final int right_side = 2131297419;

    public static final int standard = 2131297604;

    public static final int status_bar_latest_event_content = 2131297611;

    public static final int text = 2131297644;

    public static final int text2 = 2131297646;

    public static final int time = 2131297658;

    public static final int title = 2131297714;

    public static final int wide = 2131297864;
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 2131361867;

    public static final int google_play_services_version = 2131361882;

    public static final int status_bar_notification_info_maxnum = 2131361898;
  }

  public static final class layout {
    public static final int notification_action = 2131493109;

    public static final int notification_action_tombstone = 2131493110;

    public static final int notification_media_action = 2131493113;

    public static final int notification_media_cancel_action = 2131493114;

    public static final int notification_template_big_media = 2131493115;

    public static final int notification_template_big_media_custom = 2131493116;

    public static final int notification_template_big_media_narrow = 2131493117;

    public static final int notification_template_big_media_narrow_custom = 2131493118;

    public static final int notification_template_custom_big = 2131493119;

    public static final int notification_template_icon_group = 2131493120;

    public static final int notification_template_lines_media = 2131493121;

    public static final int notification_template_media = 2131493122;

    public static final int notification_template_media_custom = 2131493123;

    public static final int notification_template_part_chronometer = 2131493124;

    public static final int notification_template_part_time = 2131493125;
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 2131821057;

    public static final int common_google_play_services_enable_text = 2131821058;

    public static final int common_google_play_services_enable_title = 2131821059;

    public static final int common_google_play_services_install_button = 2131821060;

    public static final int common_google_play_services_install_text = 2131821061;

    public static final int common_google_play_services_install_title = 2131821062;

    public static final int common_google_play_services_notification_ticker = 2131821064;

    public static final int common_google_play_services_unknown_issue = 2131821065;

    public static final int common_google_play_services_unsupported_text = 2131821066;

    public static final int common_google_play_services_update_button = 2131821067;

    public static final int common_google_play_services_update_text = 2131821068;

    public static final int common_google_play_services_update_title = 2131821069;

    public static final int common_google_play_services_updating_text = 2131821070;

    public static final int common_google_play_services_wear_update_text = 2131821071;

    public static final int common_open_on_phone = 2131821072;

    public static final int common_signin_button_text = 2131821073;

    public static final int common_signin_button_text_long = 2131821074;

    public static final int status_bar_notification_info_overflow = 2131821941;
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131886440;

    public static final int TextAppearance_Compat_Notification_Info = 2131886441;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131886442;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886443;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886444;

    public static final int TextAppearance_Compat_Notification_Media = 2131886445;

    public static final int TextAppearance_Compat_Notification_Time = 2131886446;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131886447;

    public static final int TextAppearance_Compat_Notification_Title = 2131886448;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886449;

    public static final int Widget_Compat_NotificationActionContainer = 2131886673;

    public static final int Widget_Compat_NotificationActionText = 2131886674;
  }

  public static final class styleable {
    public static final int[] FontFamily = new int[] {
      2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941
    };

    public static final int[] FontFamilyFont = new int[] {
      android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130968934, 2130968942, 2130968943, 2130968944, 2130969321
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] LoadingImageView = new int[] {
      2130968738, 2130968974, 2130968975
    };

    public static final int LoadingImageView_circleCrop = 0;

    public static final int LoadingImageView_imageAspectRatio = 1;

    public static final int LoadingImageView_imageAspectRatioAdjust = 2;

    public static final int[] SignInButton = new int[] {
      2130968688, 2130968769, 2130969167
    };

    public static final int SignInButton_buttonSize = 0;

    public static final int SignInButton_colorScheme = 1;

    public static final int SignInButton_scopeUris = 2;
  }
}
