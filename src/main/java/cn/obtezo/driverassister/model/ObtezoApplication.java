package cn.obtezo.driverassister.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.driverassister.mcuupgrade.McuUpgradeModel;
import cn.obtezo.viewmodel.UIMessageClient;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's root: creates the view model, the model (and reads the saved settings), the MCU
 * upgrade model, the Bluetooth link and the service client, and frames messages to the MCU.
 */
public class ObtezoApplication extends Application {

	private static ObtezoApplication mInstance = null;
	private ViewModel mViewModel = null;
	private ObtezoModel mObtezoModel = null;
	private BluetoothModel mBluetoothModel = null;
	private McuUpgradeModel mMcuUpgradeModel = null;
	private UIMessageClient mUIMessageClient = null;
	private List<Activity> mActivityList = new ArrayList<Activity>();

	public static ObtezoApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// 在主线程创建，界面刷新在主线程执行
		mViewModel = new ViewModel(this);
		mObtezoModel = new ObtezoModel(this);
		mObtezoModel.init(this);
		mMcuUpgradeModel = new McuUpgradeModel(this);
		// 蓝牙线程可能在构造返回前就连上并调用 getBluetoothModel，它等到赋值完成
		synchronized (this) {
			mBluetoothModel = new BluetoothModel(this, this);
		}
		mUIMessageClient = new UIMessageClient(this);
	}

	public Context getContext() {
		return this;
	}

	public ViewModel getViewModel() {
		return mViewModel;
	}

	public ObtezoModel getObtezoModel() {
		return mObtezoModel;
	}

	public synchronized BluetoothModel getBluetoothModel() {
		return mBluetoothModel;
	}

	public McuUpgradeModel getMcuUpgradeModel() {
		return mMcuUpgradeModel;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void startActivity(Class<?> cls) {
		mViewModel.startActivity(cls);
	}

	/**
	 * 发送给MCU: msg 以命令字开头，打包为 FF 55 L CMD DATA.. SUM，
	 * L 计算命令字和数据的长度，SUM 为从 L 到最后一个数据字节之和的低八位
	 */
	public void setToMcu(byte[] msg, int len) {
		byte[] szMsg = new byte[len + 4];
		szMsg[0] = (byte) 0xff;
		szMsg[1] = 0x55;
		szMsg[2] = (byte) len;
		System.arraycopy(msg, 0, szMsg, 3, len);
		int total = 0;
		for (int i = 2; i < len + 3; i++) {
			total += szMsg[i] & 0xff;
		}
		szMsg[len + 3] = (byte) (total & 0xff);
		mBluetoothModel.sendMessage(szMsg);
	}
}
