/*
 * Opens a blocking RFCOMM connection to a bonded device chosen by name. Once connected, a
 * ReadThread passes incoming bytes to the callback, while sendMessage writes on the caller's
 * thread. A failed connect, a failed write and the end of reading all lead to closeSocket and
 * state 0. A read thread tears the link down only if its socket is still the current one, so an
 * old thread ending late can't close a newer connection. initSppBluetooth must run first, or
 * requestConnect does nothing.
 */
package cn.obtezo.communication.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth link: an RFCOMM socket (serial port profile) to the bonded device MCOW, read
 * on its own thread. States: 0 disconnected, 1 connected, 2 connecting, 3 scanning, 4 not found.
 */
@SuppressLint("MissingPermission")
public class SppBluetooth {
	private static final String tag = "SPP";
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public interface SppBluetoothCallback {
		void onReceived(byte[] message, int len);
		void onBTStateChange(int state);
	}

	private Context mContext;
	private BluetoothAdapter mAdapter = null;
	private SppBluetoothCallback mCallback = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private int mState = 0;

	public SppBluetooth(Context context) {
		mContext = context;
	}

	public boolean initSppBluetooth() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		return mAdapter != null;
	}

	public void setSppBluetoothCallback(SppBluetoothCallback callback) {
		mCallback = callback;
	}

	private void setState(int state) {
		mState = state;
		if (mCallback != null) {
			mCallback.onBTStateChange(state);
		}
	}

	private BluetoothDevice findDevice() {
		// Only bonded devices are searched, with no discovery, so an unpaired device ends in state
		// 4; the first exact name match wins.
		for (BluetoothDevice device : mAdapter.getBondedDevices()) {
			if (BluetoothModel.BT_NAME.equals(device.getName())) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Runs on the caller's (Bluetooth working) thread: looks the device up among the bonded ones
	 * and connects to it.
	 */
	public void requestConnect() {
		if (mAdapter == null || !mAdapter.isEnabled() || mState == 1) {
			return;
		}
		setState(3);
		BluetoothDevice device = findDevice();
		if (device == null) {
			setState(4);
			return;
		}
		setState(2);
		try {
			mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect blocks the calling thread until the link is up or an IOException is thrown.
			mSocket.connect();
			mOutStream = mSocket.getOutputStream();
			// The thread is given this socket so that it can later tell whether it still owns the
			// current link.
			new ReadThread(mSocket, mSocket.getInputStream()).start();
			setState(1);
		} catch (IOException e) {
			Log.e(tag, "connect failed", e);
			// Clears a partly set up socket and stream, so sendMessage writes nothing afterwards.
			closeSocket();
			setState(0);
		}
	}

	public void requestDisconnect() {
		closeSocket();
		if (mState != 0) {
			setState(0);
		}
	}

	public void sendMessage(byte[] message) {
		try {
			// While not connected the stream is null and the message is dropped.
			if (mOutStream != null) {
				mOutStream.write(message);
				mOutStream.flush();
			}
		} catch (IOException e) {
			Log.e(tag, "send failed", e);
			// A failed write is treated as a lost link.
			requestDisconnect();
		}
	}

	public void tryToKeepConnected() {
		if (mState != 1) {
			requestConnect();
		}
	}

	public void clearBT() {
		requestDisconnect();
		mAdapter = null;
	}

	private synchronized void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.e(tag, "close failed", e);
		}
		mSocket = null;
		mOutStream = null;
	}

	class ReadThread extends Thread {
		private BluetoothSocket mReadSocket;
		private InputStream mInStream;

		ReadThread(BluetoothSocket socket, InputStream in) {
			super("SPP_Read_Thread");
			mReadSocket = socket;
			mInStream = in;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int len;
				// A read of -1 (end of stream) or 0 ends the loop; the buffer is reused, so the
				// callback must use or copy the bytes before it returns.
				while ((len = mInStream.read(buffer)) > 0) {
					if (mCallback != null) {
						mCallback.onReceived(buffer, len);
					}
				}
			} catch (IOException e) {
				Log.d(tag, "read ended: " + e.getMessage());
			}
			// 连接断开: 只处理当前的连接
			if (mReadSocket == mSocket) {
				requestDisconnect();
			}
		}
	}
}
