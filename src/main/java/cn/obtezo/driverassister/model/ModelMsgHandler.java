/*
 * Routes messages queued on the looper it is given to the application's model objects, choosing
 * the path by the message's what code. For view events, the sender puts the view id in arg1 and a
 * ViewEvent in obj. For service messages, the sender puts a byte array in the data bundle under
 * KEY_NAME_MSG.
 */
package cn.obtezo.driverassister.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.ViewEvent;

public class ModelMsgHandler extends Handler {
	public static final int MSG_INIT_APP = 0x01;			//init message
	public static final int MSG_VIEW_EVENT = 0x02;			//view event message
	public static final int MSG_DEVICE_EVENT = 0x03;
	
	public static final int MSG_FROM_SERVICE = 0x05;		//message from service

	public static final int MSG_WAITING_TIMEOUT = 0x06;		//type for our waiting data timeout
	public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
	public static final String KEY_DEVICE_EVENT = "KEY_DEVICE_EVENT";
	public static final String KEY_NAME_MSG = "KEY_MSG_FROM_SERVICE";
	public static final String KEY_NAME_WAITING = "KEY_WAITING_TIMEOUT";
	public static final String KEY_VIEW_EVENT = "KEY_VIEW_EVENT";
	
	public static final int MSG_UPDATE_UIOBJ = 0x07;

	static String tag = "model";
	
	
	ObtezoApplication mApp;
	
	/**
	 * Binding to the given looper makes handleMessage run on that looper's thread, not on the
	 * sender's thread.
	 */
	public ModelMsgHandler(ObtezoApplication app, Looper loop)
	{
		super(loop);
		this.mApp = app;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Log.d(tag, "msg:" + msg.what); 
		switch(msg.what)
		{
		case MSG_INIT_APP:
			break;
		case MSG_VIEW_EVENT:
			int viewId = msg.arg1;
			ViewEvent e = (ViewEvent)msg.obj;
			// Only the connect button id goes straight to the model; every other view id is handed
			// to the settings module with its ViewEvent.
			switch(viewId)
			{				
			case R.id.home_bt_connect:
				mApp.getObtezoModel().onClickConnectBT();
				break;
			default:
				mApp.getObtezoModel().getSettingsModule().onViewEvent(e);
				break;
			}
			break;
			
		case MSG_DEVICE_EVENT:
			Bundle b1 = msg.getData();
			// Bundle.getLong returns 0 when the sender stored no id under KEY_DEVICE_ID.
			long devId = b1.getLong(KEY_DEVICE_ID);
			Log.d("morgan", "get long " + devId);
			b1.getIntArray(KEY_DEVICE_EVENT);
			break;
			
		case MSG_FROM_SERVICE:
			Bundle b2 = msg.getData();
			// The sender must store a non-null byte array here, because its length is read on the
			// next line.
			byte[] data = b2.getByteArray(KEY_NAME_MSG);
			mApp.getObtezoModel().getCarInfoModule().handleDeviceMsg(data, data.length);
			
			// The same bytes reach both the car info module and the MCU upgrade model, in that
			// order.
			mApp.getMcuUpgradeModel().onRecvUpgradeMsg(data);
			break;
			
		case MSG_WAITING_TIMEOUT:
			Log.d("ing", "waiting timeout");
			break;
		default:
			break;
		}
		
		
	}
}
