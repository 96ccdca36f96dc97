/*
 * Holds integer id values as public static final fields and has no methods, so callers simply read
 * the fields. Three groups hold written numbers: letter-named families in a plain, a 0 and a 1
 * tier, then 128 fields whose names start with mbridge. The last group of 110 fields takes its
 * values from tiny.exchangerate.R.id, and eight of those fields are second names for ids. Only the
 * R.id fields follow the generated R class; each written number keeps the value typed here.
 */
package app.core;

/**
 * Every field with a written number is a compile-time constant, so the Java compiler copies its
 * value into each class that reads it. A changed number here reaches those classes only after they
 * are recompiled as well. The class is final, so no subclass can add fields under its name.
 */
public final class ResourceIds {

    /**
     * The uppercase family runs from A to Z in three tiers: plain names, names ending in 0 and
     * names ending in 1. Within each tier the values rise strictly with the letter, for example A
     * 2131362064, B 2131362065 and C 2131362067, but not by one at every step. The tiers alternate
     * line by line, so lines that sit next to each other do not hold neighbouring numbers. A0,
     * 2131362302, comes right after A, 2131362064.
     */
    public static final int resourceIdA = 2131362064;
    public static final int resourceIdA0 = 2131362302;
    public static final int resourceIdA1 = 2131362777;
    public static final int resourceIdB = 2131362065;
    public static final int resourceIdB0 = 2131362303;
    public static final int resourceIdB1 = 2131362790;
    public static final int resourceIdC = 2131362067;
    public static final int resourceIdC0 = 2131362304;
    public static final int resourceIdC1 = 2131362819;
    public static final int resourceIdD = 2131362076;
    public static final int resourceIdD0 = 2131362308;
    public static final int resourceIdD1 = 2131362820;
    public static final int resourceIdE = 2131362081;
    public static final int resourceIdE0 = 2131362311;
    public static final int resourceIdE1 = 2131362828;
    public static final int resourceIdF = 2131362096;
    public static final int resourceIdF0 = 2131362312;
    public static final int resourceIdF1 = 2131362829;
    public static final int resourceIdG = 2131362097;
    public static final int resourceIdG0 = 2131362313;
    public static final int resourceIdG1 = 2131362830;
    public static final int resourceIdH = 2131362101;
    /**
     * H0 = 2131362367 is 54 above G0 = 2131362313, the widest step in the 0 tier up to this point.
     * The steps within a tier vary, so no entry's value can be worked out from its letter.
     */
    public static final int resourceIdH0 = 2131362367;
    public static final int resourceIdH1 = 2131362831;
    public static final int resourceIdI = 2131362103;
    public static final int resourceIdI0 = 2131362368;
    public static final int resourceIdI1 = 2131362832;
    public static final int resourceIdJ = 2131362113;
    public static final int resourceIdJ0 = 2131362373;
    public static final int resourceIdJ1 = 2131362847;
    public static final int resourceIdK = 2131362114;
    public static final int resourceIdK0 = 2131362376;
    public static final int resourceIdK1 = 2131362871;
    public static final int resourceIdL = 2131362116;
    public static final int resourceIdL0 = 2131362392;
    public static final int resourceIdL1 = 2131362875;
    public static final int resourceIdM = 2131362117;
    public static final int resourceIdM0 = 2131362393;
    public static final int resourceIdM1 = 2131362876;
    public static final int resourceIdN = 2131362118;
    /**
     * N0 = 2131362417 and O0 = 2131362570 leave 152 values between them. All 128 mbridge constants
     * further down fall inside that gap, from 2131362418 to 2131362545, so a new written number in
     * that range can collide with that block.
     */
    public static final int resourceIdN0 = 2131362417;
    public static final int resourceIdN1 = 2131362881;
    public static final int resourceIdO = 2131362119;
    public static final int resourceIdO0 = 2131362570;
    public static final int resourceIdO1 = 2131362885;
    public static final int resourceIdP = 2131362121;
    public static final int resourceIdP0 = 2131362572;
    public static final int resourceIdP1 = 2131362886;
    public static final int resourceIdQ = 2131362123;
    public static final int resourceIdQ0 = 2131362573;
    public static final int resourceIdQ1 = 2131362887;
    public static final int resourceIdR = 2131362125;
    public static final int resourceIdR0 = 2131362574;
    public static final int resourceIdR1 = 2131362898;
    public static final int resourceIdS = 2131362126;
    public static final int resourceIdS0 = 2131362575;
    public static final int resourceIdS1 = 2131362899;
    public static final int resourceIdT = 2131362130;
    public static final int resourceIdT0 = 2131362576;
    public static final int resourceIdT1 = 2131362901;
    public static final int resourceIdU = 2131362131;
    public static final int resourceIdU0 = 2131362583;
    /**
     * U1 = 2131363197 is 296 above T1 = 2131362901, while no earlier step in the 1 tier is larger
     * than 29. The last four values of the tier, U1 to X1, all lie above 2131363190.
     */
    public static final int resourceIdU1 = 2131363197;
    public static final int resourceIdV = 2131362132;
    public static final int resourceIdV0 = 2131362613;
    public static final int resourceIdV1 = 2131363213;
    public static final int resourceIdW = 2131362135;
    public static final int resourceIdW0 = 2131362639;
    public static final int resourceIdW1 = 2131363239;
    public static final int resourceIdX = 2131362136;
    public static final int resourceIdX0 = 2131362640;
    public static final int resourceIdX1 = 2131363240;
    /**
     * Y and Z stop at the 0 tier, because no resourceIdY1 or resourceIdZ1 is declared. The
     * uppercase family therefore holds 76 fields, while the lowercase family below holds all 78.
     */
    public static final int resourceIdY = 2131362138;
    public static final int resourceIdY0 = 2131362647;
    public static final int resourceIdZ = 2131362139;
    public static final int resourceIdZ0 = 2131362651;

    /**
     * The lowercase family has all three tiers for every letter, and its tiers sit between the
     * uppercase ones. Take the six tiers in this order: lowercase plain, uppercase plain,
     * lowercase 0, uppercase 0, lowercase 1, uppercase 1. Together they form one strictly rising
     * run, from 2131361807 up to 2131363240.
     */
    public static final int resourceIdLowerA = 2131361807;
    /**
     * LowerA0 = 2131362140 is one above resourceIdZ = 2131362139, the highest value in the
     * uppercase plain tier.
     */
    public static final int resourceIdLowerA0 = 2131362140;
    public static final int resourceIdLowerA1 = 2131362655;
    public static final int resourceIdLowerB = 2131361843;
    public static final int resourceIdLowerB0 = 2131362141;
    public static final int resourceIdLowerB1 = 2131362677;
    public static final int resourceIdLowerC = 2131361844;
    public static final int resourceIdLowerC0 = 2131362142;
    public static final int resourceIdLowerC1 = 2131362679;
    public static final int resourceIdLowerD = 2131361845;
    public static final int resourceIdLowerD0 = 2131362145;
    public static final int resourceIdLowerD1 = 2131362686;
    public static final int resourceIdLowerE = 2131361847;
    public static final int resourceIdLowerE0 = 2131362146;
    public static final int resourceIdLowerE1 = 2131362692;
    public static final int resourceIdLowerF = 2131361894;
    public static final int resourceIdLowerF0 = 2131362149;
    public static final int resourceIdLowerF1 = 2131362694;
    public static final int resourceIdLowerG = 2131361895;
    public static final int resourceIdLowerG0 = 2131362152;
    public static final int resourceIdLowerG1 = 2131362699;
    public static final int resourceIdLowerH = 2131361896;
    public static final int resourceIdLowerH0 = 2131362154;
    public static final int resourceIdLowerH1 = 2131362700;
    public static final int resourceIdLowerI = 2131361897;
    public static final int resourceIdLowerI0 = 2131362155;
    public static final int resourceIdLowerI1 = 2131362702;
    public static final int resourceIdLowerJ = 2131361898;
    public static final int resourceIdLowerJ0 = 2131362171;
    public static final int resourceIdLowerJ1 = 2131362704;
    public static final int resourceIdLowerK = 2131361901;
    public static final int resourceIdLowerK0 = 2131362172;
    public static final int resourceIdLowerK1 = 2131362705;
    /**
     * Lowercase L = 2131361954 and M = 2131362010 break the run of small steps in the plain tier.
     * L is 53 above K = 2131361901, and M is 56 above L.
     */
    public static final int resourceIdLowerL = 2131361954;
    public static final int resourceIdLowerL0 = 2131362190;
    public static final int resourceIdLowerL1 = 2131362709;
    public static final int resourceIdLowerM = 2131362010;
    public static final int resourceIdLowerM0 = 2131362191;
    public static final int resourceIdLowerM1 = 2131362719;
    public static final int resourceIdLowerN = 2131362011;
    public static final int resourceIdLowerN0 = 2131362194;
    public static final int resourceIdLowerN1 = 2131362720;
    /**
     * In the plain tier, lowercase O through V take eight consecutive values, one per letter, from
     * 2131362032 to 2131362039.
     */
    public static final int resourceIdLowerO = 2131362032;
    public static final int resourceIdLowerO0 = 2131362195;
    public static final int resourceIdLowerO1 = 2131362724;
    public static final int resourceIdLowerP = 2131362033;
    public static final int resourceIdLowerP0 = 2131362198;
    public static final int resourceIdLowerP1 = 2131362725;
    public static final int resourceIdLowerQ = 2131362034;
    public static final int resourceIdLowerQ0 = 2131362207;
    public static final int resourceIdLowerQ1 = 2131362726;
    public static final int resourceIdLowerR = 2131362035;
    public static final int resourceIdLowerR0 = 2131362215;
    public static final int resourceIdLowerR1 = 2131362740;
    public static final int resourceIdLowerS = 2131362036;
    public static final int resourceIdLowerS0 = 2131362218;
    public static final int resourceIdLowerS1 = 2131362741;
    public static final int resourceIdLowerT = 2131362037;
    public static final int resourceIdLowerT0 = 2131362226;
    public static final int resourceIdLowerT1 = 2131362755;
    public static final int resourceIdLowerU = 2131362038;
    public static final int resourceIdLowerU0 = 2131362227;
    public static final int resourceIdLowerU1 = 2131362756;
    public static final int resourceIdLowerV = 2131362039;
    public static final int resourceIdLowerV0 = 2131362228;
    public static final int resourceIdLowerV1 = 2131362758;
    public static final int resourceIdLowerW = 2131362043;
    /**
     * LowerW0 = 2131362283 is 55 above LowerV0 = 2131362228, the widest step anywhere in the
     * lowercase 0 tier.
     */
    public static final int resourceIdLowerW0 = 2131362283;
    public static final int resourceIdLowerW1 = 2131362760;
    public static final int resourceIdLowerX = 2131362045;
    public static final int resourceIdLowerX0 = 2131362292;
    public static final int resourceIdLowerX1 = 2131362762;
    public static final int resourceIdLowerY = 2131362049;
    public static final int resourceIdLowerY0 = 2131362297;
    public static final int resourceIdLowerY1 = 2131362763;
    /**
     * LowerZ = 2131362063 is one below resourceIdA = 2131362064, so the lowercase plain tier ends
     * exactly where the uppercase plain tier begins.
     */
    public static final int resourceIdLowerZ = 2131362063;
    public static final int resourceIdLowerZ0 = 2131362298;
    public static final int resourceIdLowerZ1 = 2131362772;

    /**
     * The 128 mbridge fields are listed here in neither name order nor numeric order. The first
     * field holds 2131362543 and the next holds 2131362478. Sort the names by character code,
     * though, and the values run from 2131362418 to 2131362545, rising by one per name. For
     * example, mbridge_bottom_finger_bg is 2131362422, mbridge_bottom_icon_iv is 2131362423 and
     * mbridge_bottom_item_rl is 2131362424. That makes one value per field, with no repeats and no
     * gaps. A name-to-value lookup has to match each spelling exactly, mixed case included.
     */
    public static final int mbridge_viewgroup_ctaroot=2131362543;
    public static final int mbridge_reward_choice_one_like_iv=2131362478;
    public static final int mbridge_tv_count=2131362514;
    public static final int mbridge_tv_number=2131362518;
    /**
     * MbridgeAttached, mbridgeClicked and mbridgeDetached hold the three lowest values in the
     * block, 2131362418, 2131362419 and 2131362420. An uppercase letter sorts before an underscore
     * by character code, so these three come first in name order, even though they are declared
     * far apart.
     */
    public static final int mbridgeDetached=2131362420;
    public static final int mbridge_top_finger_bg=2131362505;
    public static final int mbridge_native_order_camp_feed_btn=2131362467;
    public static final int mbridge_reward_logo_iv=2131362488;
    public static final int mbridgeAttached=2131362418;
    public static final int mbridge_top_item_rl=2131362507;
    public static final int mbridge_bottom_title_tv=2131362428;
    public static final int mbridge_top_play_bg=2131362509;
    public static final int mbridge_tv_number_layout=2131362519;
    public static final int mbridge_native_endcard_feed_btn=2131362465;
    /**
     * Mbridge_native_ec_layer_layout = 2131362463 falls between mbridge_native_ec_controller at
     * 2131362462 and mbridge_native_ec_layout at 2131362464. The last two names first differ at
     * "e" against "o", and "e" sorts first.
     */
    public static final int mbridge_native_ec_layer_layout=2131362463;
    public static final int mbridge_more_offer_ll_item=2131362460;
    public static final int mbridge_choice_one_countdown_tv=2131362433;
    public static final int mbridge_native_order_camp_controller=2131362466;
    public static final int mbridge_reward_desc_tv=2131362481;
    public static final int mbridge_native_ec_layout=2131362464;
    public static final int mbridge_top_ration=2131362510;
    public static final int mbridge_bottom_iv=2131362425;
    public static final int mbridge_bottom_finger_bg=2131362422;
    public static final int mbridge_vec_iv_icon=2131362526;
    public static final int mbridge_lv_item_rl=2131362452;
    public static final int mbridge_top_icon_iv=2131362506;
    public static final int mbridge_vec_tv_title=2131362528;
    public static final int mbridge_bottom_play_bg=2131362426;
    public static final int mbridge_bottom_icon_iv=2131362423;
    public static final int mbridge_sound_switch=2131362496;
    public static final int mbridge_reward_root_container=2131362490;
    public static final int mbridge_choice_frl=2131362432;
    public static final int mbridge_tag_title=2131362499;
    public static final int mbridge_vec_btn=2131362524;
    public static final int mbridge_bottom_item_rl=2131362424;
    public static final int mbridgeClicked=2131362419;
    public static final int mbridge_tv_install=2131362517;
    public static final int mbridge_video_templete_progressbar=2131362539;
    public static final int mbridge_reward_end_card_like_tv=2131362484;
    public static final int mbridge_order_view_iv_close=2131362469;
    public static final int mbridge_layout_bottomLayout=2131362449;
    public static final int mbridge_title_layout=2131362503;
    public static final int mbridge_top_title_tv=2131362511;
    public static final int mbridge_windwv_close=2131362544;
    public static final int mbridge_video_common_alertview_titleview=2131362536;
    public static final int mbridge_lv_icon_iv=2131362451;
    public static final int mbridge_video_common_alertview_confirm_button=2131362532;
    public static final int mbridge_cta_layout=2131362434;
    public static final int mbridge_top_iv=2131362508;
    public static final int mbridge_iv_iconbg=2131362444;
    public static final int mbridge_reward_segment_progressbar=2131362491;
    public static final int mbridge_order_view_h_lv=2131362468;
    public static final int mbridge_iv_flag=2131362442;
    public static final int mbridge_vec_tv_desc=2131362527;
    public static final int mbridge_reward_end_card_more_offer_rl=2131362485;
    public static final int mbridge_order_view_lv=2131362470;
    public static final int mbridge_iv_icon=2131362443;
    public static final int mbridge_reward_end_card_item_iv=2131362482;
    public static final int mbridge_center_view=2131362431;
    public static final int mbridge_lv_title_tv=2131362458;
    public static final int mbridge_native_ec_controller=2131362462;
    public static final int mbridge_video_progress_bar=2131362537;
    public static final int mbridge_tv_title=2131362521;
    public static final int mbridge_ec_layout_center=2131362435;
    public static final int mbridge_reward_bottom_widget=2131362477;
    public static final int mbridge_textView=2131362501;
    public static final int mbridge_vfpv_fl=2131362530;
    public static final int mbridge_video_common_alertview_cancel_button=2131362531;
    public static final int mbridge_reward_stars_mllv=2131362492;
    public static final int mbridge_lv_desc_tv=2131362450;
    public static final int mbridge_video_templete_videoview=2131362540;
    public static final int mbridge_moreoffer_hls=2131362461;
    public static final int mbridge_videoview_bg=2131362542;
    public static final int mbridge_reward_end_card_item_title_tv=2131362483;
    public static final int mbridge_reward_icon_riv=2131362487;
    public static final int mbridge_bt_container_root=2131362430;
    public static final int mbridge_order_viewed_tv=2131362471;
    public static final int mbridge_iv_appicon=2131362440;
    public static final int mbridge_lv_iv_burl=2131362455;
    public static final int mbridge_tag_icon=2131362498;
    public static final int mbridge_bottom_ration=2131362427;
    public static final int mbridge_ec_layout_top=2131362436;
    public static final int mbridge_tv_vasttitle=2131362523;
    public static final int mbridge_tv_appdesc=2131362512;
    public static final int mbridge_vfpv=2131362529;
    public static final int mbridge_tv_desc=2131362516;
    public static final int mbridge_sv_starlevel=2131362497;
    public static final int mbridge_iv_adbanner_bg=2131362439;
    public static final int mbridge_iv_link=2131362445;
    public static final int mbridge_lv_sv_starlevel=2131362457;
    public static final int mbridge_video_common_alertview_line=2131362535;
    public static final int mbridge_tv_apptitle=2131362513;
    public static final int mbridge_lv_tv_install=2131362459;
    public static final int mbridge_lv_iv=2131362453;
    public static final int mbridge_video_templete_webview_parent=2131362541;
    public static final int mbridge_reward_cta_layout=2131362480;
    public static final int mbridge_video_templete_container=2131362538;
    public static final int mbridge_lv_iv_bg=2131362454;
    public static final int mbridge_iv_vastclose=2131362447;
    public static final int mbridge_vec_iv_close=2131362525;
    public static final int mbridge_lv_iv_cover=2131362456;
    public static final int mbridge_reward_click_tv=2131362479;
    public static final int mbridge_playercommon_ll_loading=2131362472;
    public static final int mbridge_iv_logo=2131362446;
    public static final int mbridge_interstitial_pb=2131362437;
    public static final int mbridge_playercommon_rl_root=2131362474;
    public static final int mbridge_text_layout=2131362502;
    public static final int mbridge_top_control=2131362504;
    public static final int mbridge_iv_adbanner=2131362438;
    public static final int mbridge_tv_reward_status=2131362520;
    public static final int mbridge_tv_cta=2131362515;
    public static final int mbridge_iv_vastok=2131362448;
    public static final int mbridge_playercommon_ll_sur_container=2131362473;
    public static final int mbridge_tv_vasttag=2131362522;
    /**
     * Near-identical names get adjacent values. Mbridge_progressBar is 2131362475 and
     * mbridge_progressBar1 is 2131362476, and in the same way mbridge_iv_icon (2131362443) and
     * mbridge_iv_iconbg (2131362444) differ by one. A one-character slip in a name therefore still
     * compiles and silently yields the neighbouring id.
     */
    public static final int mbridge_progressBar1=2131362476;
    public static final int mbridge_rl_playing_close=2131362495;
    public static final int mbridge_progressBar=2131362475;
    public static final int mbridge_rl_content=2131362494;
    /**
     * Mbridge_windwv_content_rl = 2131362545 is the highest value in the block. The value one
     * below it belongs to mbridge_windwv_close, which is declared much earlier.
     */
    public static final int mbridge_windwv_content_rl=2131362545;
    public static final int mbridge_animation_click_view=2131362421;
    public static final int mbridge_bt_container=2131362429;
    public static final int mbridge_iv_close=2131362441;
    public static final int mbridge_reward_end_card_offer_title_rl=2131362486;
    public static final int mbridge_reward_popview=2131362489;
    public static final int mbridge_reward_title_tv=2131362493;
    public static final int mbridge_temp_container=2131362500;
    /**
     * Contentview at 2131362533 and contentview_scrollview at 2131362534 end the block. Their
     * neighbours in value, the confirm button at 2131362532 and the line at 2131362535, are
     * declared elsewhere in it.
     */
    public static final int mbridge_video_common_alertview_contentview=2131362533;
    public static final int mbridge_video_common_alertview_contentview_scrollview=2131362534;
    /**
     * From here down to zeroButton, each of the 102 fields reads the entry of
     * tiny.exchangerate.R.id with the same name, so these values follow that generated class
     * rather than a written number. The reference must resolve at compile time, so renaming an id
     * on the resource side breaks the build until the matching field is renamed too. This includes
     * snake-case names such as item_container and tag_desc.
     */
    public static final int toolbar = tiny.exchangerate.R.id.toolbar;
    public static final int exchangeRatesButton = tiny.exchangerate.R.id.exchangeRatesButton;
    public static final int privacyPolicyButton = tiny.exchangerate.R.id.privacyPolicyButton;
    public static final int aboutContainer = tiny.exchangerate.R.id.aboutContainer;
    public static final int account = tiny.exchangerate.R.id.account;
    public static final int accountMoreButton = tiny.exchangerate.R.id.accountMoreButton;
    public static final int accountNameText = tiny.exchangerate.R.id.accountNameText;
    public static final int accountRecycler = tiny.exchangerate.R.id.accountRecycler;
    public static final int accounting = tiny.exchangerate.R.id.accounting;
    public static final int addAccountButton = tiny.exchangerate.R.id.addAccountButton;
    public static final int addRateButton = tiny.exchangerate.R.id.addRateButton;
    public static final int addTagButton = tiny.exchangerate.R.id.addTagButton;
    public static final int addView = tiny.exchangerate.R.id.addView;
    public static final int adsSettings = tiny.exchangerate.R.id.adsSettings;
    public static final int agreeButton = tiny.exchangerate.R.id.agreeButton;
    public static final int budget = tiny.exchangerate.R.id.budget;
    public static final int budgetIcon = tiny.exchangerate.R.id.budgetIcon;
    public static final int budgetLayout = tiny.exchangerate.R.id.budgetLayout;
    public static final int calculatingContainer = tiny.exchangerate.R.id.calculatingContainer;
    public static final int calculatingLayout = tiny.exchangerate.R.id.calculatingLayout;
    public static final int calculatingText = tiny.exchangerate.R.id.calculatingText;
    public static final int calculatorKeyboardView = tiny.exchangerate.R.id.calculatorKeyboardView;
    public static final int clearButton = tiny.exchangerate.R.id.clearButton;
    public static final int closeButton = tiny.exchangerate.R.id.closeButton;
    public static final int continueButton = tiny.exchangerate.R.id.continueButton;
    public static final int currencySignSwitch = tiny.exchangerate.R.id.currencySignSwitch;
    public static final int currencySignText = tiny.exchangerate.R.id.currencySignText;
    public static final int currencySymbolText = tiny.exchangerate.R.id.currencySymbolText;
    public static final int currencyValueLayout = tiny.exchangerate.R.id.currencyValueLayout;
    public static final int currencyValueText = tiny.exchangerate.R.id.currencyValueText;
    public static final int dateText = tiny.exchangerate.R.id.dateText;
    public static final int decimalPlacesLayout = tiny.exchangerate.R.id.decimalPlacesLayout;
    public static final int decimalPlacesText = tiny.exchangerate.R.id.decimalPlacesText;
    public static final int deleteButton = tiny.exchangerate.R.id.deleteButton;
    public static final int disagreeText = tiny.exchangerate.R.id.disagreeText;
    public static final int disclaimerScrollView = tiny.exchangerate.R.id.disclaimerScrollView;
    /**
     * The calculator keys are spread through this group rather than kept together, because from
     * aboutContainer on the fields are listed in name order. They are the ten digit buttons,
     * doubleZeroButton, dotButton, the divide, minus, plus and times buttons, and equalButton.
     * Code that maps a key to its id has to name each field on its own.
     */
    public static final int divideButton = tiny.exchangerate.R.id.divideButton;
    public static final int dotButton = tiny.exchangerate.R.id.dotButton;
    public static final int doubleZeroButton = tiny.exchangerate.R.id.doubleZeroButton;
    public static final int drawerLayout = tiny.exchangerate.R.id.drawerLayout;
    public static final int eightButton = tiny.exchangerate.R.id.eightButton;
    public static final int emptyAccountsView = tiny.exchangerate.R.id.emptyAccountsView;
    public static final int emptyView = tiny.exchangerate.R.id.emptyView;
    public static final int equalButton = tiny.exchangerate.R.id.equalButton;
    public static final int fab = tiny.exchangerate.R.id.fab;
    public static final int feedback = tiny.exchangerate.R.id.feedback;
    public static final int firstImage = tiny.exchangerate.R.id.firstImage;
    public static final int fiveButton = tiny.exchangerate.R.id.fiveButton;
    public static final int flagImage = tiny.exchangerate.R.id.flagImage;
    public static final int flagList = tiny.exchangerate.R.id.flagList;
    public static final int fourButton = tiny.exchangerate.R.id.fourButton;
    public static final int header = tiny.exchangerate.R.id.header;
    public static final int homeCountry = tiny.exchangerate.R.id.homeCountry;
    public static final int infoSymbolLayout = tiny.exchangerate.R.id.infoSymbolLayout;
    public static final int item_container = tiny.exchangerate.R.id.item_container;
    public static final int lastUpdateTime = tiny.exchangerate.R.id.lastUpdateTime;
    public static final int mainLayout = tiny.exchangerate.R.id.mainLayout;
    public static final int minusButton = tiny.exchangerate.R.id.minusButton;
    public static final int moreButton = tiny.exchangerate.R.id.moreButton;
    public static final int moreImageViewId = tiny.exchangerate.R.id.moreImageViewId;
    public static final int nineButton = tiny.exchangerate.R.id.nineButton;
    public static final int note = tiny.exchangerate.R.id.note;
    public static final int oneButton = tiny.exchangerate.R.id.oneButton;
    public static final int pieChart = tiny.exchangerate.R.id.pieChart;
    public static final int plusButton = tiny.exchangerate.R.id.plusButton;
    public static final int purchaseButton = tiny.exchangerate.R.id.purchaseButton;
    public static final int rateList = tiny.exchangerate.R.id.rateList;
    public static final int rateText = tiny.exchangerate.R.id.rateText;
    public static final int recordButton = tiny.exchangerate.R.id.recordButton;
    public static final int recyclerView = tiny.exchangerate.R.id.recyclerView;
    public static final int reportRecycler = tiny.exchangerate.R.id.reportRecycler;
    public static final int resultLayout = tiny.exchangerate.R.id.resultLayout;
    public static final int resultText = tiny.exchangerate.R.id.resultText;
    public static final int rootAmount = tiny.exchangerate.R.id.rootAmount;
    public static final int rootTotal = tiny.exchangerate.R.id.rootTotal;
    public static final int rowCountLayout = tiny.exchangerate.R.id.rowCountLayout;
    public static final int rowCountText = tiny.exchangerate.R.id.rowCountText;
    public static final int searchBar = tiny.exchangerate.R.id.searchBar;
    public static final int searchInput = tiny.exchangerate.R.id.searchInput;
    public static final int secondImage = tiny.exchangerate.R.id.secondImage;
    public static final int selectedFlag = tiny.exchangerate.R.id.selectedFlag;
    public static final int selectedRowLayout = tiny.exchangerate.R.id.selectedRowLayout;
    public static final int selectedRowView = tiny.exchangerate.R.id.selectedRowView;
    public static final int selectedSymbol = tiny.exchangerate.R.id.selectedSymbol;
    public static final int sevenButton = tiny.exchangerate.R.id.sevenButton;
    public static final int sixButton = tiny.exchangerate.R.id.sixButton;
    public static final int symbolText = tiny.exchangerate.R.id.symbolText;
    public static final int tagHistory = tiny.exchangerate.R.id.tagHistory;
    public static final int tagRecyclerView = tiny.exchangerate.R.id.tagRecyclerView;
    public static final int tagTextViewId = tiny.exchangerate.R.id.tagTextViewId;
    public static final int tag_desc = tiny.exchangerate.R.id.tag_desc;
    public static final int threeButton = tiny.exchangerate.R.id.threeButton;
    public static final int timesButton = tiny.exchangerate.R.id.timesButton;
    public static final int titleText = tiny.exchangerate.R.id.titleText;
    public static final int travelAmount = tiny.exchangerate.R.id.travelAmount;
    public static final int travelCountry = tiny.exchangerate.R.id.travelCountry;
    public static final int travelName = tiny.exchangerate.R.id.travelName;
    public static final int travelTotal = tiny.exchangerate.R.id.travelTotal;
    public static final int twoButton = tiny.exchangerate.R.id.twoButton;
    public static final int vibrateSwitch = tiny.exchangerate.R.id.vibrateSwitch;
    public static final int warningIcon = tiny.exchangerate.R.id.warningIcon;
    public static final int zeroButton = tiny.exchangerate.R.id.zeroButton;
    // Names that other screens give the same views.
    public static final int imagView = tiny.exchangerate.R.id.flagImage;
    public static final int currencyView = tiny.exchangerate.R.id.currencySymbolText;
    public static final int priceView = tiny.exchangerate.R.id.resultText;
    public static final int currencyNameView = tiny.exchangerate.R.id.currencySignText;
    public static final int keypad = tiny.exchangerate.R.id.calculatorKeyboardView;
    public static final int buttonBack = tiny.exchangerate.R.id.deleteButton;
    public static final int rowRecyclerView = tiny.exchangerate.R.id.recyclerView;
    /**
     * ClearSearchButton reads R.id.clearSearch, which no other field in this class reads. Unlike
     * the seven names before it, it has no twin here, so it is the only way to reach that id
     * through ResourceIds.
     */
    public static final int clearSearchButton = tiny.exchangerate.R.id.clearSearch;

}
