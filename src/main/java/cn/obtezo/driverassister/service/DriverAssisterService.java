/*
 * Bound service that hands clients a ServiceBinder from onBind; the binder returns this service
 * instance, so clients can call onMsgFromClient, which only logs the message, and register an
 * IServiceMsgListener, which is stored here but never invoked.
 */
package cn.obtezo.driverassister.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class DriverAssisterService extends Service {
	final String tag="service";
	
	private final IBinder mBinder = new ServiceBinder();
	/**
	 * Null until setServiceMsgListener is called; each call replaces the previous listener.
	 */
	IServiceMsgListener mServiceMsgListener=null;
    public class ServiceBinder extends Binder {
        public DriverAssisterService getService() {
            return DriverAssisterService.this;
        }
    }
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * when bind service ,this function will be called.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(tag, "onBind");
		return mBinder;
	}
	
	public void onMsgFromClient(Message msg){
		Log.d(tag, "onMsgFromUI"+msg.what);
	}
	
	public void setServiceMsgListener(IServiceMsgListener listener){
		mServiceMsgListener=listener;
	}
	
	/**
	 * a listener,for transfering some message to client(over client).
	 *
	 */
	public interface IServiceMsgListener{
		public void onMsgFromService(Message msg);
	}
}
