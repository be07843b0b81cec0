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
}
