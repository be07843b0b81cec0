/*
 * Drives a BLE GATT link through a chain of callbacks. requestConnect starts a filtered scan and
 * posts a timeout to the handler made in initLeBluetooth. The first matching result stops the scan
 * and connects, the connection leads to service discovery, discovery turns on notifications for
 * the serial characteristic, and a successful descriptor write marks the link connected (state 1).
 * Notifications reach the callback through received, while sendMessage blocks its thread and paces
 * packets with a semaphore released by each write callback. Failures and disconnects go through
 * requestDisconnect, and initLeBluetooth must run first on a thread that has a looper.
 */
package cn.obtezo.communication.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth low energy link to the device MCOW: scans for it by its advertised name, connects
 * GATT and uses one serial characteristic both ways (the app writes its frames to it, the box's
 * bytes come as its notifications). States as SppBluetooth: 0 disconnected, 1 connected,
 * 2 connecting, 3 scanning, 4 not found.
 */
@SuppressLint("MissingPermission")
public class LeBluetooth {
	private static final String tag = "BLE";
	// 常见的 BLE 串口模块的服务和特征 (FFE0 / FFE1)
	public static final UUID SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/**
	 * Scan timeout in milliseconds (10 s); if it passes without a match, state 4 is reported.
	 */
	private static final long SCAN_PERIOD = 10000;
	// Without an MTU exchange a write carries at most 20 bytes.
	private static final int PACKET_SIZE = 20;

	public interface LeBluetoothCallback {
		void onReceived(byte[] message, int len);
		void onBTStateChange(int state);
	}

	private Context mContext;
	private BluetoothAdapter mAdapter = null;
	private BluetoothLeScanner mScanner = null;
	private LeBluetoothCallback mCallback = null;
	private Handler mHandler = null;
	private BluetoothGatt mGatt = null;
	private BluetoothGattCharacteristic mCharacteristic = null;
	private boolean mScanning = false;
	/**
	 * Starts with no permits; onCharacteristicWrite releases one per finished write, and
	 * sendMessage waits for it before sending the next packet.
	 */
	private final Semaphore mWriteDone = new Semaphore(0);
	/**
	 * Last value passed to setState; requestConnect and tryToKeepConnected read it so they leave a
	 * connected link alone.
	 */
	private int mState = 0;

	public LeBluetooth(Context context) {
		mContext = context;
	}

	/** Runs on the Bluetooth working thread, whose looper also times the scan. */
	public boolean initLeBluetooth() {
		// BluetoothLeScanner and its scan API exist only from API 21, so on older systems BLE is
		// reported as unavailable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The handler is bound to the calling thread's looper, and mScanTimeout runs on it.
		mHandler = new Handler(Looper.myLooper());
		return mAdapter != null;
	}

	public void setLeBluetoothCallback(LeBluetoothCallback callback) {
		mCallback = callback;
	}

	private void setState(int state) {
		mState = state;
		if (mCallback != null) {
			mCallback.onBTStateChange(state);
		}
	}

	/** Starts a scan for MCOW; the link comes up in the scan and GATT callbacks. */
	public void requestConnect() {
		// State 2 (connecting) is not excluded, so a new request while a GATT connect is pending
		// closes that GATT below and starts a fresh scan.
		if (mAdapter == null || !mAdapter.isEnabled() || mState == 1 || mScanning) {
			return;
		}
		// 上次未完成的连接
		closeGatt();
		mScanner = mAdapter.getBluetoothLeScanner();
		// getBluetoothLeScanner returns null when Bluetooth is off; the request then ends with the
		// state unchanged.
		if (mScanner == null) {
			return;
		}
		setState(3);
		ScanFilter filter = new ScanFilter.Builder().setDeviceName(BluetoothModel.BT_NAME).build();
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		// The flag is set and the timeout is posted before startScan, so a result arriving at once
		// finds the scan marked as running and can cancel the timeout.
		mScanning = true;
		mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
		mScanner.startScan(Collections.singletonList(filter), settings, mScanCallback);
	}

	/**
	 * Returns true only to the caller that actually ends the running scan. The timeout, a scan
	 * result and a scan failure all race through here, and synchronized lets only one of them win,
	 * so each scan connects at most once and the timeout can't report 4 after a connect.
	 */
	private synchronized boolean stopScan() {
		if (!mScanning) {
			return false;
		}
		mScanning = false;
		mHandler.removeCallbacks(mScanTimeout);
		mScanner.stopScan(mScanCallback);
		return true;
	}

	/**
	 * Synchronized with onConnectionStateChange, so that callback can't compare against mGatt
	 * before connectGatt has returned and been stored; autoConnect false makes a single direct
	 * attempt.
	 */
	private synchronized void connect(BluetoothDevice device) {
		setState(2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// TRANSPORT_LE (API 23+) forces a LE connection to a dual-mode device.
			mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mGatt = device.connectGatt(mContext, false, mGattCallback);
		}
	}

	/**
	 * State 0 is reported only if the state was something else, so repeated calls send no
	 * duplicate notifications.
	 */
	public void requestDisconnect() {
		stopScan();
		closeGatt();
		if (mState != 0) {
			setState(0);
		}
	}

	private synchronized void closeGatt() {
		BluetoothGatt gatt = mGatt;
		// mGatt is cleared before closing, so callbacks still arriving from the old GATT fail
		// their gatt != mGatt checks and are ignored.
		mGatt = null;
		mCharacteristic = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	/** Runs on the Bluetooth working thread: writes the message in packets, each after the last is done. */
	public void sendMessage(byte[] message) {
		// Both fields are read once, so a concurrent closeGatt can't null them in the middle of a
		// send.
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = mCharacteristic;
		if (gatt == null || characteristic == null) {
			return;
		}
		try {
			// Example: a 45-byte message goes out as packets of 20, 20 and 5 bytes, at offsets 0,
			// 20 and 40.
			for (int i = 0; i < message.length; i += PACKET_SIZE) {
				// Drops any leftover permit from an earlier timed-out write, so the wait below
				// counts only this packet's write callback.
				mWriteDone.drainPermits();
				characteristic.setValue(Arrays.copyOfRange(message, i, Math.min(message.length, i + PACKET_SIZE)));
				// A refused write, or no write callback within one second, ends the whole message;
				// packets already sent stay sent.
				if (!gatt.writeCharacteristic(characteristic) || !mWriteDone.tryAcquire(1, TimeUnit.SECONDS)) {
					Log.e(tag, "send failed");
					return;
				}
			}
		} catch (InterruptedException e) {
			Log.e(tag, "send interrupted", e);
		}
	}

	public void tryToKeepConnected() {
		// Each call while not connected starts a new attempt; requestConnect ignores the call
		// while a scan is running.
		if (mState != 1) {
			requestConnect();
		}
	}

	public void clearBT() {
		requestDisconnect();
		// With no adapter, later requestConnect calls return at once until initLeBluetooth runs
		// again.
		mAdapter = null;
	}

	private Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			// Reports not found only if no result and no failure has stopped the scan first.
			if (stopScan()) {
				setState(4);
			}
		}
	};

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Only the first result of a scan connects, because later results find mScanning
			// already false.
			if (stopScan()) {
				connect(result.getDevice());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			Log.e(tag, "scan failed: " + errorCode);
			if (stopScan()) {
				// A scan failure reports disconnected (0), not not-found (4).
				setState(0);
			}
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// waits until connect() has kept the gatt: only the current connection counts
			synchronized (LeBluetooth.this) {
				if (gatt != mGatt) {
					return;
				}
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// The result arrives in onServicesDiscovered.
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// Any loss of the current connection, even while connecting, tears the link
					// down and reports 0; requestDisconnect takes this same monitor again, which
					// Java's reentrant locks allow.
					requestDisconnect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mGatt) {
				return;
			}
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			// The null checks are chained, so a missing service or characteristic ends as cccd ==
			// null and takes the single failure path.
			BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
			BluetoothGattDescriptor cccd = characteristic == null ? null : characteristic.getDescriptor(CCCD_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || cccd == null) {
				Log.e(tag, "no serial service on " + BluetoothModel.BT_NAME);
				requestDisconnect();
				return;
			}
			// sendMessage can use the characteristic from here on, but state 1 waits until the
			// descriptor write succeeds.
			mCharacteristic = characteristic;
			// 打开通知: 本地和设备端 (CCCD) 都要打开
			gatt.setCharacteristicNotification(characteristic, true);
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The outcome of this write comes back in onDescriptorWrite.
			gatt.writeDescriptor(cccd);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// 通知已打开: 链路可用
			if (gatt == mGatt && status == BluetoothGatt.GATT_SUCCESS && CCCD_UUID.equals(descriptor.getUuid())) {
				setState(1);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Releases on every write callback, whatever its status and whichever GATT sent it;
			// sendMessage only needs to know that the write has finished.
			mWriteDone.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			received(characteristic, characteristic.getValue());
		}

		// Android 13+ gives the value itself, which a write on the same characteristic can't overwrite.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(characteristic, value);
		}
	};

	private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
		// Only the serial characteristic's values reach the callback, and len is always the full
		// array length.
		if (mCallback != null && value != null && CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			mCallback.onReceived(value, value.length);
		}
	}
}
