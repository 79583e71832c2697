/*
 * Holds the server endpoint addresses used by the app's network calls as string constants.
 */
package com.example.lbq.guard.utils;

/**
 * Holds only static final Strings built from literals, which are compile-time constants, so
 * callers must be recompiled when these constants change.
 */
public class Contants {

    /**
     * Every URL below is this prefix plus a relative path; the prefix ends with a slash, so the
     * paths are appended without a leading one.
     */
    public static final String BaseUrl = "https://health.example/healthdata/";

    /**
     * 注册url
     */
    public static final String REGISTER_URL = BaseUrl + "user/register";

    /**
     * 注销url
     */
    public static final String LOGOUT_URL = BaseUrl + "user/logout";

    /**
     * 登录url
     */
    public static final String LOGIN_URL = BaseUrl + "user/login";

    /**
     * 忘记密码url
     */
    public static final String FORGET_URL = BaseUrl + "user/editPassword";

    /**
     * 短信url
     */
    public static final String SEND_SMS_URL = BaseUrl + "sms/sendMessage";

    /**
     * 用户信息url
     */
    public static final String USERINFO_URL = BaseUrl + "user/edit";

    /**
     * 检测结果查询结果阈值
     */
    public static final String CHECK_RESULT_LIMIT_URL = BaseUrl +"itemLimit/dataList";

    /**
     * 检测结果查询结果
     */
    public static final String CHECK_RESULT_ITEMDETAIL_URL = BaseUrl +"itemDetail/dataList";

    /**
     * 检测结果newuser结果
     */
    public static final String CHECK_RESULT_NEWUSER_URL = BaseUrl +"itemDetail/latestDataList";

    /**
     * 检测结果结果
     */
    public static final String SAVE_DATA_URL = BaseUrl +"itemDetail/saveItemData";

    /**
     * 版本更新url
     */
    public static final String UPDATE_URL = BaseUrl + "app/version";
}
