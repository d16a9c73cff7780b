package com.elnevan.lite.bean;

/**
 * 登陆获取短信验证码的bean。
 */
public class SendSMSBean extends Bean {
}
