/*
 * Builds the voice-prompt settings screen, with one check box per prompt, a seek bar for the
 * over-speed threshold and three buttons that play sample prompts. Each widget reads from and
 * writes straight into the shared settings module reached through mApp, so the module holds the
 * only copy of these values and this screen keeps no state of its own. Startup must find the
 * widgets and attach their listeners before copying the stored values into them, and that copy
 * passes through the same listeners.
 */
package cn.obtezo.driverassister;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obtezo.driverassister.model.SettingsModule;
import cn.obtezo.mcowdriverassister.R;

import java.io.IOException;

public class IntelligentVoiceSettingActivity extends MyCommonActivity {
	private final static String TAG = IntelligentVoiceSettingActivity.class.getSimpleName();
	
	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater=null;

	Button m_btBack;
	Button m_btCarBodyTryPlay;
	Button m_btDriveTryPlay;
	Button m_btAbnormalTryPlay;
	
	CheckBox m_cbSpeedNotZero;
	CheckBox m_cbCarDoor;
	CheckBox m_cbHandLock;
	CheckBox m_cbSafebelt;
	CheckBox m_cbExceedSpeed;
	CheckBox m_cbWaterTemperature;
	CheckBox m_cbVoltage;
	CheckBox m_cbDirectLight;
	CheckBox m_cbRadar;
	
	TextView m_tvExceedSpeedValue;
	
	SeekBar m_sbExceedSpeed;
	/**
	 * Holds the threshold label and seek bar; it is visible only while the over-speed check box is
	 * ticked.
	 */
	LinearLayout m_linearLayoutDrive_exceed_speed; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception while inflating, finding widgets or loading values closes the screen
		// instead of showing a half-built one.
		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_intelligent_voice_setting, null);

			if (mViewRoot == null) {
				finish();
			}

			setContentView(mViewRoot);

			// initData dereferences the widget fields that initPageWidget fills, so swapping the
			// two calls would throw and finish the screen. The listeners are already attached, so
			// each setChecked that changes a box calls cbOnClick, which writes the same value back
			// and, for the over-speed box, sets the container's visibility again.
			initPageWidget();
			initData();

		} catch (Exception ex) {
			ex.printStackTrace();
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

	/**
	 * Copies every stored prompt flag and the speed threshold from the settings module into the
	 * widgets; it reads the values only and saves nothing.
	 */
	public void initData() {
		m_cbSpeedNotZero.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsNotZeroCarSpeedPlay);
		m_cbCarDoor.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsCarDoorPlay);
		m_cbHandLock.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsHandLockPlay);
		m_cbSafebelt.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsSafebeltPlay);
		m_cbExceedSpeed.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsExceedCarSpeedPlay);
		m_tvExceedSpeedValue.setText(String.valueOf(mApp.getObtezoModel().getSettingsModule().m_nExceedCarSpeedValue));
		// setProgress calls onProgressChanged with fromUser false, which sbOnChange ignores, so
		// loading the stored value cannot round or rewrite it.
		m_sbExceedSpeed.setProgress(mApp.getObtezoModel().getSettingsModule().m_nExceedCarSpeedValue);
		m_linearLayoutDrive_exceed_speed.setVisibility((mApp.getObtezoModel().getSettingsModule().m_bIsExceedCarSpeedPlay) ? View.VISIBLE : View.GONE);
		m_cbWaterTemperature.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsWaterTemperatureAbnormal);
		m_cbVoltage.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsVoltageAbnormal);
		m_cbDirectLight.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsDirectLightPlay);
		m_cbRadar.setChecked(mApp.getObtezoModel().getSettingsModule().m_bIsRadarPlay);
	}

	private void initPageWidget() {
		m_btBack = (Button) mViewRoot.findViewById(R.id.intelligent_voice_setting_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		
		
		m_btCarBodyTryPlay = (Button) mViewRoot.findViewById(R.id.intelligent_voice_setting_bt_car_body_try_play);
		m_btCarBodyTryPlay.setOnClickListener(btnOnClick);
		
		m_btDriveTryPlay = (Button) mViewRoot.findViewById(R.id.intelligent_voice_setting_bt_drive_try_play);
		m_btDriveTryPlay.setOnClickListener(btnOnClick);
		
		m_btAbnormalTryPlay = (Button) mViewRoot.findViewById(R.id.intelligent_voice_setting_bt_abnormal_try_play);
		m_btAbnormalTryPlay.setOnClickListener(btnOnClick);
		
		
		m_cbSpeedNotZero = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_car_speed_not_zero_play);
		m_cbSpeedNotZero.setOnCheckedChangeListener(cbOnClick);
		
		m_cbCarDoor = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_car_door_warn);
		m_cbCarDoor.setOnCheckedChangeListener(cbOnClick);
		
		m_cbHandLock = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_car_hand_lock_warn);
		m_cbHandLock.setOnCheckedChangeListener(cbOnClick);
		
		m_cbSafebelt = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_car_safebelt_warn);
		m_cbSafebelt.setOnCheckedChangeListener(cbOnClick);
		
		
		m_cbExceedSpeed = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn);
		m_cbExceedSpeed.setOnCheckedChangeListener(cbOnClick);
		
		m_cbWaterTemperature = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_water_temperature_abnormal_play);
		m_cbWaterTemperature.setOnCheckedChangeListener(cbOnClick);
		
		m_cbVoltage = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_voltage_abnormal_play);
		m_cbVoltage.setOnCheckedChangeListener(cbOnClick);
		
		
		m_cbDirectLight = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_direct_light_warn);
		m_cbDirectLight.setOnCheckedChangeListener(cbOnClick);
		
		m_cbRadar = (CheckBox) mViewRoot.findViewById(R.id.intelligent_voice_setting_cb_radar_warn);
		m_cbRadar.setOnCheckedChangeListener(cbOnClick);
		
		
		m_tvExceedSpeedValue = (TextView) mViewRoot.findViewById(R.id.intelligent_voice_setting_text_drive_exceed_speed_value);
		m_sbExceedSpeed = (SeekBar) mViewRoot.findViewById(R.id.intelligent_voice_setting_seekbar_drive_exceed_speed);
		m_sbExceedSpeed.setOnSeekBarChangeListener(sbOnChange);
		
		m_linearLayoutDrive_exceed_speed = (LinearLayout) mViewRoot.findViewById(R.id.intelligent_voice_setting_linearlayout_drive_exceed_speed);
		
	}

	/**
	 * Finds the box by reference comparison against the fields and stores isChecked in the
	 * matching settings flag; a view that matches no field changes nothing.
	 */
	CompoundButton.OnCheckedChangeListener cbOnClick = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == m_cbSpeedNotZero) {
				mApp.getObtezoModel().getSettingsModule().m_bIsNotZeroCarSpeedPlay = isChecked;
			} else if (buttonView == m_cbCarDoor) {
				mApp.getObtezoModel().getSettingsModule().m_bIsCarDoorPlay = isChecked;
			} else if (buttonView == m_cbHandLock) {
				mApp.getObtezoModel().getSettingsModule().m_bIsHandLockPlay = isChecked;
			} else if (buttonView == m_cbSafebelt) {
				mApp.getObtezoModel().getSettingsModule().m_bIsSafebeltPlay = isChecked;
			} else if (buttonView == m_cbExceedSpeed) {
				mApp.getObtezoModel().getSettingsModule().m_bIsExceedCarSpeedPlay = isChecked;
				// Shows or hides the threshold controls together with the flag, so they stay in
				// step after every toggle.
				m_linearLayoutDrive_exceed_speed.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
			} else if (buttonView == m_cbWaterTemperature) {
				mApp.getObtezoModel().getSettingsModule().m_bIsWaterTemperatureAbnormal = isChecked;
			} else if (buttonView == m_cbVoltage) {
				mApp.getObtezoModel().getSettingsModule().m_bIsVoltageAbnormal = isChecked;
			} else if (buttonView == m_cbDirectLight) {
				mApp.getObtezoModel().getSettingsModule().m_bIsDirectLightPlay = isChecked;
			} else if (buttonView == m_cbRadar) {
				mApp.getObtezoModel().getSettingsModule().m_bIsRadarPlay = isChecked;
			}
		}
	};

	/**
	 * The back button closes the screen, and each try-play button plays one sample prompt for its
	 * group using the current settings.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			} else if(v == m_btCarBodyTryPlay){
				try {
					// Plays on the voice-call stream; an IOException is only printed, so a failed
					// playback shows nothing to the user.
					mApp.getObtezoModel().playAudioFile(R.raw.please_lock_safe_belt, AudioManager.STREAM_VOICE_CALL);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(v == m_btDriveTryPlay){
				// Passes the current stored threshold, so the sample matches what the seek bar
				// last saved.
				mApp.getObtezoModel().getCarInfoModule().playCarSpeedOver(mApp.getObtezoModel().getSettingsModule().m_nExceedCarSpeedValue);
			} else if(v == m_btAbnormalTryPlay){
				try {
					mApp.getObtezoModel().playAudioFile(R.raw.water_temperature_high, AudioManager.STREAM_VOICE_CALL);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener sbOnChange = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Only user drags are handled; programmatic setProgress calls are skipped.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				Log.i(TAG, "setting onProgressChanged " + progress);
				// round down to a multiple of 10
				progress = (progress / 10) * 10;
				// Zero is never stored. A drag to 7 rounds to 0 and is dropped, so the label keeps
				// the last accepted value. An unchanged multiple also skips the write and the text
				// update.
				if (mApp.getObtezoModel().getSettingsModule().m_nExceedCarSpeedValue != progress && progress > 0) {
					mApp.getObtezoModel().getSettingsModule().m_nExceedCarSpeedValue = progress;
					m_tvExceedSpeedValue.setText(String.valueOf(progress));
				}
			}
		}
	};

}
