package com.valredor.thermometer.bean;

/** 采样点数据（无字段被读取） */
public class MeasureGetBean {
}
