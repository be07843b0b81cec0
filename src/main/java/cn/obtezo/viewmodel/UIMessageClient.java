package cn.obtezo.viewmodel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.service.DriverAssisterService;

public class UIMessageClient implements DriverAssisterService.IServiceMsgListener
{
    ObtezoApplication mApp = null;
    DriverAssisterService mService = null;
    public UIMessageClient(ObtezoApplication app)
    {
    	mApp = app;
    	 // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won'tchange).
        Intent intent = new Intent(mApp, DriverAssisterService.class);
        // Binding completes asynchronously, so mService stays null until onServiceConnected runs.
        mApp.bindService(intent,mServiceConnection, Context.BIND_AUTO_CREATE);

    }
  //接收从服务器传过来的消息
    @Override
    public void onMsgFromService(Message msg)
    {
      
    }
	
    private final ServiceConnection mServiceConnection = new ServiceConnection() 
    {

        public void onServiceConnected(ComponentName className,IBinder service) 
        {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mService = ((DriverAssisterService.ServiceBinder)service).getService();
            // Registers this client so that messages from the service reach onMsgFromService.
            mService.setServiceMsgListener(UIMessageClient.this);//设置消息接收监听
            
        }

        public void onServiceDisconnected(ComponentName className) 
        {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
        	mService = null;
        }
    };
    
    public void sendToService(Message msg)
    {
    	// Messages sent before the connection exists or after it drops are discarded, not queued.
    	if(mService != null)
    	{
    	  // The service handles the message synchronously on the caller's thread.
    	  mService.onMsgFromClient(msg);//向服务端发送消息
    	}
    }
}
