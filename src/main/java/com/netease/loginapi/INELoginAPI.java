package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.SmsFreeLoginOpts;

/**
 * 适用于Android平台的通信接口
 */
public interface INELoginAPI {
    /**
     * 内部错误
     */
    int INNER_ERROR = -1;

    // mobile request:
    int HANDLER_REQUEST_INIT_APP_ERROR = 401;
    int HANDLER_REQUEST_SMS_CODE_ERROR = 402;
    int HANDLER_REQUEST_SMS_LOGIN_ERROR = 403;
    int HANDLER_REQUEST_SET_PASSWD_ERROR = 404;
    int HANDLER_REQUEST_CHANGE_PASSWD_ERROR = 405;
    int HANDLER_REQUEST_URS_LOGIN_ERROR = 406;
    int HANDLER_REQUEST_CHECK_TOKEN_ERROR = 407;
    int HANDLER_REQUEST_LOGOUT_ERROR = 408;
    int HANDLER_REQUEST_TICKETS_ERROR = 409;
    int HANDLER_REQUEST_EXCHANGE_TOKEN_ERROR = 410;
    int HANDLER_REQUEST_UPDATE_TOKEN_ERROR = 411;
    int HANDLER_REQUEST_MOB_PWD_LOGIN_ERROR = 412;
    int HANDLER_REQUEST_OAUTH_LOGIN_ERROR = 413;
    int SMS_CODE_AQUIRE_ERROR = 414;
    int SMS_CODE_VERTIFY_ERROR = 415;
    int MOBILE_LOGIN_ERROR = 416;
    int MOBILE_VERTIFY_TOKEN_ERROR = 417;
    int AUTH_WX_ERROR = 420;
    int AUTH_QQ_ERROR = 421;
    int AUTH_SINAWB_ERROR = 422;
    int AUTH_ALIPAY_ERROR = 423;
    int AQUIRE_WEB_TICKET_ERROR = 424;
    int SMS_CODE_FOR_MOBILE_REGISTER_ERROR = 428;
    int MOBILE_REGISTER_ERROR = 429;
    int SMS_CODE_FOR_REGISTER_EMAIL_USER_ERROR = 430;
    int SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER_ERROR = 431;
    int QUERY_EMAIL_USER_EXIST_ERROR = 432;
    int QUERY_MOBILE_MAIL_USER_EXIST_ERROR = 433;
    int REGISTER_EMAIL_USER_ERROR = 434;
    int REGISTER_MOBILE_MAIL_USER_ERROR = 435;
    int AUTH_QQ_UNIONID_ERROR = 436;
    /**
     * 支付宝 version 2.0 授权错误
     */
    int AUTH_ALIPAY_V2_ERROR = 437;
    /**
     * 换取 urs token 错误
     */
    int EXCHANGE_TOKEN_ERROR = 438;
    int SMS_FREE_LOGIN_ERROR = 439;
    int GET_MASC_URL_ERROR = 440;

    // mobile success:
    int HANDLER_REQUEST_INIT_APP_SUCCESS                 = 101;
    int HANDLER_REQUEST_SMS_CODE_SUCCESS                 = 102;
    int HANDLER_REQUEST_SMS_LOGIN_SUCCESS                = 103;
    int HANDLER_REQUEST_SET_PASSWD_SUCCESS               = 104;
    int HANDLER_REQUEST_CHANGE_PASSWD_SUCCESS            = 105;
    int HANDLER_REQUEST_URS_LOGIN_SUCCESS                = 106;
    int HANDLER_REQUEST_CHECK_TOKEN_SUCCESS              = 107;
    int HANDLER_REQUEST_LOGOUT_SUCCESS                   = 108;
    int HANDLER_REQUEST_TICKETS_SUCCESS                  = 109;
    int HANDLER_REQUEST_EXCHANGE_TOKEN_SUCCESS           = 110;
    int HANDLER_REQUEST_UPDATE_TOKEN_SUCCESS             = 111;
    int HANDLER_REQUEST_MOB_PWD_LOGIN_SUCCESS            = 112;
    int HANDLER_REQUEST_OAUTH_LOGIN_SUCCESS              = 113;
    int SMS_CODE_AQUIRE_SUCCESS                          = 114;
    int SMS_CODE_VERTIFY_SUCCESS                         = 115;
    int MOBILE_LOGIN_SUCCESS                             = 116;
    int MOBILE_VERTIFY_TOKEN_SUCCESS                     = 117;
    int AUTH_WX_SUCCESS                                  = 120;
    int AUTH_QQ_SUCCESS                                  = 121;
    int AUTH_SINAWB_SUCCESS                              = 122;
    int AUTH_ALIPAY_SUCCESS                              = 123;
    int AQUIRE_WEB_TICKET_SUCCESS                        = 124;
    int SMS_CODE_FOR_MOBILE_REGISTER_SUCCESS             = 125;
    int MOBILE_REGISTER_SUCCESS                          = 126;
    int SMS_CODE_FOR_REGISTER_EMAIL_USER_SUCCESS         = 127;
    int SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER_SUCCESS   = 128;
    int QUERY_EMAIL_USER_EXIST_SUCCESS                   = 129;
    int QUERY_MOBILE_MAIL_USER_EXIST_SUCCESS             = 130;
    int REGISTER_EMAIL_USER_SUCCESS                      = 131;
    int REGISTER_MOBILE_MAIL_USER_SUCCESS                = 132;
    int AUTH_QQ_UNIONID_SUCCESS                          = 133;
    /**
     * 支付宝 version 2.0 授权成功
     */
    int AUTH_ALIPAY_V2_SUCCESS                           = 134;
    /**
     * 换取 urs token 成功
     */
    int EXCHANGE_TOKEN_SUCCESS                           = 135;
    int SMS_FREE_LOGIN_SUCCESS                           = 136;
    int GET_MASC_URL_SUCCESS                             = 137;

    // send :
    /**
     * 使用手机号码验证码登录
     */
    int INTENT_MOBILE_LOGIN             = 1;
    /**
     * 使用手机号码注册
     */
    int INTENT_MOBILE_REGISTER          = 2;
    /**
     * 216号段邮箱用户注册
     */
    int INTENT_REGISTER_EMAIL_USER      = 8;

    // third-party accounts:
    /**
     * 腾讯QQ
     */
    int TENCENT_QQ         = 1;
    /**
     * 人人网
     */
    int RENREN             = 2;
    /**
     * 新浪微博
     */
    int SINA_WEIBO         = 3;
    /**
     * 腾讯微博
     */
    int TENCENT_WEIBO      = 4;
    /**
     * 360
     */
    int QIHU360            = 5;
    /**
     * 豆瓣
     */
    int DOUBAN             = 7;
    /**
     * 网易易信
     */
    int NETEASE_YIXIN      = 8;
    /**
     * 网易易信 公众号
     */
    int NETEASE_YIXIN_PUBLIC = 9;
    /**
     * 同城58
     */
    int TONGCHENG58        = 10;
    /**
     * 海航
     */
    int HAIHANG            = 11;
    /**
     * 腾讯微信
     */
    int TENCENT_WECHAT     = 13;
    /**
     * 顺网
     */
    int SHUNWANG           = 14;
    /**
     * 优酷
     */
    int YOUKU              = 15;
    /**
     * 齐派携程
     */
    int QPAI               = 16;

    /**
     * QQ 的unionId模拟第三方渠道
     */
    int QQ_UNIONID         = 29;
    /**
     * ALIPAY
     */
    int ALIPAY_FAST_LOGIN = 0;

    /**
     * ALIPAY
     */
    int ALIPAY_V2_LOGIN = 103;

    // no network:

    /**
     * 手机端没网
     */
    int NO_NETWORK_ERROR            = 501;
    /**
     * 手机端网络异常
     */
    int NETWORK_EXCEPTION_ERROR     = 502;

    int qrVerify(String checkString);


    /**
     * 发送手机短信验证码
     *
     * @param type
     * @param mobile  手机号码
     * @return Integer： http响应码
     */
    int aquireSmsCode(int type, String mobile);

    /**
     * 发送手机短信验证码
     *
     * @param mobile  手机号码
     * @return Integer： http响应码
     */
    int aquireSmsCode(String mobile);

    /**
     * 验证短信验证码并根据传入的opts决定如何验证
     *
     * @param mobile 手机号码
     * @param smscode string
     * @param opts {@link com.netease.loginapi.expose.vo.LoginOptions}的实例
     * @return Integer： http响应码
     */
    int vertifySmsCode(String mobile, String smscode, LoginOptions opts);

    /**
     * 根据帐号类型校验传入的token
     *
     * @param accountType 帐号类型
     * @param token 待验证的token值
     * @return Integer 响应码
     */
    int requestCheckToken(LoginOptions.AccountType accountType, String token);

    /**
     * 校验本地缓存的token是否有效
     *
     * @return Integer 响应码
     */
    int requestCheckToken();

    int requestExchangeToken(String token);


    /**
     * 内部提供的初始化接口，请<strong>务必不要在应用内使用此接口</strong>来初始化应用
     *
     * @return int
     */
    int requestInitMobApp();

    Context getApplicationContext();

    int requestGetTickets();

    /**
     * 退出登录
     *
     * @return Integer 响应码
     */
    int requestLogout();

    /**
     * 退出登录
     *
     * @param token 通行证token
     * @return int
     */
    int requestLogout(String token);

    /**
     * 用户名+密码登录
     *
     * @param ssn      string 用户名或邮箱
     * @param safepass string MD5加密后的密码
     * @param ignorePd 是否跳过保存密码
     * @return Integer 响应码
     */
    int requestURSLogin(String ssn, String safepass, boolean ignorePd);

    /**
     * 用户名+密码登录
     *
     * @param ssn      string 用户名或邮箱
     * @param safepass string sha256加密后的密码
     * @param ops noSafePassCheck project flag_pass safe_flag
     * @return Integer 响应码
     */
    int requestURSLogin(String ssn, String safepass, LoginOptions ops);

    /**
     * 用户名+密码登录
     *
     * @param ssn      string 用户名或邮箱
     * @param safepass string sha256加密后的密码
     * @return Integer 响应码
     */
    int requestURSLogin(String ssn, String safepass);

    /**
     * 换取有效的urs token
     * @param type
     * @param mobile
     * @param oauth_token
     * @return int
     */
    int requestExchangeMobToken(int type, String mobile, String oauth_token);


    /**
     * 用于向URS服务器更新token
     *
     * @param appid   string 分配的appkey
     * @param product string 产品id
     * @param token   string 待更新的token值
     * @return Integer 响应码
     */
    int requestUpdateToken(String appid, String product, String token);

    int acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig config);
    int aquireWebTicket(String key, String ticketType, String target);

    int aquireWebTicket(String key, String ticketType, String params, String target);

    /**
     * 第三方授权后换取 urs token
     *
     * @param accountType   授权类型，如 TENCENT_QQ
     * @param accessToken   第三方回调数据结构
     * @return int
     */
    int exchangeOAuthToken(int accountType, AuthAccessToken accessToken);

    /**
     * 向URS发出第三方授权登录登录成功的消息,对应的回调中返回用户的个人信息
     *
     * @param type 请参考{@link com.netease.loginapi.expose.vo.LoginOptions.AccountType}
     * @return int
     */
    int requestExAlipayForMobToken(int type, String authcode);

    /**
     * 使用AES加密过的敏感参数params来登录
     * @param params 加密过的敏感参数
     * @return int
     */
    int qrAuthVerify(String key, String params);

    /**
     * 获取注册时短信验证码（216号段）
     *
     * @param mobile string 待获取验证码的手机号码
     * @param type   int 获取验证码的时候的类型:0:重置邮箱Url;1:重置密码短信
     * @return Integer 响应码
     */
    int acquireSmsCode4MobileMailRegister(String mobile, int type);

    /**
     * 注册216号段的手机邮箱
     *
     * @param content  注册内容
     * @return Integer 响应码
     */
    int registerMobileMailUser(MobileUserRegInfo content);

    /**
     * 用户注册
     *
     * @param content  注册内容
     * @return Integer 响应码
     */
    int registerEmailUser(EmailUserRegInfo content);

    /**
     * 手机注册
     *
     * @param content 待注册内容
     * @return int
     */
    int registerMobileAccount(MobileRegisterInfo content);

    @Deprecated
    int requestInitMobAppOld();

    /**
     * 链接交换
     * @param oauth_tokens
     */
    int exchangeTokenByCrossAppTicket(String oauth_tokens, String product);

    int queryIfEmailUserExist(String email);

    /**
     * 判断手机邮箱用户是否存在
     *
     * @param account string 账户
     * @return Integer 响应码
     */
    int queryIfMobileMailUserExist(String account);

    /**
     * 边境语音验证码登录
     */
    int smsFreeLogin(String mobile, SmsFreeLoginOpts opts);

    @Deprecated
    void registerHandler(Handler handler);

    @Deprecated
    void removeHandler(Handler handler);
}
