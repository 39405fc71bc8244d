package jaldato.org.wallclaimerV2;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int metaButtonBarButtonStyle = 2130903666;
        public static final int metaButtonBarStyle = 2130903667;

        private attr() {
        }
    }

    public static final class color {
        public static final int black_overlay = 2131034145;
        public static final int colorAccent = 2131034165;
        public static final int colorPrimary = 2131034166;
        public static final int colorPrimaryDark = 2131034167;
        public static final int colorPrimaryLightPix = 2131034168;
        public static final int colorPrimaryPix = 2131034169;
        public static final int green = 2131034238;
        public static final int green2 = 2131034239;
        public static final int green3 = 2131034240;
        public static final int greenAlsoYourFriends = 2131034241;
        public static final int greenTransparant = 2131034242;
        public static final int greenVeryDark = 2131034243;
        public static final int ucrop_color_widget_background = 2131034386;
        public static final int ucrop_color_widget_rotate_mid_line = 2131034388;
        public static final int ucrop_color_widget_text = 2131034389;
        public static final int white = 2131034392;
        public static final int whiteTransparant = 2131034393;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099730;
        public static final int activity_vertical_margin = 2131099731;
        public static final int app_bar_height = 2131099732;
        public static final int fab_margin = 2131099801;
        public static final int text_margin = 2131100103;
        public static final int widget_margin = 2131100134;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int arrow = 2131165272;
        public static final int cropped_background_icon = 2131165309;
        public static final int dialogtemplate = 2131165315;
        public static final int ic_add_white_24dp = 2131165332;
        public static final int ic_assignment_black_24dp = 2131165334;
        public static final int ic_done_test = 2131165344;
        public static final int ic_facebook = 2131165346;
        public static final int ic_friendchecked = 2131165350;
        public static final int ic_gallery_white_24dp = 2131165351;
        public static final int ic_heart_empty = 2131165352;
        public static final int ic_heart_empty_white = 2131165353;
        public static final int ic_heart_full = 2131165354;
        public static final int ic_heart_full_red = 2131165355;
        public static final int ic_info = 2131165356;
        public static final int ic_instagram = 2131165357;
        public static final int ic_launcher_background = 2131165359;
        public static final int ic_loading = 2131165360;
        public static final int ic_open_in_browser = 2131165365;
        public static final int ic_profile_picture = 2131165367;
        public static final int ic_settings = 2131165368;
        public static final int ic_twitter = 2131165369;
        public static final int ic_undo_white_24dp = 2131165370;
        public static final int logo_ben_v = 2131165374;
        public static final int logo_transparent = 2131165375;
        public static final int mybutton_v = 2131165396;
        public static final int onboarding = 2131165413;
        public static final int popup_menu = 2131165414;
        public static final int rounded_widget = 2131165418;
        public static final int swipable_background_icon = 2131165421;
        public static final int tmc_transparent = 2131165426;
        public static final int wallclaimer_icon_notification = 2131165449;
        public static final int wallclaimer_kerst_crop = 2131165450;
        public static final int widget_preview = 2131165451;
        public static final int widget_transparent_preview = 2131165452;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ArrowAddFriend = 2131230721;
        public static final int ButtonFriendAccept = 2131230724;
        public static final int ButtonFriendAction = 2131230725;
        public static final int ButtonFriendDecline = 2131230726;
        public static final int ButtonInviteFriends = 2131230727;
        public static final int ButtonMenu = 2131230728;
        public static final int ButtonMenuPictureInternalMemory = 2131230729;
        public static final int ButtonSave = 2131230730;
        public static final int ButtonSkip = 2131230731;
        public static final int CardViewLeft = 2131230733;
        public static final int CardViewRight = 2131230734;
        public static final int EditTextSearch = 2131230735;
        public static final int Follow_us = 2131230737;
        public static final int FriendsBUTTON = 2131230738;
        public static final int ImageViewLeft = 2131230739;
        public static final int ImageViewProfilePicture = 2131230740;
        public static final int ImageViewProfilePictureFriend = 2131230741;
        public static final int ImageViewRight = 2131230742;
        public static final int LayoutFAQMail = 2131230743;
        public static final int ListViewAllFriends = 2131230744;
        public static final int ListViewFAQ = 2131230745;
        public static final int ListViewFriendsOfFriend = 2131230746;
        public static final int ListViewLikesFrom = 2131230747;
        public static final int ListViewNews = 2131230748;
        public static final int ListViewPendingFriends = 2131230749;
        public static final int ListViewReceived_Requests = 2131230750;
        public static final int ListViewSearchResults = 2131230751;
        public static final int ListViewSentTo = 2131230752;
        public static final int MainActivityLayout = 2131230754;
        public static final int ProgressBarAccept = 2131230756;
        public static final int ProgressBarActionButton = 2131230757;
        public static final int ProgressBarDecline = 2131230758;
        public static final int ProgressBarProfilePicture = 2131230759;
        public static final int ProgressIndicator = 2131230760;
        public static final int TextViewDivider = 2131230768;
        public static final int TextViewFullName = 2131230769;
        public static final int TextViewInfoMessage = 2131230770;
        public static final int TextViewLastSeen = 2131230771;
        public static final int TextViewLastSeenInfo = 2131230772;
        public static final int TextViewNoFriends = 2131230773;
        public static final int TextViewNoPendingRequests = 2131230774;
        public static final int TextViewNoReceivedRequests = 2131230775;
        public static final int TextViewTimeClaim = 2131230776;
        public static final int TextViewUserName = 2131230777;
        public static final int adViewBanner = 2131230832;
        public static final int adViewBannerHistory = 2131230833;
        public static final int addButton_inAddFriend = 2131230835;
        public static final int appname = 2131230844;
        public static final int appwidget_claimMessage = 2131230845;
        public static final int appwidget_claimMessage_transparent = 2131230846;
        public static final int appwidget_claimSender = 2131230847;
        public static final int appwidget_claimSender_transparent = 2131230848;
        public static final int appwidget_defaultWallpaper = 2131230849;
        public static final int appwidget_love = 2131230850;
        public static final int appwidget_love_transparent = 2131230851;
        public static final int appwidget_viewPicture = 2131230852;
        public static final int appwidget_wallclaimerIcon = 2131230853;
        public static final int availability_checkbox = 2131230862;
        public static final int available = 2131230863;
        public static final int bottom_info_picture = 2131230877;
        public static final int btn_login = 2131230886;
        public static final int btn_signup = 2131230887;
        public static final int buttonDelete = 2131230889;
        public static final int buttonDeleteAccount = 2131230890;
        public static final int buttonDeleteFriend = 2131230891;
        public static final int buttonSkip = 2131230893;
        public static final int cancelButton_inAddFriend = 2131230901;
        public static final int cardViewClaim = 2131230904;
        public static final int cardViewCropped = 2131230905;
        public static final int cardViewProfilePicture = 2131230906;
        public static final int cardViewSwipable = 2131230907;
        public static final int check_username = 2131230915;
        public static final int claimButton = 2131230926;
        public static final int claimHistoryButton = 2131230927;
        public static final int claimHistory_title = 2131230928;
        public static final int constraintLayoutSignupLogin = 2131230939;
        public static final int constraint_layout_history_imageview = 2131230940;
        public static final int custom_toast_container = 2131230957;
        public static final int divider_social_FAQ = 2131230980;
        public static final int divider_username_appsettings = 2131230981;
        public static final int email_login_form = 2131231001;
        public static final int fabIndv = 2131231011;
        public static final int fab_crop = 2131231012;
        public static final int fab_editDefault = 2131231013;
        public static final int fab_editProfilePicture = 2131231014;
        public static final int fab_search = 2131231015;
        public static final int fab_sendClaimMessage = 2131231016;
        public static final int favo_checkbox = 2131231022;
        public static final int favo_textview = 2131231023;
        public static final int friendsTitleInOverview = 2131231045;
        public static final int fullNameTextInputLayout = 2131231047;
        public static final int fullname = 2131231048;
        public static final int fullnameTextview = 2131231049;
        public static final int fullscreen_message = 2131231050;
        public static final int fullscreen_photo_view = 2131231051;
        public static final int fullscreen_report = 2131231052;
        public static final int fullscreen_report_progress_bar = 2131231053;
        public static final int fullscreen_sender = 2131231054;
        public static final int heart_with_counter = 2131231070;
        public static final int heart_with_counter_history = 2131231071;
        public static final int hearts = 2131231072;
        public static final int hearts_history = 2131231073;
        public static final int icon_checked = 2131231080;
        public static final int image_view_claim_element = 2131231091;
        public static final int image_view_download = 2131231093;
        public static final int image_view_retry = 2131231095;
        public static final int image_view_sending = 2131231096;
        public static final int indvFriendsScreenFragm = 2131231101;
        public static final int infoButton = 2131231103;
        public static final int input_addMessage = 2131231105;
        public static final int input_email = 2131231106;
        public static final int input_password = 2131231107;
        public static final int item1 = 2131231114;
        public static final int item2 = 2131231115;
        public static final int layouttabprofileinfo = 2131231124;
        public static final int like_counter = 2131231129;
        public static final int like_counter_history = 2131231130;
        public static final int linearLayout = 2131231134;
        public static final int linearLayoutTop = 2131231135;
        public static final int linearLayoutWallpaperMode = 2131231136;
        public static final int link_login = 2131231137;
        public static final int link_signup = 2131231138;
        public static final int listview_claimHistory = 2131231141;
        public static final int lockScreenChange = 2131231142;
        public static final int lockScreenChange_checkbox = 2131231143;
        public static final int loginLink = 2131231144;
        public static final int login_form = 2131231145;
        public static final int logo = 2131231146;
        public static final int logo_login_signup = 2131231147;
        public static final int logo_mail = 2131231148;
        public static final int newFullName = 2131231222;
        public static final int okButton = 2131231233;
        public static final int open_wallclaimer_browser = 2131231237;
        public static final int or = 2131231238;
        public static final int pageFAQ = 2131231242;
        public static final int pageNews = 2131231243;
        public static final int pager = 2131231244;
        public static final int pager_profile = 2131231245;
        public static final int pager_send = 2131231246;
        public static final int photoDisplay = 2131231265;
        public static final int photoView_ProfilePicture = 2131231266;
        public static final int photoView_defaultWallpaper = 2131231267;
        public static final int pickDefaultImage = 2131231268;
        public static final int profileFullname = 2131231276;
        public static final int profileImage = 2131231277;
        public static final int profileName = 2131231278;
        public static final int progressBarAdLoading = 2131231279;
        public static final int progressBarDownload = 2131231280;
        public static final int relative_layout = 2131231287;
        public static final int relative_layout_defaultImage = 2131231288;
        public static final int resetPassword = 2131231291;
        public static final int saveIncomingWallpapersCheckbox = 2131231301;
        public static final int saveIncomingWallpapersTextView = 2131231302;
        public static final int searchView = 2131231319;
        public static final int sendButton = 2131231339;
        public static final int sendButtonEnd = 2131231340;
        public static final int setDefaultImage = 2131231343;
        public static final int set_wallpaper_button_picture_internal_memory = 2131231344;
        public static final int settingsButton = 2131231345;
        public static final int settingsTitle = 2131231346;
        public static final int share_button_picture_internal_memory = 2131231347;
        public static final int signOut = 2131231352;
        public static final int sign_in_google_button = 2131231354;
        public static final int sign_in_login_google_button = 2131231355;
        public static final int signupLink = 2131231356;
        public static final int status = 2131231386;
        public static final int swipe_layout = 2131231393;
        public static final int swipe_layout_claimhistory = 2131231394;
        public static final int tab_layout = 2131231396;
        public static final int tab_layout_profile = 2131231397;
        public static final int tab_layout_send = 2131231398;
        public static final int table_social = 2131231399;
        public static final int textViewSelectProfilePicture = 2131231424;
        public static final int textViewWallPaperMode = 2131231425;
        public static final int textView_useDefaultWallpaper = 2131231426;
        public static final int text_custom_toast = 2131231428;
        public static final int text_in_fullscreen_photo_view = 2131231429;
        public static final int textview_answer = 2131231442;
        public static final int textview_claimMessage = 2131231443;
        public static final int textview_claimSender_or_Receiver = 2131231444;
        public static final int textview_question = 2131231445;
        public static final int textview_time_claim = 2131231446;
        public static final int title_Pendin_friend_Requests = 2131231451;
        public static final int title_inAddFriend = 2131231452;
        public static final int title_received_requests = 2131231453;
        public static final int useOldImagePickerCheckBox = 2131231481;
        public static final int useOldImagePickerTextView = 2131231482;
        public static final int userIDTextVIEW = 2131231483;
        public static final int userName = 2131231484;
        public static final int username = 2131231485;
        public static final int usernameTextInputLayout = 2131231486;
        public static final int verify_mail_again = 2131231487;
        public static final int view_download = 2131231493;
        public static final int view_retry = 2131231496;
        public static final int view_sending = 2131231497;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_claim_history = 2131427356;
        public static final int activity_friend_profile = 2131427357;
        public static final int activity_friends_overview = 2131427358;
        public static final int activity_friends_send = 2131427359;
        public static final int activity_info = 2131427360;
        public static final int activity_launch = 2131427361;
        public static final int activity_log_in_sign_up = 2131427362;
        public static final int activity_login = 2131427363;
        public static final int activity_main = 2131427364;
        public static final int activity_pick_default_wallpaper = 2131427365;
        public static final int activity_pick_fullname = 2131427366;
        public static final int activity_pick_username = 2131427367;
        public static final int activity_preview_screen = 2131427368;
        public static final int activity_profile_picture = 2131427369;
        public static final int activity_see_picture_from_internal_memory = 2131427370;
        public static final int activity_settings = 2131427371;
        public static final int activity_signup = 2131427372;
        public static final int adapter_element_claim = 2131427373;
        public static final int adapter_element_divider = 2131427374;
        public static final int adapter_element_faq = 2131427375;
        public static final int adapter_element_friend = 2131427376;
        public static final int adapter_element_friend_request = 2131427377;
        public static final int bottom_sheet_received_likes = 2131427380;
        public static final int bottom_sheet_send_to_dialog = 2131427381;
        public static final int custom_toast = 2131427389;
        public static final int dialog_add_friend = 2131427405;
        public static final int dialog_add_input = 2131427406;
        public static final int dialog_info = 2131427407;
        public static final int dialog_pending_friends = 2131427408;
        public static final int dialog_received_friend_requests = 2131427409;
        public static final int splash = 2131427512;
        public static final int tab_individuals = 2131427514;
        public static final int tab_individuals_send = 2131427515;
        public static final int tab_profile_friends_of_friend = 2131427516;
        public static final int tab_profile_info = 2131427517;
        public static final int widget = 2131427541;
        public static final int widget_transparent = 2131427542;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_friends = 2131492864;
        public static final int menu_internal_picture = 2131492865;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int google_logo = 2131558400;
        public static final int ic_launcher_adaptive = 2131558401;
        public static final int ic_launcher_adaptive_round = 2131558402;
        public static final int ic_launcher_foreground = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int AskedProfilePictureOnce = 2131755008;
        public static final int Delete = 2131755009;
        public static final int FILEFOLDER = 2131755010;
        public static final int FILENAME = 2131755011;
        public static final int GCMToken = 2131755012;
        public static final int Log_in = 2131755013;
        public static final int Message_onboarding_image = 2131755014;
        public static final int OK_button_text = 2131755015;
        public static final int Oops = 2131755016;
        public static final int Sender_name_onboarding_image = 2131755017;
        public static final int To = 2131755018;
        public static final int accept = 2131755046;
        public static final int account_already_exists = 2131755047;
        public static final int account_disable_failed = 2131755048;
        public static final int account_disabled = 2131755049;
        public static final int account_not_exists = 2131755050;
        public static final int add_a_friend_dialog_title = 2131755051;
        public static final int add_button_status = 2131755052;
        public static final int add_button_text = 2131755053;
        public static final int add_claim_message = 2131755054;
        public static final int add_friend_first = 2131755055;
        public static final int already_a_member_login = 2131755056;
        public static final int also_available_on_your_windows_10_pc = 2131755057;
        public static final int app_name = 2131755060;
        public static final int app_name_g = 2131755061;
        public static final int appwidget_claimSender = 2131755063;
        public static final int availability_text = 2131755064;
        public static final int blocked_prohibited_content = 2131755065;
        public static final int blocked_user_content = 2131755066;
        public static final int blocked_user_title = 2131755067;
        public static final int cachedFaqAndNews = 2131755070;
        public static final int camera_permission_denied = 2131755079;
        public static final int cancel_button_status = 2131755080;
        public static final int cancel_button_text = 2131755081;
        public static final int cancel_report = 2131755082;
        public static final int changeLockscreen = 2131755084;
        public static final int change_lockscreen = 2131755085;
        public static final int change_name_button_text = 2131755086;
        public static final int claim = 2131755091;
        public static final int claimHistory = 2131755092;
        public static final int claimList = 2131755093;
        public static final int claimMessage = 2131755094;
        public static final int claim_failed_history_card = 2131755095;
        public static final int claim_failed_no_internet = 2131755096;
        public static final int claim_failed_notification_body = 2131755097;
        public static final int claim_failed_notification_title = 2131755098;
        public static final int claim_failed_toast = 2131755099;
        public static final int claim_history_title = 2131755100;
        public static final int claim_id_passed = 2131755101;
        public static final int claim_sent_to = 2131755102;
        public static final int claim_was_sent_toast = 2131755103;
        public static final int contact_salutation = 2131755124;
        public static final int contact_subject = 2131755125;
        public static final int create_account = 2131755127;
        public static final int decline = 2131755128;
        public static final int default_wallpaper_no_photo_found = 2131755129;
        public static final int default_web_client_id = 2131755130;
        public static final int delete_account = 2131755138;
        public static final int delete_account_explained = 2131755139;
        public static final int delete_failed_claim = 2131755140;
        public static final int delete_friend_menu_option = 2131755141;
        public static final int delete_profile_picture = 2131755142;
        public static final int do_not_show_again = 2131755143;
        public static final int downloading_new_claims_notification = 2131755144;
        public static final int email_malformed = 2131755145;
        public static final int email_not_verified = 2131755146;
        public static final int email_sent = 2131755147;
        public static final int enter_full_name = 2131755148;
        public static final int enter_message = 2131755149;
        public static final int enter_valid_email = 2131755150;
        public static final int error_401 = 2131755151;
        public static final int failed_accept_friend_request = 2131755158;
        public static final int failed_cancel_friend_request = 2131755159;
        public static final int failed_connect_server = 2131755160;
        public static final int failed_create_report = 2131755161;
        public static final int failed_decline_friend_request = 2131755162;
        public static final int failed_delete_friend = 2131755163;
        public static final int failed_delete_profile_picture = 2131755164;
        public static final int failed_delete_report = 2131755165;
        public static final int failed_get_friends_of_friend = 2131755166;
        public static final int failed_get_missing_image = 2131755167;
        public static final int failed_loading_photo = 2131755168;
        public static final int failed_retrieve_friend_data = 2131755169;
        public static final int failed_send_friend_request = 2131755170;
        public static final int failed_update_favorites = 2131755171;
        public static final int failed_upload_profile_picture = 2131755172;
        public static final int favorites_divider_text = 2131755176;
        public static final int favourite_friend_setting = 2131755177;
        public static final int fill_in_email_to_reset = 2131755179;
        public static final int firebase_database_url = 2131755180;
        public static final int follow_wallclaimer_on = 2131755182;
        public static final int friendPassed = 2131755184;
        public static final int friendSaveList = 2131755185;
        public static final int friend_added_toast = 2131755186;
        public static final int friend_invitation_subject = 2131755187;
        public static final int friend_invitation_text = 2131755188;
        public static final int friend_request = 2131755189;
        public static final int friend_request_sent_toast = 2131755190;
        public static final int friends = 2131755191;
        public static final int friendsIgnored = 2131755192;
        public static final int friendsStorage = 2131755193;
        public static final int friendsStorageReceivedRequests = 2131755194;
        public static final int friends_button_status = 2131755195;
        public static final int friends_options_menu_title = 2131755196;
        public static final int friends_tab_title = 2131755197;
        public static final int friends_title = 2131755198;
        public static final int friendship_accept = 2131755199;
        public static final int friendship_accept_title = 2131755200;
        public static final int friendship_request_title = 2131755201;
        public static final int fullname = 2131755295;
        public static final int gcm_defaultSenderId = 2131755296;
        public static final int google_api_key = 2131755297;
        public static final int google_app_id = 2131755298;
        public static final int google_auth_failed = 2131755299;
        public static final int google_crash_reporting_api_key = 2131755300;
        public static final int google_storage_bucket = 2131755301;
        public static final int harassment = 2131755303;
        public static final int hasLoggedIn = 2131755304;
        public static final int hate = 2131755305;
        public static final int hour = 2131755307;
        public static final int hours = 2131755308;
        public static final int illegal = 2131755310;
        public static final int info_tab_title = 2131755311;
        public static final int intellectual_property = 2131755312;
        public static final int invalid_password = 2131755313;
        public static final int invite_your_friends_button_text = 2131755314;
        public static final int is_already_your_friend_toast = 2131755315;
        public static final int last_seen = 2131755317;
        public static final int like_from = 2131755359;
        public static final int limit_friends_reached = 2131755360;
        public static final int loading = 2131755361;
        public static final int login_failed = 2131755362;
        public static final int love_removing = 2131755363;
        public static final int love_sending = 2131755364;
        public static final int make_favourite_menu_option = 2131755365;
        public static final int make_member_of_part_1 = 2131755366;
        public static final int make_member_of_part_2 = 2131755367;
        public static final int members_of = 2131755389;
        public static final int message_too_long = 2131755390;
        public static final int modifiedFavoCache = 2131755393;
        public static final int myId = 2131755429;
        public static final int name = 2131755430;
        public static final int new_version_available_message = 2131755434;
        public static final int new_version_available_title = 2131755435;
        public static final int no = 2131755436;
        public static final int noImageCouldBeLoaded_share = 2131755437;
        public static final int noImageCouldBeSetAsWallpaper = 2131755438;
        public static final int noPictureFound = 2131755439;
        public static final int no_account_yet_create_one = 2131755440;
        public static final int no_default_wallpaper_1 = 2131755441;
        public static final int no_default_wallpaper_2 = 2131755442;
        public static final int no_internet_connection = 2131755443;
        public static final int no_pending_requests = 2131755444;
        public static final int no_received_friend_requests = 2131755445;
        public static final int no_thanks_button_text = 2131755446;
        public static final int not_a_valid_full_name = 2131755447;
        public static final int not_loaded_image = 2131755448;
        public static final int notification_checkingAvailabilty = 2131755449;
        public static final int notification_defaultwallpaper = 2131755450;
        public static final int notification_retrievingClaims = 2131755451;
        public static final int notification_sendingLike = 2131755452;
        public static final int or = 2131755464;
        public static final int other = 2131755465;
        public static final int other_friends_divider_text = 2131755466;
        public static final int password_too_weak = 2131755468;
        public static final int pending_friend_requests_title = 2131755473;
        public static final int pick_new_name_dialog_title = 2131755474;
        public static final int please_verify_email = 2131755486;
        public static final int previousClaimID = 2131755487;
        public static final int profilePicture = 2131755488;
        public static final int project_id = 2131755489;
        public static final int prompt_email = 2131755490;
        public static final int prompt_password = 2131755491;
        public static final int questions_text = 2131755492;
        public static final int received_friend_requests = 2131755493;
        public static final int received_requests_menu_option = 2131755494;
        public static final int register = 2131755495;
        public static final int remove_favourites_menu_option = 2131755496;
        public static final int report = 2131755497;
        public static final int resend_verification_mail = 2131755498;
        public static final int reset = 2131755499;
        public static final int reset_password = 2131755500;
        public static final int save_incoming_wallpapers = 2131755508;
        public static final int save_name = 2131755509;
        public static final int select_a_profile_picture = 2131755511;
        public static final int send_button_text = 2131755512;
        public static final int send_email = 2131755513;
        public static final int sending_claim = 2131755514;
        public static final int sent_requests_menu_option = 2131755515;
        public static final int setDefaultWallpaper = 2131755516;
        public static final int set_as_wallpaper_menu_option = 2131755517;
        public static final int settingWallpaper = 2131755518;
        public static final int setting_chosen_wallpaper = 2131755519;
        public static final int settings_title = 2131755520;
        public static final int share_picture_menu_option = 2131755521;
        public static final int share_with = 2131755522;
        public static final int sharedPrefs = 2131755523;
        public static final int show_claim = 2131755524;
        public static final int signMeOut = 2131755525;
        public static final int sign_in_with_google = 2131755526;
        public static final int sign_out = 2131755527;
        public static final int skip = 2131755528;
        public static final int spam = 2131755529;
        public static final int storage_permiossion_rationale_2 = 2131755533;
        public static final int storage_permission_rationale = 2131755534;
        public static final int storage_permission_rationale_1 = 2131755535;
        public static final int suicide = 2131755536;
        public static final int sureToLeave = 2131755537;
        public static final int sureToSignOut = 2131755538;
        public static final int sure_delete_account = 2131755539;
        public static final int sure_delete_friend = 2131755540;
        public static final int tap_to_download = 2131755541;
        public static final int tap_to_retry = 2131755542;
        public static final int title_activity_claim_history = 2131755543;
        public static final int title_activity_friend_profile = 2131755544;
        public static final int unavailability_cancelled = 2131755553;
        public static final int unavailable_for = 2131755554;
        public static final int unavailable_until = 2131755555;
        public static final int update_button_text = 2131755556;
        public static final int useOldImagePicker = 2131755557;
        public static final int use_old_image_picker = 2131755558;
        public static final int username = 2131755559;
        public static final int username_display_text = 2131755560;
        public static final int username_invalid = 2131755561;
        public static final int username_not_available = 2131755562;
        public static final int username_text = 2131755563;
        public static final int wallpaper_mode = 2131755564;
        public static final int warning = 2131755565;
        public static final int warning_message_friends = 2131755566;
        public static final int warning_policy_change = 2131755567;
        public static final int warning_prohibited_content = 2131755568;
        public static final int wrong_password = 2131755570;
        public static final int wrong_type_of_input = 2131755571;
        public static final int yes = 2131755572;
        public static final int you_and_are_not_friends = 2131755573;
        public static final int you_are_not_logged_in = 2131755574;
        public static final int you_are_unavailable_now = 2131755575;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820552;
        public static final int AppTheme_AppBarOverlay = 2131820553;
        public static final int AppTheme_NoActionBar = 2131820554;
        public static final int AppTheme_PopupMenu = 2131820555;
        public static final int AppTheme_PopupOverlay = 2131820556;
        public static final int FullscreenActionBarStyle = 2131820848;
        public static final int FullscreenTheme = 2131820849;
        public static final int FullscreenTheme_swipeStyle = 2131820850;
        public static final int MyDialogTheme = 2131820861;
        public static final int SplashTheme = 2131820918;
        public static final int checkboxStyleWallClaimer = 2131821352;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static final int[] ButtonBarContainerTheme = {R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int file_path = 2131951616;
        public static final int widget_info = 2131951624;
        public static final int widget_info_transparent = 2131951625;

        private xml() {
        }
    }
}
