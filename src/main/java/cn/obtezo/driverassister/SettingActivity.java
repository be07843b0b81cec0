/*
 * Settings screen that edits two integers held in the application's settings module and forwards
 * checkbox clicks to the shared view model. onCreate copies the stored oil volume and speed
 * adjustment into the labels and seek bars. sbOnChange writes values the user drags straight back
 * into the module. btnOnClick closes the screen, opens the about or voice-setting screen, or sends
 * a ViewEvent. onResume then reads each checkbox state from the view model through updateView, so
 * the boxes show what the model holds.
 */
package cn.obtezo.driverassister;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewEvent;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends MyCommonActivity {

	private static final String			TAG							= SettingActivity.class
																			.getSimpleName();

	// ==============
	// UI-Start
	// ==============
	ViewGroup							mViewRoot					= null;
	LayoutInflater						layoutInflater				= null;
	/** 返回*/
	Button								m_btBack;
	/** 油箱容量*/
	TextView							m_tvOilVolume;
	/** 油箱容量SeekBar*/
	SeekBar								m_sbOilVolume;
	/** 速度校准*/
	TextView							m_tvSpeedAdjust;
	/** 速度校准SeekBar*/
	SeekBar								m_sbSpeedAdjust;
	CheckBox							mCloseWindowMain;
	CheckBox							mCloseWindowCopilot;
	CheckBox							mCloseWindowBack;
	/** 关于天路 */
	Button								m_btAboutTl;
	/** 智能语音设置*/
	Button								m_btIntelligentVoiceSetting;

	// ==============
	// UI-End
	// ==============

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_set, null);
			if (mViewRoot == null) {
				finish();
			}

			setContentView(mViewRoot);

			m_btBack = (Button) mViewRoot.findViewById(R.id.setting_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			
			m_btAboutTl = (Button) mViewRoot.findViewById(R.id.setting_bt_about_tl);
			m_btAboutTl.setOnClickListener(btnOnClick);
			
			m_btIntelligentVoiceSetting = (Button) mViewRoot.findViewById(R.id.setting_bt_intelligent_voice_setting);
			m_btIntelligentVoiceSetting.setOnClickListener(btnOnClick);
			
			m_tvOilVolume = (TextView) mViewRoot.findViewById(R.id.setting_tv_oil_volume);
			m_sbOilVolume = (SeekBar) mViewRoot.findViewById(R.id.setting_seekbar_oil_volume);
			m_sbOilVolume.setOnSeekBarChangeListener(sbOnChange);
			// The progress is set from code, so onProgressChanged gets fromUser false and does not
			// write the value back. For example, a stored 60 shows "60L" and moves the bar to 60,
			// which is clamped to the bar's max.
			m_tvOilVolume.setText(String.valueOf(mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume) + "L");
			m_sbOilVolume.setProgress(mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume);

			m_tvSpeedAdjust = (TextView) mViewRoot.findViewById(R.id.setting_tv_speed_rate);
			m_sbSpeedAdjust = (SeekBar) mViewRoot.findViewById(R.id.setting_seekbar_speed_rate);
			m_sbSpeedAdjust.setOnSeekBarChangeListener(sbOnChange);
			// The speed label shows the bare number with no unit, unlike the oil label.
			m_tvSpeedAdjust.setText(String.valueOf(mApp.getObtezoModel().getSettingsModule().m_nSpeedAdjust));
			m_sbSpeedAdjust.setProgress(mApp.getObtezoModel().getSettingsModule().m_nSpeedAdjust);

			mCloseWindowMain = (CheckBox) mViewRoot.findViewById(R.id.close_window_main);
			mCloseWindowCopilot = (CheckBox) mViewRoot.findViewById(R.id.close_window_copilot);
			mCloseWindowBack = (CheckBox) mViewRoot.findViewById(R.id.close_window_back);
			// All three checkboxes share btnOnClick and reach its final else branch.
			mCloseWindowMain.setOnClickListener(btnOnClick);
			mCloseWindowCopilot.setOnClickListener(btnOnClick);
			mCloseWindowBack.setOnClickListener(btnOnClick);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	View.OnClickListener	btnOnClick	= new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (v == m_btBack) {
													finish();
												} else if(v == m_btAboutTl){
													// Opens AboutTlActivity on top of this screen with
													// an explicit intent built on the application
													// context.
													Intent intent = new Intent();
													intent.setClass(getApplicationContext(), AboutTlActivity.class);
													SettingActivity.this.startActivity(intent);
												}else if(v == m_btIntelligentVoiceSetting){//智能语音设置
													Intent intent = new Intent();
													intent.setClass(getApplicationContext(), IntelligentVoiceSettingActivity.class);
													SettingActivity.this.startActivity(intent);
												}
												 else {
													// Only the three checkboxes reach this branch. Each
													// sends its resource id together with the constant 1
													// as a ViewEvent to the view model.
													mApp.getViewModel().onViewEvent(new ViewEvent(v.getId(), 1));
												}
											}
										};

	SeekBar.OnSeekBarChangeListener	sbOnChange	= new SeekBar.OnSeekBarChangeListener() {

													@Override
													public void onStopTrackingTouch(SeekBar seekBar) {

													}

													@Override
													public void onStartTrackingTouch(SeekBar seekBar) {
													}

													@Override
													public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
														// Skips changes made by setProgress in onCreate, so
														// only a drag by the user updates the settings
														// module.
														if (!fromUser) {
															return;
														}
														 Log.i(TAG, "setting onProgressChanged " + progress);
														if (seekBar == m_sbOilVolume) {
															// The field is written and the label updated only
															// when the value actually changes. For example,
															// dragging from 50 to 55 sets m_nOilMaxVolume to 55
															// and shows "55L".
															if (mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume != progress) {
																mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume = progress;
																m_tvOilVolume.setText(String.valueOf(progress) + "L");
															} 
														} else if (seekBar == m_sbSpeedAdjust) {
															if (mApp.getObtezoModel().getSettingsModule().m_nSpeedAdjust != progress) {
																mApp.getObtezoModel().getSettingsModule().m_nSpeedAdjust = progress;
																m_tvSpeedAdjust.setText(String.valueOf(progress));
															}
														}

													}
												};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front. It refreshes the optional close_window_set
		// view and the three checkboxes from the view model.
		updateView(R.id.close_window_set);
		updateView(R.id.close_window_main);
		updateView(R.id.close_window_copilot);
		updateView(R.id.close_window_back);
	}

	@Override
	public void updateView(int tag) {
		super.updateView(tag);
		// If a tag has no property in the view model, the view is left as it is.
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if (prop == null) {
			return;
		}
		switch (tag) {
		case R.id.close_window_set:
			// close_window_set has no field of its own. It is looked up each time, skipped if the
			// layout lacks it, made visible for true and set to GONE for false.
			View v = mViewRoot.findViewById(tag);
			if (v != null) {
				v.setVisibility(prop.getBoolData() ? View.VISIBLE : View.GONE);
			}
			break;
		case R.id.close_window_main:
			// The box is checked only when the property's int value is exactly 1. A value of 0 or
			// any other number clears it.
			mCloseWindowMain.setChecked(prop.getIntData() == 1 ? true : false);
			break;
		case R.id.close_window_copilot:
			mCloseWindowCopilot.setChecked(prop.getIntData() == 1 ? true : false);
			break;

		case R.id.close_window_back:
			mCloseWindowBack.setChecked(prop.getIntData() == 1 ? true : false);
			break;
		default:
			break;
		}
	}
}
