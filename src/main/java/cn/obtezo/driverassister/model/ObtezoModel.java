/*
 * Central application model: it registers as the view-event listener, owns the settings and
 * car-info modules (both created on first use), plays raw audio clips through one shared
 * MediaPlayer, and tracks whether the MCU link is alive. View events are not handled on the
 * caller; they are turned into messages for ModelWorker's handler. A background keepalive loop
 * counts 2-second ticks, getHeartBeat resets that count, and onIsWorking updates the home status
 * text whenever the working state flips. init loads settings and car parameters once, and deInit
 * or goToBackRelease saves settings and frees the player.
 */
package cn.obtezo.driverassister.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.IOnViewEventListener;
import cn.obtezo.viewmodel.ViewEvent;

import java.io.IOException;

public class ObtezoModel  implements IOnViewEventListener {
	/**
	 * 
	 * 资源管理和音频播放
	 * 
	 * 程序的初始化工作
	 * 
	 * 连接的管理
	 * 
	 * 编码模式
	 */
		
	public static final  String ACTION_CLICK_HOME_REFIT_REGION = "com.gzxj.driverassister.ACTION_CLICK_HOME_REFIT_REGION";
	public static final  String ACTION_CLICK_HOME_CAR_ALL_INFO = "com.gzxj.driverassister.ACTION_CLICK_HOME_CAR_ALL_INFO";
	public static final String ACTION_BT_RESPONSE_STATUS = "com.gzxj.driverassister.ACTION_BT_RESPONSE_STATUS";
	public static final String DEFAULT_DEVICE_NAME = "toure";//默认寻找的连接名称 
	private static final String TAG = ObtezoModel.class.getSimpleName();	//自定义的TAG
	public static final String EXTRA_NAME_OBD_CODE		= "ACTION_OBD_CODE";//获取故障码
	
	  public static final int CODE_MODE_TEST = 0;
	  public static final int CODE_MODE_RELEASE = 1;
	  /**
	   * Toasts from showToast appear only while this equals CODE_MODE_TEST; showGreenToast ignores
	   * it.
	   */
	  public static int m_nCodeMode = CODE_MODE_RELEASE;//线上请使用1，线下使用0
	  
	  public static final int RADAR_MODE_AUTO = 0;//后退自动进入仪表
	  public static final int RADAR_MODE_MANUAL = 1;//点击进入仪表
	  public static int m_nOpenRadarAutoEnter = RADAR_MODE_AUTO;
		
	    /**
	     * Static, so the guard in init spans every ObtezoModel instance; deInit clears it so that
	     * init can run again.
	     */
	    private static boolean m_bInitEnvCenter = false;
	    private ModelWorker mModelWorker;
	    private CarInfoModule mCarInfoModule = null;
	    private SettingsModule mSettings = null;
	    /**
	     * Replaced by the context passed to init; used for resource lookups, audio files and the
	     * toast overloads that take no context.
	     */
	    private Context context = ObtezoApplication.getInstance();//程序的全局上下文 用于取资源
	    /**
	     * Created when the class is initialised, so it posts to the looper of the thread that
	     * first loads this class.
	     */
	    static Handler m_hToast = new Handler();//保证这个handler有效
	    ObtezoApplication mApp = null;
	    public boolean m_bExitSmartMeter = false;
	    public boolean m_bExitRadarPage = false;
	    public boolean m_bInSmartMeterRadarPage = false;
	    public boolean m_bInSmartMeterPage = false; 
	    
		/**
		 * Static and single: each playAudioFile call releases the previous player first, so only
		 * one clip plays at a time.
		 */
		public static MediaPlayer mMediaPlayer = null;//音频播放控制器
		
		public static final int CAR_INFO_NORMAL_COLOR = 0xAAFFFFFF;
		public static final int CAR_INFO_ABNORMAL_COLOR = 0xFFFF934B;
		
	    /**
	     * Each instance registers itself with the view model and starts its own keepalive loop,
	     * which runs for the life of the process.
	     */
	    public ObtezoModel(ObtezoApplication app) {
	   		
	    	mApp = app;
			mModelWorker = new ModelWorker(app);		
			mApp.getViewModel().setOnViewEventListener(this);	//添加页面相关 
			new Thread(new KeepaliveThread(), "Keepalive").start();

		}
	    
	    public ModelWorker getModelWorker() {
			return mModelWorker;
		}
	    
	    /**
	     * Settings are initialised and read from storage before car parameters are set up; the
	     * whole block is skipped while m_bInitEnvCenter is set.
	     */
	    public void init(Context cxt) {
	    	
			if( !m_bInitEnvCenter ) {
				context = cxt;//获取整个应用的上下文  
				
				getSettingsModule().init(cxt);
				getSettingsModule().readDataFromDataRegion();
				getCarInfoModule().initCarParam(cxt);

				m_bInitEnvCenter = true ;
			}
	    }
	    public void deInit(){	    	
	    	// The flag is cleared first, so a repeated call skips saving and releasing.
	    	if (m_bInitEnvCenter)
	    	{
	    		m_bInitEnvCenter = false;

	    		if(getSettingsModule() != null)
	    		{
	    			getSettingsModule().saveDataToDataRegion();
	    		}
	    		
	    		if(mMediaPlayer != null)
	    		{
	    			mMediaPlayer.release();
	    			mMediaPlayer = null;
	    		}
	    	}
	    }	   
	    /**
	     * Unlike deInit, this runs whatever the init flag is and leaves the flag set.
	     */
	    public void goToBackRelease()//保存设置并释放音频播放器
	    {

	    	if(getSettingsModule() != null)
	    	{
	    		getSettingsModule().saveDataToDataRegion();
	    	}
			
			if(mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
	    }

	    /**************************************************
	     * 为方便日常研发，设置测试发布模式
	     **************************************************/
	    public static void showToast(String strShow , Context c){
	    	
	    	if(m_nCodeMode == CODE_MODE_TEST){
	    		m_hToast.post(new MyRunnableForToast( strShow , c) ); 			
	    	}   	    		
	    }
	    public void showToast(String strShow ){	
			if(m_nCodeMode == CODE_MODE_TEST)
			{
				m_hToast.post(new MyRunnableForToast( strShow, context) );  		    			
			}
				
	    }	    
	    /*******************************************************************************
		* 绿色烤丝显示烤丝提示信息
		* @param strShow 显示的字符串, c 上下文
		*******************************************************************************/
	    public void showGreenToast(String strShow , Context c){	    		
    		// Posts whatever m_nCodeMode is.
    		m_hToast.post(new MyRunnableForToast( strShow , c) ); 
    	}
	    public void showGreenToast(String strShow ){
    		m_hToast.post(new MyRunnableForToast( strShow, context) ); 
	    }	 

	   static class MyRunnableForToast implements Runnable{
	    	
	    	public  String m_strShowInfo ;
	    	Context context = null;
	    	public MyRunnableForToast( String strToast , Context c){	    		
	    		context = c;    		
	    		m_strShowInfo = strToast;    		
	    	}    	
	    	public void run(){
	    		// With a null context the toast is silently skipped.
	    		if(context != null){
					Toast.makeText(context, m_strShowInfo, Toast.LENGTH_SHORT).show();						
	    		}
	    	}    	
	    }
	    
	    public static void logOut(String strLog)
	    {
	    	System.out.println(strLog); 
	    }
	    
	    public String getSkinStringByName(String resourceName, String resourceType, Context cxt) {
	    	
	    	String skinDesc = null;
	    	cxt = (cxt == null ? context : cxt);
			// getIdentifier returns 0 when no resource of that name and type exists in the
			// package; the method then returns null.
			int resourceIdx = cxt.getResources().getIdentifier(resourceName, resourceType, cxt.getPackageName());
			if (resourceIdx != 0) {
				skinDesc = cxt.getResources().getString(resourceIdx);
			}
			return skinDesc;
		}
	    
	    //播放语音文件
	    /**
	     * @param int nRawId语音文件ID
	     * @param int nLongLevel 长语音优先级
	     */
	    public void playAudioFile(int nRawId,int nLongLevel) throws IOException {
			
	    	// Settings can veto a clip by its id and priority level; nothing is played or cleared
	    	// in that case.
	    	if (!getSettingsModule().isCanPlayByUserSetting(nRawId, nLongLevel))
	    		return;
	    	
	    	// A clip whose level differs from the pending long-audio type discards that long-audio
	    	// queue before playback.
	    	if (nLongLevel != getCarInfoModule().m_nLongAudioType){
	    		getCarInfoModule().clearLongAudio();
	    	}
			try {

				if(mMediaPlayer != null)
				{
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				// The offset and length are passed on because a raw resource is a slice of the
				// packaged file, not a file of its own.
				AssetFileDescriptor fd = context.getResources().openRawResourceFd(nRawId);
				if(fd != null){
					mMediaPlayer = new MediaPlayer();
					if(mMediaPlayer != null){
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					}				
					mMediaPlayer.setDataSource( fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()); 
					fd.close();
					// prepare is synchronous, so start can follow at once; the listeners are
					// attached after playback has started.
					mMediaPlayer.prepare();
					Log.d(TAG,"setAudioStreamType");
					mMediaPlayer.start();

					if (mMediaPlayer != null) {
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								Log.e(TAG, "OnError - Error code: " + what
										+ " Extra code: " + extra);
								// 重置播放器
								mp.reset();
							
								// Returning false makes MediaPlayer also call the completion
								// listener, which releases the player and resumes long audio.
								return false;
							}
						});
					}
					
					if(mMediaPlayer != null)
					{
						Log.i(TAG,"playAudioFile end id m_mediaPlayer != null");
						mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() { 

							@Override
							public void onCompletion(MediaPlayer mp) {
								// The shared field is cleared and the player released, then
								// CarInfoModule is asked to continue with any long audio.
								mMediaPlayer = null; 
								mp.release(); 
								Log.i(TAG,"playAudioFile end ");
								getCarInfoModule().playLongAudio();
								
							}
						});
					}
				}
			} catch(IllegalStateException e){
				e.printStackTrace();
			}
		}
	    
	    public CarInfoModule getCarInfoModule() {
			if (mCarInfoModule == null)
				mCarInfoModule = new CarInfoModule(mApp);

			return mCarInfoModule;
		}
	    
	    public SettingsModule getSettingsModule() {
			if (mSettings == null)
				mSettings = new SettingsModule(mApp, mApp.getContext());

			return mSettings;
		}
	    
	    /**
	     * Keepalive ticks counted since the last heartbeat; getHeartBeat resets it to 0.
	     */
	    private int mNoHeartBeatTimes=0;
	    private boolean mIsWorking=false;
	    /**
	     * Called when a heartbeat arrives: it resets the miss count, sends a heartbeat back to the
	     * MCU and marks the service as working.
	     */
	    public void getHeartBeat(){
	    	mNoHeartBeatTimes=0;
	    	Log.d("Alive","getHeartBeat");
	    	setHeartBeat();
	    	onIsWorking(true);
	    }	
	    
	    public boolean isWorking(){
	    	 return mIsWorking;
	    }
	    public void onIsWorking(boolean bWorking){
	    	// Only a real change of state rewrites the status text, so a stream of heartbeats does
	    	// not keep refreshing the view.
	    	if(mIsWorking!=bWorking){
	    		mIsWorking=bWorking;
	    		Log.d(TAG, "onIsWorking:"+mIsWorking);
	    		if(mIsWorking){
	    			displayHint("正在服务");
	    		}else{
	    			displayHint("暂停服务");
	    		}
	    	}
	    }
	    private boolean isBTConnected(){
	    	return mApp.getBluetoothModel().isConnected();
	    }
	    private void setHeartBeat(){
			// Two-byte frame: the heartbeat command followed by a zero byte, with the length
			// passed explicitly.
			byte[] szMsg = { (byte) CarInfoDefine.CMD_HEART_BEAT, 0x00 };
			ObtezoApplication.getInstance().setToMcu(szMsg, 2);
		}
	    class KeepaliveThread implements Runnable{
			@Override
			public void run() {
				while (true) {
					try {
						// The count rises by one every 2 s up to 5; on the next tick, about 12 s
						// after the last heartbeat, a connected Bluetooth link is declared lost
						// and counting restarts at 0. While Bluetooth is disconnected the count
						// stays at 5 until a heartbeat resets it.
						Thread.sleep(2000);
						Log.d("Alive","mNoHeartBeatTimes:"+mNoHeartBeatTimes);
						if(mNoHeartBeatTimes<5){
							mNoHeartBeatTimes++;
						}else if (mNoHeartBeatTimes==5){
							if(isBTConnected()){
								lostConnectionWithMCU();
								mNoHeartBeatTimes=0;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			private void lostConnectionWithMCU(){
				Log.d("Alive","lostConnectionWithMCU");
				onIsWorking(false);
			}

	    }

    	public void displayHint(String text){
			// Setting the property alone does not redraw; refreshView pushes the new text to the
			// view.
			mApp.getViewModel().setViewProperty(R.id.home_text_connect_status, text);
			mApp.getViewModel().refreshView(R.id.home_text_connect_status);

		}
    	
    	Handler m_appInitOkHandler = new Handler(); 
    	Runnable m_appInitOkRunnable = new Runnable(){
           @Override
           public void run() {
        	   // Resends the app-init-ok command every second until CarInfoModule reports that MCU
        	   // init is done.
        	   if(getCarInfoModule().m_eMcuInit != CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE)
        	   {
        		   getCarInfoModule().setToMcuAppInitOk();
        		   m_appInitOkHandler.postDelayed(m_appInitOkRunnable, 1000);
        	   }
           }    
        };  			
    	public void onBTConnected(){

    		// The init state is reset and any pending callback removed before posting, so only one
    		// retry chain runs per connection.
    		getCarInfoModule().m_eMcuInit = CarInfoDefine.E_MCU_INIT.MCU_INIT_UNKNOW;
    		m_appInitOkHandler.removeCallbacks(m_appInitOkRunnable);
    		m_appInitOkHandler.postDelayed(m_appInitOkRunnable, 1000);
		}
		
		public void onBTDisconnected(){
			clearTpmsData();
		}
		
		private void clearTpmsData() {
			// Each of the four tpms_ groups gets N/A for state and value and 0 for its background.
			mApp.getViewModel().setViewProperty(R.id.tpms_lf_state, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_lf_value, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_lr_state, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_lr_value, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_rf_state, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_rf_value, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_rr_state, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_rr_value, "N/A");
			mApp.getViewModel().setViewProperty(R.id.tpms_lf_bg, 0);
			mApp.getViewModel().setViewProperty(R.id.tpms_lr_bg, 0);
			mApp.getViewModel().setViewProperty(R.id.tpms_rf_bg, 0);
			mApp.getViewModel().setViewProperty(R.id.tpms_rr_bg, 0);		
		}

	    public void onClickConnectBT(){
	    	Log.d("ui", "onClickConnectBT");
	    				
	        // When connected, the ECU-connect command carries 0x01 if heartbeats show the service
	        // working and 0x00 otherwise; when disconnected, the Bluetooth model is asked to
	        // reconnect.
	        if(mApp.getBluetoothModel().isConnected()){//The bluetooth is connected.
	        	 
	        	if(isWorking()){
	        		
	        		mApp.getObtezoModel().getCarInfoModule().setToMcuConnectEcu((byte)0x01);
	        		
	        	}else{
	        		
	        		mApp.getObtezoModel().getCarInfoModule().setToMcuConnectEcu((byte)0x00);
	        	}
	        	
	        }else{//while the SPP is closed,reopen it after the user press the ON-OFF button
	        	mApp.getBluetoothModel().tryToKeepConnected();
	        }
	    }
	    
		@Override
		public void onViewEvent(ViewEvent viewEvent) {
			Log.d("kv","OnViewEvent"+viewEvent.getTag()+","+viewEvent.getAction());
			// MSG_VIEW_EVENT marks a page control message; tag and action travel in arg1 and arg2, and
			// ModelWorker's handler processes it later instead of the caller.
			Message msg =getModelWorker().getMsgHandler().obtainMessage();
			msg.what = ModelMsgHandler.MSG_VIEW_EVENT;// 页面控制消息
			msg.arg1 = viewEvent.getTag();
			msg.arg2 = viewEvent.getAction();
			// The whole event also travels in obj, for handlers that need more than the tag and
			// action.
			msg.obj = viewEvent;
			getModelWorker().getMsgHandler().sendMessage(msg);
		}
}
