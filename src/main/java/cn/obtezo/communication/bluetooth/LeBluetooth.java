package cn.obtezo.communication.bluetooth;

import android.content.Context;

/**
 * Bluetooth low energy link to the device MCOW.
 */
public class LeBluetooth {

	public interface LeBluetoothCallback {
		void onReceived(byte[] message, int len);
		void onBTStateChange(int state);
	}

	private Context mContext;
	private LeBluetoothCallback mCallback = null;

	public LeBluetooth(Context context) {
		mContext = context;
	}

	public boolean initLeBluetooth() {
		return false;
	}

	public void setLeBluetoothCallback(LeBluetoothCallback callback) {
		mCallback = callback;
	}

	public void requestConnect() {
	}

	public void requestDisconnect() {
	}

	public void sendMessage(byte[] message) {
	}

	public void tryToKeepConnected() {
	}

	public void clearBT() {
	}
}
