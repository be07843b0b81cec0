/*
 * Builds and drives the home page view for the Activity passed in as context. createView inflates
 * the layout, wires every button and the mute icon to one shared click listener, and fills the
 * mute icon and the connection-status text. It then registers a receiver for status broadcasts and
 * tells the car info module which page is shown. A click either toggles the mute setting, sends a
 * connect event to the view model, or starts another activity. Status text arrives by broadcast
 * into the receiver and by updateView calls keyed by view id or tag, and the static status string
 * carries the last value to new views. createView must run before onResume, updateView or the
 * listener use the views it finds.
 */
package cn.obtezo.driverassister;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obtezo.driverassister.model.CarInfoModule;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.ObtezoModel;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewTag;

public class PageHome {
	private static final String TAG = PageHome.class.getSimpleName();
	/**
	 * getActivity casts this to Activity, so the constructor must receive an Activity; any other
	 * Context makes createView throw ClassCastException.
	 */
	private Context context = null;
	ScrollView m_backGround;
	TextView m_tvConnectStatus;
	ImageView m_imageMute;
	Button m_btnConnect;
	Button m_btnSmartMeter;
	Button m_btnCarInfo;
	Button m_btnErrorQuery;
	Button m_btnAudioWarn;
	Button m_btnOneHundredTest;
	Button m_btnTpms;
	Button m_btnSet;
	Button m_btnElectronicEye;
	Button m_btnHistoryTrip;
	/**
	 * Static, so the last status survives page recreation and initHomeData shows it on a new view.
	 * The receiver overwrites it, and TAG_BT_STATE resets it to this same default on disconnect.
	 */
	static String m_strBtResponseStatus = "未连接";

	public PageHome(Context c) {
		context = c;
	}

	public View createView() {
		Log.d(TAG, "onCreateView");

		// Inflated with a null root, so the caller attaches the returned view itself and the
		// layout root's own layout params are not applied.
		View v = LayoutInflater.from(context).inflate(R.layout.activity_home, null);

		// initHomeView must run before initHomeData, because initHomeData writes into m_imageMute
		// and m_tvConnectStatus, which stay null until they are found here.
		initHomeView(v);
		initHomeData();
		// Registered on the owning activity; onDestroy removes it again through deInitData.
		getActivity().registerReceiver(m_uiUpdateReceiver, new IntentFilter(ObtezoModel.ACTION_BT_RESPONSE_STATUS));
		// Reports page id 4 to the car info module; PageRefitRegion sends the same id.
		setToMcuPageId((byte) 4);

		return v;

	}

	public void initHomeView(View v) {
		m_imageMute = (ImageView) v.findViewById(R.id.home_image_mute);
		m_imageMute.setOnClickListener(btnOnClick);
		m_btnConnect = (Button) v.findViewById(R.id.home_bt_connect);
		m_btnConnect.setOnClickListener(btnOnClick);

		m_btnSmartMeter = (Button) v.findViewById(R.id.home_bt_scroll_smart_meter);
		m_btnSmartMeter.setOnClickListener(btnOnClick);
		m_btnCarInfo = (Button) v.findViewById(R.id.home_bt_scroll_car_info);
		m_btnCarInfo.setOnClickListener(btnOnClick);
		m_btnErrorQuery = (Button) v.findViewById(R.id.home_bt_scroll_error_query_meter);
		m_btnErrorQuery.setOnClickListener(btnOnClick);
		m_btnAudioWarn = (Button) v.findViewById(R.id.home_bt_scroll_audio_warn_set);
		m_btnAudioWarn.setOnClickListener(btnOnClick);
		m_btnOneHundredTest = (Button) v.findViewById(R.id.home_bt_scroll_one_hundred_test);
		m_btnOneHundredTest.setOnClickListener(btnOnClick);
		m_btnTpms = (Button) v.findViewById(R.id.home_bt_scroll_tpms);
		m_btnTpms.setOnClickListener(btnOnClick);
		m_btnSet = (Button) v.findViewById(R.id.home_bt_scroll_set);
		m_btnSet.setOnClickListener(btnOnClick);

		m_btnElectronicEye = (Button) v.findViewById(R.id.home_bt_scroll_electronic_eye);
		m_btnElectronicEye.setOnClickListener(btnOnClick);
		m_btnHistoryTrip = (Button) v.findViewById(R.id.home_bt_scroll_history_trip);
		m_btnHistoryTrip.setOnClickListener(btnOnClick);

		m_tvConnectStatus = (TextView) v.findViewById(R.id.home_text_connect_status);
	}

	/**
	 * Reads the mute flag fresh from the settings module rather than caching it, and shows the
	 * static status string, so a new view starts with whatever the receiver or a disconnect last
	 * stored.
	 */
	public void initHomeData() {
		if (true == mApp.getObtezoModel().getSettingsModule().isDriverAssisterMute()) {
			m_imageMute.setImageResource(R.drawable.home_mute_d);
		} else {
			m_imageMute.setImageResource(R.drawable.home_mute_u);
		}

		m_tvConnectStatus.setText(m_strBtResponseStatus);
	}

	// onClick listener
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			// Views are matched by identity against the fields set in initHomeView; a view that is
			// not listed falls through every branch and nothing happens.
			if (v == m_imageMute) {

				Log.d("BLE", "startAcitivity");
				// The stored flag is flipped and then the icon is set to match it, using the same
				// mapping as initHomeData and updateView: home_mute_d when muted, home_mute_u when
				// not.
				if (true == mApp.getObtezoModel().getSettingsModule().isDriverAssisterMute()) {
					mApp.getObtezoModel().getSettingsModule().setDriverAssiterMute(false);
					m_imageMute.setImageResource(R.drawable.home_mute_u);
				} else {
					mApp.getObtezoModel().getSettingsModule().setDriverAssiterMute(true);
					m_imageMute.setImageResource(R.drawable.home_mute_d);
				}

			} else if (v == m_btnConnect) {
				// Connecting is handed to the view model as an event keyed by the button id with
				// value 1.
				mApp.getViewModel().onViewEvent(new ViewEvent(R.id.home_bt_connect, 1));

			} else if (v == m_btnSmartMeter) {
				// Resets the smart meter to page 0 and clears its exit flag before launching, so
				// each launch from this button starts on the first page.
				mApp.getObtezoModel().getCarInfoModule().m_nSmartMeterDefaultPage = 0;
				mApp.getObtezoModel().m_bExitSmartMeter = false;
				Intent intent = new Intent();
				// Uses getActivity() where the other branches use context; both refer to the same
				// object.
				intent.setClass(getActivity(), SmartMeterActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnCarInfo) {

				Intent intent = new Intent();
				intent.setClass(context, FastDetectCarActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnErrorQuery) {

				Intent intent = new Intent();
				intent.setClass(context, ObdSearchActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnAudioWarn) {

				Intent intent = new Intent();
				intent.setClass(context, IntelligentVoiceSettingActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnOneHundredTest) {

				Intent intent = new Intent();
				intent.setClass(context, OneHundredKiloMeterTestActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnTpms) {

				Intent intent = new Intent();
				intent.setClass(context, TpmsActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnSet) {

				Intent intent = new Intent();
				intent.setClass(context, SettingActivity.class);
				context.startActivity(intent);

			} else if (v == m_btnElectronicEye) {

				// The electronic eye and history trip buttons only log; no screen opens.
				Log.d("onClick", "m_btnElectronicEye");
			} else if (v == m_btnHistoryTrip) {

				Log.d("onClick", "m_btnHistoryTrip");
			}

		}
	};

	/**
	 * Unchecked cast; it holds only while the constructor argument is an Activity.
	 */
	private Activity getActivity() {
		return (Activity) context;
	}

	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		deInitData();
	}

	public void deInitData() {

		// Unregistering a receiver that is not registered throws IllegalArgumentException. That
		// case is swallowed, so onDestroy works even if createView never ran or the receiver was
		// already removed; any other IllegalArgumentException is rethrown.
		try {
			getActivity().unregisterReceiver(m_uiUpdateReceiver);

		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// some how if we miss our registered receiver, so no matter.
			} else {
				throw e;
			}
		}

	}

	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only this action is handled. The extra is saved in the static field before the text
			// is updated, so a later initHomeData on a new view shows the same value.
			if ("com.gzxj.driverassister.ACTION_BT_RESPONSE_STATUS".equals(action)) {
				String strDataName = "CarInfoDefine.DATA_NAME_EXTRA_DATA";
				String strData = intent.getStringExtra(strDataName);
				m_strBtResponseStatus = strData;
				// A context-registered receiver runs on the main thread by default; runOnUiThread
				// then runs the runnable at once instead of posting it.
				updateBtResponseState(strData);
			}
		}
	};

	/**
	 * Takes a string resource id, which setText resolves from resources; it is used only for the
	 * disconnect case in updateView.
	 */
	private void updateConnectionState(final int resourceId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_tvConnectStatus.setText(resourceId);
			}
		});
	}

	private void updateBtResponseState(final String s) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_tvConnectStatus.setText(s);
			}
		});
	}

	/**
	 * Null-checks the car info module before sending the page id; PageRefitRegion's version of
	 * this method calls it without that check.
	 */
	private void setToMcuPageId(byte pageId) {
		CarInfoModule carInfo = mApp.getObtezoModel().getCarInfoModule();
		if (null != carInfo) {
			carInfo.setToMcuAppPage(pageId);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so mApp is already set when createView
	 * and the click listener use it, even though it is declared below them.
	 */
	ObtezoApplication mApp = ObtezoApplication.getInstance();

	public void onResume() {
		Log.d("ui", "onResume");

		// TAG_BT_STATE is not in this list; it is refreshed only when a caller passes it to updateView.
		final int[] viewIds = { R.id.home_text_connect_status, R.id.home_image_mute, R.id.home_bt_scroll_tpms };
		// Refreshes the status text, mute icon and TPMS button from current model state, so
		// changes made while another activity was on top appear on return.
		for (final int v : viewIds) {
			updateView(v);
		}

	}

	public void updateView(int nTag) {
		Log.d("ui", "update view:" + nTag);
		PropBase p = mApp.getViewModel().getViewProperty(nTag);
		// Returns without touching the view when the view model has no property for the tag. The
		// mute icon has none: it reads the settings module, which the smart meter may have changed.
		if (null == p && nTag != R.id.home_image_mute) {
			return;
		}
		switch (nTag) {
		case R.id.home_text_connect_status:
			// Shows the view model's string directly and does not update m_strBtResponseStatus, so
			// a view built later by initHomeData shows the last broadcast or disconnect value
			// instead.
			m_tvConnectStatus.setText(p.getStrData());
			break;
		case R.id.home_image_mute:
			if (true == mApp.getObtezoModel().getSettingsModule().isDriverAssisterMute()) {
				m_imageMute.setImageResource(R.drawable.home_mute_d);
			} else {
				m_imageMute.setImageResource(R.drawable.home_mute_u);
			}
			break;
		case R.id.home_bt_scroll_tpms:
			// INVISIBLE keeps the button's space in the layout, so hiding TPMS does not shift the
			// other buttons.
			m_btnTpms.setVisibility(p.getBoolData() ? View.VISIBLE : View.INVISIBLE);
			break;
		case ViewTag.TAG_BT_STATE:
			// Bluetooth connection state
			boolean bConnected = p.getBoolData();
			if (bConnected == false) {
				m_strBtResponseStatus = "未连接";
				updateConnectionState(R.string.text_disconnect);
			}
			break;
		default:
			break;
		}
	}

}
