/*
 * Central store of app-wide constants and shared static state: storage directories, preference
 * names, server endpoints, timeouts, type codes and intent extra keys. Most paths and names are
 * built from Save_RootFile while the class initializes, so fields that read it must stay below it
 * in the file. Compile-time constants (static final primitives and literal Strings) are inlined
 * where they are used, so reading them does not initialize the class. The first read of any other
 * field does initialize it, and that runs the BaseApplication.getInstance() lookup. The non-final
 * fields are plain global variables that any code can overwrite.
 */
package com.belrimex.base;

import android.os.Environment;

import com.belrimex.vberhkuser.app.R;

import java.io.File;

/**
 * 基类静态变量
 */
public class BaseConstants {
	/**
	 * Runs first during class initialization, so the application instance must already be
	 * available. The later fields copy this value once. Reassigning it at runtime does not update
	 * LOG_PATH, the com.belrimex.* names or any of the cache paths.
	 */
	public static String Save_RootFile = BaseApplication.getInstance().getString(R.string.app_name_en);
	/**
	 * Timeout in milliseconds, 5 seconds, matching the socket timeout below.
	 */
	public static final int TimeoutConnection = 5000;
	/** Socket最长返回时间 */
	public static final int TimeoutSocket = 5000;
	/** 服务器响应返回正确 */
	public static final int StatusCode_OK = 200;
	/**
	 * Built once from the external storage root. For a root of /sdcard and an app name of X, this
	 * is "/sdcard/X/log/", with the trailing slash.
	 */
	public static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+ Save_RootFile+"/log/";
	/**
	 * 30000 ms is a 30 second initial delay, paired with an equal repeat period on the next line.
	 */
	public static final int Time_DELAY = 30000;// 30s
	public static final int Time_PERIOD = 30000;// 30s

	/**
	 * Socket endpoint given as a literal address and port. It is separate from the HTTP endpoints
	 * below.
	 */
	public static final String HostIp = "203.0.113.20";
	public static final int HostPort = 8155;
	public static final boolean isCancelable = true;

	/**
	 * Index 0 is Sunday. A java.util.Calendar DAY_OF_WEEK value (Sunday = 1) needs 1 subtracted
	 * before it indexes this array.
	 */
	public static final String[] WEEKS = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };
	/**
	 * Zero-based like java.util.Calendar.MONTH, so index 0 is January and index 11 is December.
	 */
	public static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Name strings used for stored settings. Renaming one means data saved under the old name is
	 * no longer found under the new one.
	 */
	public static final String SharedPreferences_Jpush_Chant = "Chant";
	public static final String SharedPreferences_Jpush_RemoveId = "Remove";
	public static final String SharedPreferences_LoginInfo = "LoginInfo";
	public static final String SharedPreferences_Jpush = "JpushInfo";
	public static final String SharedPreferences_LastViews = "LastViews";
	public static final String SharedPreferences_token = "token";
	public static final String SharedPreferences_account = "account";
	public static final String SharedPreferences_pass = "psw";
	public static final String SharedPreferences_RegisterId = "RegisterId";
	public static final String SharedPreferences_PushId = "SP_PushId";
	public static final String SharedPreferences_isFirstOpenSoft = "isFirstOpenSoft";
	public static final String SharedPreferences_isRegisterPhone = "isRegisterPhone";
	public static final String SharedPreferences_isInstallShortCut = "isInstallShortCut";
	public static final String SharedPreferences_Settings = "Settings";
	
	public static final String SharedPreferences_StartPic = "StartPic";
	public static final String PushId = "PushId";
	/**
	 * Mutable shared location state. It starts at 0 and empty strings until some code assigns real
	 * values.
	 */
	public static double lat = 0;
	public static double lng = 0;
	/**
	 * Non-final, so other code may replace these numbers at runtime.
	 */
	public static String ser_telephone = "55500001";
	public static String ser_telephone1 = "55500002";
	public static String citycode = "";
	public static String adrs = "";
	public static String city = "";
	public static String updateUrl = "http://203.0.113.30:8065/android_update_user.txt";

	/**
	 * Each name is "com.belrimex." + Save_RootFile + a suffix. For an app name of X, this one is
	 * "com.belrimex.X.settings". These fields must stay declared after Save_RootFile, or they will
	 * read null and contain the text "null".
	 */
	public static String Settings_NAME = "com.belrimex." + Save_RootFile + ".settings";
	public static String AccountManager_NAME = "com.belrimex." + Save_RootFile + ".accountmanager";
	public static String LastViews_NAME = "com.belrimex." + Save_RootFile + ".lastviews";
	public static String UPDATE_NAME = "com.belrimex." + Save_RootFile + ".update";
	public static String PushInfoServiceName = "com.belrimex." + Save_RootFile + ".pushinfo.Push_Service";
	public static String Settings_Auther = "com.belrimex." + Save_RootFile + ".auther";
	public static String Push_RegisterId = "com.belrimex." + Save_RootFile + ".push.registerId";
	public static final String SF = "SF";

	/** 存放图片的路径 */
	public static String FILE_SAVEPATH = Environment.getExternalStorageDirectory() + "/" + Save_RootFile + "/cache/portrait/";
	// 当前选中加入会议的人员的数据存储结构
	public static String Account = "com.belrimex." + Save_RootFile + ".selectjoinmeetinguser";
	/** 相机照片存放 */
	public static String CAMERA_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "camera";
	/** 裁剪照片存放路径 */
	public static String CROP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "/crop";
	/** 图片压缩 */
	public static String COMPRESS_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "compress";

	/**
	 * All cache directories sit under <external storage>/<Save_RootFile>/. Each ends in a slash
	 * except the face path, so callers appending file names must add the separator for that one.
	 */
	public static String CACHE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/filecache/";
	public static String CACHE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/imgcache/";
	public static String CACHE_IMG_TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/uploadimg/";
	public static String CACHE_SAVE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "imgs/";
	public static String CACHE_FACE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/face";
	/**
	 * Uses getPath() where the others concatenate the File directly. Both give the same path
	 * string.
	 */
	public static String NOMEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + Save_RootFile + File.separator + "cache/.nomedia/";

	/**
	 * Cache type codes 0 to 5, each distinct, used to pick which of the directories above a file
	 * belongs in.
	 */
	public static final int CACHE_FILETYPE_FILE = 0;
	public static final int CACHE_FILETYPE_FACE_IMG = 1;
	public static final int CACHE_FILETYPE_SAVE_IMG = 2;
	public static final int CACHE_FILETYPE_IMG = 3;
	public static final int CACHE_FILETYPE_IMG_SCALESMALL = 4;
	public static final int CACHE_FILETYPE_IMG_SCALEBIG = 5;
	/**
	 * Pixel threshold for large pictures. It has no unit conversion applied here.
	 */
	public static final int BIGPIC_SIZE = 2000;

	public static String FACE_IMG_CONTAIN_PATH = "static/image/smiley/";

	/**
	 * Each API endpoint below repeats the FRONT_URL prefix as literal text. Changing FRONT_URL
	 * alone does not move them, so every entry must be edited together.
	 */
	public static final String YEAR_URL = "http://203.0.113.10/awzb/api/web/index.php/live/monthlive";
	public static final String LIVE_URL = "http://203.0.113.10/awzb/api/web/index.php/live/index";
	public static final String DATE_URL = "http://203.0.113.10/awzb/api/web/index.php/live/minite";
	public static final String LOGIN_URL = "http://203.0.113.10/awzb/api/web/index.php/user/login";
	public static final String CHECK_URL = "http://203.0.113.10/awzb/api/web/index.php/user/check";//已注册手机检测接口
	public static final String REGISTER_URL = "http://203.0.113.10/awzb/api/web/index.php/user/register";
	public static final String EDIT_UESERINFO = "http://203.0.113.10/awzb/api/web/index.php/user/update";
	public static final String PLAY_URL = "http://203.0.113.10/awzb/api/web/index.php/live/free";
	public static final String OTHER_LOG = "http://203.0.113.10/awzb/api/web/index.php/user/third-party-login";
	public static final String MEMBERSUB_URL = "http://203.0.113.10/awzb/api/web/index.php/order-monthly/add";
	public static final String MEMBERLIST_URL = "http://203.0.113.10/awzb/api/web/index.php/package-monthly/get-package-monthly-list";
	public static final String MONTHLY_iNFO = "http://203.0.113.10/awzb/api/web/index.php/order-monthly/get-monthly-info";
	public static final String GOLDSUB_URL = "http://203.0.113.10/awzb/api/web/index.php/order-gold/add";
	public static final String GETGOLDLIST_URL = "http://203.0.113.10/awzb/api/web/index.php/package-gold/get-package-gold-list";
	public static final String GETGIFT_URL = "http://203.0.113.10/awzb/api/web/index.php/gift/get-gift-list"; //获取礼物列表
	public static final String BUYGIFT_URL = "http://203.0.113.10/awzb/api/web/index.php/gift/buy-gift";//购买礼物
	public static final String GETGOLDLEFT_URL = "http://203.0.113.10/awzb/api/web/index.php/gift/get-gold-left";//获取用户金币剩余
	public static final String GET_ADLIST = "http://203.0.113.10/awzb/api/web/index.php/ad/get-ad-list";
	public static final String AD_URL = "http://www.baidu.com";
	public static final String JUHEPAY = "http://203.0.113.10/awzb/api/web/index.php/pay/sign";
	public static final String PAYBACK="http://203.0.113.10/awzb/api/web/index.php/pay/paynow";
	public static final String SETHISTORY = "http://203.0.113.10/awzb/api/web/index.php/live-record/add";
	public static final String RECORD_URL = "http://203.0.113.10/awzb/api/web/index.php/live-record/list";
	public static final String LIVEONEDAY_URL = "http://203.0.113.10/awzb/api/web/index.php/live/one";
	public static final String APPOINTMENTADD_URL = "http://203.0.113.10/awzb/api/web/index.php/appointment/add";
	public static final String APPOINTMENTLIST_URL = "http://203.0.113.10/awzb/api/web/index.php/appointment/list";
	public static final String USERINFO_URL = "http://203.0.113.10/awzb/api/web/index.php/user/userinfo";
	/**
	 * Unlike the other endpoints, this points to a static page under /awzb/share/ rather than the
	 * index.php API.
	 */
	public static final String SHARE_URL = "http://203.0.113.10/awzb/share/share.html";

	public static final String FEEDBACK_URL = "http://203.0.113.10/awzb/api/web/index.php/feedback/submit";
	public static final String ORDERADD_URL = "http://203.0.113.10/awzb/api/web/index.php/order/add";
	public static final String SINGERDETAIL_URL ="http://203.0.113.10/awzb/api/web/index.php/singer/get-singer-detail" ;
	public static final String GETBILLLEST_URL = "http://203.0.113.10/awzb/api/web/index.php/gold-trade/get-gold-trade-list";//用户金币账单
	public static final String GETCHATTOKEN_URL = "http://203.0.113.10/awzb/api/web/index.php/chat/get-ry-token";//获取IM token
	public static final String CHATLIST_URL = "http://203.0.113.10/awzb/api/web/index.php/chat/list";//聊天列表
	public static final String CLEARALL_URL = "http://203.0.113.10/awzb/api/web/index.php/gold-trade/clear-gold-trade";//清空账单
	public static final String  DEL_URL= "http://203.0.113.10/awzb/api/web/index.php/gold-trade/del-gold-trade";//删除账单
	public static final String  FORUMLIST_URL= "http://203.0.113.10/awzb/api/web/index.php/forum/list";//论坛列表
	public static final String  FORUMDETAIL_URL= "http://203.0.113.10/awzb/api/web/index.php/note/detail";//论坛详情
	public static final String  FORUMINFO_URL= "http://203.0.113.10/awzb/api/web/index.php/forum/info";//论坛信息
	public static final String  POST_URL= "http://203.0.113.10/awzb/api/web/index.php/note/add";//发帖子
	public static final String  POSTING_PIC_URL= "http://203.0.113.10/awzb/api/web/index.php/note/pic";//上传图片
	public static final String  REPLY_URL = "http://203.0.113.10/awzb/api/web/index.php/reply/add";//回复
	public static final String  REPLYLIST_URL = "http://203.0.113.10/awzb/api/web/index.php/reply/list";//回复列表
	public static final String  MYFORUN_URL = "http://203.0.113.10/awzb/api/web/index.php/user/notelist";//我的帖子
	/**
	 * Plain key string, not a URL, despite sitting among the endpoints.
	 */
	public static final String  CHATLIST = "ChatList";//聊天列表
	/**
	 * Common prefix of the index.php endpoints above. Appending a route such as "user/login" gives
	 * LOGIN_URL.
	 */
	public static final String FRONT_URL = "http://203.0.113.10/awzb/api/web/index.php/";

	/**
	 * Default scale flag with value 1.
	 */
	public static final int SCALE_DEFAULT = 0x1;
	/**
	 * Non-final pixel widths, so any caller can change the shared default for every later reader.
	 */
	public static int DEFAULT_FACE_WIDTH = 40;
	public static int DEFAULT_AVATER_WIDTH = 80;
	public static int DEFAULT_LOG_AVATER_WIDTH = 150;

	/**
	 * Mutable numeric settings with no unit stated here. For example, RESULT_PAGECOUNT is 40.
	 */
	public static int RESULT_TEXTSIZE = 10;
	public static int RESULT_PAGECOUNT = 40;
	public static int RESULT_THEMESHIN = 50;
	public static int RESULT_COMMENT_DEFAULT = 20;
	public static int RESULT_COMMENT_PARENT = 30;

	/**
	 * Image display type codes 0 to 3, each distinct. They are not final, so they cannot be used
	 * as switch case labels.
	 */
	public static int IMGTYPE_INYERCEPT = 0;
	public static int IMGTYPE_SCALE = 1;
	public static int IMGTYPE_HOME = 2;
	public static int IMGTYPE_NORMAL = 3;
	
	
	
	/**
	 * Compression limit with no unit given, unlike the byte size on the next line.
	 */
	public static final long IMAGE_MAXSIZE = 100;//图片压缩
	/**
	 * 1024 * 500 = 512000 bytes.
	 */
	public static final long FILE_IMAGE_MAXSIZE = 1024 * 500;// 500KB
	  
	/**
	 * Title text shown for push notifications.
	 */
	public static final String PUSH_TITLE = "通知";//推送
	/**
	 * Service type codes 0 to 3, each distinct.
	 */
	public static final int JIEJI = 0;
	public static final int SONGJI = 1;
	public static final int DAYHIRE = 2;
	public static final int ONEKEY = 3;

    /**
     * Holds one drawable resource ID. Its length sets how many hint images are available.
     */
    public static int[] newFunctionHintPics = { R.drawable.icon };

	/** 打开Preview时传递的参数 */
	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
}
