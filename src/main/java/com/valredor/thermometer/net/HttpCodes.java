package com.valredor.thermometer.net;

/**
 * 服务器返回码
 */
public class HttpCodes {

    /**
     * 请求成功
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * 服务器登录错误
     */
    public static final int CODE_LOGIN_ERROR = 101;

    /**
     * 服务器账户错误
     */
    public static final int CODE_ACCOUNT_ERROR = 102;

    /**
     * 请求失败
     */
    public static final int CODE_FAILED = 201;

    /**
     * 请求参数错误
     */
    public static final int CODE_PRAMAS_ERROR = 400;

    /**
     * 请求错误
     */
    public static final int CODE_REQUEST_ERROR = 300;

}
