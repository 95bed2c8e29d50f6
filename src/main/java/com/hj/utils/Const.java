/*
 * Holds the app-wide constants and a few mutable static flags: storage paths under the external
 * storage root, web service endpoints, preference keys, language codes, menu ids, broadcast action
 * and extra names, bundle keys and media extensions. Paths and the preference file name are
 * computed once when the class is initialised. The non-final statics act as global state shared
 * between screens.
 */
package com.hj.utils;

import android.os.Environment;

import java.io.File;

public class Const {
	public final static String APPTYPE = "57";
	public static final boolean IS_FULLVERSION = false;
	public static final boolean IS_GOOGLE_PLAY = false;

	public static final String FALSE = "false";
	public static final String TRUE = "true";

	/**
	 * Read once at class load, so a later change of the external storage root is not picked up.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	/**
	 * Root under which FileUtil puts images, media and other files; it ends in a separator so
	 * names can be appended directly.
	 */
	public static final String APP_ROOT_PATH = SDPATH + "HJApp" + File.separator + "dictation" + File.separator;
	public static final String APP_MEDIA_DIRNAME = "mediaRes";
	public static final String IMAGES_DIRNAME = "images";
	public static final String SOURCE = "a_txk_cet";

	private static final String BASE_URL = "http://listen-api.example/listen/api/Mobile.ashx";
	public static final String TONGJI_URL = "http://client-api.example/app/api/client_Utility.ashx";
	public static final String SUB_PRO = "http://listen-api.example/listen/api/Mobile.asmx/SubMenu";
	public static final String GET_IS_SUB = "http://listen-api.example/listen/api/Mobile.asmx/MenuIsSub";
	public static final String DISSUB_PRO = "http://listen-api.example/listen/api/Mobile.asmx/DisSubMenu";
	/**
	 * Each query endpoint is BASE_URL plus an op parameter naming the server operation.
	 */
	public static final String GET_MENU_LIST = BASE_URL + "/?op=GetMenuList";
	public static final String GET_USER_LISTEN_LIST = BASE_URL + "/?op=GetUserListenList";
	public static final String GET_LISTEN_LIST_FROM_PRO = BASE_URL + "/?op=GetMenuListenList2";
	public static final String GET_LATEST_LISTEN_LIST = BASE_URL + "/?op=GetListenList";
	public static final String GET_LISTEN_DETAIL = BASE_URL + "/?op=GetListen";
	public static final String FEEDBACK_URL = "http://feedback.example/feedback/?alias=" + SOURCE;
	public static final String UPGRADEURL = "http://client-api.example/app/api/mobile_Update.ashx?action=update&appname="
			+ SOURCE;
	/**
	 * Not final: it starts empty and is filled in at run time.
	 */
	public static String APKURL = "";
	public static final String SEARCH_JSON = BASE_URL + "/?op=SearchListenList";
	public static final String GET_MY_PRO_LIST = BASE_URL + "/?op=GetMyMenuList";
	public static final String JSON_NAME = "json.json";
	/**
	 * Mutable flag shared through the static field; nothing here synchronises access to it.
	 */
	public static boolean isLoading = false;

	public static final String PREFS_LANG = "dictation_lang";
	public static final String PREFS_NEED_HELP = "dictation_need_help";
	public static final String PREFS_AD_DATE = "dictation_ad_date";
	public static boolean NEED_HELP = false;
	public static String APP_NAME = "dictation";
	/**
	 * Evaluated once at class init from APP_NAME's initial value, giving "dictation_flag".
	 * Assigning APP_NAME later does not rename the preferences file used by PrefsUtil.
	 */
	public static final String PREFS_APP_FLAG = APP_NAME + "_flag";

	public static String currLang = "all";
	/**
	 * Order matters: a stored language index picks from this array, so index 4 is "all", the
	 * default that PrefsUtil returns.
	 */
	public static String[] langParams = new String[] { "en", "jp", "fr", "kr", "all" };

	/**
	 * Distinct ids, starting at 2, for the options menu items.
	 */
	public static final int MENU_LOGIN = 2;
	public static final int MENU_CLEAR = 3;
	public static final int MENU_EXIT = 4;
	public static final int MENU_SHARE = 5;
	public static final int MENU_MORE = 6;
	public static final int MENU_ABOUT = 7;
	public static final int MENU_FEEDBACK = 8;

	/**
	 * Action and extra names are plain non-final strings, and senders and receivers must read the
	 * same field for their intents to match.
	 */
	public static String ACTION_DOWNACTION = "com.hj.dictation.downaction";
	public static String ACTION_LANGS_CHANGE = "com.hj.dictation.changeLangs";
	public static String ACTION_DOWNLOAD_EXTRA_NAME = "download_result";
	public static String ACTION_DOWNLOAD_EXTRA_ID = "download_id";
	public static String ACTION_GET_LISTEN_DETAIL = "com.hj.dictation.get_listen_detail";
	public static String ACTION_START_LOGIN = "com.hj.dictation.start_login";
	public static String ACTION_LOGIN = "com.hj.dictation.action_login";
	public static String ACTION_REFRESH = "com.hj.dictationnew.Refresh";
	public static String ACTION_EXIT = "com.hj.dictation.exit";
	public static String ACTION_TOAST = "com.hj.dictation.toast";
	public static String ACTION_RELOAD = "com.hj.dictationnew.Reload";
	public static String ACTION_NEXTPAGE = "com.hj.dictation.nextpage";
	public static String ACTION_ONMYDOWNLOADITEMLONGCLICK = "com.hj.dictation.onmydownloaditemlongclick";
	public static String ACTION_MYDOWNLOADDELETE = "com.hj.dictation.mydownloaddelete";

	public static String LANGS_CHANGE_EXTRA_LANGS = "langs_change_langs";
	public static String LANGS_CHANGE_EXTRA_LEVEL = "langs_change_level";

	public static String BUNDLE_ITEM_DETAIL = "bundle_item_detail";
	public static String BUNDLE_ITEM_BITMAP = "bundle_item_bitmap";
	public static String BUNDLE_IS_FROM_MYPROGRAM = "bundle_isFromMyProgram";
	public static String BUNDLE_ITEM_SHOWINDEX = "bundle_item_showindex";

	public static String DURATION = "duration";
	public static String MESSAGEID = "messageId";
	public static String POSITON = "position";

	public static boolean isRefresh = false;

	public static final String ALL = "all";
	public static final String EN = "en";
	public static final String JP = "jp";
	public static final String FR = "fr";
	public static final String KR = "kr";

	/**
	 * FileUtil.delFile looks for a media file with the new extension first and falls back to the
	 * old one.
	 */
	public static final String MEDIA_EXT = ".hjmp3";
	public static final String MEDIA_OLD_EXT = ".mp3";

	/**
	 * -1 marks that no search filter has been chosen.
	 */
	public static String SEARCH_LEVEL = "-1";
	public static int SEARCH_LANG = -1;
	public static int SEARCH_LEVEL_FROMINDEX = -1;

	public static final String FLAG_ONE = "only_flag_a";
	public static final String FLAG_TWO = "two_flag";
	public static final String FLAG_NONE = "no_flag";
	public static final String FLAG_DISENABLED = "disabled";
}
