package com.telvetec.transqr;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int header_color = 2131034204;
        public static int print_green = 2131034841;
        public static int status_bar_color = 2131034848;
        public static int white = 2131034857;
        public static int yellow = 2131034858;
        private color() {}
    }

    public static final class drawable {
        public static int edittext_border = 2131165319;
        public static int ic_app_logo = 2131165320;
        public static int ic_launcher_background = 2131165325;
        public static int ic_launcher_foreground = 2131165326;
        private drawable() {}
    }

    public static final class id {
        public static int app_name = 2131230800;
        public static int bluetooth_device_list = 2131230814;
        public static int branch_spinner = 2131230820;
        public static int btn_generate_qr = 2131230821;
        public static int btn_loading_complete = 2131230822;
        public static int btn_printer_connect_header = 2131230823;
        public static int btn_scan_bluetooth = 2131230824;
        public static int btn_submit_booking = 2131230825;
        public static int cn_details_scrollview = 2131230848;
        public static int cn_no_input = 2131230849;
        public static int company_spinner = 2131230851;
        public static int content_frame = 2131230858;
        public static int dashboard_center_logo = 2131230869;
        public static int drawer_layout = 2131230898;
        public static int from_serial_input = 2131230930;
        public static int iv_bnb_logo = 2131230962;
        public static int layout_driver_details = 2131230967;
        public static int loading_tally_cancel = 2131230976;
        public static int loading_tally_submit = 2131230977;
        public static int login_button = 2131230978;
        public static int logo = 2131230979;
        public static int lt_cn_tbody = 2131230980;
        public static int lt_date = 2131230981;
        public static int lt_godown = 2131230982;
        public static int lt_loading_branch = 2131230983;
        public static int lt_proceed = 2131230984;
        public static int lt_transit_branch = 2131230985;
        public static int lt_truck_no = 2131230986;
        public static int main = 2131230988;
        public static int nav_change_context = 2131231048;
        public static int nav_context_info = 2131231049;
        public static int nav_dashboard = 2131231050;
        public static int nav_loading_tally = 2131231051;
        public static int nav_logout = 2131231052;
        public static int nav_qr_generation = 2131231053;
        public static int nav_quick_booking = 2131231054;
        public static int nav_scan_missing = 2131231055;
        public static int nav_truck_loading = 2131231056;
        public static int nav_truck_unloading = 2131231057;
        public static int nav_user_name = 2131231058;
        public static int nav_view = 2131231059;
        public static int password_input = 2131231104;
        public static int quick_booking_branch_name = 2131231116;
        public static int quick_booking_cn_date = 2131231117;
        public static int quick_booking_cn_no = 2131231118;
        public static int quick_booking_from = 2131231119;
        public static int quick_booking_packet = 2131231120;
        public static int quick_booking_packet_mode = 2131231121;
        public static int quick_booking_private_marka = 2131231122;
        public static int quick_booking_to = 2131231123;
        public static int select_button = 2131231155;
        public static int to_serial_input = 2131231231;
        public static int toolbar = 2131231233;
        public static int truck_loading_branch_name = 2131231245;
        public static int truck_loading_broker = 2131231246;
        public static int truck_loading_cancel = 2131231247;
        public static int truck_loading_cn_details_scrollview = 2131231248;
        public static int truck_loading_cn_tbody = 2131231249;
        public static int truck_loading_date = 2131231250;
        public static int truck_loading_drivername = 2131231251;
        public static int truck_loading_godown = 2131231252;
        public static int truck_loading_labourchargeamount = 2131231253;
        public static int truck_loading_labourchargerate = 2131231254;
        public static int truck_loading_lisence = 2131231255;
        public static int truck_loading_ltno = 2131231256;
        public static int truck_loading_lupersion = 2131231257;
        public static int truck_loading_proceed = 2131231258;
        public static int truck_loading_remark1 = 2131231259;
        public static int truck_loading_remark2 = 2131231260;
        public static int truck_loading_remark3 = 2131231261;
        public static int truck_loading_remark4 = 2131231262;
        public static int truck_loading_remark5 = 2131231263;
        public static int truck_loading_scan_qr = 2131231264;
        public static int truck_loading_submit = 2131231265;
        public static int truck_loading_truck_no = 2131231266;
        public static int truck_unloading_arrival_point = 2131231267;
        public static int truck_unloading_branch_name = 2131231268;
        public static int truck_unloading_cancel = 2131231269;
        public static int truck_unloading_cn_details_scrollview = 2131231270;
        public static int truck_unloading_cn_tbody = 2131231271;
        public static int truck_unloading_date = 2131231272;
        public static int truck_unloading_godown = 2131231273;
        public static int truck_unloading_labourcharge = 2131231274;
        public static int truck_unloading_labourchargeamount = 2131231275;
        public static int truck_unloading_labourchargerate = 2131231276;
        public static int truck_unloading_load_date = 2131231277;
        public static int truck_unloading_lupersion = 2131231278;
        public static int truck_unloading_mf_branch = 2131231279;
        public static int truck_unloading_mf_no = 2131231280;
        public static int truck_unloading_proceed = 2131231281;
        public static int truck_unloading_remark = 2131231282;
        public static int truck_unloading_scan_qr = 2131231283;
        public static int truck_unloading_submit = 2131231284;
        public static int truck_unloading_truck_no = 2131231285;
        public static int tv_company_name_header = 2131231286;
        public static int tv_contact_info = 2131231287;
        public static int tv_copyright_info = 2131231288;
        public static int userid_input = 2131231294;
        public static int year_spinner = 2131231313;
        private id() {}
    }

    public static final class layout {
        public static int activity_company_selection = 2131427356;
        public static int activity_dashboard = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_splash = 2131427360;
        public static int dialog_bluetooth_device_selection = 2131427377;
        public static int fragment_dashboard = 2131427378;
        public static int fragment_loading_tally = 2131427379;
        public static int fragment_qr_generation = 2131427380;
        public static int fragment_quick_booking = 2131427381;
        public static int fragment_truck_loading = 2131427382;
        public static int fragment_truck_unloading = 2131427383;
        public static int nav_header_dashboard = 2131427435;
        private layout() {}
    }

    public static final class menu {
        public static int activity_dashboard_drawer = 2131558400;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int navigation_drawer_close = 2131820703;
        public static int navigation_drawer_open = 2131820704;
        private string() {}
    }

    public static final class style {
        public static int Base_Theme_TransQr = 2131886200;
        public static int CustomEditTextStyle = 2131886371;
        public static int Theme_TransQr = 2131886707;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        public static int network_security_config = 2132017155;
        private xml() {}
    }
}
