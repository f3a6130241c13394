/*
 * Holds the path pieces of the server's request URLs as constants and joins them into full
 * endpoint URLs for the receiving-account login and registration calls. Every built URL shares the
 * host and context, so changing either one moves all of them.
 */
package com.zh.woju;

public interface UrlConstants {

    /** URL地址的站点 */
    String HOST_URL = "http://192.168.1.150:8080";
    /** URL的上下文 */
    String CONTEXT_URL = "/ZHMobile";
    /** 站点和上下文URL */
    String HOST_PATH = HOST_URL + CONTEXT_URL;
    /** 上下文之外的父请求URL */
    String PARENT_URL = "/mobile";
    /** 当前角色 */
    String RECEIVEACCOUNT_NAME = "/receiveAccount";
    /** 当前角色 */
    String CURRENT_ROLE = "/receiveAccount";
    /** 送货账户的名称 */
    String DELIVERACCOUNT_NAME = "/deliverAccount";
    /** 城市的名称 */
    String CITY_NAME = "/city";
    /** 登录的URL */
    String LOGIN_URL = "/login.json";
    /** 注册的URL */
    String REGISTER_URL = "/register.json";


    /**
     * 手机客户端收货员账户的URL
     */
    class AccountConstants {

        /**
         * Joins host, context, /mobile, /receiveAccount and /register.json in that order, giving a
         * URL that ends in /ZHMobile/mobile/receiveAccount/register.json.
         */
        public static final String getRegisterUrl() {
            return UrlConstants.HOST_URL + UrlConstants.CONTEXT_URL + UrlConstants.PARENT_URL
                    + UrlConstants.RECEIVEACCOUNT_NAME + UrlConstants.REGISTER_URL;
        }

        /**
         * Same joining as getRegisterUrl, ending in /login.json instead.
         */
        public static final String getLoginUrl() {
            return UrlConstants.HOST_URL + UrlConstants.CONTEXT_URL + UrlConstants.PARENT_URL
                    + UrlConstants.RECEIVEACCOUNT_NAME + UrlConstants.LOGIN_URL;
        }

    }

    interface CityUrlConstants {

        /**
         * A bare path suffix with no host, context or parent part.
         */
        String CITY_GET_FILTERITEM_URL = "/getFilterItemByCity.json";

    }

}
