package cn.obtezo.driverassister.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.driverassister.util.PID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The car as the MCU reports it: decodes the MCU's messages into these fields, tells the screens
 * by broadcast, plays the voice prompts and sends the app's requests to the MCU.
 */
public class CarInfoModule {
	private static final String TAG = "CarInfo";
	public static final String DATA_NAME_EXTRA_DATA = "CarInfoDefine.DATA_NAME_EXTRA_DATA";

	ObtezoApplication mApp;
	Context mContext;

	public CarInfoDefine.E_MCU_INIT m_eMcuInit = CarInfoDefine.E_MCU_INIT.MCU_INIT_UNKNOW;

	// 仪表数据
	public int m_nCarSpeed = -1;
	public int m_nTurnSpeed = -1;
	public int m_nWaterTemperature = -10000;
	public int m_nOilRemain = -1;
	public int m_nOilWear = -1;
	public int m_nVoltage = -1;
	public int m_nCarGear = -1;
	public int m_nMileageHaveRun = -1;
	public String m_strCarDirect = "--|--";
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightLeft = CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_UNKNOW;
	public CarInfoDefine.E_DIRECT_LIGHT m_eDirectLightRight = CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_UNKNOW;
	public CarInfoDefine.E_SAFE_BELT m_eSafeBelt = CarInfoDefine.E_SAFE_BELT.SAFE_BELT_UNKNOW;
	public CarInfoDefine.E_HAND_LOCK m_eHandLock = CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLF = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRF = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorLR = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorRR = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorEngine = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public CarInfoDefine.E_CAR_DOOR m_eCarDoorBack = CarInfoDefine.E_CAR_DOOR.CAR_DOOR_UNKNOW;
	public byte[] m_szRadarInfo = { -1, -1, -1, -1, -1, -1 };
	public boolean m_bIsBackCar = false;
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
	public Map<Integer, PID> m_mapSurpportPID = new HashMap<Integer, PID>();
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
	private LinkedList<Integer> m_listLongAudio = new LinkedList<Integer>();

	public CarInfoModule(ObtezoApplication app) {
		mApp = app;
		mContext = app;
	}

	public void initCarParam(Context cxt) {
		mContext = cxt;
		for (int pid = 0x3c; pid <= 0x3f; pid++) {
			m_mapSurpportPID.put(pid, new PID());
		}
	}

	/**
	 * Raw bytes from Bluetooth.
	 */
	public void analyseCarInfo(byte[] message, int len) {
	}

	/**
	 * One message from the MCU, [CMD, DATA..].
	 */
	public void handleDeviceMsg(byte[] data, int len) {
	}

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
		mContext.sendBroadcast(intent);
	}

	public List<PID> getPidListData() {
		return m_listPid;
	}

	public List<String> getObdListData() {
		return m_listObd;
	}

	public void showPid() {
	}

	public String getGearString(int gear) {
		return "--|--";
	}

	public String getObdTypeName(int type) {
		return "--|--";
	}

	public void analyseRadarDistance(int s, int d) {
	}

	public void audioWarn(int rawId, int level) {
		try {
			mApp.getObtezoModel().playAudioFile(rawId, level);
		} catch (IOException e) {
			Log.e(TAG, "audioWarn", e);
		}
	}

	public void playCarSpeedOver(int speed) {
	}

	public void playLongAudio() {
	}

	public void clearLongAudio() {
		m_listLongAudio.clear();
	}
}
