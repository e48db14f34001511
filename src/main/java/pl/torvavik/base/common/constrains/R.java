package pl.torvavik.base.common.constrains;

public final class R {
    public static final class drawable {
        public static final int e1f600 = 2130837713;
        public static final int e1f601 = 2130837714;
        public static final int e1f602 = 2130837715;
        public static final int e1f604 = 2130837716;
        public static final int e1f605 = 2130837717;
        public static final int e1f607 = 2130837718;
        public static final int e1f609 = 2130837719;
        public static final int e1f60a = 2130837720;
        public static final int e1f60c = 2130837721;
        public static final int e1f60d = 2130837722;
        public static final int e1f60e = 2130837723;
        public static final int e1f615 = 2130837724;
        public static final int e1f618 = 2130837725;
        public static final int e1f619 = 2130837726;
        public static final int e1f61a = 2130837727;
        public static final int e1f61b = 2130837728;
        public static final int e1f620 = 2130837729;
        public static final int e1f625 = 2130837730;
        public static final int e1f62d = 2130837731;
        public static final int e1f631 = 2130837732;
        public static final int e1f632 = 2130837733;
        public static final int e1f635 = 2130837734;
        public static final int e1f637 = 2130837735;
        public static final int e1f645 = 2130837736;
        public static final int e1f646 = 2130837737;
        public static final int e1f64b = 2130837738;
        public static final int e1f37b = 2130837710;
        public static final int e1f446 = 2130837711;
        public static final int e1f595 = 2130837712;
        public static final int e1f917 = 2130837740;
    }
    public static final class string {
        public static final int app_name = 2131428895;
        public static final int male = 2131428093;
        public static final int female = 2131427863;
        public static final int couple = 2131427672;
        public static final int any = 2131427501;
        public static final int gender_mine = 2131427894;
        public static final int gender_partner = 2131427895;
        public static final int google_app_id = 2131429025;
        public static final int facebook_app_id = 2131429022;
        public static final int fb_login_protocol_scheme = 2131429023;
        public static final int about_mailto = 2131427429;
        public static final int about_author = 2131427428;
        public static final int about_app_publisher = 2131427426;
        public static final int about_app_version = 2131427427;
        public static final int about_reserved = 2131427432;
        public static final int bad_response_error = 2131427522;
        public static final int about_website = 2131427436;
        public static final int bad_credentials_text = 2131427521;
        public static final int no_email_set_text = 2131428158;
        public static final int no_password_set_text = 2131428166;
        public static final int no_user_set_text = 2131428172;
        public static final int no_domain_set_text = 2131428157;
        public static final int permission_name_location = 2131428239;
        public static final int transaction_rejected_error = 2131428693;
        public static final int transaction_rejected_insufficient_balance = 2131428694;
        public static final int transaction_unknown_error = 2131428695;
        public static final int license_added_no_error = 2131428027;
        public static final int license_added_error = 2131428026;
        public static final int license_expired_error = 2131428028;
        public static final int license_invalid_error = 2131428029;

        public static final int license_not_set_error = 2131428031;
        public static final int license_parsing_no_error = 2131428033;
        public static final int license_parsing_error = 2131428032;
        public static final int license_save_error = 2131428035;
        public static final int license_send_to_email_error = 2131428036;
        public static final int license_send_via_sms_error = 2131428037;
        public static final int license_sends_error = 2131428038;
        public static final int license_type_not_set_error = 2131428039;
        public static final int trans = 2131428692;
        public static final int general_error_no_resource_found = 2131427896;
        public static final int form_error_type_missing_form = 2131427883;
        public static final int form_error_type_missing_form_element = 2131427884;




    }
    public static final class color {
        public static final int bitpay_button = 2131820569;
        public static final int bitpay_background = 2131820568;
        public static final int bitpay_white_background = 2131820572;
        public static final int bitpay_gray = 2131820571;
        public static final int bitpay_dark_gray = 2131820570;

        public static final int white2 = 2131820858;
        public static final int blue_88 = 2131820582;
        public static final int blue_1 = 2131820578;
        public static final int red = 2131820788;
        public static final int blue_2_3 = 2131820580;
        public static final int blue_2_2 = 2131820579;
        public static final int blue2 = 2131820576;
        public static final int blue_3 = 2131820581;
        public static final int blue_toolbar = 2131820585;
        public static final int blue25 = 2131820577;
        public static final int border = 2131820586;
        public static final int bg = 2131820567;
        public static final int transparent = 2131820851;
        public static final int whitee = 2131820860;
        public static final int whiteea = 2131820861;
        public static final int whitef1 = 2131820862;
        public static final int neutral = 2131820684;
        public static final int green = 2131820655;
        public static final int white255 = 2131820859;
        public static final int black = 2131820573;
        public static final int red_negative = 2131820790;
        public static final int green_positive = 2131820658;
        public static final int grey = 2131820659;
        public static final int grey05 = 2131820660;
        public static final int white1 = 2131820857;
        public static final int gold = 2131820651;
        public static final int orange4 = 2131820689;
        public static final int orange3 = 2131820688;
        public static final int orange5 = 2131820690;
        public static final int blue = 2131820575;
        public static final int yellow2 = 2131820865;
        public static final int yellow1 = 2131820864;
        public static final int caution = 2131820603;
        public static final int caution_purple = 2131820605;
        public static final int gold_sand = 2131820654;
        public static final int caution_gold = 2131820604;
        public static final int gold_dark = 2131820652;
        public static final int gold_light = 2131820653;
        public static final int red_negative_alpha = 2131820791;
        public static final int pal3_def1_color1 = 2131820744;
        public static final int pal3_def1_color2 = 2131820746;
        public static final int pal3_def1_color3 = 2131820748;
        public static final int pal3_def1_color4 = 2131820750;
        public static final int pal3_def1_color5 = 2131820752;
        public static final int pal3_def1_color6 = 2131820754;
        public static final int pal3_def1_color7 = 2131820756;
        public static final int pal3_def2_color1 = 2131820758;
        public static final int pal3_def2_color2 = 2131820760;
        public static final int pal3_def2_color3 = 2131820762;
        public static final int pal3_def2_color4 = 2131820764;
        public static final int pal3_def2_color5 = 2131820766;
        public static final int pal3_def2_color6 = 2131820768;
        public static final int pal3_def2_color7 = 2131820770;

        public static final int pal2_def1_color1 = 2131820716;
        public static final int pal2_def1_color2 = 2131820718;
        public static final int pal2_def1_color3 = 2131820720;
        public static final int pal2_def1_color4 = 2131820722;
        public static final int pal2_def1_color5 = 2131820724;
        public static final int pal2_def1_color6 = 2131820726;
        public static final int pal2_def2_color1 = 2131820728;
        public static final int pal2_def2_color2 = 2131820730;
        public static final int pal2_def2_color3 = 2131820732;
        public static final int pal2_def2_color4 = 2131820734;
        public static final int pal2_def3_color1 = 2131820736;
        public static final int pal2_def3_color2 = 2131820738;
        public static final int pal2_def3_color3 = 2131820740;
        public static final int pal2_def3_color4 = 2131820742;

        public static final int pal1_def1_color1 = 2131820692;
        public static final int pal1_def1_color2 = 2131820694;
        public static final int pal1_def1_color3 = 2131820696;
        public static final int pal1_def1_color4 = 2131820698;
        public static final int pal1_def2_color1 = 2131820700;
        public static final int pal1_def2_color2 = 2131820702;
        public static final int pal1_def2_color3 = 2131820704;
        public static final int pal1_def2_color4 = 2131820706;
        public static final int pal1_def3_color1 = 2131820708;
        public static final int pal1_def3_color2 = 2131820710;
        public static final int pal1_def3_color3 = 2131820712;
        public static final int pal1_def3_color4 = 2131820714;


        public static final int tor1_def2_color1 = 2131820807;
        public static final int tor1_def2_color2 = 2131820809;
        public static final int tor1_def2_color3 = 2131820811;
        public static final int tor1_def2_color4 = 2131820813;
        public static final int tor1_def2_color5 = 2131820815;
        public static final int tor1_def2_color6 = 2131820817;
        public static final int tor1_def2_color7 = 2131820819;

        public static final int tor1_def2_color1_alpha128 = 2131820808;
        public static final int tor1_def2_color2_alpha128 = 2131820810;
        public static final int tor1_def2_color3_alpha128 = 2131820812;
        public static final int tor1_def2_color4_alpha128 = 2131820814;
        public static final int tor1_def2_color5_alpha128 = 2131820816;
        public static final int tor1_def2_color6_alpha128 = 2131820818;
        public static final int tor1_def2_color7_alpha128 = 2131820820;


        public static final int tor2_def2_color1_alpha128 = 2131820821;
        public static final int tor2_def2_color2_alpha128 = 2131820822;
        public static final int tor2_def2_color3_alpha128 = 2131820823;
        public static final int tor2_def2_color4_alpha128 = 2131820824;
        public static final int tor2_def2_color5_alpha128 = 2131820825;
        public static final int tor2_def2_color6_alpha128 = 2131820826;
        public static final int tor2_def2_color7_alpha128 = 2131820827;

        public static final int tor3_def2_color1_alpha128 = 2131820828;
        public static final int tor3_def2_color2_alpha128 = 2131820829;
        public static final int tor3_def2_color3_alpha128 = 2131820830;
        public static final int tor3_def2_color4_alpha128 = 2131820831;
        public static final int tor3_def2_color5_alpha128 = 2131820832;
        public static final int tor3_def2_color6_alpha128 = 2131820833;
        public static final int tor3_def2_color7_alpha128 = 2131820834;

        public static final int tor4_def1_color1 = 2131820835;
        public static final int tor4_def1_color2 = 2131820837;
        public static final int tor4_def1_color3 = 2131820839;
        public static final int tor4_def1_color4 = 2131820841;
        public static final int tor4_def1_color5 = 2131820843;
        public static final int tor4_def1_color6 = 2131820845;
        public static final int tor4_def1_color7 = 2131820847;

        public static final int tor4_def1_color1_alpha128 = 2131820836;
        public static final int tor4_def1_color2_alpha128 = 2131820838;
        public static final int tor4_def1_color3_alpha128 = 2131820840;
        public static final int tor4_def1_color4_alpha128 = 2131820842;
        public static final int tor4_def1_color5_alpha128 = 2131820844;
        public static final int tor4_def1_color6_alpha128 = 2131820846;
        public static final int tor4_def1_color7_alpha128 = 2131820848;

        public static final int tor4_def2_color6_alpha128 = 2131820849;
        public static final int tor4_def2_color7_alpha128 = 2131820850;

        public static final int startColor = 2131820798;


        public static final int pal1_def1_color1_alpha128 = 2131820693;
        public static final int pal1_def1_color2_alpha128 = 2131820695;
        public static final int pal1_def1_color3_alpha128 = 2131820697;
        public static final int pal1_def1_color4_alpha128 = 2131820699;

        public static final int pal1_def2_color1_alpha128 = 2131820701;
        public static final int pal1_def2_color2_alpha128 = 2131820703;
        public static final int pal1_def2_color3_alpha128 = 2131820705;
        public static final int pal1_def2_color4_alpha128 = 2131820707;

        public static final int pal1_def3_color1_alpha128 = 2131820709;
        public static final int pal1_def3_color2_alpha128 = 2131820711;
        public static final int pal1_def3_color3_alpha128 = 2131820713;
        public static final int pal1_def3_color4_alpha128 = 2131820715;


        public static final int pal2_def1_color1_alpha128 = 2131820717;
        public static final int pal2_def1_color2_alpha128 = 2131820719;
        public static final int pal2_def1_color3_alpha128 = 2131820721;
        public static final int pal2_def1_color4_alpha128 = 2131820723;
        public static final int pal2_def1_color5_alpha128 = 2131820725;
        public static final int pal2_def1_color6_alpha128 = 2131820727;

        public static final int pal2_def2_color1_alpha128 = 2131820729;
        public static final int pal2_def2_color2_alpha128 = 2131820731;
        public static final int pal2_def2_color3_alpha128 = 2131820733;
        public static final int pal2_def2_color4_alpha128 = 2131820735;
        public static final int pal2_def3_color1_alpha128 = 2131820737;
        public static final int pal2_def3_color2_alpha128 = 2131820739;
        public static final int pal2_def3_color3_alpha128 = 2131820741;
        public static final int pal2_def3_color4_alpha128 = 2131820743;

        public static final int pal3_def1_color1_alpha128 = 2131820745;
        public static final int pal3_def1_color2_alpha128 = 2131820747;
        public static final int pal3_def1_color3_alpha128 = 2131820749;
        public static final int pal3_def1_color4_alpha128 = 2131820751;
        public static final int pal3_def1_color5_alpha128 = 2131820753;
        public static final int pal3_def1_color6_alpha128 = 2131820755;
        public static final int pal3_def1_color7_alpha128 = 2131820757;
        public static final int pal3_def2_color1_alpha128 = 2131820759;

        public static final int pal3_def2_color2_alpha128 = 2131820761;
        public static final int pal3_def2_color3_alpha128 = 2131820763;
        public static final int pal3_def2_color4_alpha128 = 2131820765;
        public static final int pal3_def2_color5_alpha128 = 2131820767;
        public static final int pal3_def2_color6_alpha128 = 2131820769;
        public static final int pal3_def2_color7_alpha128 = 2131820771;
        public static final int torvavik_b1 = 2131820606;
        public static final int torvavik_b2 = 2131820607;
        public static final int torvavik_b3 = 2131820608;




        public static final int colorAccent = 2131820609;

        public static final int liner_background_color = 2131820663;


        public static final int preference_header_color_summary_enabled = 2131820775;
        public static final int preference_header_color_text_enabled = 2131820777;
        public static final int preference_header_color_summary_disabled = 2131820774;
        public static final int preference_header_color_text_disabled = 2131820776;

        public static final int ab_blue3 = 2131820556;
        public static final int ab_blue2 = 2131820555;
        public static final int ab_blue1 = 2131820554;

    }
}
