package com.valredor.thermometer.bluetooth;

import java.util.UUID;

/**
 * 体温计的 GATT 服务与特征值。数据包格式（本应用自定，温度单位 0.01℃，多字节为小端）：
 * <pre>
 * UPDATE_TIME_CHARACTERISTIC           写: 年(2) 月 日 时 分 秒
 * UPDATE_TIME_RESPONSE_CHARACTERISTIC  通知: 状态码(10 = 对时成功)
 * REALTIME_TEMPERATURE_MEASUREMENT     通知: 状态码(20 = 有效读数) 温度类型(0 测量中, 1 已稳定) 佩戴状态(0 佩戴, 1 松动) 温度(2, 有符号)
 * CURRENT_BATTERY_PROGRESS_MEASUREMENT 读/通知: 电量百分比(0..100)
 * DEVICE_MODE_CHARACTERISTIC           写: 0 停止发送, 1 实时测温, 2 房间模式
 * FIRMWARE_REVISION (DIS 0x2A26)       读: 版本字符串, 如 "5.0.18"
 * </pre>
 */
public class UUIDs {
	public static final UUID THERMOMETER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID UPDATE_TIME_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UPDATE_TIME_RESPONSE_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID REALTIME_TEMPERATURE_MEASUREMENT = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public static final UUID CURRENT_BATTERY_PROGRESS_MEASUREMENT = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public static final UUID DEVICE_MODE_CHARACTERISTIC = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	public static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
