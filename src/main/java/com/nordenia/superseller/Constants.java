/*
 * Gathers the app's shared string and integer constants into one holder class, with nested classes
 * grouping them by concern: intent actions, table and column names, content-provider paths with
 * their match codes and Uris, preference keys, network parameter names and endpoints, intent extra
 * keys, date patterns, XML names, and small sets of int codes. Nearly every field is a static
 * final String or int literal, so the compiler copies its value into each class that uses it, and
 * changing one means rebuilding those users. The exceptions are the Uri fields in Provider, built
 * by Uri.parse when that class first loads, and four static fields without final, which any code
 * can reassign for the whole process. No member holds per-instance state, so nothing here needs to
 * be instantiated.
 */
package com.nordenia.superseller;

import android.net.Uri;

/**
 * Used only through its static members; it declares no instance fields or methods, and each nested
 * class is one more group of constants.
 */
public class Constants {
    /**
     * Upper-case text forms of a boolean; as plain strings they equal only the exact same spelling
     * under String.equals, so a lower-case "true" does not match TRUE_STR.
     */
    public static final String TRUE_STR = "TRUE";
    public static final String FALSE_STR = "FALSE";

    /**
     * A zero-length string, so it matches only text with no characters at all and never matches
     * null.
     */
    public static final String EMPTY = "";
    /**
     * NULL is the four-letter text null, not a null reference, so it can only match stored or
     * serialized text that literally reads null.
     */
    public static final String NULL = "null";
    public static final String ARRAY_START = "[";
    public static final String SEPARATOR = ";";
    /**
     * A single line-feed character, not a carriage return plus line feed.
     */
    public static final String ENTER = "\n";
    public static final String SPACE = " ";

    public static final String FRAME_TAG = "APanda_Frame";

    /**
     * The database file name, upper-case extension included; a different value would point at a
     * different file, and rows saved under the old name would not be read.
     */
    public static final String DATABASE_NAME = "SUPER_SELLER.DB3";
    public static final int DATABASE_VERSION = 308;
    /**
     * Three fixed int identifiers with distinct values, so none of them collides with another if
     * they are used in the same id space.
     */
    public static final int NOTIFICATION = 130536458;
    public static final int REPEAT_REMIND_ID = 1415425256;
    public static final int REPEAT_SMS_ID = 1755243324;
    public static final String SHARED_PREFER = "super_seller_shared_prefer";

    /**
     * A broadcast action string; a receiver only hears it if it filters on exactly this text, so
     * sender and receiver must both use this constant.
     */
    public static final String EXIT_ACTION = "broadcast.filter.EXIT_ACTION";

    /**
     * Worked value: 24 * 60 * 60 is the int 86400, and multiplying by the long 1000L promotes the
     * result to long, giving 86,400,000 milliseconds in one day.
     */
    public static final long PER_DAY_MILL_SECOND = 24 * 60 * 60 * 1000L;

    /**
     * These three are static but not final, so they are not inlined at compile time and any code
     * may reassign them, with the new value seen by every later reader in the process.
     */
    public static String UPYUN_USER_NAME = "upyun_operator";
    public static String UPYUN_USER_PWD = "YOUR_UPYUN_PASSWORD";
    public static String UPYUN_BUCKET_NAME = "superseller";

    /**
     * A negative code, so it can never equal a zero or positive count or id.
     */
    public static final int CODE_FAILURE = -1;

    /**
     * Two direction codes, 1 and 2; 0 is neither, so a zero-initialized int matches no direction.
     */
    public static final int ORDER_UP = 1;
    public static final int ORDER_DONW = 2;

    /**
     * action
     */
    public class Action {
        /**
         * Every action string here starts with the application package name, which keeps it apart
         * from other apps' actions; an intent carrying one reaches only components whose intent
         * filters declare the same string.
         */
        public static final String SPLASH_ACTIVITY = "com.nordenia.superseller.SPLASH";
        public static final String HOME_ACTIVITY = "com.nordenia.superseller.HOME";
        public static final String CUSTOMER_EDIT_ACTIVITY = "com.nordenia.superseller.CUSTOMER.EDIT";
        public static final String LOG_EDIT_ACTIVITY = "com.nordenia.superseller.LOG.EDIT";
        public static final String STATUS_EDIT_ACTIVITY = "com.nordenia.superseller.STATUS.EDIT";
        public static final String TAG_ACTIVITY = "com.nordenia.superseller.TAG";
        public static final String TAG_EDIT_ACTIVITY = "com.nordenia.superseller.TAG_EDIT";
        public static final String LOG_LIST_ACTIVITY = "com.nordenia.superseller.LOG.LIST";
        public static final String CALENDAR_ACTIVITY = "com.nordenia.superseller.CALENDAR";
        public static final String REPORT_ACTIVITY = "com.nordenia.superseller.REPORT";
        public static final String REPORT_GRID_ACTIVITY = "com.nordenia.superseller.REPORT.GRID";
        public static final String DAILIES_OF_DAY_ACTIVITY = "com.nordenia.superseller.DAILIES.DAY";
        public static final String GOAL_ACTIVITY = "com.nordenia.superseller.GOAL";
        public static final String SETTING_ACTIVITY = "com.nordenia.superseller.SETTING";
        public static final String PASSWORD_ACTIVITY = "com.nordenia.superseller.PASSWORD";
        public static final String PASSWORD_SAFE_ACTIVITY = "com.nordenia.superseller.PASSWORD.SAFE";
        public static final String ABOUT_ACTIVITY = "com.nordenia.superseller.ABOUT";
        public static final String HELP_ACTIVITY = "com.nordenia.superseller.HELP";
        public static final String REGEDIT_ACTIVITY = "com.nordenia.superseller.REGEDIT";
        public static final String BIND_ACTIVITY = "com.nordenia.superseller.BIND";
        public static final String NOTIFICATION_ACTIVITY = "com.nordenia.superseller.NOTIFICATION";
        public static final String SYS_MSG_ACTIVITY = "com.nordenia.superseller.SYS_MSG";
        public static final String TEAM_EDIT_ACTIVITY = "com.nordenia.superseller.TEAM.EDIT";
        public static final String TEAM_LIST_ACTIVITY = "com.nordenia.superseller.TEAM.LIST";
        public static final String SCAN_ACTIVITY = "com.nordenia.superseller.SCAN";
        public static final String QUICK_ADD = "com.nordenia.superseller.QUICK_ADD";
        public static final String QUICK_UPDATE = "com.nordenia.superseller.QUICK_UPDATE";
        public static final String SMS_EDIT_ACTIVITY = "com.nordenia.superseller.SMS.EDIT";
        public static final String REMIND_ACTIVITY = "com.nordenia.superseller.REMIND";
        public static final String CONTACTS_ACTIVITY = "com.nordenia.superseller.CONTACTS";
        public static final String TEMPLATE_EDIT_ACTIVITY = "com.nordenia.superseller.TEMPLATE.EDIT";
        public static final String TEMPLATE_LIST_ACTIVITY = "com.nordenia.superseller.TEMPLATE.LIST";
        public static final String CARE_ACTIVITY = "com.nordenia.superseller.CARE";
        public static final String REMOVE_REPEAT_ACTIVITY = "com.nordenia.superseller.REMOVE.REPEAT";

        /**
         * Actions for broadcasts rather than screens; the sending and receiving sides must both
         * use these exact strings or the broadcast is not delivered to the receiver.
         */
        public static final String BROADCAST_SENT_SMS = "com.nordenia.superseller.BROADCAST.SMS.SENT";
        public static final String BROADCAST_DELIVERED_SMS = "com.nordenia.superseller.BROADCAST.SMS.DELIVERED";
        public static final String TIMER_TASK_RECEIVER = "com.nordenia.superseller.BROADCAST.TIMER_TASK";
    }

    /**
     * db
     */
    public static class Tab {
        /**
         * Table names all carry the TAB_ prefix; they are the names inside the database file, so
         * changing a value leaves existing data under the old table name.
         */
        public static final String CUSTOMER = "TAB_CUSTOMER";
        public static final String LOG = "TAB_LOG";
        public static final String TEAM = "TAB_TEAM";
        public static final String CONTACT = "TAB_CONTACT";
        public static final String EMAIL_TYPE = "TAB_EMAIL_TYPE";
        public static final String TIMER_TASK = "TAB_TIMER_TASK";
        public static final String GOAL = "TAB_GOAL";
        public static final String PERFORMANCE = "TAB_PERFORMANCE";
        public static final String MSG = "TAB_MSG";
        public static final String SYS_MSG = "TAB_SYS_MSG";
        public static final String TAG = "TAB_TAG";
        public static final String TEMPLATE = "TAB_TEMPLATE";
    }

    /**
     * Declared static so it can hold the Uri fields, which Uri.parse builds when the class first
     * loads; unlike the String and int fields, those Uris are shared objects and not copied into
     * callers at compile time.
     */
    public static class Provider {
        /**
         * Every Uri below embeds this authority, so it has to match the authority the content
         * provider is registered under, or resolving these Uris finds no provider.
         */
        public static final String AUTHORITIES = "com.nordenia.superseller.CONTENT_PROVIDER";

        public static final String PATH_CUSTOMER = "customer";
        public static final Uri URI_CUSTOMER = Uri.parse("content://" + AUTHORITIES + "/" + PATH_CUSTOMER);
        /**
         * Each path has a collection code and a _SINGLE code; all 25 codes in Provider are
         * distinct, so an int taken back from a match identifies exactly one path and form.
         */
        public static final int CODE_CUSTOMER = 1001;
        public static final int CODE_CUSTOMER_SINGLE = 1002;

        public static final String PATH_DIRECTORY = "directory";
        public static final Uri URI_DIRECTORY = Uri.parse("content://" + AUTHORITIES + "/" + PATH_DIRECTORY);
        public static final int CODE_DIRECTORY = 1003;
        public static final int CODE_DIRECTORY_SINGLE = 1004;

        public static final String PATH_LOG = "log";
        public static final Uri URI_LOG = Uri.parse("content://" + AUTHORITIES + "/" + PATH_LOG);
        public static final int CODE_LOG = 1005;
        public static final int CODE_LOG_SINGLE = 1006;

        public static final String PATH_TEAM = "team";
        public static final Uri URI_TEAM = Uri.parse("content://" + AUTHORITIES + "/" + PATH_TEAM);
        public static final int CODE_TEAM = 1007;
        public static final int CODE_TEAM_SINGLE = 1008;

        public static final String PATH_TIMER_TASK = "timer_task";
        public static final Uri URI_TIMER_TASK = Uri.parse("content://" + AUTHORITIES + "/" + PATH_TIMER_TASK);
        public static final int CODE_TIMER_TASK = 1009;
        public static final int CODE_TIMER_TASK_SINGLE = 1010;

        public static final String PATH_GOAL = "goal";
        public static final Uri URI_GOAL = Uri.parse("content://" + AUTHORITIES + "/" + PATH_GOAL);
        public static final int CODE_GOAL = 1011;
        public static final int CODE_GOAL_SINGLE = 1012;

        public static final String PATH_PERFORMANCE = "performance";
        public static final Uri URI_PERFORMANCE = Uri.parse("content://" + AUTHORITIES + "/" + PATH_PERFORMANCE);
        public static final int CODE_PERFORMANCE = 1013;
        public static final int CODE_PERFORMANCE_SINGLE = 1014;

        public static final String PATH_EMAIL_TYPE = "email_type";
        public static final Uri URI_EMAIL_TYPE = Uri.parse("content://" + AUTHORITIES + "/" + PATH_EMAIL_TYPE);
        public static final int CODE_EMAIL_TYPE = 1015;
        public static final int CODE_EMAIL_TYPE_SINGLE = 1016;

        public static final String PATH_TAG = "tag";
        public static final Uri URI_TAG = Uri.parse("content://" + AUTHORITIES + "/" + PATH_TAG);
        public static final int CODE_TAG = 1017;
        public static final int CODE_TAG_SINGLE = 1018;

        public static final String PATH_MSG = "msg";
        public static final Uri URI_MSG = Uri.parse("content://" + AUTHORITIES + "/" + PATH_MSG);
        public static final int CODE_MSG = 1019;
        public static final int CODE_MSG_SINGLE = 1020;

        public static final String PATH_TEMPLATE = "template";
        public static final Uri URI_TEMPLATE = Uri.parse("content://" + AUTHORITIES + "/" + PATH_TEMPLATE);
        public static final int CODE_TEMPLATE = 1021;
        public static final int CODE_TEMPLATE_SINGLE = 1022;

        public static final String PATH_SYS_MSG = "sys_msg";
        public static final Uri URI_SYS_MSG = Uri.parse("content://" + AUTHORITIES + "/" + PATH_SYS_MSG);
        public static final int CODE_SYS_MSG = 1023;
        /**
         * Only distinctness matters, not sequence: the single sys_msg code is 1026 while 1024
         * belongs to the join path and 1025 is taken by no code in Provider.
         */
        public static final int CODE_SYS_MSG_SINGLE = 1026;

        /**
         * The join path gets only a collection code and no _SINGLE variant, so no single-row code
         * exists for it.
         */
        public static final String PATH_CUSTOMER_JOIN_DIRECTORY = "customer_join_directory";
        public static final Uri URI_CUSTOMER_JOIN_DIRECTORY = Uri.parse("content://" + AUTHORITIES + "/" + PATH_CUSTOMER_JOIN_DIRECTORY);
        public static final int CODE_CUSTOMER_JOIN_DIRECTORY = 1024;
    }

    public class Col {
        /**
         * The values, not the field names, are the column names, and several differ: EMAIL is
         * COL_MAIL, TYPE_CODE is COL_TYPE_ID, LAST_LOG_CONTENT is COL_LOG_CONTENT and
         * DEFAULT_BIRTHDAY_TYPE is COL_BIRTHDAY_TYPE.
         */
        public static final String ID = "COL_ID";
        public static final String COMPANY = "COL_COMPANY";
        public static final String CONTACT = "COL_CONTACT";
        public static final String NAME = "COL_NAME";
        public static final String STATUS = "COL_STATUS";
        public static final String HOUR = "COL_HOUR";
        public static final String MINUTE = "COL_MINUTE";
        public static final String DAILY_TIME = "COL_DAILY_TIME";
        public static final String REPEAT = "COL_REPEAT";
        public static final String CHANGE_TIME = "COL_CHANGE_TIME";
        public static final String UPLOAD_TIME = "COL_UPLOAD_TIME";
        public static final String INTERVAL = "COL_INTERVAL";
        public static final String CUSTOMER_ID = "COL_CUSTOMER_ID";
        public static final String TIME = "COL_TIME";
        public static final String TITLE = "COL_TITLE";
        public static final String DATE = "COL_DATE";
        public static final String CONTENT = "COL_CONTENT";
        public static final String REMARK = "COL_REMARK";
        public static final String NUMBER = "COL_NUMBER";
        public static final String EMAIL = "COL_MAIL";
        public static final String LAST_LOG_CONTENT = "COL_LOG_CONTENT";
        /**
         * LOG_ID and LOG_DATE hold the same strings as LAST_LOG_ID and LAST_LOG_DATE further down,
         * so each pair names one column.
         */
        public static final String LOG_ID = "COL_LOG_ID";
        public static final String LOG_DATE = "COL_LOG_DATE";
        public static final String LOG_COUNT = "COL_LOG_COUNT";
        public static final String MILL_TIME = "COL_MILL_TIME";
        public static final String TYPE = "COL_TYPE";
        public static final String EXECUTED = "COL_EXECUTED";
        public static final String MEMBER_COUNT = "COL_MEMBER_COUNT";
        public static final String TEAM_CODE = "COL_TEAM_CODE";
        public static final String TYPE_CODE = "COL_TYPE_ID";
        public static final String TYPE_DESC = "COL_TYPE_DESC";
        public static final String USERNAME = "COL_USERNAME";
        public static final String DATE_TYPE = "COL_DATE_TYPE";
        public static final String OBJECT = "COL_OBJECT";
        public static final String FAMILY = "COL_FAMILY";
        public static final String HABIT = "COL_HABIT";
        public static final String TEAM_ID = "COL_TEAM_ID";
        public static final String LAST_LOG_TYPE = "COL_LOG_TYPE";
        public static final String MONEY = "COL_MONEY";
        public static final String FIRST_TEXT = "COL_FIRST_TEXT";
        public static final String ORDER = "COL_ORDER";
        public static final String DEFAULT_BIRTHDAY_TYPE = "COL_BIRTHDAY_TYPE";
        public static final String LUNAR_BIRTHDAY = "COL_LUNAR_BIRTHDAY";
        public static final String SOLAR_BIRTHDAY = "COL_SOLAR_BIRTHDAY";
        public static final String YEAR = "COL_YEAR";
        public static final String MONTH = "COL_MONTH";
        public static final String IS_SYS = "COL_IS_SYS";
        public static final String SYS_ID = "COL_SYS_ID";
        public static final String LAST_LOG_TIME = "COL_LOG_TIME";
        public static final String LAST_CHECK_SMS_TIME = "COL_LAST_CHECK_SMS_TIME";
        public static final String REMOTE_ID = "COL_REMOTE_ID";
        public static final String SYS_CONTACT_ID = "COL_SYS_CONTACT_ID";
        public static final String CONTACT_TYPE = "COL_CONTACT_TYPE";
        public static final String BEGIN_TIME = "COL_BEGIN_TIME";
        public static final String END_TIME = "COL_END_TIME";
        public static final String TASK_TYPE = "COL_TASK_TYPE";
        public static final String IO_TYPE_FLAG = "COL_IO_TYPE_FLAG";
        public static final String SIMPLE_LOG_DATE = "COL_SIMPLE_LOG_DATE";
        public static final String ORDER_CHANGE_STATUS = "COL_ORDER_CHANGE_STATUS";
        /**
         * Same string as LOG_ID, and LAST_LOG_DATE matches LOG_DATE; being separate literals,
         * editing one value does not change its twin.
         */
        public static final String LAST_LOG_ID = "COL_LOG_ID";
        public static final String LAST_LOG_DATE = "COL_LOG_DATE";
        public static final String LAST_LOG_TYPE_NAME = "COL_LOG_TYPE_NAME";
        public static final String RMIND_TYPE = "COL_RMIND_TYPE";
        public static final String TAGS = "COL_TAGS";
        public static final String SHORT_TEXT = "COL_SHORT_TEXT";
    }

    /**
     * shared pref
     */
    public class Prefer {
        /**
         * Preference keys; the string values are what is persisted, so changing one makes entries
         * written under the old key unreadable through it.
         */
        public static final String MAIN_MODE = "main_mode";
        // 是否第一次绑定
        public static final String IS_NEW_BIND = "is_new_bind";
        // 绑定的用户名 账户名
        public static final String BIND_USERNAME = "bind_username";
        public static final String BIND_REMOTEID = "bind_remote_id";
        // 暗号密码
        public static final String BIND_DARK_PASSWORD = "bind_dark_password";

        /**
         * Three keys under the MICMGR_ prefix, the same prefix as the related parameter and URL
         * names in NetConstants.
         */
        public static final String MICMGR_USERNAME = "micmgr_username";
        public static final String MICMGR_PASSWORD = "micmgr_password";
        public static final String MICMGR_COOKIE = "micmgr_cookie";

        // default sort of list
        public static final String DEFAULT_SORT = "default_sort";

        // 极光推送 alias
        public static final String PUSH_ALIAS = "push_alias";
        public static final String APP_SECRET = "app_secret";
        public static final String APP_SECRET_SAFE = "app_secret_safe";
        // backup path
        public static final String BACKUP_PATH = "backup_path";

        public static final String AUTO_CALL_LISTENER = "auto_call_listener";
        public static final String CALL_CUSOMER_INFO_LISTENER = "call_customer_info_listener";

        // 是否同步 添加的联系人
        public static final String SYNC_ADD = "sync_add";

        /**
         * A different key string from Col.LAST_CHECK_SMS_TIME, so this preference and that column
         * are kept separately.
         */
        public static final String LAST_CHECK_SMS_MILLS_TIME = "last_check_sms_mills_time";

        public static final String IS_TIP_NOT_SUPPORT_1_0_3_BACKUP = "is_tip_not_support_1_0_3_backup";

        public static final String LAST_TRANS_TIME_MILLS = "last_trans_time_mills";
    }

    public class Service {
        /**
         * An action name with the package prefix, so it can only be resolved by components that
         * declare this exact string.
         */
        public static final String CHECK_LAST_CALLLOG = "com.nordenia.superseller.service.CHECK_LAST_CALLLOG";
    }

    public class NetConstants {
        /**
         * Request parameter names the server side reads, some as short codes such as UN and UP;
         * they must be sent exactly as written here.
         */
        public static final String PARAM_USERNAME = "UN";
        public static final String PARAM_PASSWORD = "UP";
        public static final String PARAM_REG_USERNAME = "loginname";
        public static final String PARAM_REG_PASS = "loginpwd";
        public static final String PARAM_REG_TYPE = "registertype";
        public static final String PARAM_CLIENT_TYPE = "clienttype";
        public static final String PARAM_PLATFORM = "platform";
        public static final String PARAM_BODY = "body";

        public static final String PARAM_MSG_TYPE = "msg_type";
        public static final String PARAM_RECEIVER_VALUE = "receiver_value";
        public static final String PARAM_MSG_CONTENT = "msg_content";

        /**
         * Each of these endpoints already carries a query string with ac and cmprs, so further
         * parameters have to be appended with an ampersand, not a question mark.
         */
        public static final String URL_LOGIN = "http://api.sales-service.example/user.ashx?ac=login&cmprs=1";
        public static final String URL_REGEDIT = "http://api.sales-service.example/user.ashx?ac=register&cmprs=1";
        public static final String URL_CHANGE_PSWD = "http://api.sales-service.example/user.ashx?ac=resetpwd&cmprs=1";
        public static final String URL_SEND = "http://www.sales-service.example/xsbb/API/jpush.aspx?mth=send";
        public static final String URL_SYNC_CONTACTS = "http://api.sales-service.example/import.ashx?ac=sync_person&cmprs=1";
        public static final String URL_SYNC_NOTE = "http://api.sales-service.example/import.ashx?ac=sync_schedule&cmprs=1";
        public static final String URL_UPYUN = "http://superseller.b0.upaiyun.com";

        public static final String URL_MICMGR_LOGIN_URL = "http://m.weiguanli.cn/MiniOA/MiniOA.Phone.Login.ajax/UserLogin";
        public static final String URL_MICMGR_GET_TEAMS_URL = "http://m.weiguanli.cn/MiniOA/MiniOA.Phone.TeamList.ajax/GetOwnTeamList";
        public static final String URL_MICMGR_POST_OFFLINE_DATA_URL = "http://m.weiguanli.cn/MiniOA/MiniOA.Phone.Post.ajax/PostOfflineData";

        /**
         * Key names read from or written to the remote service's messages, teams, cookies and
         * login form.
         */
        public static final String MICMGR_KEY_MESSAGE = "micmgr_Message";
        public static final String MICMGR_KEY_OALOGIN = "OALogin";
        public static final String MICMGR_KEY_OATEAM = "OATeam";
        public static final String MICMGR_KEY_TEAM_NAME = "teamname";
        public static final String MICMGR_KEY_TID = "tid";
        /**
         * The two cookie header names differ only in letter case, so a case-sensitive lookup
         * treats them as separate keys.
         */
        public static final String MICMGR_KEY_SET_COOKIE = "Set-Cookie";
        public static final String MICMGR_KEY_SET_COOKIE2 = "set-cookie";
        public static final String MICMGR_PARAM_USERNAME = "UserName";
        public static final String MICMGR_PARAM_PASSWORD = "Password";
        public static final String MICMGR_PARAM_USER = "user";
        public static final String PARAM_TEAM_ID = "teamid";

        /**
         * Names of the code and msg fields expected at the root of a server response.
         */
        public static final String CODE_ROOT_CODE = "code";
        public static final String CODE_ROOT_MSG = "msg";

        public static final String NODE_USERID = "userid";
    }

    public class SysMsg {
        /**
         * Full-word keys, while the two KEY_ constants below are single letters, so data using one
         * naming style does not match the other.
         */
        public static final String VERSION = "version";
        public static final String CONTENT = "content";

        public static final String KEY_TITLE = "t";
        public static final String KEY_CONTENT = "c";
    }

    /**
     * 日志执行状态过滤类类型
     */
    public class CustomerFilterType {
        /**
         * Filter codes 0 to 7; BIRTHDAY is 5, between BAD at 4 and WORST at 6, so the numbers do
         * not follow severity and must be compared for equality, not by size.
         */
        public static final int FILTER_NONE = 0;
        public static final int FILTER_GOOD_LEVEL = 1;
        public static final int FILTER_NORMAL_LEVEL = 2;
        public static final int FILTER_WARNING_LEVEL = 3;
        public static final int FILTER_BAD_LEVEL = 4;

        //联系人生日
        public static final int FILTER_BIRTHDAY = 5;
        public static final int FILTER_WORST_LEVEL = 6;
        public static final int FILTER_TODAY_MENTION = 7;
    }

    /**
     * Date patterns in the letter scheme of Java's SimpleDateFormat: MM is month and mm would be
     * minutes, HH is the 24-hour clock, and EEE is a short day-of-week name in the formatter's
     * locale.
     */
    public class CommPattern {
        //yyyy-MM-dd
        public static final String COMM_DATE = "yyyy-MM-dd";
        //HH:mm
        public static final String SIMPLE_TIME = "HH:mm";
        //MM-dd
        public static final String SIMPLE_DATE = "MM-dd";
        //yyyy-MM-dd EEE
        public static final String COMM_DATE_AND_WEEK = "yyyy-MM-dd EEE";
    }

    /**
     * Keys for values passed between components; CODE and MSG use the same strings as
     * NetConstants.CODE_ROOT_CODE and CODE_ROOT_MSG but are separate constants, so changing one
     * leaves the other as it is.
     */
    public class Key {
        public static final String DATETIME = "date_time";
        public static final String TIMER_TASK_TIME = "timer_task_time";
        public static final String TIMER_TASK_TYPE = "timer_task_type";
        /**
         * The stored key is the literal below, spelled differently from the field name, so code
         * that types out the key by hand must copy the literal exactly.
         */
        public static final String TIMER_TASK_REMIND_TYPE = "timer_task_redmind_type";
        public static final String REPORT_TYPE = "report_type";
        public static final String CALL = "call";
        public static final String MSG_TO = "msg_to";
        public static final String NUM = "number";
        public static final String CODE = "code";
        public static final String IS_SETTING = "is_setting";
        public static final String MSG = "msg";
        public static final String LOG = "log";
        public static final String CUSTOMER = "customer";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String OFFHOOK_TIME = "offhook_time";
        public static final String RESULT = "result";
        public static final String CALENDAR = "calendar";
        public static final String INDEX = "index";
        public static final String TEAM = "team";
        public static final String TEMPLATE = "template";
        public static final String CONTACTS_LIST = "contacts_list";
        public static final String CUSTOMER_LIST = "customer_list";
        public static final String TEAM_LIST = "team_list";
        public static final String TIMER_TASK_LIST = "timer_task_list";
        public static final String TIMER_TASK_IS_OLD = "timer_task_is_old";
    }

    /**
     * Network kind codes; NONE is -1 and the others run 1 to 3, so 0 stands for none of them.
     */
    public class NetType {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_2G = 1;
        public static final int TYPE_3G = 2;
        public static final int TYPE_WIFI = 3;
    }

    public class XmlAttriutes {
        /**
         * A standard charset name, accepted by Java's charset lookup on every platform.
         */
        public static final String ENCODING = "UTF-8";
        /**
         * Element and attribute names for the XML this app exchanges; readers and writers must use
         * the same strings, short ones such as i, d and mb included.
         */
        public static final String ROOT_ELMENT = "root";
        public static final String PACKAGE_ELMENT = "package";
        public static final String ADD_ELMENT = "add";
        public static final String DEL_ELMENT = "del";
        public static final String EDIT_ELMENT = "edit";
        public static final String I_ELMENT = "i";
        public static final String ATTRI_OP = "op";

        /**
         * Operation codes 1, 2, 21 and 9 are not contiguous, so they must be tested for equality
         * and not treated as a range.
         */
        public static final int OP_ADD = 1;
        public static final int OP_REFRESH = 2;
        public static final int OP_UPDATE = 21;
        public static final int OP_OTHER = 9;

        public static final String ATTRI_CID = "cid";
        public static final String ATTRI_RID = "rid";
        public static final String ATTRI_PRID = "prid";
        public static final String ATTRI_NAME = "name";
        public static final String ATTRI_LUNAR_BIRTHDAY = "lunar";
        public static final String ATTRI_SOLAR_BIRTHDAY = "solar";
        public static final String ATTRI_CTS = "cts";
        public static final String ATTRI_LAST_CTS = "lastcts";
        public static final String ATTRI_D = "d";
        public static final String ATTRI_SALE_TEAM = "sale_team";
        public static final String ATTRI_SALE_SRCTYPE = "sale_srctype";
        public static final String ATTRI_MB = "mb";

    }

    //按日志名称排序
    public static final int ORDER_BY_NAME = 1;
    //按最后日志跟进时间排序
    public static final int ORDER_BY_TIME = 2;

    /**
     * Three status codes 0, 1 and 3, with no 2, so a check must name each value rather than assume
     * a run of numbers.
     */
    public static final int UPDATE_UMENG_STATUS = 0;
    public static final int NO_UPDATE_UMENG_STATUS = 1;
    public static final int TIME_OUT_UMENG_STATUS = 3;

    /**
     * Not final, so the page size of 30 can be changed at runtime, and every later reader in the
     * process sees the new value.
     */
    public static int PAGE_SIZE = 30;

    /**
     * Chart kind codes 1 to 4; 0 matches no chart, so an unset int field selects none.
     */
    public static final int CHART_SEVEN_DAY_IMPROVE = 1;
    public static final int CHART_THIRTY_DAY_IMPROVE = 2;
    public static final int CHART_THIRTY_DAY_BARGAIN = 3;
    public static final int CHART_CUSTOMER_SCATTER = 4;

}
