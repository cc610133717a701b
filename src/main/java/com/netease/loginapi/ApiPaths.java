/*
 * Collects the login SDK's server endpoints as string constants: host names, base URLs built from
 * them, and request paths grouped by purpose (authentication, registration, direct login, config
 * update, QR-code notice and the rest). Most entries are paths starting with "/" that need a base
 * URL in front, while TICKET_LOGIN_URL and SHARE_LOGIN_VIEW_URL already carry scheme and host. As
 * compile-time constants they are copied into the classes that use them, so a changed value takes
 * effect there only after those classes are recompiled.
 */
package com.netease.loginapi;

public interface ApiPaths {
    //认证接口
    String PWD_LOGIN_PATH = "/interfaces/yd/pwdlogin.do";
    String CHECK_TOKEN_PATH = "/interfaces/yd/checkToken.do";
    String EXCHANGE_TICKET_BY_MOB_TOKEN_PATH = "/interfaces/mobileapp/exchangeTicketByMobToken.do";
    /**
     * Carries its own host, so it does not follow SDK_HOST.
     */
    String TICKET_LOGIN_URL = "https://reg.login.example/services/ticketlogin";
    String OAUTH_TIK_CHG_TOKEN_PATH = "/interfaces/login/client/common/oauthTikChgToken.do";
    String OP_LOGIN_PATH = "/yd/login/client/opLogin.do";

    //注册接口
    String QUERY_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/queryEmailAccount.do";
    String QUERY_MOB_EMAIL_PATH = "/interfaces/sdk/queryMobEmail.do";
    String SEND_REG_SMS_FOR_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/sendRegSMSForEmailAccount.do";
    String SEND_REG_SMS_FOR_MOB_EMAIL_PATH = "/interfaces/sdk/sendRegSMSForMobEmail.do";
    String REG_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/regEmailAccount.do";
    String REG_MOB_EMAIL_PATH = "/interfaces/sdk/regMobEmail.do";

    //直接登录
    String DIRECT_LOGIN_PATH = "/interfaces/yd/directLogin.do";

    String UPDATE_CONFIG_PATH = "/interfaces/updateConfig.do";

    //扫码
    String QRCODE_NOTIFY_PATH = "/services/qrcodenotify";

    String SDK_HOST = "sdk.login.example";
    String SDK2_HOST = "sdk2.login.example";
    String SDK_HTTP_URL = "http://" + SDK_HOST;
    String SDK_HTTPS_URL = "https://" + SDK_HOST;
    String INIT_SDK_PATH = "/yd/nonlogin/client/initSdk.do";
    String SAFE_USER_LOGIN_FOR_MOB_PATH = "/services/safeUserLoginForMob";
    String LOGIN1_PATH = "/interfaces/yd/login1.do";
    String LOGIN2_PATH = "/interfaces/yd/login2.do";
    String SET_MOB_PASS_PATH = "/interfaces/mob/setMobPass.do";
    String MOB_CHECK_TOKEN_PATH = "/interfaces/mob/checkToken.do";
    String SAFE_REMOVE_MOB_TOKEN_PATH = "/services/safeRemoveMobToken";
    String REG_CLIENT_PATH = "/reg/regClient.jsp";
    String SHARE_LOGIN_INFO_PATH = "/interfaces/shareLogin/queryLoginInfo.do";
    String SHARE_EXCHANGE_TOKEN_PATH = "/interfaces/shareLogin/exchageToken.do";
    String CHECK_MOB_TOKEN_PATH = "/services/checkMobToken";
    /**
     * A full URL built on the HTTPS base, unlike the other path entries.
     */
    String SHARE_LOGIN_VIEW_URL = SDK_HTTPS_URL + "/sharelg/view.do";
    String SHARE_LOGIN_UP_PATH = "/interfaces/shareLogin/up.do";
    String INIT_MOB_APP_PATH = "/services/initMobApp";
    /**
     * Holds the same string as PWD_LOGIN_PATH, as each _ALT entry does for its counterpart; the
     * pairs are separate constants, so editing one leaves the other unchanged.
     */
    String PWD_LOGIN_PATH_ALT = "/interfaces/yd/pwdlogin.do";
    String CHECK_TOKEN_PATH_ALT = "/interfaces/yd/checkToken.do";
    String EXCHANGE_MOB_LOGIN_TOKEN_PATH = "/outerLogin/oauth2/exchageMobLoginToken.do";
    String EXCHANGE_ALIPAY_OAUTH_TOKEN_PATH = "/outerLogin/oauth2/exchageAlipayOauthToken.do";
    String LOGIN1_PATH_ALT = "/interfaces/yd/login1.do";
    String REGISTER1_PATH = "/interfaces/yd/register1.do";
    String REGISTER2_PATH = "/interfaces/yd/register2.do";
    String LOGIN2_PATH_ALT = "/interfaces/yd/login2.do";

}
