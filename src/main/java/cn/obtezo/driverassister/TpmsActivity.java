/*
 * Shows a four-wheel tyre panel (left/right, front/rear) whose texts, text colours and background
 * drawables are pulled from the application's view model by view id. onCreate inflates the layout
 * and caches each wheel's value, state and background views in fields. onResume, and any caller of
 * updateView, look up the property for one id and write it into the matching view. The background
 * ids also pick a drawable and recolour that wheel's two text views. Clicks on views other than
 * the back button are forwarded to the view model as view events.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewEvent;

public class TpmsActivity extends MyCommonActivity {

	private static final String TAG = TpmsActivity.class.getSimpleName();

	ViewGroup mViewRoot = null;

	LayoutInflater layoutInflater = null;

	Button m_btBack;
	
	TextView tvLFValue;
	TextView tvLRValue;
	TextView tvRFValue;
	TextView tvRRValue;
	
	TextView tvLFState;
	TextView tvLRState;
	TextView tvRFState;
	TextView tvRRState;
	
	View vLFBg;
	View vLRBg;
	View vRFBg;
	View vRRBg;
	
	/**
	 * Colours are ARGB ints with full alpha. A background update applies one of the first three to
	 * both the state and the value text of the same wheel.
	 */
	static final int COLOR_NORMAL = 0xff0d97e7;
	static final int COLOR_WARNING = 0xffffc516;
	static final int COLOR_ERR = 0xffd30c15;
	static final int COLOR_DEFAULT = 0xffffffff;
	
	/**
	 * Ids are grouped per wheel as background, value, state. onResume refreshes them in this
	 * order, and updateView's switch has a case for each of these twelve ids.
	 */
	int[] mViewIds = {
		R.id.tpms_lf_bg,
		R.id.tpms_lf_value,
		R.id.tpms_lf_state,
		R.id.tpms_lr_bg,
		R.id.tpms_lr_value,
		R.id.tpms_lr_state,
		R.id.tpms_rf_bg,
		R.id.tpms_rf_value,
		R.id.tpms_rf_state,
		R.id.tpms_rr_bg,
		R.id.tpms_rr_value,
		R.id.tpms_rr_state,
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during inflation or view lookup is printed and the activity is closed,
		// rather than being left half built.
		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_tpms, null);
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);
			// The views are looked up once here. updateView later writes only to these cached
			// fields, so it relies on onCreate having run first.
			m_btBack = (Button) mViewRoot.findViewById(R.id.setting_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			tvLFValue = (TextView) mViewRoot.findViewById(R.id.tpms_lf_value);
			tvLFState = (TextView) mViewRoot.findViewById(R.id.tpms_lf_state);
			vLFBg = (View) mViewRoot.findViewById(R.id.tpms_lf_bg);
			tvLRValue = (TextView) mViewRoot.findViewById(R.id.tpms_lr_value);
			tvLRState = (TextView) mViewRoot.findViewById(R.id.tpms_lr_state);
			vLRBg = (View) mViewRoot.findViewById(R.id.tpms_lr_bg);
			tvRFValue = (TextView) mViewRoot.findViewById(R.id.tpms_rf_value);
			tvRFState = (TextView) mViewRoot.findViewById(R.id.tpms_rf_state);
			vRFBg = (View) mViewRoot.findViewById(R.id.tpms_rf_bg);
			tvRRValue = (TextView) mViewRoot.findViewById(R.id.tpms_rr_value);
			tvRRState = (TextView) mViewRoot.findViewById(R.id.tpms_rr_state);
			vRRBg = (View) mViewRoot.findViewById(R.id.tpms_rr_bg);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * A click on the back button closes the activity. A click on any other view that has this
	 * listener becomes a ViewEvent carrying that view's id and the value 1.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == m_btBack)
			{
				finish();
			}else
			{
				mApp.getViewModel().onViewEvent(new ViewEvent(v.getId(), 1));
			}
			
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity on both key down and key up. Returning false leaves the event
		// unconsumed by this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every time the activity comes to the foreground, each of the twelve views is refreshed
		// from the view model's current properties.
		for(int v : mViewIds)
		{
			updateView(v);
		}
	}

	/**
	 * The tag is a view id from mViewIds. If the view model has no property for it, the views keep
	 * whatever they last showed.
	 */
	@Override
	public void updateView(int tag) {
		super.updateView(tag);
		// A missing property returns early, so a tag with no property changes neither text nor
		// colours.
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if(prop == null)
			return;
		switch(tag)
		{
		case R.id.tpms_lf_value:
			tvLFValue.setText(prop.getStrData());
			break;
		case R.id.tpms_lf_bg:
			// Only 0, 1 and 2 are handled: normal, warning and error. For example, an int of 2
			// sets the error drawable and COLOR_ERR on both left-front texts. Any other value
			// leaves the previous drawable and colours in place.
			int bgIndex = prop.getIntData();
			switch(bgIndex)
			{
			case 0:
				vLFBg.setBackgroundResource(R.drawable.tpms_left_front_normal);
				tvLFState.setTextColor(COLOR_NORMAL);
				tvLFValue.setTextColor(COLOR_NORMAL);
				break;
			case 1:
				vLFBg.setBackgroundResource(R.drawable.tpms_left_front_warning);
				tvLFState.setTextColor(COLOR_WARNING);
				tvLFValue.setTextColor(COLOR_WARNING);
				break;
			case 2:
				vLFBg.setBackgroundResource(R.drawable.tpms_left_front_err);
				tvLFState.setTextColor(COLOR_ERR);
				tvLFValue.setTextColor(COLOR_ERR);
				break;
			}
			break;
		case R.id.tpms_lf_state:
			tvLFState.setText(prop.getStrData());
			break;
		case R.id.tpms_lr_value:
			tvLRValue.setText(prop.getStrData());
			break;
		case R.id.tpms_lr_bg:
			// This reuses bgIndex declared in the left-front case. That works because a local
			// declared in one switch case stays in scope for the later cases, as long as each
			// assigns it before reading.
			bgIndex = prop.getIntData();
			switch(bgIndex)
			{
			case 0:
				vLRBg.setBackgroundResource(R.drawable.tpms_left_rear_normal);
				tvLRState.setTextColor(COLOR_NORMAL);
				tvLRValue.setTextColor(COLOR_NORMAL);
				break;
			case 1:
				vLRBg.setBackgroundResource(R.drawable.tpms_left_rear_warning);
				tvLRState.setTextColor(COLOR_WARNING);
				tvLRValue.setTextColor(COLOR_WARNING);
				break;
			case 2:
				vLRBg.setBackgroundResource(R.drawable.tpms_left_rear_err);
				tvLRState.setTextColor(COLOR_ERR);
				tvLRValue.setTextColor(COLOR_ERR);
				break;
			}
			break;
		case R.id.tpms_lr_state:
			tvLRState.setText(prop.getStrData());
			break;
		case R.id.tpms_rf_value:
			tvRFValue.setText(prop.getStrData());
			break;
		case R.id.tpms_rf_bg:
			bgIndex = prop.getIntData();
			switch(bgIndex)
			{
			case 0:
				vRFBg.setBackgroundResource(R.drawable.tpms_right_front_normal);
				tvRFState.setTextColor(COLOR_NORMAL);
				tvRFValue.setTextColor(COLOR_NORMAL);
				break;
			case 1:
				vRFBg.setBackgroundResource(R.drawable.tpms_right_front_warning);
				tvRFState.setTextColor(COLOR_WARNING);
				tvRFValue.setTextColor(COLOR_WARNING);
				break;
			case 2:
				vRFBg.setBackgroundResource(R.drawable.tpms_right_front_err);
				tvRFState.setTextColor(COLOR_ERR);
				tvRFValue.setTextColor(COLOR_ERR);
				break;
			}
			break;
		case R.id.tpms_rf_state:
			tvRFState.setText(prop.getStrData());
			break;
		case R.id.tpms_rr_value:
			tvRRValue.setText(prop.getStrData());
			break;
		case R.id.tpms_rr_bg:
			bgIndex = prop.getIntData();
			switch(bgIndex)
			{
			case 0:
				vRRBg.setBackgroundResource(R.drawable.tpms_right_rear_normal);
				tvRRState.setTextColor(COLOR_NORMAL);
				tvRRValue.setTextColor(COLOR_NORMAL);
				break;
			case 1:
				vRRBg.setBackgroundResource(R.drawable.tpms_right_rear_warning);
				tvRRState.setTextColor(COLOR_WARNING);
				tvRRValue.setTextColor(COLOR_WARNING);
				break;
			case 2:
				vRRBg.setBackgroundResource(R.drawable.tpms_right_rear_err);
				tvRRState.setTextColor(COLOR_ERR);
				tvRRValue.setTextColor(COLOR_ERR);
				break;
			}
			break;
		case R.id.tpms_rr_state:
			tvRRState.setText(prop.getStrData());
			break;
		}
	}
	
	/**
	 * Only changes made by the user are logged. Programmatic progress changes and touch start and
	 * stop are ignored.
	 */
	SeekBar.OnSeekBarChangeListener sbOnChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				Log.i(TAG, "setting onProgressChanged " + progress);
			}
		}
	};

}
