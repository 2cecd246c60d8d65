package nl.selvador.kro.aaa.library;

public final class R {
	public static final class anim {
		public static final int preferences_slide_enter=0x7f040000;
		public static final int preferences_slide_exit=0x7f040001;
		public static final int preferences_slide_pop_enter=0x7f040002;
		public static final int preferences_slide_pop_exit=0x7f040003;
	}
	public static final class array {
		public static final int month_names=0x7f0c0000;
	}
	public static final class attr {

		public static final int font=0x7f010000;

		public static final int detail=0x7f010002;

		public static final int title=0x7f010001;

		public static final int image=0x7f010003;
	}
	public static final class bool {

		public static final int kro_mobileportal_proxy_enabled=0x7f060000;

		public static final int kro_mobileportal_development_mode=0x7f060001;

		public static final int bugsense_enabled=0x7f060002;

		public static final int proxy_enabled=0x7f060003;

		public static final int development_mode=0x7f060004;
	}
	public static final class color {

		public static final int app_promotion_category=0x7f070014;

		public static final int app_promotion_header=0x7f070012;

		public static final int app_promotion_is_installed=0x7f070016;

		public static final int app_promotion_is_installed_shadow=0x7f070017;

		public static final int app_promotion_price=0x7f070015;

		public static final int app_promotion_title=0x7f070013;

		public static final int background_fragment=0x7f070024;

		public static final int background_semi_transparent_black=0x7f070025;

		public static final int image_bar_background=0x7f07001a;

		public static final int image_placeholder_background=0x7f07001c;

		public static final int image_slider_container_background=0x7f07001b;

		public static final int image_title=0x7f07000d;

		public static final int image_title_shadow=0x7f07000e;

		public static final int kro_mobile_portal_navigation_bar_background=0x7f070001;

		public static final int label_new_shadow=0x7f07004e;

		public static final int label_not_watched_shadow=0x7f07004f;

		public static final int lightblue=0x7f07001e;

		public static final int list_background=0x7f07001d;

		public static final int login_button_text_shadow=0x7f070051;

		public static final int login_text=0x7f070050;

		public static final int membership_description_contact_text=0x7f07002f;

		public static final int membership_description_text=0x7f07002e;

		public static final int membership_number_hint=0x7f070032;

		public static final int membership_number_text=0x7f070030;

		public static final int membership_postcode_hint=0x7f070033;

		public static final int membership_postcode_text=0x7f070031;

		public static final int membership_store_text=0x7f070034;

		public static final int navigation_bar_background=0x7f070023;

		public static final int navigation_bar_button_background_focused=0x7f07000a;

		public static final int navigation_bar_button_background_normal=0x7f070008;

		public static final int navigation_bar_button_background_selected=0x7f070009;

		public static final int navigation_bar_button_text_focused=0x7f070006;

		public static final int navigation_bar_button_text_normal=0x7f070004;

		public static final int navigation_bar_button_text_selected=0x7f070005;

		public static final int navigation_bar_header_background=0x7f070002;

		public static final int navigation_bar_header_shadow=0x7f070003;

		public static final int navigation_bar_text=0x7f070000;

		public static final int news_header=0x7f07000f;

		public static final int news_subtitle=0x7f070011;

		public static final int news_title=0x7f070010;

		public static final int page_control_point_active=0x7f07000c;

		public static final int page_control_point_inactive=0x7f07000b;

		public static final int preferences_about_header_text=0x7f07002a;

		public static final int preferences_about_info_text=0x7f07002b;

		public static final int preferences_disclaimer_header_text=0x7f07002c;

		public static final int preferences_disclaimer_info_text=0x7f07002d;

		public static final int preferences_membership_header_text=0x7f070029;

		public static final int preferences_parent_control_header_text=0x7f070027;

		public static final int preferences_wifi_header_text=0x7f070028;

		public static final int progress_text_shadow=0x7f070052;

		public static final int segment_active_gradient_end=0x7f070020;

		public static final int segment_active_gradient_start=0x7f07001f;

		public static final int segment_inactive_gradient_end=0x7f070022;

		public static final int segment_inactive_gradient_start=0x7f070021;

		public static final int select_text=0x7f070018;

		public static final int select_text_shadow=0x7f070019;

		public static final int text_control=0x7f070007;

		public static final int text_new=0x7f070026;

		public static final int tip_details_item_description_hyperlink=0x7f07004d;

		public static final int tip_details_item_description_text=0x7f07004c;

		public static final int tip_details_item_published_at_hyperlink=0x7f07004b;

		public static final int tip_details_item_published_at_text=0x7f07004a;

		public static final int tip_item_data_bar_solid_color=0x7f07003e;

		public static final int tip_item_description_text=0x7f07003d;

		public static final int tip_item_show_title_text=0x7f07003c;

		public static final int video_details_item_date_text=0x7f070046;

		public static final int video_details_item_description_hyperlink=0x7f070049;

		public static final int video_details_item_description_text=0x7f070048;

		public static final int video_details_item_duration_text=0x7f070044;

		public static final int video_details_item_duration_text_shadow=0x7f070045;

		public static final int video_details_item_episode_series_text=0x7f070042;

		public static final int video_details_item_episode_title_text=0x7f070047;

		public static final int video_details_item_progress_text=0x7f070041;

		public static final int video_details_item_size_text=0x7f070043;

		public static final int video_details_item_unlock_description_text=0x7f07003f;

		public static final int video_details_item_unlock_description_text_shadow=0x7f070040;

		public static final int video_item_episode_series_text=0x7f070037;

		public static final int video_item_episode_series_text_shadow=0x7f070038;

		public static final int video_item_episode_text_shadow=0x7f07003a;

		public static final int video_item_episode_title_text=0x7f070039;

		public static final int video_item_sector_two_progress_text=0x7f07003b;

		public static final int video_item_title_text=0x7f070035;

		public static final int video_item_title_text_shadow=0x7f070036;
	}
	public static final class dimen {

		public static final int app_promotion_category=0x7f08000c;

		public static final int app_promotion_header=0x7f08000a;

		public static final int app_promotion_is_installed=0x7f08000e;

		public static final int app_promotion_price=0x7f08000d;

		public static final int app_promotion_title=0x7f08000b;

		public static final int axis_container_size=0x7f080013;

		public static final int image_corner_radius=0x7f080011;

		public static final int image_title=0x7f080006;

		public static final int label_new_margin_right=0x7f080016;

		public static final int label_new_margin_top=0x7f080015;

		public static final int label_new_text=0x7f080017;

		public static final int membership_description_contact_text=0x7f080023;

		public static final int membership_description_text=0x7f080022;

		public static final int membership_number_text=0x7f080024;

		public static final int membership_postcode_text=0x7f080025;

		public static final int membership_store_text=0x7f080026;

		public static final int nav_bar_button_height=0x7f080002;

		public static final int nav_bar_button_margin_left=0x7f080003;

		public static final int nav_bar_button_margin_right=0x7f080004;

		public static final int nav_bar_height=0x7f080000;

		public static final int nav_bar_title=0x7f080001;

		public static final int navigation_bar_button_text=0x7f080005;

		public static final int news_header=0x7f080007;

		public static final int news_header_padding_left=0x7f080010;

		public static final int news_margin=0x7f080012;

		public static final int news_subtitle=0x7f080009;

		public static final int news_title=0x7f080008;

		public static final int not_watched_right_padding=0x7f080019;

		public static final int not_watched_text=0x7f080018;

		public static final int page_control_right_button_height=0x7f080014;

		public static final int preferences_about_header_text=0x7f08001e;

		public static final int preferences_about_info_text=0x7f08001f;

		public static final int preferences_disclaimer_header_text=0x7f080020;

		public static final int preferences_disclaimer_info_text=0x7f080021;

		public static final int preferences_login_text=0x7f08001d;

		public static final int preferences_membership_header_text=0x7f08001c;

		public static final int preferences_parent_control_header_text=0x7f08001b;

		public static final int preferences_wifi_header_text=0x7f08001a;

		public static final int select_text=0x7f08000f;

		public static final int tip_details_item_description_text=0x7f080037;

		public static final int tip_details_item_published_at_text=0x7f080038;

		public static final int tip_item_description_text=0x7f08002c;

		public static final int tip_item_show_title_text=0x7f08002b;

		public static final int video_details_control_text_size=0x7f08002d;

		public static final int video_details_item_date_text=0x7f080034;

		public static final int video_details_item_description_text=0x7f080036;

		public static final int video_details_item_duration_text=0x7f080033;

		public static final int video_details_item_episode_series_text=0x7f080031;

		public static final int video_details_item_episode_title_text=0x7f080035;

		public static final int video_details_item_progress_text=0x7f080030;

		public static final int video_details_item_size_text=0x7f080032;

		public static final int video_details_item_unlock_description_text=0x7f08002e;

		public static final int video_details_item_unlock_button_text=0x7f08002f;

		public static final int video_item_episode_series_text=0x7f080028;

		public static final int video_item_episode_title_text=0x7f080029;

		public static final int video_item_sector_two_progress_text=0x7f08002a;

		public static final int video_item_title_text=0x7f080027;
	}
	public static final class drawable {

		public static final int arrow_selector=0x7f020004;

		public static final int app_section_button_selector=0x7f020001;

		public static final int apps_section_button_normal=0x7f020002;

		public static final int apps_section_button_pressed=0x7f020003;

		public static final int background_pattern=0x7f020005;

		public static final int badge_big=0x7f020006;

		public static final int badge_small=0x7f020007;

		public static final int balloon=0x7f020008;

		public static final int bar=0x7f020009;

		public static final int app_icon=0x7f020000;

		public static final int bar_under_video=0x7f02000a;

		public static final int bg_cell=0x7f02000b;

		public static final int bg_open=0x7f02000c;

		public static final int bullets_bar=0x7f02000d;

		public static final int bullets_grey=0x7f02000e;

		public static final int bullets_purple=0x7f02000f;

		public static final int button_cancel_ipad=0x7f020011;

		public static final int button_cancel=0x7f020010;

		public static final int button_delete_ipad=0x7f020013;

		public static final int button_delete=0x7f020012;

		public static final int button_download_ipad=0x7f020015;

		public static final int button_download=0x7f020014;

		public static final int button_grey_hover=0x7f020017;

		public static final int button_grey=0x7f020016;

		public static final int button_open_background_line=0x7f020019;

		public static final int button_open=0x7f020018;

		public static final int button_purple_hover=0x7f02001b;

		public static final int button_purple=0x7f02001a;

		public static final int button_selector_gray=0x7f02001c;

		public static final int button_selector_purple=0x7f02001d;

		public static final int button_selector_yellow=0x7f02001e;

		public static final int button_stream_ipad=0x7f020020;

		public static final int button_stream=0x7f02001f;

		public static final int button_yellow_hover=0x7f020022;

		public static final int button_yellow=0x7f020021;

		public static final int carousel_bullet_blue=0x7f020023;

		public static final int carousel_bullet_white=0x7f020024;

		public static final int carousel_overlay_gradient=0x7f020025;

		public static final int close=0x7f020026;

		public static final int duration_time_bg=0x7f020027;

		public static final int footer_logo=0x7f020028;

		public static final int gradient_tips_homescreen=0x7f020029;

		public static final int icon=0x7f02002a;

		public static final int icon_downloadable=0x7f02002b;

		public static final int icon_downloaded=0x7f02002c;

		public static final int icon_locked=0x7f02002d;

		public static final int icon_settings_bg=0x7f02002f;

		public static final int icon_settings=0x7f02002e;

		public static final int icon_streamable=0x7f020030;

		public static final int kro_aaa_screen=0x7f020031;

		public static final int kro_logo=0x7f020032;

		public static final int loader_pause=0x7f020033;

		public static final int logo_kro=0x7f020034;

		public static final int nav_separator=0x7f020035;

		public static final int navbar_button_selector=0x7f02003a;

		public static final int navbar_button_hover=0x7f020039;

		public static final int navbar_button_arrow=0x7f020038;

		public static final int navbar_button=0x7f020037;

		public static final int navbar_logo=0x7f02003b;

		public static final int navbar=0x7f020036;

		public static final int navigation_bar_background=0x7f02003c;

		public static final int navigation_bar_button_background=0x7f02003d;

		public static final int navigation_bar_button_text=0x7f02003e;

		public static final int navigation_bg=0x7f02003f;

		public static final int new_label=0x7f020040;

		public static final int news_item_bg_gradient=0x7f020041;

		public static final int news_item_more_button_active=0x7f020042;

		public static final int news_item_more_button_pressed=0x7f020043;

		public static final int placeholder_logo=0x7f020044;

		public static final int play_button=0x7f020045;

		public static final int popup_bg=0x7f020046;

		public static final int popup_lock=0x7f020047;

		public static final int progress_bar_horizontal=0x7f020048;

		public static final int progress_indeterminate=0x7f020049;

		public static final int purple_badge=0x7f02004a;

		public static final int section_background_white=0x7f02004b;

		public static final int segment_radio_left_active=0x7f02004d;

		public static final int segment_radio_left_inactive=0x7f02004e;

		public static final int segment_radio_left=0x7f02004c;

		public static final int segment_radio_middle_active=0x7f020050;

		public static final int segment_radio_middle_inactive=0x7f020051;

		public static final int segment_radio_middle=0x7f02004f;

		public static final int segment_radio_right_active=0x7f020053;

		public static final int segment_radio_right_inactive=0x7f020054;

		public static final int segment_radio_right=0x7f020052;

		public static final int settings_logo_elements=0x7f020055;

		public static final int settings_logo_kro=0x7f020056;

		public static final int settings_row_bg=0x7f020057;

		public static final int spinner_indeterminate=0x7f020058;

		public static final int splashscreen=0x7f020059;

		public static final int star=0x7f02005a;

		public static final int stroke_loader=0x7f02005c;

		public static final int stroke=0x7f02005b;

		public static final int switch_bar_grey=0x7f02005d;

		public static final int switch_bar_purple=0x7f02005e;

		public static final int switch_handle=0x7f02005f;

		public static final int test_thumbnail=0x7f020060;

		public static final int textfield=0x7f020061;

		public static final int time_label=0x7f020062;

		public static final int unlocked=0x7f020063;
	}
	public static final class id {

		public static final int activity_container_frame=0x7f0a001c;

		public static final int animation_layout_content=0x7f0a0009;

		public static final int animation_layout_sidebar=0x7f0a0008;

		public static final int app_promotion_header=0x7f0a0090;

		public static final int app_promotion_image=0x7f0a001f;

		public static final int app_promotion_is_installed_text=0x7f0a0022;

		public static final int app_promotion_text_layout=0x7f0a0020;

		public static final int app_promotion_title_text=0x7f0a0021;

		public static final int appPromotionLayout=0x7f0a0091;

		public static final int appsContainer=0x7f0a008f;

		public static final int background_content=0x7f0a001d;

		public static final int bodyFragment=0x7f0a007d;

		public static final int bold=0x7f0a0002;

		public static final int button_stream_image=0x7f0a004f;

		public static final int cell_arrow=0x7f0a0098;

		public static final int cell_detail=0x7f0a0097;

		public static final int cell_image=0x7f0a0095;

		public static final int cell_title=0x7f0a0096;

		public static final int dataBar=0x7f0a0068;

		public static final int fragment_base=0x7f0a0023;

		public static final int fragment_container_layout=0x7f0a0026;

		public static final int image=0x7f0a0075;

		public static final int image_title=0x7f0a0076;

		public static final int imagesSliderContainer=0x7f0a0089;

		public static final int images_pagecontrol=0x7f0a008b;

		public static final int images_slider=0x7f0a008a;

		public static final int kro_slider=0x7f0a0018;

		public static final int logo_footer=0x7f0a0093;

		public static final int main_fullscreen_additional_body=0x7f0a001a;

		public static final int main_fullscreen_body=0x7f0a0019;

		public static final int main_slider_handle=0x7f0a0078;

		public static final int main_slider_handle_background_image_view=0x7f0a007b;

		public static final int main_slider_handle_image_view=0x7f0a007c;

		public static final int main_slider_handle_layout=0x7f0a007a;

		public static final int main_sliding_drawer=0x7f0a0077;

		public static final int main_tips_bar=0x7f0a0010;

		public static final int main_tips_bottom_bar=0x7f0a0014;

		public static final int main_tips_header=0x7f0a0012;

		public static final int main_tips_not_watched=0x7f0a0013;

		public static final int main_tips_pagecontrol=0x7f0a0016;

		public static final int main_tips_star=0x7f0a0011;

		public static final int main_tips_viewpager=0x7f0a0015;

		public static final int main_videos_and_tips_menu=0x7f0a000a;

		public static final int main_videos_bar=0x7f0a000b;

		public static final int main_videos_header=0x7f0a000c;

		public static final int main_videos_not_watched=0x7f0a000d;

		public static final int main_videos_pagecontrol=0x7f0a000f;

		public static final int main_videos_preferences=0x7f0a0017;

		public static final int main_videos_viewpager=0x7f0a000e;

		public static final int membership_description=0x7f0a0028;

		public static final int membership_description_contact=0x7f0a0029;

		public static final int membership_layout=0x7f0a0027;

		public static final int membership_number=0x7f0a002a;

		public static final int membership_postcode=0x7f0a002b;

		public static final int membership_store=0x7f0a002c;

		public static final int nav_bar=0x7f0a0094;

		public static final int nav_bar_body=0x7f0a0083;

		public static final int nav_bar_button_left=0x7f0a0084;

		public static final int nav_bar_button_right=0x7f0a0087;

		public static final int nav_bar_image_right=0x7f0a0088;

		public static final int nav_bar_title=0x7f0a0085;

		public static final int nav_bar_title_text=0x7f0a0086;

		public static final int navigationbar=0x7f0a0025;

		public static final int newsContainer=0x7f0a008c;

		public static final int news_header=0x7f0a008d;

		public static final int news_image=0x7f0a007e;

		public static final int news_layout=0x7f0a008e;

		public static final int news_open_button=0x7f0a007f;

		public static final int news_subtitle_text=0x7f0a0081;

		public static final int news_title_text=0x7f0a0080;

		public static final int pager=0x7f0a001e;

		public static final int player=0x7f0a0074;

		public static final int preferences_about_header=0x7f0a0032;

		public static final int preferences_about_info=0x7f0a0033;

		public static final int preferences_logo_elements=0x7f0a0035;

		public static final int preferences_logo_kro=0x7f0a0034;

		public static final int preferences_parent_control=0x7f0a0031;

		public static final int preferences_parent_control_header=0x7f0a0030;

		public static final int preferences_root_view=0x7f0a002d;

		public static final int preferences_wifi=0x7f0a002f;

		public static final int preferences_wifi_header=0x7f0a002e;

		public static final int progress=0x7f0a0099;

		public static final int regular=0x7f0a0000;

		public static final int select_text=0x7f0a0092;

		public static final int semi_bold=0x7f0a0001;

		public static final int slider_body_frame_layout=0x7f0a0079;

		public static final int slider_body_linear_layout=0x7f0a0082;

		public static final int tabContainer=0x7f0a0003;

		public static final int tabContainer1=0x7f0a0004;

		public static final int tabContainer2=0x7f0a0005;

		public static final int tabContainer3=0x7f0a0006;

		public static final int tabContainer4=0x7f0a0007;

		public static final int test_body_frame_layout=0x7f0a001b;

		public static final int tip_details_bottom_bar=0x7f0a0036;

		public static final int tip_details_item_body=0x7f0a003a;

		public static final int tip_details_item_description=0x7f0a003e;

		public static final int tip_details_item_image=0x7f0a003b;

		public static final int tip_details_item_is_new=0x7f0a003c;

		public static final int tip_details_item_published_at=0x7f0a003d;

		public static final int tip_details_pagecontrol=0x7f0a0038;

		public static final int tip_details_preferences=0x7f0a0039;

		public static final int tip_details_viewpager=0x7f0a0037;

		public static final int tip_item_body=0x7f0a003f;

		public static final int tip_item_data_bar_gradient=0x7f0a0044;

		public static final int tip_item_data_bar_solid_color=0x7f0a0045;

		public static final int tip_item_episode_description=0x7f0a0047;

		public static final int tip_item_episode_title=0x7f0a0046;

		public static final int tip_item_image=0x7f0a0040;

		public static final int tip_item_is_new=0x7f0a0042;

		public static final int tipDataBar=0x7f0a0043;

		public static final int tipIsNewContainer=0x7f0a0041;

		public static final int up_fragment_container=0x7f0a0024;

		public static final int video_details_bottom_bar=0x7f0a0048;

		public static final int video_details_item_cancel_layout=0x7f0a0053;

		public static final int video_details_item_cancel_text=0x7f0a0054;

		public static final int video_details_item_date=0x7f0a0063;

		public static final int video_details_item_delete_layout=0x7f0a0057;

		public static final int video_details_item_delete_text=0x7f0a0058;

		public static final int video_details_item_description=0x7f0a0065;

		public static final int video_details_item_download_layout=0x7f0a0055;

		public static final int video_details_item_download_text=0x7f0a0056;

		public static final int video_details_item_duration=0x7f0a0062;

		public static final int video_details_item_episode_series=0x7f0a0060;

		public static final int video_details_item_episode_title=0x7f0a0064;

		public static final int video_details_item_is_new=0x7f0a004d;

		public static final int video_details_item_progress_bar=0x7f0a005f;

		public static final int video_details_item_progress_layout=0x7f0a005d;

		public static final int video_details_item_progress_text=0x7f0a005e;

		public static final int video_details_item_queue_layout=0x7f0a0051;

		public static final int video_details_item_queue_text=0x7f0a0052;

		public static final int video_details_item_size=0x7f0a0061;

		public static final int video_details_item_stream_layout=0x7f0a004e;

		public static final int video_details_item_stream_text=0x7f0a0050;

		public static final int video_details_item_thumbnail=0x7f0a004c;

		public static final int video_details_item_unlock_button=0x7f0a005b;

		public static final int video_details_item_unlock_corner=0x7f0a005c;

		public static final int video_details_item_unlock_description=0x7f0a005a;

		public static final int video_details_item_unlock_layout=0x7f0a0059;

		public static final int video_details_pagecontrol=0x7f0a004a;

		public static final int video_details_preferences=0x7f0a004b;

		public static final int video_details_viewpager=0x7f0a0049;

		public static final int video_item_body=0x7f0a0066;

		public static final int video_item_cover=0x7f0a0067;

		public static final int video_item_duration=0x7f0a0069;

		public static final int video_item_episode_series=0x7f0a006b;

		public static final int video_item_episode_title=0x7f0a006c;

		public static final int video_item_is_new=0x7f0a0073;

		public static final int video_item_sector_one_image=0x7f0a0071;

		public static final int video_item_sector_pause=0x7f0a0070;

		public static final int video_item_sector_two_image=0x7f0a0072;

		public static final int video_item_sector_two_layout=0x7f0a006d;

		public static final int video_item_sector_two_progress=0x7f0a006e;

		public static final int video_item_sector_two_progress_value=0x7f0a006f;

		public static final int video_item_title=0x7f0a006a;
	}
	public static final class integer {

		public static final int kro_photo_height=0x7f0b0001;

		public static final int kro_photo_width=0x7f0b0000;
	}
	public static final class layout {

		public static final int activity_main=0x7f030000;

		public static final int activity_splashscreen=0x7f030001;

		public static final int activity_tabbar=0x7f030002;

		public static final int app_promotion=0x7f030003;

		public static final int fragment_base=0x7f030004;

		public static final int fragment_container_layout=0x7f030005;

		public static final int fragment_membership=0x7f030006;

		public static final int fragment_preferences=0x7f030007;

		public static final int fragment_splashscreen=0x7f030008;

		public static final int fragment_tip_details=0x7f030009;

		public static final int fragment_tip_details_item=0x7f03000a;

		public static final int fragment_tip_item=0x7f03000b;

		public static final int fragment_video_details=0x7f03000c;

		public static final int fragment_video_details_item=0x7f03000d;

		public static final int fragment_video_item=0x7f03000e;

		public static final int fragment_video_player=0x7f03000f;

		public static final int images_slider=0x7f030010;

		public static final int kro_slider=0x7f030011;

		public static final int news=0x7f030012;

		public static final int slider_body_fragment=0x7f030013;

		public static final int ui_navigationbar=0x7f030014;

		public static final int ui_sharecontrol_button=0x7f030015;
	}
	public static final class string {

		public static final int analytics_flurry=0x7f050015;

		public static final int analytics_google=0x7f050014;

		public static final int api_suffix=0x7f050016;

		public static final int api_url=0x7f050076;

		public static final int api_version=0x7f050077;

		public static final int app_dialog_cancel_download_message=0x7f050032;

		public static final int app_dialog_cancel_download_negative=0x7f050033;

		public static final int app_dialog_cancel_download_title=0x7f050031;

		public static final int app_dialog_connection_error_message=0x7f050044;

		public static final int app_dialog_delete_message=0x7f05002b;

		public static final int app_dialog_delete_negative=0x7f05002c;

		public static final int app_dialog_delete_title=0x7f05002a;

		public static final int app_dialog_download_with_three_g_message=0x7f050038;

		public static final int app_dialog_download_with_three_g_negative=0x7f050039;

		public static final int app_dialog_download_with_three_g_title=0x7f050037;

		public static final int app_dialog_error_no_diskspace_message=0x7f050020;

		public static final int app_dialog_error_title=0x7f05001f;

		public static final int app_dialog_generic_error_message=0x7f050042;

		public static final int app_dialog_generic_error_title=0x7f050041;

		public static final int app_dialog_info_child_control_message=0x7f050030;

		public static final int app_dialog_info_child_control_title=0x7f05002f;

		public static final int app_dialog_info_mode_offline=0x7f050026;

		public static final int app_dialog_info_no_wifi_connection=0x7f050025;

		public static final int app_dialog_info_register_customer_message=0x7f05002e;

		public static final int app_dialog_info_register_customer_title=0x7f05002d;

		public static final int app_dialog_info_three_g_enabled_message=0x7f050022;

		public static final int app_dialog_info_three_g_enabled_title=0x7f050021;

		public static final int app_dialog_info_three_g_neutral=0x7f050024;

		public static final int app_dialog_info_three_g_positive=0x7f050023;

		public static final int app_dialog_info_title=0x7f05001e;

		public static final int app_dialog_invalid_credentials_message=0x7f050040;

		public static final int app_dialog_logout_message=0x7f050028;

		public static final int app_dialog_logout_negative=0x7f050029;

		public static final int app_dialog_logout_title=0x7f050027;

		public static final int app_dialog_membership_and_postcode_empty_message=0x7f05003f;

		public static final int app_dialog_membership_and_postcode_empty_title=0x7f05003e;

		public static final int app_dialog_membership_empty_message=0x7f05003b;

		public static final int app_dialog_membership_empty_title=0x7f05003a;

		public static final int app_dialog_negative=0x7f05001d;

		public static final int app_dialog_positive=0x7f05001c;

		public static final int app_dialog_postcode_empty_message=0x7f05003d;

		public static final int app_dialog_postcode_empty_title=0x7f05003c;

		public static final int app_dialog_stream_with_three_g_message=0x7f050035;

		public static final int app_dialog_stream_with_three_g_negative=0x7f050036;

		public static final int app_dialog_stream_with_three_g_title=0x7f050034;

		public static final int app_dialog_video_error_message=0x7f050043;

		public static final int app_monetary_unit=0x7f05000f;

		public static final int app_name=0x7f05000b;

		public static final int app_promotion_header=0x7f050011;

		public static final int app_promotion_is_installed=0x7f05000e;

		public static final int app_promotion_price_free=0x7f05000d;

		public static final int application_download_failed=0x7f050008;

		public static final int application_downloading=0x7f05000a;

		public static final int application_install=0x7f050009;

		public static final int application_invalid=0x7f050007;

		public static final int bar_back=0x7f050046;

		public static final int bar_close=0x7f050045;

		public static final int bugsense_code=0x7f050013;

		public static final int deployplus_cancel=0x7f050006;

		public static final int deployplus_ok=0x7f050005;

		public static final int deployplus_update_message=0x7f050004;

		public static final int deployplus_update_title=0x7f050003;

		public static final int gcm_sender_id=0x7f050019;

		public static final int gcm_url_register=0x7f05001a;

		public static final int gcm_url_unregister=0x7f05001b;

		public static final int kro_mobileportal_api_suffix=0x7f050002;

		public static final int kro_mobileportal_api_url=0x7f050000;

		public static final int kro_mobileportal_api_version=0x7f050001;

		public static final int main_tips_header=0x7f05005c;

		public static final int main_videos_header=0x7f05005b;

		public static final int main_videos_preferences_title=0x7f05005a;

		public static final int membership_description=0x7f050048;

		public static final int membership_description_contact=0x7f050049;

		public static final int membership_header=0x7f050047;

		public static final int membership_hint_membership_number=0x7f05004a;

		public static final int membership_hint_postcode=0x7f05004b;

		public static final int membership_retrench=0x7f05004d;

		public static final int membership_store=0x7f05004c;

		public static final int navigation_bar_close=0x7f05000c;

		public static final int news_header=0x7f050010;

		public static final int odi_application=0x7f050017;

		public static final int odi_secret=0x7f050018;

		public static final int odi_url=0x7f050078;

		public static final int odi_version=0x7f050079;

		public static final int preferences_about_info=0x7f050055;

		public static final int preferences_about_title=0x7f050054;

		public static final int preferences_disclaimer_info=0x7f050057;

		public static final int preferences_disclaimer_title=0x7f050056;

		public static final int preferences_header=0x7f05004e;

		public static final int preferences_login=0x7f050052;

		public static final int preferences_logo_elements_url=0x7f050059;

		public static final int preferences_logo_kro_url=0x7f050058;

		public static final int preferences_logout=0x7f050053;

		public static final int preferences_membership=0x7f050051;

		public static final int preferences_parent_control=0x7f05004f;

		public static final int preferences_wifi=0x7f050050;

		public static final int sd_card_videos_folder_name=0x7f050075;

		public static final int select_text=0x7f050012;

		public static final int tip_details_item_is_new=0x7f050073;

		public static final int tip_details_item_video_release_blank=0x7f050074;

		public static final int tip_item_is_new=0x7f050072;

		public static final int video_details_item_button_download=0x7f050061;

		public static final int video_details_item_button_login=0x7f050070;

		public static final int video_details_item_cancel=0x7f050064;

		public static final int video_details_item_date_end_prefix=0x7f05006d;

		public static final int video_details_item_date_pattern=0x7f05006e;

		public static final int video_details_item_delete=0x7f050067;

		public static final int video_details_item_download=0x7f050066;

		public static final int video_details_item_time_separator=0x7f05006b;

		public static final int video_details_item_new=0x7f05006f;

		public static final int video_details_item_queue=0x7f050065;

		public static final int video_details_item_season_episode_blank=0x7f05006c;

		public static final int video_details_item_stream=0x7f050063;

		public static final int video_details_item_unlock_description=0x7f050062;

		public static final int video_details_item_weight_ending_byte=0x7f050068;

		public static final int video_details_item_weight_ending_kb=0x7f050069;

		public static final int video_details_item_weight_ending_mb=0x7f05006a;

		public static final int video_details_item_zero_duration=0x7f050071;

		public static final int video_item_episode=0x7f05005f;

		public static final int video_item_is_new=0x7f05005d;

		public static final int video_item_season=0x7f05005e;

		public static final int video_item_season_episode_blank=0x7f050060;
	}
	public static final class style {
		public static final int NavigationBar=0x7f090000;
		public static final int NavigationBar_Button=0x7f090002;
		public static final int NavigationBar_Title=0x7f090001;
		public static final int OverlayDialog=0x7f09000d;
		public static final int ProgressBarHorizontal=0x7f090019;
		public static final int Widget_TextView_AppPromotionCategory=0x7f090009;
		public static final int Widget_TextView_AppPromotionHeader=0x7f090007;
		public static final int Widget_TextView_AppPromotionIsInstalled=0x7f09000b;
		public static final int Widget_TextView_AppPromotionPrice=0x7f09000a;
		public static final int Widget_TextView_AppPromotionTitle=0x7f090008;
		public static final int Widget_TextView_Control=0x7f090010;
		public static final int Widget_TextView_DurationText=0x7f090013;
		public static final int Widget_TextView_ImageTitle=0x7f090003;
		public static final int Widget_TextView_New=0x7f09000e;
		public static final int Widget_TextView_NewsHeader=0x7f090004;
		public static final int Widget_TextView_NewsSubtitle=0x7f090006;
		public static final int Widget_TextView_NewsTitle=0x7f090005;
		public static final int Widget_TextView_NotWatched=0x7f09000f;
		public static final int Widget_TextView_ProgressText=0x7f090012;
		public static final int Widget_TextView_SelectLogo=0x7f09000c;
		public static final int Widget_TextView_TipItemDescription=0x7f090018;
		public static final int Widget_TextView_Unlock=0x7f090011;
		public static final int Widget_TextView_UnlockText=0x7f090014;
		public static final int Widget_TextView_VideoItemEpisode=0x7f090017;
		public static final int Widget_TextView_VideoItemEpisodeSeries=0x7f090016;
		public static final int Widget_TextView_VideoItemTitle=0x7f090015;
	}

	public static final class styleable {

		public static final int[] ElementsShareControl={ 0x7f010001, 0x7f010002, 0x7f010003};

		public static final int ElementsShareControl_title=0;

		public static final int ElementsShareControl_detail=1;

		public static final int ElementsShareControl_image=2;

		public static final int[] EIFont={ 0x7f010000};

		public static final int EIFont_font=0;
	}
}
