/*
 * Defines the fixed string names used to read and write members of JSON objects and configuration
 * entries. Each is a public static final String, so callers share one spelling instead of retyping
 * literals. The class holds no state and no methods, and every value is a string literal. That
 * makes each constant a compile-time constant that the Java compiler copies into every class
 * referring to it, so a changed value reaches callers only after they are recompiled. Several
 * constants share one value and several differ only in letter case, so the value, not the Java
 * name, decides which member is matched.
 */
package com.synero.fjfxt_v2.common.config;

/**
 * json解析时,变量名称值的集合
 *
 */
public final class J {

/*	CITY	城市
	SHIXIAN 	市县*/

	public static final String CTRL = "CTRL";
	/**
	 * CTRL above and AREA carry no JSON_ prefix in their Java names. The prefix is only part of
	 * the identifier and never part of a value, so dropping or adding it does not change the
	 * member being read.
	 */
	public static final String AREA = "AREA";
	public static final String JSON_DEFAULT = "DEFAULT";
	public static final String JSON_DEFAULTCODE = "DEFAULTCODE";
	/**
	 * Because these are constant expressions, they can be used directly as case labels in a switch
	 * on a String. Two labels with the same value in one switch would not compile, which matters
	 * where constants share a value.
	 */
	public static final String JSON_HOST = "HOST";
	public static final String JSON_BASEMAP = "BASEMAP";
	/**
	 * The value is mixed-case defaultQX while its neighbours are upper case. JSON member names are
	 * compared exactly, so a payload sending DEFAULTQX or defaultqx would not match this key.
	 */
	public static final String JSON_DEFAULTQX = "defaultQX";
	public static final String JSON_LOGIN = "LOGIN";
	public static final String JSON_GUEST = "GUEST";
	public static final String JSON_DEFAULT_AREA_NAME = "DEFAULT_AREA_NAME";
	public static final String JSON_GUEST_AUTO_LOGIN = "GUEST_AUTO_LOGIN";

	public static final String JSON_PASSWORD = "PASSWORD";
	/**
	 * Both OAuth keys are lower-case with underscores, unlike the upper-case keys around them.
	 * Their values must be kept exactly as written for a lookup to succeed.
	 */
	public static final String JSON_OAUTHSECRET = "oauth_token_secret";
	public static final String JSON_OAUTHTOKEN = "oauth_token";
	public static final String JSON_UNAME = "UNAME";
	public static final String JSON_TYPE = "TYPE";
	public static final String JSON_AVG = "AVG";
	public static final String JSON_AVG_BASIN = "AVG_BASIN";

	public static final String JSON_LIMIT = "LIMIT";

	public static final String JSON_ALIGNMODEL = "ALIGNMODEL";
	/**
	 * JSON_LIST and the unprefixed LIST further down both hold LIST. Code using either one reads
	 * the same member, so changing the value of only one of them would split callers across two
	 * different names.
	 */
	public static final String JSON_LIST = "LIST";
	
	//!!!新功能
	public static final String JSON_NEW_LIST = "LIST_NEW";

	public static final String JSON_MAX3 = "MAX3";
	public static final String JSON_AVG_MAX3 = "AVG_MAX3";

	// 降雨预报起始IDS
	public static final String JSON_LIST_ORDER = "LIST_ORDER";
	/**
	 * CURTF and the TF and TFLIST keys further down are three separate member names. A lookup with
	 * one will not find data stored under another.
	 */
	public static final String JSON_CURTF = "CURTF";
	public static final String JSON_SCHEME = "SCHEME";
	public static final String JSON_UPDATE = "UPDATE";
	public static final String JSON_URL = "URL";

	public static final String JSON_CURRENTPAGE = "CURRENTPAGE";

	/**
	 * JSON_DATA and JSON_data further down both hold the lower-case value data, so they are
	 * interchangeable at runtime. Editing one value alone would make them diverge.
	 */
	public static final String JSON_DATA = "data";
	public static final String JSON_MAX_NEW = "MAX_NEW";
	public static final String JSON_FQ_NEW = "FQ_NEW";
	public static final String JSON_SQ = "SQ";
	public static final String JSON_YQ = "YQ";
	public static final String JSON_DLSJY = "DLSJY";
	public static final String JSON_QYTJ = "QYTJ";
	public static final String JSON_FQ = "FQ";
	public static final String JSON_LJTJ = "LJTJ";
	public static final String JSON_LJTJ_TOWN = "LJTJ_TOWN";
	public static final String JSON_ZYKZZ = "ZYKZZ";
	public static final String JSON_BASIN1 = "BASIN1";
	public static final String JSON_BASIN2 = "BASIN2";
	public static final String JSON_BASIN3 = "BASIN3";
	public static final String JSON_LY = "LY";
	public static final String JSON_SFW = "SFW";
	public static final String JSON_JZYL = "JZYL";
	public static final String JSON_TXL = "TXL";
	public static final String JSON_XGZL = "XGZL";

	public static final String JSON_SHARE_URL = "SHARE_URL";
	public static final String JSON_SHARE_MSG = "SHARE_MSG";

	public static final String JSON_MYLTJ_FBT = "MYLTJ_FBT";
	public static final String JSON_MYLTJ_FBT_NEW = "MYLTJ_FBT_NEW";
	public static final String JSON_MYLTJ_CITY = "MYLTJ_CITY";
	public static final String JSON_MYLTJ_LY = "MYLTJ_LY";
	public static final String JSON_MYL_FBTTITLE = "MYL_FBTTITLE";

	public static final String JSON_TF = "TF";
	public static final String JSON_TFLIST = "TFLIST";

	/**
	 * success is lower case while STATU and VALUE are upper case. The response being parsed must
	 * use these exact casings, since a case mismatch yields no member.
	 */
	public static final String JSON_SUCCESS = "success";
	public static final String JSON_STATU = "STATU";
	public static final String JSON_VALUE = "VALUE";
	/**
	 * The value is the four-letter text TRUE, so it can only equal a string member. A JSON boolean
	 * true read as a boolean is not equal to this String, and a lower-case true string would not
	 * match either.
	 */
	public static final String JSON_ORECAST_TRUE = "TRUE";
	public static final String SHIPING = "SHIPING";
	public static final String LIST = "LIST";

	public static final String JSON_SCALE = "SCALE";
	public static final String JSON_SCALELEVEL = "SCALELEVEL";
	public static final String JSON_ZOOM = "ZOOM";
	public static final String JSON_SK = "SK";

	public static final String JSON_SHARE = "SHARE";
	// 降水量
	public static final String JSON_JYFBT = "JYFBT";
	public static final String JSON_RECT = "RECT";

	public static final String JSON_RESULT = "RESULT";
	public static final String JSON_RESULTOBJ = "RESULTOBJ";
	public static final String JSON_SHEMAOBJ = "SHEMAOBJ";
	/**
	 * schema here, SCHEME earlier and the SHEMAOBJ key above it are three distinct names that
	 * differ in spelling and case. Each maps to its own member.
	 */
	public static final String JSON_SCHEMA = "schema";

	public static final String JSON_STCDNAME = "STCDNAME";
	/**
	 * STNM and the lower-case stnm defined in the station query group are two different keys that
	 * differ only by case. Choose the one whose casing the parsed object actually uses.
	 */
	public static final String JSON_STNM = "STNM";
	public static final String JSON_YQLVL = "YQLVL";
	// 预报json解析
	public static final String JSON_DESCRIPTIONS = "DESCRIPTIONS";
	// 申请json解析
	public static final String JSON_DETAIL = "DETAIL";
	// 看汛期
	public static final String JSON_KANGHANG = "KANGHANG";
	// 坐标解析
	public static final String JSON_LTTD = "LTTD";
	/**
	 * LTTD and LGTD are one of several coordinate pairs in this class. The others are X and Y, LNG
	 * and LAT, and latitude and longitude. They are not aliases, so a payload answers only to the
	 * pair it was written with.
	 */
	public static final String JSON_LGTD = "LGTD";
	public static final String JSON_X = "X";
	public static final String JSON_Y = "Y";
	// 气象图标
	public static final String JSON_IMG = "IMG";
	public static final String JSON_PIC = "PIC";
	public static final String JSON_POSITION = "POSITION";
	// 气温
	public static final String JSON_TEMP = "TEMP";

	// 提交电子
	public static final String JSON_BH = "BH";
	// 单个流域的认领和回退
	public static final String JSON_F_SHENG = "F_SHENG";
	public static final String JSON_F_SHI = "F_SHI";
	public static final String JSON_F_XIAN = "F_XIAN";
	public static final String JSON_F_AREA = "F_AREA";
	public static final String JSON_F_LY = "F_LY";
	public static final String JSON_F_BASIN1 = "F_BASIN1";
	public static final String JSON_F_BASIN2 = "F_BASIN2";
	public static final String JSON_F_BASIN3 = "F_BASIN3";
	/**
	 * The Java name reads ACTUNIT but the value is F_ATCUNIT. Any lookup through this constant
	 * uses the value's spelling, so compare against F_ATCUNIT when tracing traffic.
	 */
	public static final String JSON_F_ACTUNIT = "F_ATCUNIT";

	// 雨情信息查询 (降雨)
	public static final String JSON_RESPGRADENM_TEXT = "预警响应等级";
	/**
	 * The _TEXT constants hold Chinese display labels, not member names. Each one pairs with the
	 * upper-case key of the same stem in the next group, for example JSON_WARNNM_TEXT with
	 * JSON_WARNNM. Adding a field means adding both halves.
	 */
	public static final String JSON_WARNGRADENM_TEXT = "预警等级";
	public static final String JSON_RESPSTIME_TEXT = "预警相应时间";
	public static final String JSON_WARNNM_TEXT = "预警名称";
	public static final String JSON_ADNM_TEXT = "行政区划";
	public static final String JSON_WARNSTM_TEXT = "预警开始时间";
	public static final String JSON_WARNETM_TEXT = "预警结束时间";
	public static final String JSON_WARNDESC_TEXT = "预警说明";
	public static final String JSON_WARNSTATUSNM_TEXT = "预警状态";
	public static final String JSON_ADCD_TEXT = "行政区划码";

	/**
	 * These ten keys correspond one-for-one with the ten labels above. A field shown with a label
	 * is read through its key here, so renaming a key without its label, or the reverse, breaks
	 * that pairing.
	 */
	public static final String JSON_WARNNM = "WARNNM";
	public static final String JSON_ADNM = "ADNM";
	public static final String JSON_WARNSTM = "WARNSTM";
	public static final String JSON_WARNETM = "WARNETM";
	public static final String JSON_RESPGRADENM = "RESPGRADENM";
	public static final String JSON_RESPSTIME = "RESPSTIME";
	public static final String JSON_WARNGRADENM = "WARNGRADENM";
	public static final String JSON_WARNDESC = "WARNDESC";
	public static final String JSON_WARNSTATUSNM = "WARNSTATUSNM";
	public static final String JSON_ADCD = "ADCD";

	public static final String JSON_WIDTH = "WIDTH";
	public static final String JSON_HEIGHT = "HEIGHT";

	public static final String JSON_NAME = "NAME"; // 预警名称
	public static final String JSON_PATH = "PATH"; // 预警路径
	public static final String JSON_FPATH = "FPATH";
	public static final String JSON_FTYPE = "FTYPE";
	public static final String JSON_DOCTYPE = "DOCTYPE";

	public static final String JSON_XIAN = "XIAN";

	// 巡查轨迹
	public static final String JSON_CXTM = "CXTM";
	public static final String JSON_CXNM = "CXNM";
	public static final String JSON_CX = "CX";
	/**
	 * Values in this group are a prefix, a dollar sign, and a sub-type word, such as sqfw$all or
	 * yqfw$ljtj. Matching needs the whole string including the dollar sign; splitting on $ would
	 * give sqfw or yqfw and the sub-type separately.
	 */
	public static final String JSON_SQFW_ALL = "sqfw$all";
	public static final String JSON_SQFW_ZYKZZ = "sqfw$major";
	public static final String JSON_SQFW_CHAOJING = "sqfw$warn";
	public static final String JSON_SQFW_SHUIKU = "sqfw$reservoir";
	public static final String JSON_SQFW_CHAOXI = "sqfw$tide";
	public static final String JSON_YQFW_ALL = "yqfw$all";
	public static final String JSON_YQFW_DUANSHI = "yqfw$dsqy";
	public static final String JSON_YQFW_JIZHI = "yqfw$jzyl";
	public static final String JSON_YQFW_LIANGJITONGJI = "yqfw$ljtj";
	public static final String JSON_YQFW_QUYU = "yqfw$qyjy";

	public static final String JSON_MEDIALISTURL = "MEDIALISTURL";
	/**
	 * Names in this group do not reliably spell their values: this one is GETSTATION. The ENNMTYPE
	 * key and the EnnmType key below it differ only in case, so they are distinct member names.
	 */
	public static final String JSON_STATIONURL = "GETSTATION"; // 站点选择网址
	public static final String JSON_WARNLISTURL = "WARNLIST";
	public static final String JSON_ENNMTYPE_URL = "ENNMTYPE";// 预案类型
	public static final String JSON_EnnmType = "EnnmType";
	public static final String JSON_XqType = "XqType";
	public static final String JSON_REOCRDURL = "RECORDURL";// 预案

	/**
	 * The value ends in _NEW although the Java name does not. Both keys on these lines name
	 * configuration entries rather than data fields.
	 */
	public static final String JSON_URL_AREA_EXTREME = "AREA_EXTREME_NEW";// 雨情信息-面平均雨量分析
	public static final String JSON_URL_RADAR_RAINFALL = "RADAR_RAINFALL";// 雨情信息-雷达降雨

	public static final String JSON_APPLICATION = "APPLICATION";
	public static final String JSON_APPLICATIONTAG = "APPLICATIONTAG";
	public static final String JSON_APPLICATIONURL = "APPLICATIONURL";
	public static final String JSON_ICONBYANDROID = "ICONBYANDROID";
	public static final String JSON_APPNAME = "APPNAME";
	public static final String JSON_APPNODE = "APPNODE";
	public static final String JSON_APPEXT = "APPEXT";
	public static final String JSON_APPSHOW = "APPSHOW";
	public static final String JSON_APPCODE = "APPCODE";
	public static final String JSON_APPURL = "APPURL";
	public static final String JSON_DEFATE_TIME_BEGIN = "DEFATE_TIME_BEGIN";
	public static final String JSON_CNAME = "CNAME";
	public static final String JSON_APPS = "APPS";// 所有应用
	public static final String JSON_APKS = "APKS";
	public static final String JSON_ACT = "ACT";
	public static final String JSON_IMAGE = "IMAGE";
	public static final String JSON_SHIXIAN = "SHIXIAN";
	public static final String JSON_SHI = "SHI";
	public static final String JSON_SHENG = "SHENG";
	public static final String JSON_ZJJ = "ZJJ";
	public static final String JSON_IMAGEDETAIL = "IMAGEDETAIL";

	// ！！！搬迁
	public static final String JSON_FANGXUN = "FANGXUN";// 防汛抗旱总指挥部
	public static final String JSON_REPORT = "REPORT";// 气象应急分析
	public static final String JSON_TITLE = "TITLE";
	public static final String JSON_PARENTID = "PARENTID";
	/**
	 * JSON_UPPER_ID holds ID, JSON_id holds id, and JSON_ID holds _id with a leading underscore.
	 * These are three different member names, and the one called JSON_ID does not match the one
	 * whose value is ID.
	 */
	public static final String JSON_UPPER_ID = "ID";

	// 用户登陆异常
	public static final String JSON_LOGINERROR = "LOGIN_ERROR";

	// 调度
	public static final String JSON_TQYB = "TQYB";// 获得国省调度数据

	public static final String JSON_CITY = "CITY";

	/**
	 * code and error_code are separate members. Reading one does not fall back to the other if it
	 * is absent.
	 */
	public static final String JSON_code = "code";
	public static final String JSON_error_code = "error_code";

	public static final String JSON_data = "data";
	public static final String JSON_ID = "_id";

	// summary
	public static final String JSON_grade = "grade";
	public static final String JSON_grade_range = "grade_range";
	public static final String JSON_strong_type = "strong_type";
	public static final String JSON_wave_height = "wave_height";// 潮位
	public static final String JSON_grade_data = "grade_data";
	public static final String JSON_type_name = "type_name";
	public static final String JSON_begin_time = "begin_time";
	public static final String JSON_end_time = "end_time";

	// warn
	public static final String JSON_warn_info = "warn_info";
	public static final String JSON_forecast = "forecast";

	// basin
	public static final String JSON_basin_name = "basin_name";

	// mapview
	public static final String JSON_EXTREMA = "extrema";
	public static final String JSON_extrema_hour = "extrema_hour";
	public static final String JSON_grade_val = "grade_val";
	public static final String JSON_color = "color";
	public static final String JSON_area_rate = "area_rate";
	public static final String JSON_isoline_path = "isoline_path";

	// scale
	public static final String JSON_max_zoom = "max_zoom";
	public static final String JSON_min_zoom = "min_zoom";
	public static final String JSON_label_max_zoom = "label_max_zoom";
	public static final String JSON_label_min_zoom = "label_min_zoom";

	// extrema
	public static final String JSON_position = "position";
	/**
	 * val, w_val and otq_val here reappear as JSON_BXSK_val, JSON_BXSK_w_val and JSON_BXSK_otq_val
	 * below, with identical values. Either constant of a pair reads the same member.
	 */
	public static final String JSON_val = "val";
	public static final String JSON_w_val = "w_val";
	public static final String JSON_otq_val = "otq_val";

	/**
	 * The JSON_BXSK_ group mostly repeats values defined elsewhere: name, time, w_val, otq_val and
	 * val all also exist under other constants. Only inq_val is unique to this group. rain_val is
	 * shared with JSON_RAINVALUE.
	 */
	public static final String JSON_BXSK_name = "name";
	public static final String JSON_BXSK_time = "time";
	public static final String JSON_BXSK_w_val = "w_val";
	public static final String JSON_BXSK_inq_val = "inq_val";
	public static final String JSON_BXSK_otq_val = "otq_val";
	public static final String JSON_BXSK_rain_val = "rain_val";
	public static final String JSON_BXSK_val = "val";
	public static final String JSON_RAIN_DESCRIPTION = "rain_description";
	public static final String JSON_RSCD = "RSCD";
	/**
	 * JSON_RAINVALUE and JSON_BXSK_rain_val both hold rain_val, so either can be used to read the
	 * same member.
	 */
	public static final String JSON_RAINVALUE = "rain_val";

	/**
	 * 3.2获取指定雨量站编号的特征雨量
	 */
	public static final String JSON_pops = "pops";
	public static final String JSON_sets = "sets";

	// 5.2-获取气象实况信息
	public static final String JSON_wind_dir = "wind_dir";
	public static final String JSON_wind_power = "wind_power";
	public static final String JSON_weather_situation = "weather_situation";
	public static final String JSON_temperature = "temperature";
	public static final String JSON_pressure = "pressure";
	public static final String JSON_move_dir = "move_dir";
	public static final String JSON_move_speed = "move_speed";
	public static final String JSON_wind_speed = "wind_speed";
	public static final String JSON_forecast_time = "forecast_time";

	// 台风路径
	public static final String JSON_tfbh = "tfbh";
	/**
	 * Track keys here are all lower case with underscores. The quadrant keys are separate members
	 * from the plain radius keys, so reading radius7 does not return radius7_quad.
	 */
	public static final String JSON_points = "points";
	public static final String JSON_strong = "strong";
	public static final String JSON_speed = "speed";
	public static final String JSON_radius7 = "radius7";
	public static final String JSON_radius7_quad = "radius7_quad";
	public static final String JSON_radius10 = "radius10";
	public static final String JSON_radius10_quad = "radius10_quad";
	public static final String JSON_radius12_quad = "radius12_quad";

	// JSON_RESULTOBJ
	public static final String JSON_TAG = "tag";
	public static final String JSON_time = "time";

	// 水利监测(河流测站查询)
	public static final String JSON_stcd = "stcd";
	public static final String JSON_stnm = "stnm";

	// 水利监测（城市查询）
	public static final String JSON_id = "id";

	/**
	 * name equals JSON_BXSK_name, and latitude and longitude are the lower-case spelled-out
	 * coordinate pair. The LNG and LAT keys below are a different, upper-case pair.
	 */
	public static final String JSON_name = "name";
	public static final String JSON_latitude = "latitude";
	public static final String JSON_longitude = "longitude";
	public static final String JSON_LNG = "LNG";
	public static final String JSON_LAT = "LAT";
	public static final String JSON_remark = "remark";
	public static final String JSON_rain_isonline = "rain_isonline";

	// 视频监视query
	public static final String vdnm = "vdnm";

	// JSON_公共
	public static final String JSON_error = "error";
	public static final String JSON_message = "message";

	// 预案解析
	public static final String JSON_email = "email";
	public static final String JSON_ne = "ne";
	public static final String JSON_nw = "nw";
	public static final String JSON_nrwtlv = "nrwtlv";

	public static final String JSON_sw = "sw";
	public static final String JSON_se = "se";
	public static final String JSON_signl_level = "signl_level";

	public static final String JSON_sonorg = "sonorg";
	public static final String JSON_parent_id = "parent_id";
	public static final String JSON_sonusers = "sonusers";
	public static final String JSON_real_name = "real_name";
	public static final String JSON_isatphone = "isatphone";
	public static final String JSON_isatphone2 = "isatphone2";
	public static final String JSON_duty = "duty";
	public static final String JSON_mobileid = "mobileid";
	/**
	 * The Java name has an underscore but the value is workunit without one. Payloads must use
	 * workunit.
	 */
	public static final String JSON_work_unit = "workunit";

	public static final String JSON_power = "power";
	public static final String JSON_description = "description";
	/**
	 * description, descriptions and the upper-case DESCRIPTIONS defined earlier are three distinct
	 * keys. They differ only by plural and case.
	 */
	public static final String JSON_descriptions = "descriptions";
	public static final String JSON_unit_fax = "unit_fax";
	public static final String JSON_unit_code = "unit_code";
	public static final String JSON_unit_address = "unit_address";
	public static final String JSON_phone2 = "phone2";
	public static final String JSON_phone3 = "phone3";
	/**
	 * Each of the six duty slots, day or night and first to third, has a name key and a matching
	 * key with an _id suffix. Code handling one slot usually needs both constants of the pair.
	 */
	public static final String JSON_day_duty_first = "day_duty_first";
	public static final String JSON_day_duty_first_id = "day_duty_first_id";
	public static final String JSON_day_duty_second = "day_duty_second";
	public static final String JSON_day_duty_second_id = "day_duty_second_id";
	public static final String JSON_day_duty_third = "day_duty_third";
	public static final String JSON_day_duty_third_id = "day_duty_third_id";
	public static final String JSON_night_duty_first = "night_duty_first";
	public static final String JSON_night_duty_first_id = "night_duty_first_id";
	public static final String JSON_night_duty_second = "night_duty_second";
	public static final String JSON_night_duty_second_id = "night_duty_second_id";
	public static final String JSON_night_duty_third = "night_duty_third";
	public static final String JSON_night_duty_third_id = "night_duty_third_id";

	// 领导
	public static final String JSON_leader_id = "leader_id";
	public static final String JSON_leader_name = "leader_name";

	// //镇领导日志功能
	public static final String JSON_title = "title";
	public static final String JSON_news_title = "news_title";
	public static final String JSON_publish_time = "publish_time";
	public static final String JSON_content = "content";
	public static final String JSON_log = "log";
	public static final String JSON_defaultAtcunit = "defaultAtcunit";
	public static final String JSON_defaultAtcunit2 = "defaultAtcunit2";

	// 气象预报
	public static final String JSON_url = "url";
	public static final String JSON_full_url = "full_url";
	public static final String JSON_city_code = "city_code";

	// 气象预报返回参数
	public static final String JSON_city_name = "city_name";
	public static final String JSON_area_code = "area_code";
	public static final String JSON_area_name = "area_name";
	public static final String JSON_week = "week";

	// 气象预报返回参数
	public static final String JSON_ttcp = "ttcp";
	/**
	 * status, status_code, status_text and state are four separate member names. None is an alias
	 * of another.
	 */
	public static final String JSON_status = "status";
	public static final String JSON_status_code = "status_code";
	public static final String JSON_status_text = "status_text";
	public static final String JSON_state = "state";

	// 信息反馈
	public static final String JSON_fax = "fax";

	// 信息查询
	public static final String JSON_begin_val = "begin_val";
	public static final String JSON_end_val = "end_val";
	public static final String JSON_startdrp = "startdrp";
	public static final String JSON_enddrp = "enddrp";
	public static final String JSON_sum_val = "sum_val";
	public static final String JSON_data_time = "data_time";
	public static final String JSON_time_interval = "time_interval";
	public static final String JSON_levelduration = "levelduration";

	// 运单修改参数
	public static final String JSON_contact_id = "contact_id";
	public static final String JSON_phone = "phone";

	public static final String JSON_driver_id = "driver_id";
	public static final String JSON_driver_name = "driver_name";

	public static final String JSON_atta_id = "atta_id";

	// 文件与目录
	public static final String JSON_file_path = "file_path";
	public static final String JSON_file_title = "file_title";
	public static final String JSON_file_type = "file_type";
	/**
	 * filepath and filetype here differ from file_path and file_type above only by the underscore.
	 * Likewise createtime differs from create_time, so each spelling reads a different member.
	 */
	public static final String JSON_filepath = "filepath";
	public static final String JSON_filetype = "filetype";
	public static final String JSON_previewpath = "previewpath";
	public static final String JSON_relative_path = "relative_path";
	public static final String JSON_isdirectory = "isdirectory";
	public static final String JSON_directory_id = "directory_id";
	public static final String JSON_directory_name = "directory_name";
	public static final String JSON_directory_parent_id = "directory_parent_id";
	public static final String JSON_create_time = "create_time";
	/**
	 * createtime here and CREATETIME further down differ only by case and are distinct keys.
	 */
	public static final String JSON_createtime = "createtime";

	// 消息
	public static final String JSON_msg_id = "msg_id";
	public static final String JSON_msg_content = "msg_content";
	public static final String JSON_send_time = "send_time";

	// 天气预警
	public static final String JSON_areacode = "areacode";
	public static final String JSON_areaname = "areaname";

	// 地灾县
	public static final String JSON_COUNTYNAME = "county_name";

	// 地灾镇
	public static final String JSON_TOWNNAME = "town_name";

	// 地灾隐患点
	public static final String JSON_DANGER_LEVEL = "DANGERLEVEL";

	// 防汛通知
	public static final String JSON_user_id = "user_id";
	public static final String JSON_user_name = "user_name";
	public static final String JSON_unit_id = "unit_id";
	public static final String JSON_unit_name = "unit_name";
	/**
	 * The Java name ends in CHECKED but the value is ischeck. Matching uses the value.
	 */
	public static final String JSON_ISCHECKED = "ischeck";
	public static final String JSON_isselected = "isselected";

	// 监测预警
	public static final String JSON_warn_val = "warn_val";
	public static final String JSON_ensure_val = "ensure_val";
	/**
	 * over_warn_val and over_ensure_val are separate members from warn_val and ensure_val. Reading
	 * one does not give the other.
	 */
	public static final String JSON_over_warn_val = "over_warn_val"; // 超警值
	public static final String JSON_over_ensure_val = "over_ensure_val"; // 超保值

	// 工程字段
	public static final String JSON_bnscln = "bnscln";
	public static final String JSON_bnsctp = "bnsctp";
	public static final String JSON_dmtp = "dmtp";
	public static final String JSON_dmtpel = "dmtpel";
	public static final String JSON_gtornb = "gtornb";
	public static final String JSON_gtorsz = "gtorsz";
	public static final String JSON_wptn = "wptn";

	// 视频报障
	public static final String JSON_ename = "ename";

	// 天气实况(站点天气实况)
	public static final String JSON_area_level = "area_level";

	// home fragment item
	public static final String JSON_current_level = "current_level";
	public static final String JSON_is_current = "is_current";

	// 任务添加
	public static final String JSON_warn_duration = "warn_duration";
	/**
	 * DESC and ASC are upper-case text values. A lower-case desc or asc would not be equal under
	 * String.equals.
	 */
	public static final String JSON_DESC = "DESC";
	public static final String JSON_ASC = "ASC";

	/**
	 * Remark starts with a capital R and is distinct from the lower-case remark defined earlier.
	 */
	public static final String JSON_REMARK = "Remark";
	public static final String JSON_CREATETIME = "CREATETIME";
	public static final String JSON_TEXT = "TEXT";
	public static final String JSON_FORECAST = "FORECAST";
	/**
	 * small and normal are lower-case values while LEFT and RIGHT below are upper case. Compare
	 * each against its own constant rather than assuming one casing.
	 */
	public static final String JSON_ALIGNMODEL_SMALL = "small";
	public static final String JSON_ALIGNMODEL_NORMAL = "normal";
	public static final String JSON_WXYT_ALIGN = "ALIGN";
	public static final String JSON_WXYT_ALIGN_LEFT = "LEFT";
	public static final String JSON_WXYT_ALIGN_RIGHT = "RIGHT";

	public static final String JSON_SCHEME_APPCODE = "SCHEME_APPCODE";

	public static final String JSON_ADDRESS = "address";
	/**
	 * The Java name is spelled LOACTION but the value is location. Lookups use location.
	 */
	public static final String JSON_LOACTION = "location";

	/**
	 * json 解析格式
	 **/
	public static final String JSON_STATION_RANGE_PREFIX_PROVINCE = "STATION_RANGE_PREFIX_PROVINCE";
	public static final String JSON_STATION_RANGE_PREFIX_ALL = "STATION_RANGE_PREFIX_ALL";

	// M1 主要地址配置项
	public static final String JSON_REQUEST_DATA_START_TIME_AT_8AM = "REQUEST_DATA_START_TIME_AT_8AM";// 是否从8点开始
	/**
	 * Keys from here on name configuration entries that hold addresses or switches, rather than
	 * data fields. Their values follow the upper-case underscore style except isRadarRainShow.
	 */
	public static final String JSON_PARCEL_VALUE = "PARCEL_VALUE";// 第三方
																	// 高德，百度...

	public static final String JSON_MEDIA_UPLOAD_URL = "MEDIA_UPLOAD";// 图片，视频指针文件上传
	/**
	 * The value is lower-camel isRadarRainShow, unlike the upper-case configuration keys around
	 * it. A configuration entry must match this casing exactly.
	 */
	public static final String JSON_RADAR_RAIN_SHOW = "isRadarRainShow";
	public static final String JSON_RADAR_HOUR_RAIN = "RADAR_HOUR_RAIN";
	// M2 每日更新1-2次
	public static final String JSON_RIAN_WARN_URL = "RIAN_WARN_URL";// 雨情关联预警
	public static final String JSON_XC_INFO_URL = "XC_INFO_URL";// 巡查讯息

	public static final String JSON_SQXX_ALL_STATION_URL = "SQXX_ALL_STATION_URL";// 水情信息-所有站点
	public static final String JSON_YQXX_ALL_STATION_URL = "YQXX_ALL_STATION_URL";// 雨情信息-所有站点

	/**
	 * The value is DANGER_RECORDLIST, with no underscore between RECORD and LIST and no _URL
	 * suffix, unlike the Java name.
	 */
	public static final String JSON_DANGER_RECORD_LIST_URL = "DANGER_RECORDLIST";

	// M6 报警推送地址
	public static final String JSON_PUSH_SFW_URL = "PUSH_SFW_URL";

	// M7 离线/一键报警资料包下载地址
	public static final String JSON_OFFLINE_WEB_URL = "OFFLINE_WEB_URL";
	/**
	 * The MEDIA_DOWNLOAD_PREFIX value is a key name only. Whatever prefix it looks up comes from
	 * the configuration being read, not from this class.
	 */
	public static final String JSON_MEDIA_DOWNLOAD_PREFIX = "MEDIA_DOWNLOAD_PREFIX";

	// 媒体文件上传
	public static final String JSON_UPLOAD_TYPE = "UPLOAD_TYPE";
	public static final String JSON_UPLOAD_URL = "UPLOAD_URL";

	public static final String JSON_PLAY_DEFAULT_INDEX = "PLAY_DEFAULT_INDEX";

	// 摄像头SDK参数
	public static final String camera_id = "camera_id";
	/**
	 * type and JSON_type both hold type, so the unprefixed and prefixed names read the same
	 * member. Changing only one of them would split callers.
	 */
	public static final String type = "type";
	public static final String JSON_type = "type";
	/**
	 * department, like camera_id and type, has no JSON_ prefix in its Java name. That has no
	 * effect on the value used at runtime.
	 */
	public static final String department = "department";
}
