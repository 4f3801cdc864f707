/*
 * Public-field holder for the tel, pwd and token values of a login request; it has no logic.
 */
package cn.evritor.qiyu.HttpParameter.entity;

/**
 * 用户登录的接口的参数
 */
public class PhoneLoginParameter {
    public String tel;

    public String pwd;

    public String token;
}
