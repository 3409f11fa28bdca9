package com.valredor.thermometer.bean;

/** QQ 用户信息（仅作字段类型） */
public class QQUserInfoBean {
}
