/*
 * Shows the box software version, the box hardware version and the app version. Tapping the app
 * version text starts a version check, and tapping the box software text starts an upgrade.
 * upDateUI fills the texts from the car info module and the package manager. A broadcast receiver
 * later overwrites the box texts when version broadcasts arrive. m_bDataInit ties receiver
 * registration to the lifecycle: initData registers once and refreshes, and deInitData unregisters
 * on pause.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;

public class TlVersionActivity extends MyCommonActivity {

	/**
	 * True while the receiver is registered. It keeps onCreate followed by onResume from
	 * registering the receiver twice.
	 */
	boolean m_bDataInit = false;
	
	Button m_btBack = null;
	TextView  m_tvTlBoxHardwareVersion = null;
	TextView  m_tvTlBoxSoftwareVersion = null;
	TextView  m_tvTlAppVersion = null;

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	// button 响应函数
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				TlVersionActivity.this.finish();
			} else if (v == m_tvTlAppVersion) {
				mApp.getObtezoModel().getModelWorker().startVersionCheck(true);
			} else if (v == m_tvTlBoxSoftwareVersion) {
				mApp.getMcuUpgradeModel().startUpgrade();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_tl_version, null);			
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);
			
			m_btBack = (Button) mViewRoot.findViewById(R.id.tl_version_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			
			// The software version text works as the upgrade trigger, while the hardware version
			// text gets no listener.
			m_tvTlBoxSoftwareVersion = (TextView) mViewRoot.findViewById(R.id.tl_version_text_tl_box_software_version);
			m_tvTlBoxSoftwareVersion.setOnClickListener(btnOnClick);
			
			m_tvTlBoxHardwareVersion = (TextView) mViewRoot.findViewById(R.id.tl_version_text_tl_box_hardware_version);
			
			m_tvTlAppVersion = (TextView) mViewRoot.findViewById(R.id.tl_version_text_tl_app_software_version);
			m_tvTlAppVersion.setOnClickListener(btnOnClick);
			
			initData();
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	//监听按键   
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	} 
	
    public void upDateUI()
    {    	
    	m_tvTlBoxSoftwareVersion.setText(mApp.getObtezoModel().getCarInfoModule().m_strBoxSoftwareVersion);
    	
    	m_tvTlBoxHardwareVersion.setText(mApp.getObtezoModel().getCarInfoModule().m_strBoxHardwareVersion);
    	
    	String version = "V1.0";
		try  
		{  
			// Flag 0 asks for no extra package details, and only versionName is read. If the
			// lookup fails, version keeps its default value.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(),0);  
			version = packInfo.versionName;
			   
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();  
		}	
    	
    	// For a versionName of 2.3, this shows "V2.3 检查更新".
    	m_tvTlAppVersion.setText("V" + version + " 检查更新");

    }
	
	protected void onResume() {
		super.onResume();		
		// Each resume gives the model worker this activity as its context before checkVersion
		// runs.
		mApp.getObtezoModel().getModelWorker().setContext(this);
		initData();
		
		mApp.getMcuUpgradeModel().checkVersion();
	}
	
	protected void onPause() {
		super.onPause();
		// Unregisters on every pause, so broadcasts stop reaching the views while the screen is
		// hidden. The next onResume registers again and refreshes the texts.
		deInitData();
	}
	
	private void initData()
	{
		if(! m_bDataInit)
		{
			m_bDataInit = true;
			upDateUI();
			registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
		}		
	}
	
	private void deInitData()
	{
		if(m_bDataInit)
		{
			m_bDataInit = false;
			try
			{
				unregisterReceiver(m_uiUpdateReceiver);
			}
			catch(IllegalArgumentException e)
			{
				// Only the "not registered" case is swallowed; any other IllegalArgumentException
				// is rethrown to the caller.
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}
	}
	
	private static IntentFilter makeUiUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		// These are plain action strings, so a sender must use exactly these strings for the
		// filter to match.
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION");
		return intentFilter;
	}
	
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			System.out.println("action = " + action);
			// Both actions carry the new value under the same extra key. A missing extra gives
			// null, which setText shows as empty text.
			if("CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION".equals(action))
			{
		        String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
		        m_tvTlBoxHardwareVersion.setText(ret);
			}
			else if("CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION".equals(action))
			{
		        String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
		        m_tvTlBoxSoftwareVersion.setText(ret);
			}
		}
	};

}
