/*
 * Shows the car's supply voltage next to a fixed normal range of 10 to 15 V. onCreate inflates the
 * layout, looks up the widgets and fills the value from the car info module. It then registers a
 * receiver that replaces the value text on each voltage broadcast, and onDestroy unregisters it.
 * updateView resets the value to a placeholder when the view model reports a Bluetooth disconnect.
 * Back, by key or by button, finishes the activity.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

public class PowerSupplySystemActivity extends MyCommonActivity {

	private static final String TAG = PowerSupplySystemActivity.class.getSimpleName();

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	Button m_btBack;
	TextView m_tvNormalRange;
	TextView m_tvDetectionValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Any exception during setup is printed and the activity finishes, instead of showing a
		// half-built screen.
		try {
			layoutInflater = LayoutInflater.from(this);

			mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_power_supply_system, null);
			if (null == mViewRoot) {
				finish();
			}
			setContentView(mViewRoot);

			initPageWidget();
			// initPageWidget must run first, because initData writes to the text views it looks
			// up.
			initData();

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		// Back finishes the activity; every key, Back included, returns false and is marked as not
		// handled.
		return false;
	}

	public void initData() {

		m_tvNormalRange.setText("10~15V");

		int nLongMonitorVoltage = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorVoltage;
		double dLongMonitorVoltage = nLongMonitorVoltage / 1000.0;
		// voltage is reported in millivolts, -1 when unknown
		int nMonitorVoltage = mApp.getObtezoModel().getCarInfoModule().m_nMonitorVoltage;
		// Dividing the millivolts by 1000.0 gives volts: 12600 becomes 12.6 and prints as "12.6V".
		// String.format uses the default locale, so some locales print a comma as the decimal
		// separator.
		double dMonitorVoltage = nMonitorVoltage / 1000.0;

		// Without this check the unknown marker -1 would format as "-0.0V".
		if (-1 != nMonitorVoltage) {
			m_tvDetectionValue.setText(String.format("%.1fV", dMonitorVoltage));
		} else {
			m_tvDetectionValue.setText("--|--");
		}

		// Registered last, so if an earlier step throws, onCreate's catch finishes the activity
		// before registration, and deInitData tolerates that unregistered case.
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
	}

	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			if (v == m_btBack) {
				finish();
			}
		}
	};

	private void initPageWidget() {

		m_btBack = (Button) mViewRoot.findViewById(R.id.power_supply_system_bt_back);
		m_btBack.setOnClickListener(btnOnClick);

		m_tvNormalRange = (TextView) mViewRoot.findViewById(R.id.power_supply_system_text_the_normal_range);
		m_tvDetectionValue = (TextView) mViewRoot.findViewById(R.id.power_supply_system_text_the_detection_value);
	}

	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			System.out.println("action = " + action);

			if ("CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE".equals(action)) {

				final String strDataName = "CarInfoDefine.DATA_NAME_EXTRA_DATA";
				final String strData = intent.getStringExtra(strDataName);
				// Shows the broadcast string exactly as sent, with no rounding or V suffix, unlike
				// the formatted value from initData.
				m_tvDetectionValue.setText(strData);

				// A null extra makes parseFloat throw NullPointerException and non-numeric text
				// throws NumberFormatException, in both cases after the text is already set.
				double dTemp = Float.parseFloat(strData);
				int nLongMonitorVoltage = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorVoltage;
				dTemp = nLongMonitorVoltage / 1000.0;
			}
		}
	};

	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE");

		return intentFilter;
	}

	@Override
	public void updateView(int tag) {
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		// Acts only when the tag is the Bluetooth state, a property exists for it and it reports
		// disconnected; every other tag is ignored.
		if (prop != null && tag == ViewTag.TAG_BT_STATE && !prop.getBoolData()) {
			clearUi();
		}
	}

	// show the invalid-value placeholder
	private final void clearUi() {
		m_tvDetectionValue.setText("--|--");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deInitData();
	}

	public void deInitData() {
		// Same tolerance as PageHome.deInitData: only the not-registered IllegalArgumentException
		// is swallowed, and any other is rethrown.
		try {
			unregisterReceiver(m_uiUpdateReceiver);

		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// some how if we miss our registered receiver, so no matter.
			} else {
				throw e;
			}
		}
	}

}
