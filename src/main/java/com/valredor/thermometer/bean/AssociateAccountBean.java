package com.valredor.thermometer.bean;

/** 关联账号记录，与 UserInfoBean 相同 */
public class AssociateAccountBean extends UserInfoBean {
}
