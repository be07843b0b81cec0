/*
 * Shows an intake reading as a percentage next to a fixed normal range. initData converts the
 * car-info module's raw value from a 0–255 scale to percent, then registers a broadcast receiver.
 * That receiver copies the string extra of each matching broadcast into the detection field, and
 * onDestroy unregisters it. When updateView reports the TAG_BT_STATE property as false, the field
 * is reset to the "--|--" placeholder.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

public class AirIntakeSystemActivity extends MyCommonActivity {
	private static final String TAG = AirIntakeSystemActivity.class.getSimpleName();

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;
	Button m_btBack;
	TextView m_tvNormalRange;
	TextView m_tvDetectionValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_the_air_intake_system, null);

			setContentView(mViewRoot);

			initPageWidget();
			// initData writes into the text views that initPageWidget looks up, so these two calls
			// must stay in this order.
			initData();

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

	public void initData()
	{
		String s;
		int nAirinValue;
		double dPercent;
		s = "20.7~27.6%";
		m_tvNormalRange.setText(s);

		nAirinValue = mApp.getObtezoModel().getSettingsModule().m_nAirinSystemLongtermValue;
		if(nAirinValue != -1)
		{
			dPercent = nAirinValue*100/255.0;
		}

		nAirinValue = mApp.getObtezoModel().getCarInfoModule().m_nAirinSystemValue;
		// A value of -1 means no reading and shows "--|--". Otherwise the raw value is scaled to
		// percent: for example, 64 gives 6400/255.0 = 25.098, formatted to one decimal as "25.1%".
		if(nAirinValue != -1)
		{
			dPercent = nAirinValue*100/255.0;
			s = String.format("%.1f", dPercent)+"%";
			m_tvDetectionValue.setText(s);
		}
		else
		{
			m_tvDetectionValue.setText("--|--");
		}

		// Registration comes last and runs on the main thread, like onReceive. So a broadcast can
		// only arrive after the initial value has been written, and is never overwritten by it.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.e(TAG, "onDestroy");
    	deInitData();
    }
    
    public void deInitData()
	{
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver was never
			// registered, as when onCreate failed before initData reached registerReceiver. Only
			// that message is swallowed.
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}

	private void initPageWidget()
	{
		m_btBack = (Button) mViewRoot.findViewById(R.id.the_air_intake_system_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		m_tvNormalRange = (TextView) mViewRoot.findViewById(R.id.the_air_intake_system_text_the_normal_range);
		m_tvDetectionValue = (TextView) mViewRoot.findViewById(R.id.the_air_intake_system_text_the_detection_value);
	}

	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// The action is a literal string, so a sender must broadcast this exact text for the
		// receiver to fire.
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE");

		return intentFilter;
	}
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE".equals(action)) {
				String s;
				int nAirinValue;
				double dPercent;
				s = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				// The extra is shown exactly as sent, with none of the percent formatting that
				// initData applies.
				m_tvDetectionValue.setText(s);
				dPercent = Float.parseFloat(s);
				nAirinValue = mApp.getObtezoModel().getSettingsModule().m_nAirinSystemLongtermValue;

			}
		}
	};	
	
	@Override
	public void updateView(int tag) {
		// A null property leaves the view untouched, and any tag other than TAG_BT_STATE is
		// ignored.
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if (prop != null) {
			switch (tag) {			
			case ViewTag.TAG_BT_STATE:
				// clear the UI when this state turns false
				if(!prop.getBoolData())
				{
					clearUi();
				}
				break;
			}
		}
	}
	
	private final void clearUi()
	{
		String s;
		s = "--|--";	
		m_tvDetectionValue.setText(s);

	}	
}
