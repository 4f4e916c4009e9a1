package app.masterpos.parking;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034160;
        public static int colorAccentLigth = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int danger = 2131034164;
        public static int green = 2131034211;
        public static int info = 2131034214;
        public static int primaryLigth = 2131034871;
        public static int red = 2131034880;
        public static int success = 2131034887;
        public static int white = 2131034896;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099794;
        public static int nav_header_height = 2131100431;
        public static int nav_header_vertical_spacing = 2131100432;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int backgroud_login = 2131165306;
        public static int background_product = 2131165307;
        public static int baseline_account_circle_24 = 2131165308;
        public static int baseline_add_a_photo_24 = 2131165309;
        public static int baseline_add_circle_24 = 2131165310;
        public static int baseline_add_shopping_cart_24 = 2131165311;
        public static int baseline_arrow_drop_down_circle_24 = 2131165312;
        public static int baseline_arrow_upward_24 = 2131165313;
        public static int baseline_attach_money_24 = 2131165314;
        public static int baseline_autorenew_24 = 2131165315;
        public static int baseline_backspace_24 = 2131165316;
        public static int baseline_backup_table_24 = 2131165317;
        public static int baseline_calendar_month_24 = 2131165318;
        public static int baseline_cancel_24 = 2131165319;
        public static int baseline_car_rental_24 = 2131165320;
        public static int baseline_car_repair_24 = 2131165321;
        public static int baseline_check_circle_24 = 2131165322;
        public static int baseline_directions_bike_24 = 2131165323;
        public static int baseline_directions_car_24 = 2131165324;
        public static int baseline_edit_note_24 = 2131165325;
        public static int baseline_exit_to_app_24 = 2131165326;
        public static int baseline_filter_list_24 = 2131165327;
        public static int baseline_label_important_24 = 2131165328;
        public static int baseline_lock_24 = 2131165329;
        public static int baseline_lock_person_24 = 2131165330;
        public static int baseline_map_24 = 2131165331;
        public static int baseline_mark_email_read_24 = 2131165332;
        public static int baseline_monetization_on_24 = 2131165333;
        public static int baseline_next_plan_24 = 2131165334;
        public static int baseline_people_alt_24 = 2131165335;
        public static int baseline_percent_24 = 2131165336;
        public static int baseline_person_2_24 = 2131165337;
        public static int baseline_person_add_alt_1_24 = 2131165338;
        public static int baseline_phone_android_24 = 2131165339;
        public static int baseline_phone_enabled_24 = 2131165340;
        public static int baseline_point_of_sale_24 = 2131165341;
        public static int baseline_save_24 = 2131165342;
        public static int baseline_screen_search_desktop_24 = 2131165343;
        public static int baseline_shopping_bag_24 = 2131165344;
        public static int baseline_star_24 = 2131165345;
        public static int baseline_stars_24 = 2131165346;
        public static int baseline_table_restaurant_24 = 2131165347;
        public static int baseline_upload_24 = 2131165348;
        public static int baseline_work_history_24 = 2131165349;
        public static int bicicleta = 2131165350;
        public static int bicycle = 2131165351;
        public static int btn_loader = 2131165356;
        public static int btn_round = 2131165361;
        public static int camion = 2131165362;
        public static int camion2 = 2131165363;
        public static int car = 2131165364;
        public static int car_image = 2131165365;
        public static int card_view_table = 2131165366;
        public static int cardview_checked = 2131165367;
        public static int cashier_ic = 2131165368;
        public static int dashed = 2131165369;
        public static int divider = 2131165375;
        public static int edit = 2131165376;
        public static int ic_baseline_add_24 = 2131165378;
        public static int ic_baseline_arrow_back_24 = 2131165379;
        public static int ic_baseline_close_24 = 2131165380;
        public static int ic_baseline_home_24 = 2131165381;
        public static int ic_baseline_notifications_24 = 2131165382;
        public static int ic_baseline_phone_android_24 = 2131165383;
        public static int ic_baseline_remove_24 = 2131165384;
        public static int ic_baseline_settings_24 = 2131165385;
        public static int ic_baseline_store_24 = 2131165386;
        public static int ic_file_upload = 2131165395;
        public static int ic_gallery = 2131165396;
        public static int ic_launcher_background = 2131165398;
        public static int ic_launcher_foreground = 2131165399;
        public static int ic_launcherweb = 2131165400;
        public static int ic_menu = 2131165404;
        public static int ic_menu_camera = 2131165405;
        public static int ic_menu_gallery = 2131165406;
        public static int ic_menu_slideshow = 2131165407;
        public static int ic_print = 2131165412;
        public static int ic_support = 2131165414;
        public static int ic_trash = 2131165415;
        public static int ic_website = 2131165416;
        public static int ic_youtube = 2131165417;
        public static int layout_dashboard = 2131165419;
        public static int logo_footer = 2131165420;
        public static int moto = 2131165442;
        public static int moto3 = 2131165443;
        public static int motociclet = 2131165444;
        public static int phone_rotate_landscape_icon = 2131165496;
        public static int photo_camera_picture_phot = 2131165497;
        public static int progress_bar = 2131165498;
        public static int round = 2131165499;
        public static int rounded_arrow_drop_down_24 = 2131165500;
        public static int row_table = 2131165501;
        public static int side_nav_bar = 2131165502;
        public static int spinner_background = 2131165503;
        public static int spinner_custom = 2131165504;
        public static int spinner_item_background = 2131165505;
        public static int text_view_input = 2131165507;

        private drawable() {
        }
    }

    public static final class font {
        public static int montserrat_black = 2131230720;
        public static int montserrat_bold = 2131230721;
        public static int montserrat_light = 2131230722;
        public static int montserrat_regular = 2131230723;
        public static int montserrat_semibold = 2131230724;

        private font() {
        }
    }

    public static final class id {
        public static int action_search = 2131296329;
        public static int addBluetooth = 2131296334;
        public static int addIpPrinter = 2131296335;
        public static int addSunmi = 2131296336;
        public static int addUSB = 2131296337;
        public static int app_bar_navigation = 2131296348;
        public static int appbar = 2131296349;
        public static int btn0 = 2131296369;
        public static int btn1 = 2131296370;
        public static int btn2 = 2131296371;
        public static int btn3 = 2131296372;
        public static int btn4 = 2131296373;
        public static int btn5 = 2131296374;
        public static int btn6 = 2131296375;
        public static int btn7 = 2131296376;
        public static int btn8 = 2131296377;
        public static int btn9 = 2131296378;
        public static int btnAbrir = 2131296379;
        public static int btnAceptar = 2131296380;
        public static int btnAdd = 2131296381;
        public static int btnAddClient = 2131296382;
        public static int btnBack = 2131296383;
        public static int btnCancelar = 2131296384;
        public static int btnCerrar = 2131296385;
        public static int btnClean = 2131296386;
        public static int btnClose = 2131296387;
        public static int btnFechaFin = 2131296388;
        public static int btnFechaInicio = 2131296389;
        public static int btnFiltros = 2131296390;
        public static int btnLimpiar = 2131296391;
        public static int btnLoader = 2131296392;
        public static int btnNuevoIngreso = 2131296393;
        public static int btnPrint = 2131296394;
        public static int btnSave = 2131296395;
        public static int btnSignin = 2131296396;
        public static int btnTrash = 2131296397;
        public static int btnVolverTarifa = 2131296398;
        public static int businessNameLayout = 2131296399;
        public static int checkBoxPrinter = 2131296413;
        public static int checkboxRecordarme = 2131296415;
        public static int drawer_layout = 2131296469;
        public static int etAddress = 2131296485;
        public static int etClave = 2131296486;
        public static int etCode = 2131296487;
        public static int etDocument = 2131296488;
        public static int etEmail = 2131296489;
        public static int etFooter = 2131296490;
        public static int etHeader = 2131296491;
        public static int etName = 2131296492;
        public static int etNameBusiness = 2131296493;
        public static int etObservation = 2131296494;
        public static int etPassword = 2131296495;
        public static int etPhone = 2131296496;
        public static int etPlaca = 2131296497;
        public static int etSurName = 2131296498;
        public static int etTable = 2131296499;
        public static int etValorDia = 2131296500;
        public static int etValorFraccion = 2131296501;
        public static int etValorHora = 2131296502;
        public static int etValorMes = 2131296503;
        public static int etValorMinuto = 2131296504;
        public static int etValorNoche = 2131296505;
        public static int etValue = 2131296506;
        public static int frameLayout = 2131296525;
        public static int imageProduct = 2131296549;
        public static int imageTipo = 2131296550;
        public static int imageView = 2131296551;
        public static int imageViewQr = 2131296552;
        public static int layouTarifa = 2131296564;
        public static int layoutCategory = 2131296566;
        public static int layoutFilter = 2131296567;
        public static int layoutMain = 2131296568;
        public static int layoutPrimary = 2131296569;
        public static int layoutSecondary = 2131296570;
        public static int layoutSelected = 2131296571;
        public static int linearLayout = 2131296578;
        public static int linearLayout23 = 2131296579;
        public static int linearLayout24 = 2131296580;
        public static int linearLayout7 = 2131296581;
        public static int linearLayout9 = 2131296582;
        public static int listView = 2131296584;
        public static int main = 2131296589;
        public static int menuEdit = 2131296616;
        public static int menu_abrir = 2131296617;
        public static int menu_admin = 2131296618;
        public static int menu_all_items = 2131296619;
        public static int menu_categorias = 2131296620;
        public static int menu_cerrar = 2131296621;
        public static int menu_cerrar_bottom = 2131296622;
        public static int menu_cliente = 2131296623;
        public static int menu_config = 2131296624;
        public static int menu_exit = 2131296625;
        public static int menu_gasto_bottom = 2131296626;
        public static int menu_home = 2131296627;
        public static int menu_informe_recibos = 2131296628;
        public static int menu_ingreso = 2131296629;
        public static int menu_mesas_bottom = 2131296630;
        public static int menu_ocupacion = 2131296631;
        public static int menu_perfil = 2131296632;
        public static int menu_recibos = 2131296633;
        public static int menu_sale = 2131296634;
        public static int menu_salida = 2131296635;
        public static int menu_sucursal = 2131296636;
        public static int menu_synchronize = 2131296637;
        public static int menu_tarifa = 2131296638;
        public static int menu_tpv = 2131296639;
        public static int menu_usuarios = 2131296640;
        public static int nameDevice = 2131296676;
        public static int nav_view = 2131296679;
        public static int progressBar = 2131296733;
        public static int rbActive = 2131296738;
        public static int rbInactive = 2131296739;
        public static int recyclerViewClient = 2131296741;
        public static int relativeLayout = 2131296742;
        public static int rgDevices = 2131296745;
        public static int rvHistory = 2131296753;
        public static int spinnerSucursal = 2131296798;
        public static int spinnerType = 2131296799;
        public static int tableLayout = 2131296822;
        public static int tableLayoutTarifa = 2131296823;
        public static int text = 2131296837;
        public static int textDatafono = 2131296839;
        public static int textDaviplata = 2131296840;
        public static int textEfectivo = 2131296841;
        public static int textFecha = 2131296843;
        public static int textFechaIngreso = 2131296844;
        public static int textFechaSalida = 2131296845;
        public static int textFooter = 2131296846;
        public static int textInputLayout = 2131296847;
        public static int textInputLayout2 = 2131296848;
        public static int textInputLayout3 = 2131296849;
        public static int textLoader = 2131296850;
        public static int textName = 2131296851;
        public static int textNequi = 2131296852;
        public static int textNro = 2131296853;
        public static int textPlaca = 2131296854;
        public static int textPrice = 2131296855;
        public static int textTiempo = 2131296859;
        public static int textTipo = 2131296860;
        public static int textTipoVehiculo = 2131296861;
        public static int textTitle = 2131296862;
        public static int textToast = 2131296863;
        public static int textTotal = 2131296865;
        public static int textTransferencia = 2131296866;
        public static int textValor = 2131296867;
        public static int textView = 2131296868;
        public static int textView2 = 2131296869;
        public static int textView3 = 2131296870;
        public static int textView6 = 2131296871;
        public static int textView8 = 2131296872;
        public static int toolbar = 2131296887;
        public static int tvRecover = 2131296902;
        public static int tvSignUp = 2131296903;
        public static int tvSubtitle = 2131296904;
        public static int tvTitle = 2131296905;
        public static int tvTitleToolbar = 2131296906;
        public static int txtEmpty = 2131296907;
        public static int viewMain = 2131296914;
        public static int viewRecorder = 2131296915;
        public static int viewSuccess = 2131296916;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_crea_tarifa = 2131492892;
        public static int activity_create_sucursal = 2131492893;
        public static int activity_create_tpv = 2131492894;
        public static int activity_create_yser = 2131492895;
        public static int activity_datos_recibo = 2131492896;
        public static int activity_home = 2131492897;
        public static int activity_main = 2131492898;
        public static int activity_registro = 2131492899;
        public static int app_bar_navigation = 2131492901;
        public static int btn_layout_options = 2131492902;
        public static int cardview_recibos = 2131492903;
        public static int fragment_category = 2131492920;
        public static int fragment_close_box = 2131492921;
        public static int fragment_config = 2131492922;
        public static int fragment_create_users = 2131492923;
        public static int fragment_informe_recibos = 2131492924;
        public static int fragment_ingreso = 2131492925;
        public static int fragment_items = 2131492926;
        public static int fragment_ocupacion = 2131492927;
        public static int fragment_open_box = 2131492928;
        public static int fragment_profile = 2131492929;
        public static int fragment_recibos = 2131492930;
        public static int fragment_salida = 2131492931;
        public static int fragment_sucursal = 2131492932;
        public static int fragment_t_p_v = 2131492933;
        public static int fragment_tarija = 2131492934;
        public static int fragment_type_vehicles = 2131492936;
        public static int fragment_users = 2131492937;
        public static int layout_business_type_adapter = 2131492940;
        public static int layout_keyboard = 2131492941;
        public static int layout_loader = 2131492942;
        public static int layout_print_test = 2131492943;
        public static int layout_printers = 2131492944;
        public static int layout_scan_devices = 2131492945;
        public static int layout_toast = 2131492946;
        public static int nav_header_navigation = 2131492998;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131623936;
        public static int bottom_navigation_menu = 2131623937;
        public static int popup_menu = 2131623938;
        public static int search_view = 2131623939;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int drop = 2131689472;
        public static int ic_launcher = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static int URL_API = 2131820544;
        public static int action_settings = 2131820572;
        public static int app_name = 2131820574;
        public static int email = 2131820593;
        public static int hello_blank_fragment = 2131820599;
        public static int menu_gallery = 2131820641;
        public static int menu_home = 2131820642;
        public static int menu_slideshow = 2131820643;
        public static int nav_header_desc = 2131820706;
        public static int nav_header_subtitle = 2131820707;
        public static int nav_header_title = 2131820708;
        public static int navigation_drawer_close = 2131820709;
        public static int navigation_drawer_open = 2131820710;
        public static int password = 2131820711;
        public static int phone = 2131820717;
        public static int signin = 2131820724;
        public static int signup = 2131820725;
        public static int title_activity_navigation = 2131820727;
        public static int txt_search = 2131820728;
        public static int txt_select_client = 2131820729;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_Toolbar = 2131886091;
        public static int Base_Theme_Parking = 2131886201;
        public static int CustomSpinnerItemStyle = 2131886372;
        public static int CustomSpinnerStyle = 2131886373;
        public static int FullScreenDialog = 2131886374;
        public static int RaisedButtonDark = 2131886409;
        public static int SearchViewStyle = 2131886427;
        public static int SpinnerTextStyle = 2131886490;
        public static int Theme_MyApplication = 2131886716;
        public static int Theme_MyApplication_AppBarOverlay = 2131886717;
        public static int Theme_MyApplication_NoActionBar = 2131886718;
        public static int Theme_MyApplication_PopupOverlay = 2131886719;
        public static int Theme_Parking = 2131886720;
        public static int ThemeOverlay_App_TextInputLayout = 2131886721;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }
}
