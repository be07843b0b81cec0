/*
 * Chooses a BLE or classic SPP transport, connects to the device named MCOW, and forwards state
 * changes and received bytes to the app's other models. Public methods only post messages to a
 * BTWorkingHandler. That handler calls back into the ...InThread methods, so transport calls run
 * one at a time in posting order on the worker thread. The constructor queues initialisation and
 * starts a background thread that queues a keep-connected request every 15 seconds.
 */
package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.utils.WorkerThread;
import cn.obtezo.viewmodel.ViewTag;

public class BluetoothModel {
	LeBluetooth leBluetooth = null;
	SppBluetooth sppBluetooth = null;
	
	private static final String tag = "BT";
	private Context mContext = null;
	// 0 = disconnected
	private int mBTState = 0;
	/**
	 * Selects which transport each ...InThread call uses. initBTInThread overwrites it, so a value
	 * set through setBTMode lasts only until the next init.
	 */
	private int mBTMode = Mode_SPP;
	
	WorkerThread workerThread = null;
	BTWorkingHandler btWorkingHandler = null;
	public static final String BT_NAME = "MCOW";
	/**
	 * Set once a transport is initialised and cleared by clearBTMode. tryToKeepConnectedInThread
	 * queues a new init while it is false.
	 */
	private boolean mIsInit = false;
	
    public static final int Mode_SPP = 0;
    public static final int Mode_BLE = 1;

    public BluetoothModel(ObtezoApplication app, Context context) {
    	mApp = app;
        mContext = context;
        workerThread = new WorkerThread("BT_Working_Thread");
        btWorkingHandler = new BTWorkingHandler(workerThread.getLooper(), this);
        leBluetooth = new LeBluetooth(context);
        sppBluetooth = new SppBluetooth(context);
        // Init is queued here rather than run directly, so it executes on the worker thread.
        initBTModel();
        new BTAutoConnectThread().start();
    }
    
    public void setBTMode(int mode){
    	mBTMode =  mode;
    }
    
    public int getBTMode() {
    	return mBTMode;
    }
    
    public void initBTModel() {
    	Message msg = btWorkingHandler.obtainMessage();
    	msg.what = BTWorkingHandler.MSG_INIT_BT;
		btWorkingHandler.sendMessage(msg);
    }
    
    public void connectBT() {
    	Message msg = btWorkingHandler.obtainMessage();
    	msg.what = BTWorkingHandler.MSG_CONNECT_BT;
		btWorkingHandler.sendMessage(msg);
    }
    
    public void disconnectBT() {
    	Message msg = btWorkingHandler.obtainMessage();
    	msg.what = BTWorkingHandler.MSG_DISCONNECT_BT;
		btWorkingHandler.sendMessage(msg);
    }

	public void initBTInThread() {
		Log.d(tag,"init BTModel");
		// BLE is used when the feature exists and LeBluetooth initialises. Otherwise SPP is used
		// even if its init fails, because that result is only logged.
		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && leBluetooth.initLeBluetooth()) {
			mBTMode = Mode_BLE;
			leBluetooth.setLeBluetoothCallback(mLeBluetoothCallback);		
			connectBTInThread(BT_NAME);
			mIsInit = true;
		} else {
			Log.d(tag,"your phone does not support BLE");	
			boolean ret = sppBluetooth.initSppBluetooth();
			if (!ret) {
				Log.d(tag,"your phone does not support");
			}
			sppBluetooth.setSppBluetoothCallback(mSppBluetoothCallback);
			mBTMode = Mode_SPP;
			connectBTInThread(BT_NAME);
			mIsInit = true;
		}
	}

	protected void connectBTInThread(String name) {		
		// 1 = connected
 		if (mBTState != 1) {
			showBTStateHint(true);
			if (mBTMode == Mode_BLE) {
				leBluetooth.requestConnect();
			} else {
				sppBluetooth.requestConnect();
			}
		}
	}
	
	protected void diconnectBTInThread() {
		if (mBTMode == Mode_BLE) {
			leBluetooth.requestDisconnect();
		} else {
			sppBluetooth.requestDisconnect();
		}
	}
        
	public void sendMessage(byte[] message) {
		// Messages are dropped, not held, while the link is down.
		if(!isConnected()){
			return;
		}
		
		// ignore all the non-upgrade message for in upgrade mode 
		if(mApp.getMcuUpgradeModel().isThreadFrameSendRun && !mApp.getMcuUpgradeModel().isUpgradeFrameData(message)){
			return;
		}
		
		// Builds a hex dump for the log; for example, bytes {0x01, 0xAB} produce "01 AB ".
		StringBuilder stringBuilder = new StringBuilder(message.length);
		for (byte byteChar : message){
	
			stringBuilder.append(String.format("%02X ", byteChar));
		}

		Log.d(tag,"sendMessage: " + stringBuilder.toString());

		Bundle bundle = new Bundle();
		bundle.putByteArray(BTWorkingHandler.KEY_BT_MSG, message);
	
		// The array reaches the worker thread inside a Bundle. There BTWorkingHandler sends it and
		// then pauses before handling the next message.
		Message msg = btWorkingHandler.obtainMessage();
		msg.what = BTWorkingHandler.MSG_SEND_BT;
		msg.setData(bundle);
		btWorkingHandler.sendMessage(msg);
	}

	protected void sendMessageInThread(byte[] message) {
		if (mBTMode == Mode_BLE) {
			leBluetooth.sendMessage(message);
		} else {
			sppBluetooth.sendMessage(message);
		}
	}
	
	private void onBTStateChange(int state) {
		// The view refresh and hint logic run before mBTState is updated, because
		// autoHideShowBTHint compares the old state with the new one.
		Log.d(tag, "onBTStateChange: " +  mBTState + " -> " + state);
		refreshBTStatus(state);
		autoHideShowBTHint(mBTState, state);
		mBTState = state;
        switch (state) {
            case 1: // connected
            	Log.d(tag,"onBT Connected!");
            	showBTConnected(true);
            	mApp.getObtezoModel().onBTConnected();
            	mApp.getMcuUpgradeModel().checkVersion();
                break;

            default:
            	showBTConnected(false);
                break;
        }
	}
	
	/**
	 * Records the connected flag last pushed to the view, so disconnect handling and clearing car
	 * data happen once per change. A move such as 3 to 4 does not repeat them.
	 */
	boolean mIsBTConnected = false;
	
	private void showBTConnected(boolean bBTConnected) {
		Log.d(tag, "showBTConnected: " + bBTConnected);
        if (mIsBTConnected != bBTConnected){     	
	        mIsBTConnected = bBTConnected;
	    	mApp.getViewModel().setViewProperty(ViewTag.TAG_BT_STATE, bBTConnected);     	
	    	if (!bBTConnected) {
	    		mApp.getObtezoModel().onBTDisconnected();
	    		mApp.getObtezoModel().getCarInfoModule().clearCarData();
	    	}
        } 
	}
	
	private void onReceived(byte[] message, int len) {
		// Passes received bytes and their length unchanged to the car-info module.
		mApp.getObtezoModel().getCarInfoModule().analyseCarInfo(message, len);
	}
	
	private void autoHideShowBTHint(int oldState, int newState) {
		// The hint is hidden only on entering state 1. Every non-connected state shows it, and a
		// repeated state 1 does neither.
		if (oldState != 1 && newState == 1) {
			showBTStateHint(false);
		} else {
			if (newState != 1) {
				showBTStateHint(true);
				
			}
		}
	}
	
	private void showBTStateHint(boolean bShow) {
		Log.d(tag, "showBTStateHint: " + bShow);
	}
    
    private void refreshBTStatus(int state) {
    	// An unknown state leaves this empty, so the status text is set to an empty string.
    	String strState = "";
    	switch (state) {
		case 1: // connected
			strState = mContext.getResources().getString(R.string.bt_state_connected);
			break;
			
		case 2: // connecting
			strState = mContext.getResources().getString(R.string.bt_state_connecting) + BT_NAME;
			break;
			
		case 0: // disconnected
			strState = mContext.getResources().getString(R.string.bt_state_disconneted);
			break;
		case 3: // scanning
			strState =mContext.getResources().getString(R.string.bt_state_scanning) + BT_NAME + "...";
			break;
		case 4: // device not found
			strState =mContext.getResources().getString(R.string.bt_state_not_found) + BT_NAME;
			break;
		default:

			break;
		}
    	mApp.getViewModel().setViewProperty(R.id.home_text_connect_status, strState);
    	mApp.getViewModel().refreshView(R.id.home_text_connect_status);
    }
   
    public void clearBTMode() {
    	// After clearing, the model counts as uninitialised. The next keep-connected round then
    	// re-runs init, which may pick the other transport.
    	if (mBTMode == Mode_BLE) {
			leBluetooth.clearBT();
		} else {
			sppBluetooth.clearBT();
		}
    	mIsInit = false;
    }
     
    public boolean isConnected() {
    	// Only state 1 counts as connected; connecting (2) does not.
    	return mBTState == 1;
    }
    
    ObtezoApplication mApp;
    
    class BTAutoConnectThread extends Thread {
		@Override
        public void run() {
            // This loop never exits. An exception is only logged, and the next round starts after
            // another 15 s sleep.
            while (true) {
                try {
                	Thread.sleep(15000L);
                	Log.d(tag,"Background thread is alived");
                	tryToKeepConnected();
                } catch (Exception e){
                   e.printStackTrace();
                }
            }
        }
    }
    
    public void tryToKeepConnected() {
    	Log.d(tag,"onBackToMyScreen");
    	Message msg = btWorkingHandler.obtainMessage();
    	msg.what = BTWorkingHandler.MSG_KEEP_CONNECTED;
		btWorkingHandler.sendMessage(msg);
    }
    
    public void tryToKeepConnectedInThread() {   	
    	// Does nothing while the adapter is off or absent. Otherwise it asks the active transport
    	// to keep its link, or re-queues init if clearBTMode has run.
    	if(isBTPowerOn()){
    		Log.d(tag,"tryToKeepConnected BT");
    		if(mIsInit) {
	    		if (mBTMode == Mode_BLE) {
	    			leBluetooth.tryToKeepConnected();
	    		} else {
	    			sppBluetooth.tryToKeepConnected();
	    		}
    		}else {
    			initBTModel();
    		}
    	}
    }
    
    BluetoothAdapter mBluetoothAdapter = null;
    private boolean isBTPowerOn() {
    	// The default adapter is looked up once and cached; a null result is looked up again on
    	// the next call.
    	if(mBluetoothAdapter == null) {
    		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	}
     	
    	if(mBluetoothAdapter != null) {
    		return mBluetoothAdapter.isEnabled();
    	}else {
    		return false;
    	}
    }
    
    /**
     * Both callback objects call the same private handlers, so SPP and BLE events are treated the
     * same way.
     */
    SppBluetooth.SppBluetoothCallback mSppBluetoothCallback = new SppBluetooth.SppBluetoothCallback() {
		@Override
		public void onReceived(byte[] message, int len) {
			BluetoothModel.this.onReceived(message, len);
		}

		@Override
		public void onBTStateChange(int state) {
			BluetoothModel.this.onBTStateChange(state);	
		}
	};
	
    LeBluetooth.LeBluetoothCallback mLeBluetoothCallback =  new LeBluetooth.LeBluetoothCallback() {
		@Override
		public void onReceived(byte[] message, int len) {
			BluetoothModel.this.onReceived(message, len);
		}

		@Override
		public void onBTStateChange(int state) {
			BluetoothModel.this.onBTStateChange(state);
		}
	};
}
