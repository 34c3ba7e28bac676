package ch.velriza.fuellog;

/**
 * Klasse R
 * 
 *
 */    
public final class R {
    public static final class array {
        /** Einträge Längeneinheiten */
        public static final int lengthEntries=0x7f060000;
        /** Einträge Längeneinheiten (Plural) */
        public static final int lengthEntriesPlural=0x7f060001;
        /** Einträge Längeneinheiten */
        public static final int lengthValues=0x7f060002;
        /** Längeneinheiten */
        public static final int lengthUnits=0x7f060003;
        /** Einträge Längeneinheiten (bei kombinierter Eingabe) */
        public static final int lengthEntriesCombined=0x7f060004;
        /** Einträge Volumeneinheiten */
        public static final int volumeEntries=0x7f060005;
        /** Einträge Volumeneinheiten für Mehrahl  */
        public static final int volumeEntriesPlural=0x7f060006;
        /** Text Volumeneinheiten */
        public static final int volumeValues=0x7f060007;
        /** Volumeneinheiten */
        public static final int volumeUnits=0x7f060008;
        /** Einträge Volumeneinheiten (bei kombinierter Eingabe) */
        public static final int volumeEntriesCombined=0x7f060009;
        /** Einträge Preiseinheiten */
        public static final int priceEntries=0x7f06000a;
        /** Text Preiseinheiten */
        public static final int priceValues=0x7f06000b;
        /** Einträge Laufleistung */
        public static final int mileageEntries=0x7f06000c;
        /** Text Laufleistung */
        public static final int mileageValues=0x7f06000d;
        /** Einträge Volumen (Tanken)*/
        public static final int inputVolumeEntries=0x7f06000e;
        /** Einträge Volumen (Tanken) für Mehrahl */
        public static final int inputVolumeEntriesPlural=0x7f06000f;
        /** Text Volumen (Tanken) */
        public static final int inputVolumeValues=0x7f060010;        
        /** Einträge Verbrauch */
        public static final int consumptionEntries=0x7f060011;
        /** Text Verbrauch */
        public static final int consumptionValues=0x7f060012;
        /** Einträge Tastatur */
        public static final int keyboardEntries=0x7f060013;
        /** Text Tastatur */
        public static final int keyboardValues=0x7f060014;
        /** Einträge Importmode */        
        public static final int importModeEntries=0x7f060015;
        /** Text Importmode */
        public static final int importModeValues=0x7f060016;    
        /** Einträge Info Dialog */
        public static final int infoDialogEntries=0x7f060017;
        /** Einträge Graphspinner */
        public static final int graphSpinnerEntries=0x7f060018;
        /** Einträge Währung */
        public static final int currencyEntries=0x7f060019;
        /** Text Währungen */
        public static final int currencyValues=0x7f06001a;    
        /** Einträge Wiederkehr */
        public static final int recurrenceEntries=0x7f06001b;
        /** Einträge Wiederkehr (Plural) */
        public static final int recurrenceEntriesPlural=0x7f06001c;
        /** Text Wiederkehr */
        public static final int recurrenceValues=0x7f06001d;
        /** Einträge Statsgruppen */
        public static final int statsGroups=0x7f06001e;
        /** Einträge Calculator */
        public static final int calcSources=0x7f06001f;
    }
    public static final class attr {
        public static final int testing=0x7f010000;
        public static final int backgroundColor=0x7f010001;
        public static final int primaryTextColor=0x7f010002;
        public static final int secondaryTextColor=0x7f010003;
        public static final int textColor=0x7f010004;
        public static final int keywords=0x7f010005;
        public static final int refreshInterval=0x7f010006;
        public static final int isGoneWithoutAd=0x7f010007;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int app_name_pro=0x7f070001;
        public static final int fill_ups=0x7f070002;
        public static final int fill_up=0x7f070003;
        public static final int no_fill_ups=0x7f070004;
        public static final int no_costs=0x7f070005;
        public static final int stats=0x7f070006;
        public static final int add_fill_up=0x7f070007;
        public static final int add_cost=0x7f070008;
        public static final int total=0x7f070009;
        public static final int menu_cars=0x7f07001a;
        public static final int menu_cars_edit=0x7f07000a;
        public static final int menu_cars_delete=0x7f07000b;
        public static final int menu_cars_delete_all=0x7f07000c;
        public static final int menu_costs_edit=0x7f07000d;
        public static final int menu_costs_copy=0x7f07000e;
        public static final int menu_costs_delete=0x7f07000f;
        public static final int menu_costs_delete_all=0x7f070010;
        public static final int menu_fillups_edit=0x7f070011;
        public static final int menu_fillups_delete=0x7f070012;
        public static final int menu_fillups_delete_all=0x7f070013;
        public static final int menu_settings=0x7f070014;
        public static final int menu_exit=0x7f070015;
        public static final int menu_export=0x7f070016;
        public static final int menu_export_import=0x7f070017;
        public static final int menu_fuellogpro=0x7f070018;
        public static final int menu_info=0x7f070019;
        public static final int date=0x7f07001b;
        public static final int cost_date=0x7f07001c;
        public static final int mileage=0x7f07001d;
        public static final int fuel=0x7f07001e;
        public static final int price=0x7f07001f;
        public static final int costs=0x7f070020;
        public static final int save=0x7f070022;
        public static final int cancel=0x7f070023;
        public static final int close=0x7f070021;
        public static final int title=0x7f070024;
        public static final int recurrence=0x7f070025;
        public static final int unit_distance=0x7f070026;
        public static final int unit_volume=0x7f070027;
        public static final int unit_price=0x7f070028;
        public static final int unit_currency=0x7f070029;
        public static final int test=0x7f07002a;
        public static final int consumption=0x7f070112;
        public static final int calc=0x7f070064;
        public static final int calculate=0x7f070065;
        public static final int export=0x7f070066;
        public static final int importstring=0x7f070067;
        public static final int car_prompt=0x7f070068;
        public static final int graph_prompt=0x7f070069;
        public static final int unit_prompt=0x7f07006a;
        public static final int cars=0x7f07006b;
        public static final int no_cars=0x7f07006c;
        public static final int add_car=0x7f07006d;
        public static final int make=0x7f07006e;
        public static final int model=0x7f07006f;
        public static final int settings=0x7f070070;
        public static final int car_saved=0x7f070079;
        public static final int fill_up_saved=0x7f070078;
        public static final int invalid_inputs=0x7f070071;
        public static final int delete_car=0x7f070072;
        public static final int delete_fillup=0x7f070073;
        public static final int delete_all_fillups=0x7f070074;
        public static final int delete_all_fillups_and_costs=0x7f070075;
        public static final int delete_cost=0x7f070076;
        public static final int delete_all_costs=0x7f070077;
        public static final int now=0x7f07007b;
        public static final int no_car=0x7f07007a;
        public static final int invalid_date=0x7f07007e;
        public static final int day=0x7f07007d;
        public static final int days=0x7f07007c;
        public static final int calc_result=0x7f07007f;
        public static final int no_car_button=0x7f070080;
        public static final int units=0x7f070081;
        public static final int measurementunits=0x7f070082;
        public static final int howtosetunits=0x7f070083;
        public static final int unitsinfo=0x7f070084;
        public static final int inputs=0x7f070085;
        public static final int volume=0x7f070088;
        public static final int distance=0x7f070087;
        public static final int length=0x7f070086;
        public static final int currency=0x7f070089;
        public static final int inputs_price=0x7f07008a;
        public static final int inputs_mileage=0x7f07008b;
        public static final int inputs_volume=0x7f07008c;
        public static final int odometer=0x7f07008d;
        public static final int trip=0x7f07008e;
        public static final int outputs=0x7f07008f;
        public static final int outputs_consumption=0x7f070090;
        public static final int volume_costs=0x7f070091;
        public static final int total_costs=0x7f070092;
        public static final int note=0x7f070094;
        public static final int partial=0x7f070093;
        public static final int exportinfos=0x7f070095;
        public static final int exportinfos_csv=0x7f070096;
        public static final int exportinfos_header=0x7f070097;
        public static final int exportbutton_csv=0x7f070098;
        public static final int exportinfo_sample=0x7f070099;
        public static final int export_example_successful=0x7f07009a;
        public static final int importinfos_header=0x7f07009b;
        public static final int importinfos_csv=0x7f07009c;
        public static final int infos_csv_import=0x7f07009f;
        public static final int importinfos_csv_details=0x7f07009e;
        public static final int importbutton_csv=0x7f07009d;
        public static final int import_select_file=0x7f0700a0;
        public static final int import_mode=0x7f0700a1;
        public static final int import_overwrite=0x7f0700a2;
        public static final int import_append=0x7f0700a3;
        public static final int import_old_file_format=0x7f0700a4;
        public static final int export_path=0x7f0700a6;
        public static final int export_not_pro_infos=0x7f0700a5;
        public static final int import_no_category=0x7f0700a8;
        public static final int export_no_category=0x7f0700a7;
        public static final int filename=0x7f0700a9;
        public static final int excel=0x7f0700aa;
        public static final int excel_hints=0x7f0700ab;
        public static final int overwrite_file=0x7f0700ac;
        public static final int export_success=0x7f0700ad;
        public static final int export_failure=0x7f0700ae;
        public static final int export_no_data=0x7f0700af;
        public static final int external_storage_not_writeable=0x7f0700b1;
        public static final int external_storage_not_readable=0x7f0700b2;
        public static final int usage_infos=0x7f0700b0;
        public static final int info_button_import_csv=0x7f0700b3;
        public static final int import_no_files=0x7f0700c1;
        public static final int yes=0x7f0700c3;
        public static final int no=0x7f0700c4;
        public static final int ok=0x7f0700c5;
        public static final int progress_importing_title=0x7f0700c6;
        public static final int progress_importing_cars=0x7f0700c7;
        public static final int progress_importing_fillups=0x7f0700c8;
        public static final int progress_importing_costs=0x7f0700c9;
        public static final int error=0x7f0700dc;
        public static final int about=0x7f0700dd;
        public static final int about_version=0x7f0700de;
        public static final int about_developer=0x7f0700df;
        public static final int about_translator=0x7f0700e0;
        public static final int about_translator_names=0x7f0700e1;
        public static final int about_velriza=0x7f0700e2;
        public static final int about_pro=0x7f0700e3;
        public static final int about_graphs=0x7f0700e4;
        public static final int about_achartengine=0x7f0700e5;
        public static final int changelog_220=0x7f0700e6;
        public static final int changelog_210=0x7f0700e7;
        public static final int changelog_200=0x7f0700e8;
        public static final int changelog_160=0x7f0700e9;
        public static final int changelog_151=0x7f0700ea;
        public static final int changelog_150=0x7f0700eb;
        public static final int changelog_141=0x7f0700ec;
        public static final int changelog_140=0x7f0700ed;
        public static final int changelog_133=0x7f0700ee;
        public static final int changelog_132=0x7f0700ef;
        public static final int changelog_131=0x7f0700f0;
        public static final int changelog_130=0x7f0700f1;
        public static final int changelog_120=0x7f0700f2;
        public static final int changelog_110=0x7f0700f3;
        public static final int changelog_100=0x7f0700f4;
        public static final int whatsnew=0x7f0700f5;
        public static final int graphs=0x7f0700f7;
        public static final int charts=0x7f0700f6;
        public static final int values=0x7f0700f8;
        public static final int no_fillups=0x7f0700f9;
        public static final int graph_fuel_consumption=0x7f0700fa;
        public static final int graph_y_consumption=0x7f0700fb;
        public static final int graph_fuel_economy=0x7f0700fc;
        public static final int graph_y_economy=0x7f0700fd;
        public static final int graph_fuel_price=0x7f0700fe;
        public static final int graph_y_price=0x7f0700ff;
        public static final int graph_fuel_volume=0x7f070100;
        public static final int graph_y_volume=0x7f070101;
        public static final int graph_odometer=0x7f070102;
        public static final int graph_y_odometer=0x7f070103;
        public static final int graph_trip=0x7f070104;
        public static final int graph_y_trip=0x7f070105;
        public static final int graph_costs=0x7f070106;
        public static final int graph_y_costs=0x7f070107;
        public static final int date_format=0x7f070108;
        public static final int required=0x7f070109;
        public static final int nostartodometerneeded=0x7f07010a;
        public static final int proonly=0x7f07010b;
        public static final int other_settings=0x7f07010c;
        public static final int keyboard_layout=0x7f07010d;
        public static final int error_db_open=0x7f07010e;
        public static final int last_fillups=0x7f070111;
        public static final int price_source=0x7f070110;
        public static final int calc_costs_source=0x7f07010f;
        public static final int do_it=0x7f0700b4;
        public static final int init_settings=0x7f0700b5;
        public static final int info=0x7f0700b6;
        public static final int infos=0x7f0700b7;
        public static final int get_pro_button=0x7f0700b8;
        public static final int later=0x7f0700b9;
        public static final int no_thanks=0x7f0700ba;
        public static final int limited_cars=0x7f0700bb;
        public static final int limited_costs=0x7f0700bc;
        public static final int reduced_graphs=0x7f0700bd;
        public static final int redirecting_to_market=0x7f0700be;
        public static final int not_redirecting_to_market=0x7f0700bf;
        public static final int no_export_in_free_version=0x7f0700c0;
        public static final int created_import_folder=0x7f0700c2;
        public static final int exception_filenotfound=0x7f0700ca;
        public static final int exception_io=0x7f0700cb;
        public static final int import_error_backup_db=0x7f0700cc;
        public static final int import_error_car=0x7f0700d6;
        public static final int import_error_fillup=0x7f0700d7;
        public static final int import_error_cost=0x7f0700d8;
        public static final int import_error_fileformat=0x7f0700d9;
        public static final int import_error_old_fileformat=0x7f0700da;
        public static final int import_success=0x7f0700db;
        public static final int import_error_header_car=0x7f0700cd;
        public static final int import_error_header_fillup=0x7f0700ce;
        public static final int import_error_header_cost=0x7f0700cf;
        public static final int import_error_import=0x7f0700d0;
        public static final int import_error_create_car=0x7f0700d1;
        public static final int import_error_create_fillup=0x7f0700d2;
        public static final int import_error_create_fillup_car=0x7f0700d3;
        public static final int import_error_create_cost=0x7f0700d4;
        public static final int import_error_create_cost_car=0x7f0700d5;
        public static final int stats_total_mileage=0x7f070031;
        public static final int stats_total_fuel=0x7f070032;
        public static final int stats_total_costs=0x7f070033;
        public static final int stats_total_fillups=0x7f070034;
        public static final int stats_average_costs_per_mileage=0x7f070035;
        public static final int stats_average_costs_per_fuel=0x7f070036;
        public static final int stats_average_costs_per_fillup=0x7f070037;
        public static final int stats_average_fuel_per_fillup=0x7f070038;
        public static final int stats_average_mileage_per_costs=0x7f070039;
        public static final int stats_average_costs_per_day=0x7f07003a;
        public static final int stats_average_costs_per_week=0x7f07003b;
        public static final int stats_average_costs_per_month=0x7f07003c;
        public static final int stats_average_costs_per_year=0x7f07003d;
        public static final int stats_average_mileage_per_day=0x7f07003e;
        public static final int stats_average_mileage_per_week=0x7f07003f;
        public static final int stats_average_mileage_per_month=0x7f070040;
        public static final int stats_average_mileage_per_year=0x7f070041;
        public static final int stats_average_other_costs_per_day=0x7f070042;
        public static final int stats_average_other_costs_per_week=0x7f070043;
        public static final int stats_average_other_costs_per_month=0x7f070044;
        public static final int stats_average_other_costs_per_year=0x7f070045;
        public static final int stats_accumulated_costs_per_mileage=0x7f070046;
        public static final int stats_accumulated_costs_per_day=0x7f070047;
        public static final int stats_accumulated_costs_per_week=0x7f070048;
        public static final int stats_accumulated_costs_per_month=0x7f070049;
        public static final int stats_accumulated_costs_per_year=0x7f07004a;
        public static final int stats_accumulated_mileage_per_costs=0x7f07004b;
        public static final int stats_period_registered_costs=0x7f07004c;
        public static final int stats_period_registered_fillups=0x7f07004d;
        public static final int stats_fuel_consumption_average=0x7f07002b;
        public static final int stats_fuel_consumption_worst=0x7f07002c;
        public static final int stats_fuel_consumption_best=0x7f07002d;
        public static final int stats_fuel_economy_average=0x7f07002e;
        public static final int stats_fuel_economy_worst=0x7f07002f;
        public static final int stats_fuel_economy_best=0x7f070030;
        public static final int graphs_average=0x7f070059;
        public static final int graphs_min=0x7f07005a;
        public static final int graphs_max=0x7f07005b;
        public static final int graphs_worst=0x7f07005d;
        public static final int graphs_best=0x7f07005c;
        public static final int graphs_costs=0x7f07005e;
        public static final int graphs_consumption=0x7f07005f;
        public static final int graphs_economy=0x7f070060;
        public static final int graphs_price=0x7f070061;
        public static final int graphs_volume=0x7f070062;
        public static final int graphs_trip=0x7f070063;
        public static final int help_costs=0x7f070055;
        public static final int help_fillups_partial=0x7f070054;
        public static final int help_stats_accumulated=0x7f070053;
        public static final int help_stats_avgcosts=0x7f070052;
        public static final int help_stats_avgfuel=0x7f070051;
        public static final int help_stats_totalscosts=0x7f070050;
        public static final int help_stats_totalsfuel=0x7f07004f;
        public static final int help_stats_fuelconsumption=0x7f07004e;
        public static final int help_calc_source=0x7f070056;
        public static final int help_calc_fillups=0x7f070057;
        public static final int help_calc_usage=0x7f070058;
    }
    public static final class menu {
        public static final int cars_context_menu=0x7f080000;
        public static final int costs_context_menu=0x7f080001;
        public static final int fill_ups_context_menu=0x7f080002;
        public static final int options_menu=0x7f080003;
        public static final int options_menu_not_pro=0x7f080004;
    }
    public static final class drawable {
        public static final int menu_cars=0x7f020003;
        public static final int menu_exit=0x7f020004;
        public static final int menu_export=0x7f020005;
        public static final int menu_info=0x7f020006;
        public static final int menu_key=0x7f020007;
        public static final int menu_settings=0x7f020008;
        public static final int tab_calc=0x7f020009;
        public static final int tab_calc_selected=0x7f02000a;
        public static final int tab_calc_unselected=0x7f02000b;
        public static final int tab_costs=0x7f02000c;
        public static final int tab_costs_selected=0x7f02000d;
        public static final int tab_costs_unselected=0x7f02000e;
        public static final int tab_fillups=0x7f02000f;
        public static final int tab_fillups_selected=0x7f020010;
        public static final int tab_fillups_unselected=0x7f020011;
        public static final int tab_stats=0x7f020012;
        public static final int tab_stats_selected=0x7f020013;
        public static final int tab_stats_unselected=0x7f020014;
        public static final int help_light=0x7f020001;
        public static final int help_dark=0x7f020000;
        public static final int icon=0x7f020002;
    }
    public static final class id {
        public static final int calc=0x7f090004;
        public static final int no_car_button=0x7f090001;
        public static final int spinner=0x7f090000;
        public static final int inputText=0x7f090002;
        public static final int inputSpinner=0x7f090003;
        public static final int outputText=0x7f090005;
        public static final int outputSpinner=0x7f090006;
        public static final int sourceSpinner=0x7f090007;
        public static final int distanceSpinner=0x7f090010;
        public static final int volumeSpinner=0x7f090011;
        public static final int consumptionSpinner=0x7f090012;
        public static final int help=0x7f090013;
        public static final int save=0x7f090014;
        public static final int cancel=0x7f090015;
        public static final int car_makemodel=0x7f090016;
        public static final int units=0x7f090017;
        public static final int mileage=0x7f090018;
        public static final int fillups=0x7f090019;
        public static final int consumption=0x7f09001a;
        public static final int noteseparator=0x7f09001b;
        public static final int chart=0x7f09001d;
        public static final int date=0x7f09001e;
        public static final int today=0x7f09001f;
        public static final int add_car_button=0x7f09001c;
        public static final int titlelabel=0x7f090020;
        public static final int title=0x7f090021;
        public static final int costs=0x7f090022;
        public static final int currency=0x7f090023;
        public static final int odometer=0x7f090024;
        public static final int recurrenceSpinner=0x7f090026;
        public static final int sum=0x7f090027;
        public static final int unit_distance=0x7f090025;
        public static final int add_cost_button=0x7f090028;
        public static final int fillupmileage=0x7f090042;
        public static final int get_pro_button=0x7f090041;
        public static final int export=0x7f090035;
        public static final int export_info_header=0x7f090032;
        public static final int export_info=0x7f090033;
        public static final int export_destination_text=0x7f090034;
        public static final int fileextension=0x7f090036;
        public static final int fill_ups_checkbox=0x7f090037;
        public static final int costs_checkbox=0x7f090038;
        public static final int excel_checkbox=0x7f090039;
        public static final int export_button=0x7f09003a;
        public static final int exportinfos_header=0x7f09003b;
        public static final int exportinfos_csv=0x7f09003c;
        public static final int importinfos_header=0x7f09003d;
        public static final int importinfos_csv=0x7f09003f;
        public static final int import_button=0x7f09003e;
        public static final int import_info=0x7f090031;
        public static final int changelog=0x7f09002f;
        public static final int about_velriza=0x7f09002c;
        public static final int about_achartengine=0x7f09002d;
        public static final int layout_about=0x7f090029;
        public static final int version=0x7f09002a;
        public static final int pro=0x7f09002b;
        public static final int switch_view=0x7f090062;
        public static final int listview=0x7f09005f;
        public static final int fill_up_date=0x7f09004d;
        public static final int fill_up_days=0x7f09004e;
        public static final int fill_up_mileage=0x7f090050;
        public static final int fill_up_fuel=0x7f09004f;
        public static final int fill_up_trip=0x7f090051;
        public static final int fill_up_consumption=0x7f090052;
        public static final int fill_up_costs=0x7f090053;
        public static final int fill_up_price=0x7f090054;
        public static final int fill_up_noteseparator=0x7f090055;
        public static final int fill_up_note=0x7f090056;
        public static final int add_fill_up_button=0x7f090057;
        public static final int details=0x7f09005e;
        public static final int value=0x7f09005d;
        public static final int input1_text=0x7f090043;
        public static final int input1=0x7f090044;
        public static final int input1_unit=0x7f090045;
        public static final int input2_text=0x7f090046;
        public static final int input2=0x7f090047;
        public static final int input2_unit=0x7f090048;
        public static final int input3_text=0x7f090049;
        public static final int input3=0x7f09004a;
        public static final int input3_unit=0x7f09004b;
        public static final int partial=0x7f09004c;
        public static final int import_select_file=0x7f090058;
        public static final int spinner_import_csv=0x7f090059;
        public static final int import_mode=0x7f09005a;
        public static final int info_button_import_csv=0x7f09005b;
        public static final int mainlayout=0x7f09005c;
        public static final int layout_import_info=0x7f090030;
        public static final int layout_changelog=0x7f09002e;
        public static final int graphSpinner=0x7f090060;
        public static final int graph=0x7f090061;
        public static final int groupname=0x7f090063;
        public static final int calc_info_header=0x7f09000b;
        public static final int help_source=0x7f090008;
        public static final int help_fillups=0x7f09000a;
        public static final int help_usage=0x7f09000c;
        public static final int used_fillups=0x7f090009;
        public static final int make=0x7f09000d;
        public static final int model=0x7f09000e;
        public static final int note=0x7f09000f;
        public static final int export_not_pro_header=0x7f090040;
        public static final int menu_delete=0x7f090065;
        public static final int menu_edit=0x7f090064;
        public static final int menu_delete_all=0x7f090066;
        public static final int menu_copy=0x7f090067;
        public static final int menu_cars=0x7f090068;
        public static final int menu_export_import=0x7f090069;
        public static final int menu_settings=0x7f09006a;
        public static final int menu_info=0x7f09006b;
        public static final int menu_exit=0x7f09006c;
        public static final int menu_key=0x7f09006d;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=1;
        public static final int com_admob_android_ads_AdView_keywords=5;
        public static final int com_admob_android_ads_AdView_primaryTextColor=2;
        public static final int com_admob_android_ads_AdView_refreshInterval=6;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=3;
        public static final int com_admob_android_ads_AdView_testing=0;
        public static final int com_admob_android_ads_AdView_textColor=4;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd=7;
    }
    public static final class layout {
        public static final int calc=0x7f030000;
        public static final int car_edit=0x7f030001;
        public static final int car_row=0x7f030002;
        public static final int cars_list=0x7f030003;
        public static final int charts=0x7f030004;
        public static final int cost_edit=0x7f030005;
        public static final int cost_row=0x7f030006;
        public static final int cost_separator_footer=0x7f030007;
        public static final int cost_separator_header=0x7f030008;
        public static final int costs_list=0x7f030009;
        public static final int dialog_about=0x7f03000a;
        public static final int dialog_changelog=0x7f03000b;
        public static final int dialog_help=0x7f03000c;
        public static final int dialog_import_info=0x7f03000d;
        public static final int export=0x7f03000e;
        public static final int export_import=0x7f03000f;
        public static final int export_not_pro=0x7f030010;
        public static final int fill_up_edit=0x7f030011;
        public static final int fill_up_row=0x7f030012;
        public static final int fill_ups_list=0x7f030013;
        public static final int importlayout=0x7f030014;
        public static final int main=0x7f030015;
        public static final int settings=0x7f030016;
        public static final int stats_child_row=0x7f030017;
        public static final int stats_flipper=0x7f030018;
        public static final int stats_group_row=0x7f030019;
        public static final int stats_separator=0x7f03001a;
    }
    public static final class raw {
        public static final int example_combined=0x7f050000;
        public static final int example_costs=0x7f050001;
        public static final int example_fillups=0x7f050002;
        public static final int explanations=0x7f050003;
    }
    public static final class anim {
      public static final int flip_in=0x7f040000;
      public static final int flip_out=0x7f040001;
    }
}
