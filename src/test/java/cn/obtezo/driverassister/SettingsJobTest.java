/*
 * Drives the settings pages end to end from Home, with the stub box and clip recorder shared from
 * SpeedTestJobTest. It changes sliders, close-window choices sent to the box, each About page,
 * voice previews and toggles, and the mute state across Home and the smart meter. It then ends
 * MainActivity and overwrites the in-memory settings with other values. A fresh start must read
 * back every change, which proves the values were saved rather than still held in memory. The
 * sections depend on each other, so their order matters.
 */
package cn.obtezo.driverassister;

import static cn.obtezo.driverassister.SpeedTestJobTest.open;
import static cn.obtezo.driverassister.SpeedTestJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.SettingsModule;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
	/**
	 * The nine voice checkbox ids. Their order is the index into was[], so the before and
	 * after-restart comparisons line up.
	 */
	static final int[] VOICE = { R.id.intelligent_voice_setting_cb_car_speed_not_zero_play, R.id.intelligent_voice_setting_cb_car_door_warn,
			R.id.intelligent_voice_setting_cb_car_hand_lock_warn, R.id.intelligent_voice_setting_cb_car_safebelt_warn,
			R.id.intelligent_voice_setting_cb_drive_exceed_speed_warn, R.id.intelligent_voice_setting_cb_water_temperature_abnormal_play,
			R.id.intelligent_voice_setting_cb_voltage_abnormal_play, R.id.intelligent_voice_setting_cb_direct_light_warn,
			R.id.intelligent_voice_setting_cb_radar_warn };

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** Steps a slider right, as the user does with the keys. */
	static void slide(Activity a, int id, int steps) {
		// Each DPAD_RIGHT press moves the focused slider one step. The value per step comes from
		// the slider itself.
		for (int i = 0; i < steps; i++) {
			a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	static int muteIcon(MainActivity main) {
		// getCreatedFromResId gives the drawable resource the icon was last set from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) main.findViewById(R.id.home_image_mute)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsAreSentOrSavedAndBackAfterARestart() throws Exception {
		MainActivity main = AppStart.start();
		List<String> played = SpeedTestJobTest.clipsPlayed();
		ObdBox box = ObdBox.current;
		SettingsModule settings = ObtezoApplication.getInstance().getObtezoModel().getSettingsModule();
		// The box messages below need a live Bluetooth link, so the test waits for it first.
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));

		// Home -> settings: sliders, then the close-window section once the box has told its settings
		main.findViewById(R.id.home_bt_scroll_set).performClick();
		Activity set = open(main, SettingActivity.class).get();
		assertEquals(View.GONE, set.findViewById(R.id.close_window_set).getVisibility());
		slide(set, R.id.setting_seekbar_oil_volume, 5);
		slide(set, R.id.setting_seekbar_speed_rate, 1);
		// From the starting values, five steps give 65L and one step gives a rate of 1. Both
		// differ from the 60 and 0 forced before the restart.
		assertEquals("65L", text(set, R.id.setting_tv_oil_volume));
		assertEquals("1", text(set, R.id.setting_tv_speed_rate));
		// The three bytes after 0x21 and 1 are the states asserted next: 1, 0, 1 for main, copilot
		// and back.
		box.send(0x21, 1, 0, 1);
		assertTrue(AppStart.waitFor(() -> set.findViewById(R.id.close_window_set).isShown() && checked(set, R.id.close_window_main)
				&& !checked(set, R.id.close_window_copilot) && checked(set, R.id.close_window_back)));
		set.findViewById(R.id.close_window_copilot).performClick();
		// Ticking copilot must send 0x20 with all three set. The box's echo then keeps the box
		// checked.
		assertTrue(AppStart.waitFor(() -> box.got(0x20, 1, 1, 1)));
		assertTrue(AppStart.waitFor(() -> checked(set, R.id.close_window_copilot)));

		// settings -> about -> each page shows its content; back closes it
		box.send(0x63, 'H', 'W', '2', '.', '1');
		// Waits until the model holds the hardware string, because the About page reads it when it
		// opens.
		assertTrue(AppStart.waitFor(() -> "HW2.1".equals(ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule().m_strBoxHardwareVersion)));
		set.findViewById(R.id.setting_bt_about_tl).performClick();
		Activity about = open(set, AboutTlActivity.class).get();
		assertEquals(Arrays.asList("HW2.1", "APP V2.3"), Arrays.asList(text(about, R.id.about_tl_text_tl_box_hardware_version),
				text(about, R.id.about_tl_text_tl_app_software_version)));
		// Each row holds the button, the expected screen, a text id, a substring that text must
		// contain, and the back button. contains("") is always true, so the rows with an empty
		// substring only require non-empty text.
		Object[][] pages = {
			{ R.id.about_tl_bt_version, TlVersionActivity.class, R.id.tl_version_text_tl_box_hardware_version, "HW2.1", R.id.tl_version_bt_back },
			{ R.id.about_tl_bt_about_us, AboutUsActivity.class, R.id.about_us_discrption, Build.MODEL, R.id.about_us_bt_back },
			{ R.id.about_tl_bt_private, PrivateActivity.class, R.id.private_discrption, "", R.id.private_bt_back },
			{ R.id.about_tl_bt_use_condition, UseConditionActivity.class, R.id.use_condition_discrption, "", R.id.use_condition_bt_back },
			{ R.id.about_tl_bt_contact_us, ContactUsActivity.class, R.id.contact_us_discrption, "电话", R.id.contact_us_bt_back } };
		for (Object[] page : pages) {
			about.findViewById((Integer) page[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity a = open(about, (Class<Activity>) page[1]).get();
			String shown = text(a, (Integer) page[2]);
			assertTrue(page[1] + ": " + shown, shown.length() > 0 && shown.contains((String) page[3]));
			a.findViewById((Integer) page[4]).performClick();
			assertTrue(a.isFinishing());
		}

		// settings -> voice: the previews, the threshold and the nine toggles
		set.findViewById(R.id.setting_bt_intelligent_voice_setting).performClick();
		Activity voice = open(set, IntelligentVoiceSettingActivity.class).get();
		// Cleared so that only the three preview clips are compared.
		played.clear();
		voice.findViewById(R.id.intelligent_voice_setting_bt_car_body_try_play).performClick();
		voice.findViewById(R.id.intelligent_voice_setting_bt_drive_try_play).performClick();
		voice.findViewById(R.id.intelligent_voice_setting_bt_abnormal_try_play).performClick();
		assertEquals(Arrays.asList("please_lock_safe_belt", "please_stop_car", "water_temperature_high"), played);
		slide(voice, R.id.intelligent_voice_setting_seekbar_drive_exceed_speed, 10);
		assertEquals("130", text(voice, R.id.intelligent_voice_setting_text_drive_exceed_speed_value));
		// was[] keeps each toggle's state before its click. After the restart every toggle must
		// show the opposite.
		boolean[] was = new boolean[VOICE.length];
		for (int i = 0; i < VOICE.length; i++) {
			was[i] = checked(voice, VOICE[i]);
			voice.findViewById(VOICE[i]).performClick();
		}
		voice.findViewById(R.id.intelligent_voice_setting_bt_back).performClick();
		assertTrue(voice.isFinishing());

		// mute: Home's icon, the smart meter's button, Home's icon again on return
		main.findViewById(R.id.home_image_mute).performClick();
		assertEquals(R.drawable.home_mute_d, muteIcon(main));
		main.findViewById(R.id.home_bt_scroll_smart_meter).performClick();
		ActivityController<SmartMeterActivity> meter = open(main, SmartMeterActivity.class);
		android.widget.Button mute = meter.get().findViewById(R.id.smart_meter_second_btn_mute);
		// The meter's button must reflect the mute set on Home. Tapping it flips the state, and
		// Home shows the change as home_mute_u only after a pause and resume.
		assertEquals("取消静音", mute.getText().toString());
		mute.performClick();
		assertEquals("静音", mute.getText().toString());
		meter.pause().stop().destroy();
		// MainActivity came from AppStart rather than an ActivityController, so its lifecycle is
		// driven through the Instrumentation.
		Instrumentation home = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		home.callActivityOnPause(main);
		home.callActivityOnResume(main);
		assertEquals(R.drawable.home_mute_u, muteIcon(main));
		// Mutes again, so the restarted Home must show home_mute_d.
		main.findViewById(R.id.home_image_mute).performClick();

		// the app exits (saved), a new process starts with the class's values and reads them back
		home.callActivityOnPause(main);
		home.callActivityOnStop(main);
		home.callActivityOnDestroy(main);
		// Makes the in-memory values differ from what the test set: 60 instead of 65, 0 instead of
		// 1, and the four static voice flags true. Matching values after the restart can then only
		// come from the saved copy.
		settings.initDefaultValue();
		SettingsModule.m_bIsWaterTemperatureAbnormal = SettingsModule.m_bIsVoltageAbnormal = true;
		SettingsModule.m_bIsDirectLightPlay = SettingsModule.m_bIsRadarPlay = true;
		settings.m_nOilMaxVolume = 60;
		settings.m_nSpeedAdjust = 0;
		// init reloads the model from the application, and this reload must take in the saved
		// settings before Home starts again.
		ObtezoApplication.getInstance().getObtezoModel().init(ObtezoApplication.getInstance());
		MainActivity again = AppStart.start();
		assertEquals(R.drawable.home_mute_d, muteIcon(again));
		again.findViewById(R.id.home_bt_scroll_set).performClick();
		Activity set2 = open(again, SettingActivity.class).get();
		assertEquals("65L", text(set2, R.id.setting_tv_oil_volume));
		assertEquals("1", text(set2, R.id.setting_tv_speed_rate));
		// The voice page is opened from Home's audio-warning button this time, a second route to
		// the same screen.
		again.findViewById(R.id.home_bt_scroll_audio_warn_set).performClick();
		Activity voice2 = open(again, IntelligentVoiceSettingActivity.class).get();
		assertEquals("130", text(voice2, R.id.intelligent_voice_setting_text_drive_exceed_speed_value));
		for (int i = 0; i < VOICE.length; i++) {
			assertEquals(!was[i], checked(voice2, VOICE[i]));
		}
	}
}
