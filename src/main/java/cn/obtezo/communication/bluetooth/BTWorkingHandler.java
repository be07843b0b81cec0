/*
 * Runs Bluetooth work on the looper it is built with, turning each message code into the matching
 * BluetoothModel call so that all transport work happens on that one thread. Each send is followed
 * by a sleep on the same looper, which delays every message queued behind it.
 */
package cn.obtezo.communication.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obtezo.driverassister.model.ObtezoApplication;

public class BTWorkingHandler extends Handler {
	public static final int MSG_SEND_BT = 1;
	public static final int MSG_INIT_BT = 2;
	public static final int MSG_CONNECT_BT = 3;
	public static final int MSG_DISCONNECT_BT = 4;
	public static final int MSG_KEEP_CONNECTED = 5;
	public static final String KEY_BT_MSG = "KEY_BT_MSG";
	public static final int BT_MSG_SEND_DELAY_TIME = 150;
	public static final int BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME = 10;
	BluetoothModel btModel = null;

	public BTWorkingHandler(Looper looper, BluetoothModel model) {
		super(looper);
		btModel = model;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case MSG_SEND_BT:
			byte[] message = msg.getData().getByteArray(KEY_BT_MSG);
			btModel.sendMessageInThread(message);
			// The sleep is 10 ms while upgrade frames are being sent and 150 ms otherwise. For
			// example, 20 queued ordinary sends take at least 3 s to drain.
			try {
				if(ObtezoApplication.getInstance().getMcuUpgradeModel().isThreadFrameSendRun) {
					Thread.sleep(BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME);
				}else {
					Thread.sleep(BT_MSG_SEND_DELAY_TIME);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MSG_INIT_BT:
			btModel.initBTInThread();
			break;

		case MSG_CONNECT_BT:
			btModel.connectBTInThread(BluetoothModel.BT_NAME);
			break;

		case MSG_DISCONNECT_BT:
			btModel.diconnectBTInThread();
			break;
			
		case MSG_KEEP_CONNECTED:
			btModel.tryToKeepConnectedInThread();
			break;
		}
	}
}
