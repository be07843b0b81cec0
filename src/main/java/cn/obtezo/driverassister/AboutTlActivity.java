/*
 * Builds the about screen from the activity_about_tl layout, wires its seven buttons to one shared
 * click listener, and fills three text fields. Two fields show the box software and hardware
 * versions read from the car-info module, and the third shows the installed app's version name.
 * onCreate must look up every view before upDateUI runs, because upDateUI writes straight into the
 * text fields. A click either closes the screen or starts another activity by explicit class. Any
 * exception during setup prints a stack trace and closes the screen.
 */
package cn.obtezo.driverassister;

import android.content.Intent;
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

public class AboutTlActivity extends MyCommonActivity {

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;
	
	/**
	 * btnOnClick tells the buttons apart by reference, so these fields must hold the exact view
	 * instances that were given that listener.
	 */
	Button m_btBack;
	Button m_btVersion;
	Button m_btAboutUs;
	Button m_btPrivate;
	Button m_btVersionUpdate;
	Button m_btUseCondition;
	Button m_btContactUs;	
	TextView m_tvTlAppVersion;
	TextView m_tvTlBoxSoftwareVersion;
	TextView m_tvTlBoxHardwareVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_about_tl, null);

			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);

			m_btBack = (Button) mViewRoot.findViewById(R.id.about_tl_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			m_btVersion = (Button) mViewRoot.findViewById(R.id.about_tl_bt_version);
			m_btVersion.setOnClickListener(btnOnClick);
			m_btAboutUs = (Button) mViewRoot.findViewById(R.id.about_tl_bt_about_us);
			m_btAboutUs.setOnClickListener(btnOnClick);
			m_btPrivate = (Button) mViewRoot.findViewById(R.id.about_tl_bt_private);
			m_btPrivate.setOnClickListener(btnOnClick);
			m_btVersionUpdate = (Button) mViewRoot.findViewById(R.id.about_tl_bt_version_update);
			m_btVersionUpdate.setOnClickListener(btnOnClick);
			m_btUseCondition = (Button) mViewRoot.findViewById(R.id.about_tl_bt_use_condition);
			m_btUseCondition.setOnClickListener(btnOnClick);
			m_btContactUs = (Button) mViewRoot.findViewById(R.id.about_tl_bt_contact_us);
			m_btContactUs.setOnClickListener(btnOnClick);		
			m_tvTlBoxSoftwareVersion = (TextView) mViewRoot.findViewById(R.id.about_tl_text_tl_box_software_version);
			m_tvTlBoxHardwareVersion = (TextView) mViewRoot.findViewById(R.id.about_tl_text_tl_box_hardware_version);
			m_tvTlAppVersion = (TextView) mViewRoot.findViewById(R.id.about_tl_text_tl_app_software_version);
			upDateUI();

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. False is returned for every key, Back included, so the event
		// is never reported as consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A view that matches no field falls through every branch and does nothing. Each
			// navigation branch starts its target on top of this activity without finishing it, so
			// closing the target returns to this screen.
			if(v==m_btBack)
			{
				finish();
			}
			else if(v==m_btVersion)
			{				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TlVersionActivity.class);
				startActivity(intent);
			}
			else if(v==m_btAboutUs)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AboutUsActivity.class);
				startActivity(intent);
			}
			else if(v==m_btPrivate)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PrivateActivity.class);
				startActivity(intent);
			}
			else if(v==m_btVersionUpdate)
			{	
			}
			else if(v==m_btUseCondition)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UseConditionActivity.class);
				startActivity(intent);
			}
			else if(v==m_btContactUs)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ContactUsActivity.class);
				startActivity(intent);
			}
		}
	};	
	
	public void upDateUI()
	{
		// Both box versions are read from the car-info module fields as they stand when upDateUI
		// runs, and this class does not refresh them afterwards.
		m_tvTlBoxSoftwareVersion.setText(mApp.getObtezoModel().getCarInfoModule().m_strBoxSoftwareVersion);
		
		m_tvTlBoxHardwareVersion.setText(mApp.getObtezoModel().getCarInfoModule().m_strBoxHardwareVersion);
		
		//显示apk版本号 
		String version = "V1.0";
		// If getPackageInfo throws NameNotFoundException, the fallback "V1.0" is kept. Otherwise
		// versionName is shown with the prefix, so a versionName of "2.3" displays as "APP V2.3".
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		m_tvTlAppVersion.setText("APP V"+version);

	}

}
