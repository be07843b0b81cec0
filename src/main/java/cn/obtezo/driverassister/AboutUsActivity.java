/*
 * Shows a static screen whose single text view is filled with the device model, SDK level and OS
 * release string taken from android.os.Build. The only button and the Back key both finish the
 * activity, and any setup error prints a stack trace and closes the screen.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;

public class AboutUsActivity extends MyCommonActivity {

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;
	Button m_btBack;
	TextView m_tvBigContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_about_us, null);

			setContentView(mViewRoot);
			
			m_btBack = (Button) mViewRoot.findViewById(R.id.about_us_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			m_tvBigContent = (TextView) mViewRoot.findViewById(R.id.about_us_discrption);
			upDateUI();

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if(v==m_btBack)
			{
				finish();
			}
		}
	};
	
	/**
	 * Joins Chinese labels for model, SDK version and system version with the matching Build
	 * values, giving one comma-separated line. Build.VERSION.SDK is the older string form of the
	 * API level.
	 */
	private String getHandSetInfo(){   
		String handSetInfo = "手机型号:" + android.os.Build.MODEL   
			+",SDK版本:" + android.os.Build.VERSION.SDK   
			+",系统版本:" + android.os.Build.VERSION.RELEASE;   

		return handSetInfo;   
	}
	
	public void upDateUI()
	{
		m_tvBigContent.setText(getHandSetInfo());
	}

}
