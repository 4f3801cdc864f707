/*
 * Public-field holder for a registration request: the tel, pwd and token fields used for login,
 * plus unionid, openid and wx_token.
 */
package cn.evritor.qiyu.HttpParameter.entity;

/**
 * 用户注册的接口的参数
 */
public class RegisterParameter {
    public String tel;

    public String pwd;

    public String token;

    public String unionid;

    public String openid;

    public String wx_token;

}
