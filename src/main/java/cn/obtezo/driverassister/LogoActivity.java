/*
 * Shows a full-screen logo for one second, then opens MainActivity and closes itself.
 */
package cn.obtezo.driverassister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;

public class LogoActivity extends MyCommonActivity {

	Handler m_startHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the title bar and fullscreen
		// setup come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_logo);
		
		m_startHandler.postDelayed(m_startRunnable, 1000);
		
	}
	
	Runnable m_startRunnable = new Runnable() {
		public void run() {
			Intent intent = new Intent();
			intent.setClass(ObtezoApplication.getInstance(), MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending start, so leaving the logo early does not launch MainActivity
		// afterwards.
		m_startHandler.removeCallbacks(m_startRunnable);
	}

}
