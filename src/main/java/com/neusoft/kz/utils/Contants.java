/*
 * Collects the string and int constants the app shares: scanner broadcast action and extra names,
 * server status codes, intent keys, relative endpoint paths with their request field names,
 * SharedPreferences keys, log file names and dialog mode values. Only the fields marked final are
 * compile-time constants. The Java compiler copies those into every class that reads them, so
 * changing one means rebuilding the classes that read it, while the other fields are read at run
 * time.
 */
package com.neusoft.kz.utils;

/**
 * 常量类
 */
public class Contants {
	//包名
	public static String PACKNAME = "com.neusoft.kz";
	//按键发送的广播
	public static String BRACOD_FUNCTION_BUTTON_DOWN = "urovo.rcv.start";
	//扫描内容
	public static String BRACOD_CONTEXT = "urovo.rcv.message";
	public static String SCAN_TEXT = "Scan_context";
	//http
	public static final int DEFAULT_TIMEOUT = 30000;
	//服务器配置状态
	public static final String IS_AUTO_IP_CONFIG = "isIpAutoConfig";
	
	/*************** 返回状态  ***************/
	public static String RESULT_OK = "0";//成功
	/**
	 * Status codes are strings, so "0" and "01" are different values: both mean success, and the
	 * second also marks the last order.
	 */
	public static String RESULT_FINISH_OK = "01";//成功(最后一单)
	public static String RESULT_ERROR1 = "1";//查询时，空
	public static String RESULT_ERROR2 = "2";//用户已签收货物
	public static String RESULT_ERROR3 = "3";//错误0单或多单
	public static String RESULT_ERROR4 = "4";//扫描后无该数据
	public static String RESULT_ERROR5 = "5";//扫描后已扫，且未上车
	public static String RESULT_ERROR6 = "6";//已上车，不可操作
	public static String RESULT_ERROR7 = "7";//密码错误
	/**
	 * "7" and "07" are two distinct codes that both mean a wrong password, so a check for one will
	 * not match the other.
	 */
	public static String RESULT_ERROR07 = "07";//密码错误
	public static String RESULT_ERROR8 = "8";//已最后一单，不可点击下一单
	public static String RESULT_ERROR9 = "9";//请输入用户名和用户密码
	public static String RESULT_ERROR10 = "10";//该用户未出货
	public static String RESULT_ERROR11 = "11";//没有数据
	public static String RESULT_ERROR12 = "12";//系统出错
	public static String RESULT_ERROR13 = "13";//已签收
	public static String RESULT_ERROR14 = "14";//已发货
	public static String RESULT_ERROR15 = "15";//账号已存在
	public static String RESULT_ERROR16 = "16";//手机号码不正确
	
	/*************** 跳转传参  ***************/
	//扫描界面
	public static String INTENT_DATA = "intent_data";
	public static String INTENT_NAME = "intent_name";
	
	/************************ 接口url  ************************/
	//登录接口
	public static String LOGIN_URL = "/pda/pdaLogin";
	public static String LOGIN_REQUEST = "loginRequest";
	//确认签收扫描
	public static String CONFIRM_URL = "/pda/pda_confirmOrder";
	/**
	 * The names from here to IS_MAX are plain key strings for request fields or intent extras, not
	 * paths. The endpoint paths hold only the part after the host and start with a slash.
	 */
	public static String ORDERID = "orderId";
	public static String USERID = "userId";
	public static String SUBMITFLAG = "submitFlag";
	public static String ISFROMMAIN = "isFromMain";
	public static String FINISHFLAG = "finishFlag";
	public static String LOCATORINFOS = "locatorInfos";
	public static String SKUINFO = "skuInfo";
	public static String LOCATORID = "locatorId";
	public static String SKUINFOS = "skuInfos";
	public static String EDITINPUT = "editInput";
	public static String SKU_COUNT = "skuCount";//sku总数
	public static String IS_MAX = "isMax";
	//查询仓库内物料（手持终端）
	public static final String SEARCH_SKU_FROM_LOCATION_CODE = "/pda/pda_searchSKUFromLocationCode";
	//查询sku物料在哪（手持终端）
	public static final String SEARCH_LOCATION_CODE_FROM_SKU = "/pda/pda_searchLocationCodeFromSKU";
	//删除仓库指定sku物料
	public static final String DELETE_SKU_FROM_LOCATION = "/pda/pda_deleteSKUFromLoc";
	//添加bin（手持终端）
	public static final String ADD_SKU_TO_LOCATION = "/pda/pda_addSKUToLocation";
	//更新sku（手持终端）
	public static final String UPDATE_SKU_TO_LOCATION = "/pda/pda_updateSKUToLoc";
	//检查并准备扫描订单详情
	public static final String CHECKVERSION_NEWACCINFO_GETORDERDETAIL = "/pda/pda_checkAndPrepareScanOrderDetail";
	//查询单号
	public static String QUERY_URL = "/pda/pda_queryOrder";
	//查询成功 然后回传给后台
	public static String COLLECTION_FINISH_URL = "/pda/pda_collectionFinish";
	//查询下一个
	public static String QUERY_NEXT_URL = "/pda/pda_collectionNext";
	//提交按钮
	public static String SUBMIT_URL = "/pda/pda_submitOrder";
	public static String T_ORDER = "tOrder";
	//查询详情
	public static String DETAIL_URL = "/pda/pda_queryDoneDetail";
	//查询订单列表
	public static String DETAIL_LIST_URL = "/pda/pda_queryDoneList";
	//查询时间
	public static String SUBMIT_TIME = "submitTime";
	//查询当前apk版本
	public static String UPDATE_URL = "/pda/pda_queryApkVersion";
	public static String VERSION_ID = "versionId";
	//已出完货，更新已出货订单列表
	public static String UPDATE_DONE_URL = "/pda/pda_updateDoneList";
	/**
	 * DataManager.init uses NAME, NAME_ID, NAME_PU, DEPARTMENT_ID and NEED_LOCATION_MANAGER as
	 * SharedPreferences keys, so renaming one of these values loses what is already stored under
	 * the old key.
	 */
	public static String NAME = "name";
	public static String NAME_ID = "nameid";
	public static String NAME_PU = "namepu";
	public static String DEPARTMENT_ID = "departmentId";
	public static String NEED_LOCATION_MANAGER = "needLocationManager";
	//查询版本号
	public static String UPDATE_DATA = "/pda/pda_queryNewAccInfo";
	public static String UPDATE_TIME = "accUpdateTime";
	//公共请求码，用于用户点击取消时
	public static String REQUEST_KEY = "requestKey";
	//内部领料单列表查询接口
	public static String INNER_OUTER = "/pda/pda_innerOuterConfirm";
	//内部领料单追加接口
	public static String ADD_PRE = "/pda/pda_addPreInnerVoucher";
	//验证当前页面的上车数量是否与后台一致
	public static String CHECK_INNER = "/pda/pda_checkInnerOuterAmount";
	//模糊搜索和搜索原厂编码后台回传的json字段名
	public static String CANCELINFOS = "cancelInfos";
	//log
	public static final String LOG_FILE1 = "carzone1.log";
	/**
	 * PrintLogUtil writes to these two file names in turn, each capped at 2 MB.
	 */
	public static final String LOG_FILE2 = "carzone2.log";
	//对话框状态
	public final static int DIALOG_SCAN_STATE = 0;
	/**
	 * Each of the three int groups here restarts at 0, so STATE_ADD and DIALOG_LOCATOR_TYPE are
	 * equal, and only the group a value came from gives it meaning.
	 */
	public final static int DIALOG_TEXT_STATE = 1;
	public final static int DIALOG_LOADING_STATE = 2;
	//修改编辑对话框状态
	public final static int STATE_ADD = 0;//新增
	public final static int STATE_UPDATE = 1;//修改
	//修改编辑对话框中功能
	public final static int DIALOG_LOCATOR_TYPE = 0;//货位
	public final static int DIALOG_SKU_TYPE = 1;//SKU
	
}
