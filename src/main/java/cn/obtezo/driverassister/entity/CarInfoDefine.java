package cn.obtezo.driverassister.entity;

/**
 * States of the car as the MCU reports them, and the command codes of the messages between the
 * app and the MCU. A frame is FF 55 L CMD DATA.. SUM (L counts CMD and DATA).
 */
public class CarInfoDefine {

	public enum E_MCU_INIT { MCU_INIT_UNKNOW, MCU_INIT_DONE }
	public enum E_DIRECT_LIGHT { DIRECT_LIGHT_UNKNOW, DIRECT_LIGHT_ON, DIRECT_LIGHT_OFF }
	public enum E_SAFE_BELT { SAFE_BELT_UNKNOW, SAFE_BELT_OPEN, SAFE_BELT_CLOSE }
	public enum E_HAND_LOCK { HAND_LOCK_UNKNOW, HAND_LOCK_UP, HAND_LOCK_DOWN }
	public enum E_CAR_DOOR { CAR_DOOR_UNKNOW, CAR_DOOR_OPEN, CAR_DOOR_CLOSE }

	// APP -> MCU
	public static final int CMD_APP_INIT_OK = 0x01;
	public static final int CMD_APP_PAGE = 0x02;
	public static final int CMD_CONNECT_ECU = 0x03;
	public static final int CMD_SPEED_TEST = 0x04;
	public static final int CMD_FAST_DETECTION = 0x05;
	public static final int CMD_CLEAR_FAULT_CODE = 0x06;
	public static final int CMD_CLOSE_WINDOW = 0x20;
	// APP <-> MCU
	public static final int CMD_HEART_BEAT = 0xAA;
	public static final int CMD_MCU_UPGRADE = 0x37;
	// MCU -> APP
	public static final int CMD_MCU_INIT_DONE = 0x81;
	public static final int CMD_ECU_STATUS = 0x83;
	public static final int CMD_WINDOW_SETTING = 0x21;
	// MCU -> APP 车身和仪表数据, 多字节数值高字节在前
	public static final int CMD_CAR_SPEED = 0x41;			// km/h, 2字节
	public static final int CMD_CAR_TURN_SPEED = 0x42;		// r/min, 2字节
	public static final int CMD_CAR_WATER_TEMPERATURE = 0x43;	// 温度+40, 1字节
	public static final int CMD_CAR_OIL_REMAIN = 0x44;		// 0..255 对应油箱容量
	public static final int CMD_CAR_OIL_WEAR = 0x45;		// 0.01L, 2字节
	public static final int CMD_CAR_VOLTAGE = 0x46;		// mV, 2字节
	public static final int CMD_CAR_GEAR = 0x47;			// 0 P, 1 R, 2 N, 3 D, 4..9 D1..D6
	public static final int CMD_CAR_MILEAGE = 0x48;		// km, 4字节
	public static final int CMD_CAR_DIRECTION = 0x49;		// 0..359度, 0 为正北, 2字节
	public static final int CMD_CAR_DOOR = 0x4A;			// bit0..5: 左前 右前 左后 右后 前盖 后备箱, 1 打开
	public static final int CMD_CAR_SAFE_BELT = 0x4B;		// 1 未系, 0 已系
	public static final int CMD_CAR_HAND_LOCK = 0x4C;		// 1 拉起, 0 放下
	public static final int CMD_CAR_DIRECT_LIGHT = 0x4D;	// bit0 左转, bit1 右转
	public static final int CMD_CAR_RADAR = 0x4E;			// 6字节雷达数据
	public static final int CMD_CAR_BACK = 0x4F;			// 1 倒车
	public static final int CMD_TPMS = 0x50;				// 左前 右前 左后 右后: 气压(0.1bar) 状态; 无数据表示没有胎压
	public static final int CMD_ENGINE_OIL = 0x51;			// 机油报警, 剩余百分比
	// MCU -> APP 全车检测
	public static final int CMD_MONITOR = 0x60;			// 故障数 电压(2) 进气 怠速(2) 水温+40 催化器支持位 催化器温度(4x2)
	public static final int CMD_VIN_CODE = 0x61;
	public static final int CMD_OBD_TYPE = 0x62;
	public static final int CMD_HARDWARE_VERSION = 0x63;
	public static final int CMD_FAULT_CODE = 0x64;			// 每个故障码2字节
	public static final int CMD_FAST_DETECTION_BEGIN = 0x65;
	public static final int CMD_PID_VALUE = 0x66;			// (PID, A, B)...
	public static final int CMD_FAST_DETECTION_END = 0x67;
	// MCU -> APP 百公里加速
	public static final int CMD_SPEED_TEST_SPEED = 0x70;	// km/h
	public static final int CMD_SPEED_TEST_RESULT = 0x71;	// 40/60/80/100, 毫秒(4字节)
	public static final int CMD_SPEED_TEST_FAIL = 0x72;
}
