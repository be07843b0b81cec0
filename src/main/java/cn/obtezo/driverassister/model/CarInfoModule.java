/*
 * Turns the MCU byte stream into car state. analyseCarInfo assembles checksummed frames and posts
 * each payload to the model worker, whose handleDeviceMsg dispatches on the command byte through
 * handleCarData, handleMonitorData and handleSpeedTestData in turn. The handlers store values in
 * the public fields, broadcast them as CarInfoDefine.ACTION_CAR_ actions, set view properties,
 * start screens and play prompts, often only when a value changes. A long prompt is a queue of
 * clips played one after another through playLongAudio. initCarParam must run before monitor or
 * PID messages arrive, because those handlers look up the entries it puts into m_mapSurpportPID.
 */
package cn.obtezo.driverassister.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.obtezo.driverassister.EngineOilActivity;
import cn.obtezo.driverassister.RadarActivity;
import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.driverassister.entity.CarInfoDefine.E_CAR_DOOR;
import cn.obtezo.driverassister.util.PID;
import cn.obtezo.mcowdriverassister.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The car as the MCU reports it: decodes the MCU's messages into these fields, tells the screens
 * by broadcast, plays the voice prompts and sends the app's requests to the MCU.
 */
public class CarInfoModule {
	private static final String TAG = "CarInfo";
	/**
	 * Extra key for the broadcast value; broadcasts with a null value carry no extra.
	 */
	public static final String DATA_NAME_EXTRA_DATA = "CarInfoDefine.DATA_NAME_EXTRA_DATA";

	ObtezoApplication mApp;
	Context mContext;

	/**
	 * Set when CMD_MCU_INIT_DONE arrives; nothing in this class resets it.
	 */
	public CarInfoDefine.E_MCU_INIT m_eMcuInit = CarInfoDefine.E_MCU_INIT.MCU_INIT_UNKNOW;

	// 仪表数据, 无数据时的值见 clearCarData
	public int m_nCarSpeed;
	public int m_nTurnSpeed;
	public int m_nWaterTemperature;
	public int m_nOilRemain;
	public int m_nOilWear;
	public int m_nVoltage;
	public int m_nCarGear;
	public int m_nMileageHaveRun;
	public String m_strCarDirect;
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightLeft;
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightRight;
	public CarInfoDefine.E_SAFE_BELT m_eSafeBelt;
	public CarInfoDefine.E_HAND_LOCK m_eHandLock;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLF;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRF;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLR;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRR;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorEngine;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorBack;
	/**
	 * Six radar bytes as received; all -1 (0xFF) means no data.
	 */
	public byte[] m_szRadarInfo = new byte[6];
	/**
	 * Tracks the reverse signal so that entering and leaving reverse each act only once.
	 */
	public boolean m_bIsBackCar = false;
	/**
	 * While true, entering reverse does not start the radar screen again.
	 */
	public boolean mIsInRadarPage = false;
	public int m_nSmartMeterDefaultPage = 0;

	// 全车检测数据
	public int m_nMonitorErrorNum = -1;
	public int m_nMonitorVoltage = -1;
	public int m_nAirinSystemValue = -1;
	public int m_nMonitorTurnSpeed = -1;
	public int m_nMonitorWaterTemperature = -10000;
	public int m_nMonitorThreeCatalystTemperatureBankOne1 = -10000;
	public int m_nMonitorThreeCatalystTemperatureBankOne2 = -10000;
	public int m_nMonitorThreeCatalystTemperatureBankTwo1 = -10000;
	public int m_nMonitorThreeCatalystTemperatureBankTwo2 = -10000;
	public String m_strTheCurMonitorTime = "--|--";
	public boolean m_bCarHealthy = true;
	/**
	 * Keyed by PID number; initCarParam adds one entry per PID_TABLE row, and the handlers update
	 * support and strValue in place.
	 */
	public Map<Integer, PID> m_mapSurpportPID = new HashMap<Integer, PID>();
	/**
	 * The list the screen shows; showPid rebuilds it from copies of the map entries.
	 */
	private List<PID> m_listPid = new ArrayList<PID>();
	private List<String> m_listObd = new ArrayList<String>();

	public String m_strVinCode = "--|--";
	public int m_nObdType = -1;
	public String m_strBoxSoftwareVersion = "--|--";
	public String m_strBoxHardwareVersion = "--|--";

	// 百公里加速测试
	public int m_nSpeedTestStatus = 0;
	public int m_nSpeed40TestTime = 0;
	public int m_nSpeed60TestTime = 0;
	public int m_nSpeed80TestTime = 0;
	public int m_nSpeed100TestTime = 0;

	// 长语音: 0 普通提示, 1 超速, 2 雷达
	public int m_nLongAudioType = 0;
	/**
	 * Clips of the current long audio still to play, in order.
	 */
	private LinkedList<Integer> m_listLongAudio = new LinkedList<Integer>();

	// 快速检测的PID: 编号, 名称, 单位, 换算方式 (见 pidValue)
	static final Object[][] PID_TABLE = {
		{ 0x04, "发动机负荷", "%", 0 }, { 0x05, "冷却液温度", "℃", 1 },
		{ 0x06, "短期燃油修正", "%", 2 }, { 0x07, "长期燃油修正", "%", 2 },
		{ 0x0B, "进气歧管压力", "kPa", 3 }, { 0x0C, "发动机转速", "r/min", 4 },
		{ 0x0D, "车速", "km/h", 3 }, { 0x0E, "点火提前角", "°", 5 },
		{ 0x0F, "进气温度", "℃", 1 }, { 0x10, "空气流量", "g/s", 6 },
		{ 0x11, "节气门位置", "%", 0 }, { 0x1F, "发动机运行时间", "s", 7 },
		{ 0x2F, "燃油液位", "%", 0 }, { 0x33, "大气压力", "kPa", 3 },
		{ 0x3C, "三元催化器温度(组1-1)", "℃", 8 }, { 0x3D, "三元催化器温度(组2-1)", "℃", 8 },
		{ 0x3E, "三元催化器温度(组1-2)", "℃", 8 }, { 0x3F, "三元催化器温度(组2-2)", "℃", 8 },
		{ 0x42, "控制模块电压", "V", 9 }, { 0x46, "环境温度", "℃", 1 },
	};
	/**
	 * Indexed by the CMD_OBD_TYPE byte; getObdTypeName shows --|-- outside these nine names.
	 */
	static final String[] OBD_TYPE_NAME = {
		"ISO 15765-4 CAN (11bit, 500K)", "ISO 15765-4 CAN (29bit, 500K)",
		"ISO 15765-4 CAN (11bit, 250K)", "ISO 15765-4 CAN (29bit, 250K)",
		"ISO 14230-4 KWP (5baud)", "ISO 14230-4 KWP (fast)", "ISO 9141-2",
		"SAE J1850 PWM", "SAE J1850 VPW",
	};
	/**
	 * Indexed directly by the status byte; a value above 3 throws, and handleDeviceMsg logs it as
	 * a short message.
	 */
	static final String[] ECU_STATUS = { "ECU已断开", "ECU已连接", "正在连接ECU", "ECU连接失败" };
	/**
	 * Indexed by each tyre's state byte, which is clamped to the last entry.
	 */
	static final String[] TPMS_STATE = { "正常", "气压低", "气压高", "漏气" };
	static final String[] DOOR_NAME = { "LF", "RF", "LR", "RR", "FRONT", "BACK" };
	/**
	 * DOOR_NAME and DOOR_AUDIO follow bits 0..5 of the door byte.
	 */
	static final int[] DOOR_AUDIO = { R.raw.lf_open, R.raw.rf_open, R.raw.lr_open, R.raw.rr_open, R.raw.f_open, R.raw.b_open };
	/**
	 * Per tyre, in report order LF RF LR RR: view ids of the pressure text, the state text and the
	 * background.
	 */
	static final int[][] TPMS_TAGS = {
		{ R.id.tpms_lf_value, R.id.tpms_lf_state, R.id.tpms_lf_bg },
		{ R.id.tpms_rf_value, R.id.tpms_rf_state, R.id.tpms_rf_bg },
		{ R.id.tpms_lr_value, R.id.tpms_lr_state, R.id.tpms_lr_bg },
		{ R.id.tpms_rr_value, R.id.tpms_rr_state, R.id.tpms_rr_bg },
	};
	/**
	 * Degrees after the +40 offset is removed; prompts play above 112 or below 0.
	 */
	static final int WATER_TEMPERATURE_HIGH = 112;
	static final int WATER_TEMPERATURE_LOW = 0;
	/**
	 * Battery limits in mV, that is 10.0 V to 15.0 V.
	 */
	static final int VOLTAGE_HIGH = 15000;
	static final int VOLTAGE_LOW = 10000;
	/**
	 * Distance in cm below which the stop prompt plays; readings under 5 are ignored.
	 */
	static final int RADAR_STOP_DISTANCE = 30;

	// 从蓝牙收到的还未组成完整帧的数据
	private byte[] m_szRecvBuf = new byte[512];
	private int m_nRecvLen = 0;

	public CarInfoModule(ObtezoApplication app) {
		mApp = app;
		mContext = app;
		// Live fields get their no-data values here; the monitor fields have their own initial
		// values.
		clearCarData();
	}

	/**
	 * Also switches broadcasts to the given context; a second call replaces every PID with a new
	 * empty one, dropping its values.
	 */
	public void initCarParam(Context cxt) {
		mContext = cxt;
		for (Object[] pid : PID_TABLE) {
			PID p = new PID();
			p.strName = (String) pid[1];
			m_mapSurpportPID.put((Integer) pid[0], p);
		}
	}

	/**
	 * The car's live fields get their no-data values: at the start, and when the link is lost, so
	 * the screens show none and the first report after a reconnect counts as a change.
	 */
	public void clearCarData() {
		m_nCarSpeed = m_nTurnSpeed = m_nOilRemain = m_nOilWear = m_nVoltage = m_nCarGear = m_nMileageHaveRun = -1;
		m_nWaterTemperature = -10000;
		m_strCarDirect = "--|--";
		m_eDirectLightLeft = m_eDirectLightRight = CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_UNKNOW;
		m_eSafeBelt = CarInfoDefine.E_SAFE_BELT.SAFE_BELT_UNKNOW;
		m_eHandLock = CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UNKNOW;
		m_eCarDoorLF = m_eCarDoorRF = m_eCarDoorLR = m_eCarDoorRR = m_eCarDoorEngine = m_eCarDoorBack = E_CAR_DOOR.CAR_DOOR_UNKNOW;
		Arrays.fill(m_szRadarInfo, (byte) -1);
	}

	/**
	 * Raw bytes from Bluetooth: collects them into frames FF 55 L CMD DATA.. SUM (a frame may
	 * arrive split or several at once), drops a frame whose sum is wrong, and hands each good one
	 * as [CMD, DATA..] to the model worker.
	 */
	public synchronized void analyseCarInfo(byte[] message, int len) {
		for (int i = 0; i < len; i++) {
			// A full buffer with no completed frame is thrown away, and collection restarts with
			// this byte.
			if (m_nRecvLen == m_szRecvBuf.length) {
				m_nRecvLen = 0;
			}
			m_szRecvBuf[m_nRecvLen++] = message[i];
			// 帧头 FF 55
			if (m_nRecvLen == 1 && m_szRecvBuf[0] != (byte) 0xff
					|| m_nRecvLen == 2 && m_szRecvBuf[1] != 0x55) {
				// On a bad header byte collection restarts, but an FF that follows a first FF is
				// kept as the new start. Example: FF FF 55 still syncs, because the second FF
				// fails position 2 and becomes position 1.
				m_nRecvLen = m_szRecvBuf[0] == (byte) 0xff && message[i] == (byte) 0xff ? 1 : 0;
				continue;
			}
			// Waits for FF 55, L and one more byte before reading L.
			if (m_nRecvLen < 4) {
				continue;
			}
			int nFrameLen = m_szRecvBuf[2] & 0xff;
			// A complete frame is L + 4 bytes: FF 55, L, L payload bytes and SUM. Example: FF 55
			// 03 41 00 3C 80 has L = 3 and 7 bytes in all.
			if (m_nRecvLen < nFrameLen + 4) {
				continue;
			}
			// SUM is the low byte of L plus every payload byte; in the example 03+41+00+3C = 80.
			int total = 0;
			for (int j = 2; j < nFrameLen + 3; j++) {
				total += m_szRecvBuf[j] & 0xff;
			}
			// L = 0 is dropped too, because a frame needs at least a command byte.
			if ((byte) total == m_szRecvBuf[nFrameLen + 3] && nFrameLen > 0) {
				byte[] data = new byte[nFrameLen];
				System.arraycopy(m_szRecvBuf, 3, data, 0, nFrameLen);
				postToModel(data);
			} else {
				Log.d(TAG, "bad frame dropped");
			}
			// Good or bad, the frame's bytes are consumed; a bad frame's bytes are not searched
			// again for a new header.
			m_nRecvLen = 0;
		}
	}

	/**
	 * Each payload is a fresh copy, so the receive buffer can be reused while the worker thread
	 * handles it.
	 */
	private void postToModel(byte[] data) {
		ModelMsgHandler handler = mApp.getObtezoModel().getModelWorker().getMsgHandler();
		Message msg = handler.obtainMessage(ModelMsgHandler.MSG_FROM_SERVICE);
		Bundle bundle = new Bundle();
		bundle.putByteArray(ModelMsgHandler.KEY_NAME_MSG, data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private static int u8(byte[] data, int i) {
		return data[i] & 0xff;
	}

	private static int u16(byte[] data, int i) {
		// Big-endian: bytes 01 2C give 300.
		return (u8(data, i) << 8) | u8(data, i + 1);
	}

	private void sendAction(String name, String value) {
		sendOneBroadcast("CarInfoDefine.ACTION_CAR_" + name, value);
	}

	/**
	 * One message from the MCU, [CMD, DATA..].
	 */
	public void handleDeviceMsg(byte[] data, int len) {
		try {
			switch (u8(data, 0)) {
			case CarInfoDefine.CMD_MCU_INIT_DONE:
				m_eMcuInit = CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE;
				break;
			case CarInfoDefine.CMD_HEART_BEAT:
				mApp.getObtezoModel().getHeartBeat();
				break;
			case CarInfoDefine.CMD_ECU_STATUS:
				sendOneBroadcast(ObtezoModel.ACTION_BT_RESPONSE_STATUS, ECU_STATUS[u8(data, 1)]);
				break;
			case CarInfoDefine.CMD_WINDOW_SETTING:
				mApp.getObtezoModel().getSettingsModule().getOneKeyCloseWindowSetting(data[1], data[2], data[3]);
				break;
			default:
				// A handler returns false for commands it doesn't know, so a command falls through
				// car data, then monitor data, then speed test, which logs it as unknown.
				if (!handleCarData(data, len) && !handleMonitorData(data, len)) {
					handleSpeedTestData(data, len);
				}
				break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A payload shorter than its command needs ends here, possibly after some fields were
			// already updated.
			Log.e(TAG, "short message " + u8(data, 0));
		}
	}

	private boolean handleCarData(byte[] data, int len) {
		switch (u8(data, 0)) {
		case CarInfoDefine.CMD_CAR_SPEED:
			m_nCarSpeed = u16(data, 1);
			sendAction("SPEED_UPDATE", String.format("%d", m_nCarSpeed));
			// Runs after the new speed is stored and compares it with m_nLastCarSpeed.
			checkCarSpeed();
			break;
		case CarInfoDefine.CMD_CAR_TURN_SPEED:
			m_nTurnSpeed = u16(data, 1);
			sendAction("TURN_SPEED_UPDATE", String.format("%dr", m_nTurnSpeed));
			break;
		case CarInfoDefine.CMD_CAR_WATER_TEMPERATURE:
			int nOld = m_nWaterTemperature;
			// The byte holds the temperature + 40: 0x7D (125) gives 85 °C.
			m_nWaterTemperature = u8(data, 1) - 40;
			sendAction("WATER_TEMPERATURE_UPDATE", String.format("%d℃", m_nWaterTemperature));
			// -10000 is the no-data value, so the first reading out of range also warns.
			warnOutOfRange(nOld, m_nWaterTemperature, -10000, WATER_TEMPERATURE_LOW, WATER_TEMPERATURE_HIGH,
					R.raw.water_temperature_low, R.raw.water_temperature_high);
			break;
		case CarInfoDefine.CMD_CAR_OIL_REMAIN:
			m_nOilRemain = u8(data, 1);
			// Scaled to the configured tank size: 128 of 255 with a 50 L tank shows 128*50/255 =
			// 25L, using integer division.
			sendAction("OIL_REMAIN_UPDATE", String.format("%dL",
					m_nOilRemain * mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume / 255));
			break;
		case CarInfoDefine.CMD_CAR_OIL_WEAR:
			m_nOilWear = u16(data, 1);
			// LH when the car is standing, LK when it is moving; the value is in 0.01 L, so 850
			// shows 8.5.
			sendAction("OIL_WEAR_UPDATE", String.format(m_nCarSpeed == 0 ? "%.1fLH" : "%.1fLK", m_nOilWear / 100.0));
			break;
		case CarInfoDefine.CMD_CAR_VOLTAGE:
			nOld = m_nVoltage;
			m_nVoltage = u16(data, 1);
			// mV to volts: 12600 shows 12.6V.
			sendAction("BATTERY_UPDATE", String.format("%.1fV", m_nVoltage / 1000.0));
			warnOutOfRange(nOld, m_nVoltage, -1, VOLTAGE_LOW, VOLTAGE_HIGH, R.raw.voltage_low, R.raw.voltage_high);
			break;
		case CarInfoDefine.CMD_CAR_GEAR:
			m_nCarGear = u8(data, 1);
			sendAction("GEAR_UPDATE", getGearString(m_nCarGear));
			break;
		case CarInfoDefine.CMD_CAR_MILEAGE:
			// Four bytes big-endian: 00 01 86 A0 gives 100000 km.
			m_nMileageHaveRun = (u16(data, 1) << 16) | u16(data, 3);
			sendAction("HAVE_RUN_DISTANCE_UPDATE", String.format("%dkm", m_nMileageHaveRun));
			break;
		case CarInfoDefine.CMD_CAR_DIRECTION:
			m_strCarDirect = getDirectString(u16(data, 1));
			sendAction("DIRECTION_UPDATE", m_strCarDirect);
			break;
		case CarInfoDefine.CMD_CAR_DOOR:
			updateDoors(u8(data, 1));
			break;
		case CarInfoDefine.CMD_CAR_SAFE_BELT:
			// Any value other than 1 counts as fastened; only a change broadcasts, and only
			// unfastening prompts.
			CarInfoDefine.E_SAFE_BELT eBelt = data[1] == 1 ? CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN
					: CarInfoDefine.E_SAFE_BELT.SAFE_BELT_CLOSE;
			if (eBelt != m_eSafeBelt) {
				m_eSafeBelt = eBelt;
				boolean bOpen = eBelt == CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN;
				sendAction(bOpen ? "SAFE_BELT_OPEN_UPDATE" : "SAFE_BELT_CLOSE_UPDATE", null);
				if (bOpen) {
					audioWarn(R.raw.please_lock_safe_belt, 0);
				}
			}
			break;
		case CarInfoDefine.CMD_CAR_HAND_LOCK:
			CarInfoDefine.E_HAND_LOCK eHand = data[1] == 1 ? CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP
					: CarInfoDefine.E_HAND_LOCK.HAND_LOCK_DOWN;
			if (eHand != m_eHandLock) {
				m_eHandLock = eHand;
				boolean bUp = eHand == CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP;
				// Lever up sends HAND_LOCK_CLOSE_UPDATE and down sends HAND_LOCK_OPEN_UPDATE; the
				// first report after the unknown state also prompts.
				sendAction(bUp ? "HAND_LOCK_CLOSE_UPDATE" : "HAND_LOCK_OPEN_UPDATE", null);
				audioWarn(bUp ? R.raw.hand_lock_up : R.raw.hand_lock_down, 0);
			}
			break;
		case CarInfoDefine.CMD_CAR_DIRECT_LIGHT:
			// Bit 0 is the left signal and bit 1 the right; each side broadcasts on a change and
			// prompts only when it turns on.
			m_eDirectLightLeft = updateDirectLight(m_eDirectLightLeft, (data[1] & 1) != 0, "LEFT", R.raw.turn_left);
			m_eDirectLightRight = updateDirectLight(m_eDirectLightRight, (data[1] & 2) != 0, "RIGHT", R.raw.turn_right);
			break;
		case CarInfoDefine.CMD_CAR_RADAR:
			// 先更新数据再广播, 界面收到广播后读取 m_szRadarInfo
			System.arraycopy(data, 1, m_szRadarInfo, 0, 6);
			sendAction("RADAR_INFO_UPDATE", null);
			break;
		case CarInfoDefine.CMD_CAR_BACK:
			boolean bBack = data[1] == 1;
			// Only the edge into reverse acts, and the radar screen opens only in automatic mode
			// when it isn't already showing.
			if (bBack && !m_bIsBackCar) {
				m_bIsBackCar = true;
				if (ObtezoModel.m_nOpenRadarAutoEnter == ObtezoModel.RADAR_MODE_AUTO && !mIsInRadarPage) {
					mApp.getObtezoModel().m_bExitRadarPage = false;
					mApp.getViewModel().startActivity(RadarActivity.class);
				}
			} else if (!bBack && m_bIsBackCar) {
				m_bIsBackCar = false;
				// Leaving reverse empties the queued long audio and tells the screens.
				clearLongAudio();
				sendAction("EXIT_BACK_CAR", null);
			}
			break;
		case CarInfoDefine.CMD_TPMS:
			// Two bytes per tyre (pressure, state) follow the command. Example: len 9 gives 4
			// tyres, and a pressure byte of 23 shows 2.3bar; an empty payload gives 0 tyres and
			// hides the TPMS view.
			int nTyres = (len - 1) / 2;
			for (int i = 0; i < nTyres && i < TPMS_TAGS.length; i++) {
				int nState = Math.min(u8(data, 2 + i * 2), TPMS_STATE.length - 1);
				mApp.getViewModel().setViewProperty(TPMS_TAGS[i][0], String.format("%.1fbar", u8(data, 1 + i * 2) / 10.0));
				mApp.getViewModel().setViewProperty(TPMS_TAGS[i][1], TPMS_STATE[nState]);
				// Background level: 0 normal, 1 for low or high pressure, 2 for a leak.
				mApp.getViewModel().setViewProperty(TPMS_TAGS[i][2], nState == 0 ? 0 : (nState < 3 ? 1 : 2));
			}
			mApp.getViewModel().setViewProperty(R.id.home_bt_scroll_tpms, nTyres > 0);
			break;
		case CarInfoDefine.CMD_ENGINE_OIL:
			mApp.getViewModel().setViewProperty(R.id.engine_oil_value, String.format("%d%%", u8(data, 1)));
			// Starts the oil screen only if its alert isn't already showing.
			if (!mApp.getViewModel().isShowingEngineOilAlert()) {
				mApp.getViewModel().startActivity(EngineOilActivity.class);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	private void updateDoors(int bits) {
		// Compares all six bits with the stored states. Each change is broadcast, and the prompt
		// is the single door's clip, or the several-doors clip when more than one door opened in
		// this message.
		E_CAR_DOOR[] eOld = { m_eCarDoorLF, m_eCarDoorRF, m_eCarDoorLR, m_eCarDoorRR, m_eCarDoorEngine, m_eCarDoorBack };
		E_CAR_DOOR[] eNew = new E_CAR_DOOR[6];
		int nOpened = 0;
		int nAudio = 0;
		for (int i = 0; i < 6; i++) {
			eNew[i] = (bits & (1 << i)) != 0 ? E_CAR_DOOR.CAR_DOOR_OPEN : E_CAR_DOOR.CAR_DOOR_CLOSE;
			// From the unknown state every door counts as changed, so the first report broadcasts
			// all six and prompts for any door that is open.
			if (eNew[i] != eOld[i]) {
				sendAction("DOOR_" + DOOR_NAME[i] + (eNew[i] == E_CAR_DOOR.CAR_DOOR_OPEN ? "_OPEN_UPDATE" : "_CLOSE_UPDATE"), null);
				if (eNew[i] == E_CAR_DOOR.CAR_DOOR_OPEN) {
					nOpened++;
					nAudio = DOOR_AUDIO[i];
				}
			}
		}
		m_eCarDoorLF = eNew[0];
		m_eCarDoorRF = eNew[1];
		m_eCarDoorLR = eNew[2];
		m_eCarDoorRR = eNew[3];
		m_eCarDoorEngine = eNew[4];
		m_eCarDoorBack = eNew[5];
		if (nOpened > 0) {
			audioWarn(nOpened > 1 ? R.raw.several_door_open : nAudio, 0);
		}
	}

	private CarInfoDefine.E_DIRECT_LIGHT updateDirectLight(CarInfoDefine.E_DIRECT_LIGHT eOld, boolean bOn, String side, int nAudio) {
		CarInfoDefine.E_DIRECT_LIGHT eNew = bOn ? CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON
				: CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_OFF;
		if (eNew != eOld) {
			sendAction(side + "_DIRECTION_LIGHT_" + (bOn ? "OPEN" : "CLOSE") + "_UPDATE", null);
			if (bOn) {
				audioWarn(nAudio, 0);
			}
		}
		return eNew;
	}

	/**
	 * Plays the low or high prompt when a value moves out of its normal range.
	 */
	private void warnOutOfRange(int nOld, int nNew, int nNoData, int nLow, int nHigh, int nLowAudio, int nHighAudio) {
		// Prompts only on crossing out of range, from an in-range or no-data value; staying out of
		// range is silent, and a jump from low straight to high warns high.
		if (nNew < nLow && (nOld == nNoData || nOld >= nLow)) {
			audioWarn(nLowAudio, 0);
		} else if (nNew > nHigh && (nOld == nNoData || nOld <= nHigh)) {
			audioWarn(nHighAudio, 0);
		}
	}

	/**
	 * Previous speed for edge checks; it starts at 0 and clearCarData does not reset it.
	 */
	private int m_nLastCarSpeed = 0;

	private void checkCarSpeed() {
		int nLimit = SettingsModule.m_nExceedCarSpeedValue;
		// Over-speed fires once, on crossing the limit; otherwise moving off from standstill with
		// the lever up prompts to release it.
		if (m_nCarSpeed > nLimit && m_nLastCarSpeed <= nLimit) {
			playCarSpeedOver(nLimit);
		} else if (m_nCarSpeed > 0 && m_eHandLock == CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP && m_nLastCarSpeed == 0) {
			audioWarn(R.raw.car_run_put_down_hl, 0);
		}
		m_nLastCarSpeed = m_nCarSpeed;
	}

	private boolean handleMonitorData(byte[] data, int len) {
		switch (u8(data, 0)) {
		case CarInfoDefine.CMD_MONITOR:
			// Offsets: 1 count, 2-3 voltage, 4 intake, 5-6 speed, 7 water temperature still +40
			// (removed only when broadcast), 8 support bits, 9 on catalyst temperatures.
			m_nMonitorErrorNum = u8(data, 1);
			m_nMonitorVoltage = u16(data, 2);
			m_nAirinSystemValue = u8(data, 4);
			m_nMonitorTurnSpeed = u16(data, 5);
			m_nMonitorWaterTemperature = u8(data, 7);
			int[] nCatalyst = new int[4];
			for (int i = 0; i < 4; i++) {
				// Bit i of byte 8 marks catalyst sensor i (PID 0x3C + i) as present; missing ones
				// get -10000 and an empty value.
				boolean bSupport = (data[8] & (1 << i)) != 0;
				PID p = m_mapSurpportPID.get(0x3c + i);
				p.support = bSupport ? 1 : 0;
				nCatalyst[i] = bSupport ? u16(data, 9 + i * 2) : -10000;
				p.strValue = bSupport ? nCatalyst[i] + "℃" : "";
			}
			m_nMonitorThreeCatalystTemperatureBankOne1 = nCatalyst[0];
			m_nMonitorThreeCatalystTemperatureBankOne2 = nCatalyst[1];
			m_nMonitorThreeCatalystTemperatureBankTwo1 = nCatalyst[2];
			m_nMonitorThreeCatalystTemperatureBankTwo2 = nCatalyst[3];
			m_strTheCurMonitorTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			SettingsModule settings = mApp.getObtezoModel().getSettingsModule();
			// The first monitor time is set only while settings still hold the --|-- value.
			if ("--|--".equals(settings.m_strTheFirstTimeMonitorTime)) {
				settings.m_strTheFirstTimeMonitorTime = m_strTheCurMonitorTime;
			}
			sendErrorNum();
			// 界面用 parseFloat 解析, 小数点不随系统语言变
			sendAction("MONITOR_VOLTAGE", String.format(Locale.US, "%.1f", m_nMonitorVoltage / 1000.0));
			// Intake byte as a percentage of 255: 128 gives 50.2.
			sendAction("MONITOR_SOLAR_TERM_DOOR_VALUE", String.format(Locale.US, "%.1f", m_nAirinSystemValue * 100 / 255.0));
			sendAction("MONITOR_TURN_SPEED", String.valueOf(m_nMonitorTurnSpeed));
			sendAction("MONITOR_WATER_TEMPERATURE", String.valueOf(m_nMonitorWaterTemperature - 40));
			sendAction("MONITOR_THREE_CATALYST_TEMPERATURE_BANK", null);
			break;
		case CarInfoDefine.CMD_VIN_CODE:
			// The rest of the payload, decoded with the platform default charset.
			m_strVinCode = new String(data, 1, len - 1);
			sendAction("VIN_CODE", m_strVinCode);
			break;
		case CarInfoDefine.CMD_OBD_TYPE:
			m_nObdType = u8(data, 1);
			sendAction("OBD_PROTOCOL_TYPE", getObdTypeName(m_nObdType));
			break;
		case CarInfoDefine.CMD_HARDWARE_VERSION:
			m_strBoxHardwareVersion = new String(data, 1, len - 1);
			sendAction("OBD_HARDWARE_VERSION", m_strBoxHardwareVersion);
			break;
		case CarInfoDefine.CMD_FAULT_CODE:
			List<String> listCode = new ArrayList<String>();
			// Two bytes per code, and a trailing odd byte is ignored. Example: 01 33 gives P0133.
			for (int i = 1; i + 1 < len; i += 2) {
				listCode.add(getFaultCodeString(u8(data, i), u8(data, i + 1)));
			}
			// The list is refilled in place, so screens holding it see the new codes; the error
			// count becomes the number of codes.
			m_listObd.clear();
			m_listObd.addAll(listCode);
			m_nMonitorErrorNum = listCode.size();
			sendErrorNum();
			break;
		case CarInfoDefine.CMD_FAST_DETECTION_BEGIN:
			// A new fast detection marks every PID as unsupported until CMD_PID_VALUE reports it.
			for (PID p : m_mapSurpportPID.values()) {
				p.support = 0;
				p.strValue = "";
			}
			sendAction("FAST_DETECTION_BEGIN", null);
			break;
		case CarInfoDefine.CMD_PID_VALUE:
			// Triples (PID, A, B); unknown PIDs are skipped, an incomplete last triple is ignored,
			// and nothing is broadcast until FAST_DETECTION_END.
			for (int i = 1; i + 2 < len; i += 3) {
				PID p = m_mapSurpportPID.get(u8(data, i));
				if (p != null) {
					p.support = 1;
					p.strValue = getPidValueString(u8(data, i), u8(data, i + 1), u8(data, i + 2));
				}
			}
			break;
		case CarInfoDefine.CMD_FAST_DETECTION_END:
			sendAction("FAST_DETECTION_END", null);
			break;
		default:
			return false;
		}
		return true;
	}

	private void sendErrorNum() {
		// 车况页和故障码页分别监听两个名字
		sendAction("MONITOR_ERROR_NUM", String.valueOf(m_nMonitorErrorNum));
		sendAction("ERROR_NUM", String.valueOf(m_nMonitorErrorNum));
	}

	private void handleSpeedTestData(byte[] data, int len) {
		switch (u8(data, 0)) {
		case CarInfoDefine.CMD_SPEED_TEST_SPEED:
			sendAction("SPEED_TEST_SPEED", String.valueOf(u8(data, 1)));
			break;
		case CarInfoDefine.CMD_SPEED_TEST_RESULT:
			// Milliseconds in four bytes after the speed mark: 00 00 1F 40 is 8000 ms.
			int nTime = (u16(data, 2) << 16) | u16(data, 4);
			switch (u8(data, 1)) {
			case 40: m_nSpeed40TestTime = nTime; break;
			case 60: m_nSpeed60TestTime = nTime; break;
			case 80: m_nSpeed80TestTime = nTime; break;
			case 100: m_nSpeed100TestTime = nTime; break;
			// Other marks are ignored with no broadcast.
			default: return;
			}
			sendAction("SPEED_TEST_" + u8(data, 1), null);
			break;
		case CarInfoDefine.CMD_SPEED_TEST_FAIL:
			sendAction("SPEED_TEST_FAIL", null);
			break;
		default:
			Log.d(TAG, "unknown message " + u8(data, 0));
			break;
		}
	}

	/**
	 * Builds [cmd, data..] and passes it on; no header or sum is added here.
	 */
	private void setToMcu(int cmd, byte... data) {
		byte[] msg = new byte[data.length + 1];
		msg[0] = (byte) cmd;
		System.arraycopy(data, 0, msg, 1, data.length);
		mApp.setToMcu(msg, msg.length);
	}

	public void setToMcuAppInitOk() {
		setToMcu(CarInfoDefine.CMD_APP_INIT_OK);
	}

	public void setToMcuAppPage(byte page) {
		setToMcu(CarInfoDefine.CMD_APP_PAGE, page);
	}

	public void setToMcuConnectEcu(byte connect) {
		setToMcu(CarInfoDefine.CMD_CONNECT_ECU, connect);
	}

	public void setToMcuSpeedTest(byte stop) {
		setToMcu(CarInfoDefine.CMD_SPEED_TEST, stop);
	}

	public void setToMcuFastDetection() {
		setToMcu(CarInfoDefine.CMD_FAST_DETECTION);
	}

	public void setToMcuClearDischargeFaultInfo() {
		setToMcu(CarInfoDefine.CMD_CLEAR_FAULT_CODE);
	}

	public void sendOneBroadcast(String action, String value) {
		Intent intent = new Intent(action);
		if (value != null) {
			intent.putExtra(DATA_NAME_EXTRA_DATA, value);
		}
		// mContext is the application until initCarParam replaces it.
		mContext.sendBroadcast(intent);
	}

	public List<PID> getPidListData() {
		// Returns the live list itself, which showPid changes in place.
		return m_listPid;
	}

	public List<String> getObdListData() {
		return m_listObd;
	}

	/**
	 * Rebuilds the PID list: the supported PIDs, or all of them when the user asks to see all.
	 */
	public void showPid() {
		boolean bShowAll = mApp.getObtezoModel().getSettingsModule().isFastDetectionShowAll();
		m_listPid.clear();
		// Follows PID_TABLE order; with show-all, unsupported PIDs are listed with 不支持 as their
		// value.
		for (Object[] pid : PID_TABLE) {
			PID p = m_mapSurpportPID.get(pid[0]);
			if (p.support == 1 || bShowAll) {
				PID item = new PID();
				item.strName = p.strName;
				item.strValue = p.support == 1 ? p.strValue : "不支持";
				m_listPid.add(item);
			}
		}
	}

	/**
	 * Column 3 of PID_TABLE picks the formula: 0 A*100/255, 1 A-40, 2 (A-128)*100/128, 3 A, 4
	 * (256A+B)/4, 5 A/2-64, 6 (256A+B)/100, 7 256A+B, 8 (256A+B)/10-40, otherwise (256A+B)/1000.
	 * Example: 0x0C with A=0x1A, B=0xF8 gives (26*256+248)/4 = 1726r/min; an unknown PID gives "".
	 */
	static String getPidValueString(int pid, int a, int b) {
		for (Object[] item : PID_TABLE) {
			if ((Integer) item[0] == pid) {
				switch ((Integer) item[3]) {
				case 0: return String.format("%.1f%s", a * 100 / 255.0, item[2]);
				case 1: return String.format("%d%s", a - 40, item[2]);
				case 2: return String.format("%.1f%s", (a - 128) * 100 / 128.0, item[2]);
				case 3: return String.format("%d%s", a, item[2]);
				case 4: return String.format("%d%s", (a * 256 + b) / 4, item[2]);
				case 5: return String.format("%.1f%s", a / 2.0 - 64, item[2]);
				case 6: return String.format("%.2f%s", (a * 256 + b) / 100.0, item[2]);
				case 7: return String.format("%d%s", a * 256 + b, item[2]);
				case 8: return String.format("%.1f%s", (a * 256 + b) / 10.0 - 40, item[2]);
				default: return String.format("%.2f%s", (a * 256 + b) / 1000.0, item[2]);
				}
			}
		}
		return "";
	}

	/**
	 * SAE J2012: the first byte's top two bits give P, C, B or U, then four hex digits.
	 */
	static String getFaultCodeString(int a, int b) {
		// Example: 0x41 0x23 gives C0123, since the top bits 01 select C, followed by 0, 1 and 23.
		return String.format("%c%X%X%02X", "PCBU".charAt(a >> 6), (a >> 4) & 0x03, a & 0x0f, b);
	}

	static String getDirectString(int degree) {
		String[] szBase = { "北", "东", "南", "西" };
		// Example: 135 gives base 1 (东) with offset 45, so 东偏南45°, and 90 gives 正东.
		degree %= 360;
		int nBase = degree / 90;
		int nOffset = degree % 90;
		if (nOffset == 0) {
			return "正" + szBase[nBase];
		}
		return szBase[nBase] + "偏" + szBase[(nBase + 1) % 4] + nOffset + "°";
	}

	public String getGearString(int gear) {
		String[] szGear = { "P", "R", "N", "D" };
		if (gear >= 0 && gear < szGear.length) {
			return szGear[gear];
		} else if (gear > 3 && gear < 10) {
			return "D" + (gear - 3);
		}
		return "--|--";
	}

	public String getObdTypeName(int type) {
		if (type >= 0 && type < OBD_TYPE_NAME.length) {
			return OBD_TYPE_NAME[type];
		}
		return "--|--";
	}

	/**
	 * Radar distance prompt: front and rear distance, in cm; a close obstacle asks to stop.
	 */
	public void analyseRadarDistance(int nFrontDistance, int nRearDistance) {
		// A reading under 5 cm counts as no obstacle on that side.
		boolean bClose = (nFrontDistance >= 5 && nFrontDistance < RADAR_STOP_DISTANCE) || (nRearDistance >= 5 && nRearDistance < RADAR_STOP_DISTANCE);
		// The stop prompt starts only on entering the close state, replacing any other long audio,
		// and is cleared when both sides are clear.
		if (bClose && m_nLongAudioType != 2) {
			playLongAudio(2, R.raw.please_stop_car);
		} else if (!bClose && m_nLongAudioType == 2) {
			clearLongAudio();
		}
	}

	public void audioWarn(int rawId, int level) {
		try {
			mApp.getObtezoModel().playAudioFile(rawId, level);
		} catch (IOException e) {
			Log.e(TAG, "audioWarn", e);
		}
	}

	/**
	 * Over-speed announcement (long audio of type 1).
	 */
	public void playCarSpeedOver(int speed) {
		Log.d(TAG, "speed over " + speed);
		// 借用雷达的"请停车", 门控对它也认雷达开关, 所以超速开关要在这里看
		if (SettingsModule.m_bIsExceedCarSpeedPlay) {
			playLongAudio(1, R.raw.please_stop_car);
		}
	}

	/**
	 * Replaces whatever long audio is queued; the type is set before the first clip so that the
	 * settings check sees it.
	 */
	private synchronized void playLongAudio(int type, Integer... clips) {
		clearLongAudio();
		m_nLongAudioType = type;
		m_listLongAudio.addAll(Arrays.asList(clips));
		playLongAudio();
	}

	/**
	 * Plays the next clip of the long audio; called again when each clip ends.
	 */
	public synchronized void playLongAudio() {
		// An empty queue resets the type to 0, so analyseRadarDistance may start the stop prompt
		// again while an obstacle is still close.
		Integer clip = m_listLongAudio.poll();
		// 被用户设置拦下的语音不会有播放结束的回调, 长语音到此结束
		if (clip == null || !mApp.getObtezoModel().getSettingsModule().isCanPlayByUserSetting(clip, m_nLongAudioType)) {
			m_listLongAudio.clear();
			m_nLongAudioType = 0;
			return;
		}
		audioWarn(clip, m_nLongAudioType);
	}

	/**
	 * Only empties the queue; the clip now playing and m_nLongAudioType stay until playLongAudio
	 * runs next and finds nothing.
	 */
	public synchronized void clearLongAudio() {
		m_listLongAudio.clear();
	}
}
