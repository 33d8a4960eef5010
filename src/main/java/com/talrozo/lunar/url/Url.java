/*
 * Collects the server addresses the app calls. Each is a fixed path appended to one base address,
 * whose default the lunar.base.url system property can replace; two store links are instead
 * written out in full.
 */
package com.talrozo.lunar.url;

public class Url {

    /**
     * Read once when the class initializes, and each field below copies the joined string at that
     * moment. Reassigning BASE_URL later therefore leaves URL_LOGIN and the rest unchanged, so the
     * property must be set before the class is first used.
     */
    public static String BASE_URL = System.getProperty("lunar.base.url", "https://api.lamp-vendor.example/lamp_api/index.php/");

    /**
     * Account endpoints live under app/user, while the rest use the api/, solar/, app/ or
     * norriro/ prefixes after the same base.
     */
    public static String URL_CAPTCHA = BASE_URL + "app/user/captcha";
    /**
     * Paths are joined by plain string concatenation, so the base must end with a slash: without
     * it, the default base ending in index.php would yield index.phpapp/user/login.
     */
    public static String URL_LOGIN = BASE_URL + "app/user/login";
    public static String URL_REGISTER = BASE_URL + "app/user/register";
    public static String URL_CHECK_CAPTCHA = BASE_URL + "app/user/checkcaptcha";
    public static String URL_UPDATE_PROFILE = BASE_URL + "app/user/updateprofile";
    public static String URL_CHANGE_PASSWORD = BASE_URL + "app/user/changepassword";

    public static String URL_RESET_PASSWORD = BASE_URL + "api/reset_password"; //重置密码
    public static String URL_LUNAR_SLEEPEVALUATION = BASE_URL + "api/lunarsleepevaluation";//请求睡眠质量评估
    public static String URL_UPLOAD_SLEEPDATA = BASE_URL + "api/lunardata";//上传睡眠数据
    public static String URL_SECOND_UPLOAD_SLEEPDATA = BASE_URL + "api/lunarseconddata";//上传睡眠数据（第二个版本）
    public static String URL_NETWORK_CONN = BASE_URL + "api/connectivity";//上传最新睡眠数据
    public static String URL_DOWN_OTA =  BASE_URL + "api/ota";//下载OTA升级固件
    public static String URL_JPUSH = BASE_URL + "api/vendorurl";
    public static String URL_UP_HEAD = BASE_URL + "api/testbs";//上传头像
    /**
     * Written as a full address, so neither this field nor the next follows a changed base.
     */
    public static String URL_TAOBAO_LUNAR_BUY = "https://item.taobao.com/item.htm?id=523390657976";//台灯
    public static String URL_TAOBAO_1KG_BUY = "https://item.taobao.com/item.htm?id=525256062911";
    public static String URL_DREAM = BASE_URL + "api/oneiromancy"; //解梦
    public static String URL_SOLAR_BIND = BASE_URL + "solar/setting/bind";// 绑定账号
    public static String URL_HELPER = BASE_URL + "solar/info/help";// 帮助页
    public static String URL_UNBIND = BASE_URL + "solar/setting/unbind";//解绑账号
    public static String URL_CARD_LIST = BASE_URL + "api/cardlist";//卡片数据拉取
    public static String URL_ALARM = BASE_URL + "app/alarm/add";//创建闹钟
    public static String URL_UNLOGIN = BASE_URL + "app/user/logout";//注销登录
    public static String URL_RELATE = BASE_URL + "solar/setting/bindlunar"; //关联账号
    public static String URL_GET_RELATE = BASE_URL + "solar/info/bindlunarlist"; //获取已经关联的账号
    public static String URL_OPEN_SLEEP_AUTOCLOSE = BASE_URL + "solar/setting/switchWakeupOrClose"; //开启睡眠对台灯自动开关
    public static String URL_START = BASE_URL + "app/info/startup"; //开启页面
    public static String URL_VOICE_HELP = BASE_URL + "app/info/help"; //小月灯声音解释帮助
    /**
     * The norriro endpoints sit under the same base as the account ones, so one property override
     * moves both groups.
     */
    public static String URL_REGISTER_NORRIRO = BASE_URL + "norriro/user/register"; //yongdata注册
    public static String URL_SHORT_QUERY = BASE_URL + "norriro/analytics/sounddetectionv1"; //短音的查询接口
}
