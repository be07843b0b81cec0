/*
 * Follows live frames from an ObdBox through CarInfoModule into the smart meter, radar, tyre
 * pressure and engine oil screens, and into the voice prompts allowed by the settings. setUp
 * resets the static SettingsModule switches and maps every raw clip's file offset to its resource
 * name, so each clip handed to a MediaPlayer is logged in played. It then starts the app and waits
 * for the link. Frames go out with box.send and are awaited either through a screen's text or
 * through barrier, which relies on frames being handled in order. Screens the model starts from
 * the application are picked up by opened; those started by a click are built with open.
 */
package cn.obtezo.driverassister;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.model.*;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BiPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the projection's mirror is a real Canvas.scale
public class LiveCarDataTest {
	/**
	 * Logged in play order; tests that check prompts in two phases clear it between them.
	 */
	private final List<String> played = Collections.synchronizedList(new ArrayList<>()); // raw clip names
	private MainActivity main;
	private ObdBox box;
	private CarInfoModule car;

	@Before
	public void setUp() throws Exception {
		for (Field f : SettingsModule.class.getFields()) { // the settings' defaults (static: they outlive a test)
			if (f.getType() == boolean.class)
				f.setBoolean(null, f.getName().matches("m_bIs(?!NotZero).*(Play|Abnormal)"));
		}
		// The limit the warnings test crosses: 121 is over it, 100 below.
		SettingsModule.m_nExceedCarSpeedValue = 120;
		// A data source set from a file descriptor is keyed by this transform, here the start
		// offset as a string, matching the keys built below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset); // a clip is known by its offset
		Map<DataSource, String> clips = new HashMap<>();
		for (Field f : R.raw.class.getFields()) {
			// Each raw resource is opened only to learn its start offset; try-with-resources
			// closes the descriptor.
			try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(f.getInt(null))) {
				clips.put(DataSource.toDataSource("" + fd.getStartOffset()), f.getName());
			}
		}
		// Called as a player is given a data source: logs the clip's name and reports a 60 s clip
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(clips.get(ds));
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		main = AppStart.start();
		box = ObdBox.current;
		car = ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule();
		// Every test starts with the link up.
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Text of each text view named prefix+name, whether shown for the others. */
	private static List<Object> look(Activity a, String prefix, String names) {
		List<Object> list = new ArrayList<>();
		for (String name : names.split(" ")) {
			int id = a.getResources().getIdentifier(prefix + name, "id", a.getPackageName());
			// Views that are not TextViews report visibility instead, so one list mixes strings
			// and booleans.
			list.add(a.findViewById(id) instanceof TextView ? text(a, id) : shown(a, id));
		}
		return list;
	}

	/** Sends a speed and waits for it: every frame sent before is handled then. */
	private void barrier(int speed) {
		// Speed goes in two bytes with a zero high byte, so barrier speeds must fit in one byte.
		box.send(0x41, 0, speed);
		assertTrue(AppStart.waitFor(() -> car.m_nCarSpeed == speed));
	}

	private void send(int[][] frames) {
		for (int[] f : frames)
			box.send(f[0], Arrays.copyOfRange(f, 1, f.length));
	}

	/** Finger down at the first x, moves, up at the last. */
	private static void drag(View v, float... xs) {
		// Event time 0 and y fixed at 50; with two xs the gesture is down then up at one point, a
		// tap.
		for (int i = 0; i < xs.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
					: i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i], 50, 0));
	}

	private static <T extends Activity> T open(Intent intent, Class<T> cls) {
		// Fails at once if the intent targets another screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the model opened from the application. */
	private static <T extends Activity> T opened(Class<T> cls) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] intent = new Intent[1];
		assertTrue(AppStart.waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		// Started from the application rather than an activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return open(intent[0], cls);
	}

	@Test
	public void smartMeterShowsLiveDataPagesMenuAndBlanksOnLostLink() {
		main.findViewById(R.id.home_bt_scroll_smart_meter).performClick();
		SmartMeterActivity sm = open(shadowOf(main).getNextStartedActivity(), SmartMeterActivity.class);
		// For example, 0x09c4 = 2500 r/min, 130 − 40 = 90 ℃, 0x3138 = 12600 gives 12.6 V and
		// 0x01e240 = 123456 km. Door byte 0x21 sets bit 0 (left front) and bit 5 (rear), and the
		// speed frame goes last so its text marks the end.
		int[][] frames = { { 0x42, 0x09, 0xC4 }, { 0x43, 130 }, { 0x44, 128 }, { 0x45, 0x02, 0xEE }, { 0x46, 0x31, 0x38 }, { 0x47, 5 },
				{ 0x48, 0, 1, 0xE2, 0x40 }, { 0x49, 0, 126 }, { 0x4A, 0x21 }, { 0x4B, 1 }, { 0x4C, 1 }, { 0x4D, 1 }, { 0x41, 0, 88 } };
		send(frames);
		assertTrue(AppStart.waitFor(() -> text(sm, R.id.smart_first_text_speed).equals("88")));
		assertEquals(asList("88", "2500r", "90℃", "30L", "7.5LK", "12.6V", "D2", "123456km", "东偏南36°", "请系安全带", "手刹已拉起"),
				look(sm, "smart_meter_sec_text_", "car_speed turn_speed temperature oil oil_wear voltage gear car_distance car_direct safebelt hand_lock"));
		assertEquals(asList(true, false, true, true, false, false, false, false), look(sm, "smart_",
				"first_direct_left first_direct_right meter_third_image_lf_door meter_third_image_r_door meter_third_image_rf_door "
						+ "meter_third_image_lr_door meter_third_image_rr_door meter_third_image_f_door"));

		View pages = sm.findViewById(R.id.smart_meter_page_sroll);
		ViewGroup dots = (ViewGroup) sm.findViewById(R.id.smart_meter_fast_go_page);
		drag(pages, 300, 150, 20, 20);
		// The current page's dot is disabled: after the swipe page 1 is current, and clicking dot
		// 2 moves there.
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		dots.getChildAt(2).performClick();
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(2).isEnabled());
		drag(pages, 100, 100); // a tap shows the menu, another hides it
		assertTrue(shown(sm, R.id.smart_meter_menu));
		drag(pages, 100, 100);
		assertFalse(shown(sm, R.id.smart_meter_menu));

		// mute: the prompts so far (moving off with the hand brake up), none after
		sm.findViewById(R.id.smart_meter_second_btn_mute).performClick();
		assertEquals("取消静音", text(sm, R.id.smart_meter_second_btn_mute));
		// 0x23 adds bit 1, the right front door, which shows on screen but plays nothing while
		// muted.
		box.send(0x4A, 0x23);
		barrier(89);
		assertTrue(shown(sm, R.id.smart_meter_third_image_rf_door));
		// Prompts from before the mute; the last is for moving off at 88 km/h with the hand brake
		// up.
		assertEquals(asList("several_door_open", "please_lock_safe_belt", "hand_lock_up", "turn_left", "car_run_put_down_hl"), played);
		sm.findViewById(R.id.smart_meter_second_btn_projection).performClick();
		assertEquals("取消投影", text(sm, R.id.smart_meter_second_btn_projection));
		List<Float> scales = new ArrayList<>();
		// A canvas that records scale calls; in projection the pages must be drawn mirrored once,
		// with x scale -1.
		pages.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void scale(float sx, float sy) {
				scales.add(sx);
				super.scale(sx, sy);
			}
		});
		assertEquals(asList(-1f), scales);

		box.goAway();
		// A lost link sets the texts back to dashes and hides the doors.
		assertTrue(AppStart.waitFor(() -> text(sm, R.id.smart_meter_sec_text_car_speed).equals("--")));
		assertEquals(asList("--", "--", false), look(sm, "smart_meter_", "sec_text_car_direct sec_text_gear third_image_lf_door"));
		// the left turn light stops blinking too: an invisible view still draws while it animates
		assertNull(sm.findViewById(R.id.smart_first_direct_left).getAnimation());
		assertNull(sm.findViewById(R.id.smart_meter_sec_image_direct_left).getAnimation());
		sm.findViewById(R.id.smart_meter_second_btn_exit).performClick();
		// The exit finishes the screen only after a delay, so 600 ms of looper time is run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(sm.isFinishing());
	}

	@Test
	public void smartMeterShowsNoOldValuesOfflineAndTheSameReportsAfterAReconnect() {
		int[][] frames = { { 0x4A, 0x03 }, { 0x4B, 1 }, { 0x4C, 0 } }; // front doors open, belt off, hand brake down
		String names = "sec_text_car_speed sec_text_safebelt sec_text_hand_lock third_image_lf_door third_image_rf_door";
		List<Object> none = asList("--", "--", "--", false, false);
		main.findViewById(R.id.home_bt_scroll_smart_meter).performClick();
		SmartMeterActivity sm = open(shadowOf(main).getNextStartedActivity(), SmartMeterActivity.class);
		send(frames);
		barrier(44);
		box.goAway();
		assertTrue(AppStart.waitFor(() -> look(sm, "smart_meter_", names).equals(none)));
		// Opened while the box is away, this screen must show no values left in the model.
		main.findViewById(R.id.home_bt_scroll_smart_meter).performClick(); // opened again while the box is away
		SmartMeterActivity offline = open(shadowOf(main).getNextStartedActivity(), SmartMeterActivity.class);
		assertEquals(none, look(offline, "smart_meter_", names));
		box.comeBack();
		// The connect button brings the link back once the box has returned.
		main.findViewById(R.id.home_bt_connect).performClick();
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		send(frames);
		barrier(44);
		// Both the screen from before the loss and the one opened offline show the resent values
		// again.
		for (Activity a : asList(sm, offline)) {
			assertTrue(AppStart.waitFor(() -> text(a, R.id.smart_meter_sec_text_car_speed).equals("44")));
			assertEquals(asList("44", "请系安全带", "手刹已放下", true, true), look(a, "smart_meter_", names));
		}
	}

	@Test
	public void reverseGearOpensTheRadarAndLeavingItClosesIt() {
		box.send(0x4A, 0x20);
		box.send(0x4E, 0xFF, 20, 0xFF, 0xFF, 0x3F, 0xF1); // rear 20 cm: probe 4 at segment 3, probe 1 at 1
		// 0x4F with 1 reports reverse gear, which makes the model open the radar from the
		// application.
		box.send(0x4F, 1);
		RadarActivity radar = opened(RadarActivity.class);
		assertFalse(radar.isFinishing());
		assertEquals(asList(true, false, "后方障碍物 20 cm"), look(radar, "smart_",
				"meter_third_image_r_door meter_third_image_lf_door third_text_back_distance_tip"));
		assertTrue(shown(radar, R.id.smart_third_text_back_distance_tip) && !shown(radar, R.id.smart_third_text_distance_tip));
		assertEquals(asList(true, true, false, false, false, false, false, false), look(radar, "smart_meter_third_image_rd_",
				"r_4_3 r_1_1 r_4_0 r_1_0 r_2_1 r_3_3 f_1_1 f_4_3"));
		// Reverse plays b_open, and the 20 cm rear distance adds the stop prompt.
		assertEquals(asList("b_open", "please_stop_car"), played);

		// At 12 cm, probe 4 moves from segment 3 to segment 0.
		box.send(0x4E, 0xFF, 12, 0xFF, 0xFF, 0x0F, 0xF0);
		assertTrue(AppStart.waitFor(() -> text(radar, R.id.smart_third_text_back_distance_tip).equals("后方障碍物 12 cm")));
		assertTrue(shown(radar, R.id.smart_meter_third_image_rd_r_4_0) && !shown(radar, R.id.smart_meter_third_image_rd_r_4_3));

		box.send(0x4F, 0);
		assertTrue(AppStart.waitFor(() -> !shown(radar, R.id.radar_main_page))); // the exit broadcast has been received
		// The radar finishes only after a delay, so 2000 ms of looper time is run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(radar.isFinishing());
	}

	@Test
	public void warningsPlayOnceWhenStatesChangeUnlessSwitchedOff() {
		// left rear door twice, hand brake up and down, belt fastened, right light on and off, 121 ℃ twice then -10 ℃,
		// 15.5 V then 9 V, then over 120 km/h, below, over again
		int[][] frames = { { 0x4A, 0x04 }, { 0x4A, 0x04 }, { 0x4C, 1 }, { 0x4C, 0 }, { 0x4B, 0 }, { 0x4D, 2 }, { 0x4D, 0 }, { 0x43, 161 },
				{ 0x43, 160 }, { 0x43, 30 }, { 0x46, 0x3C, 0x8C }, { 0x46, 0x23, 0x28 } };
		send(frames);
		// 121 and 125 each cross the 120 limit from below and play please_stop_car once; 126 stays
		// over and 100 drops under, so neither plays.
		for (int speed : new int[] { 121, 100, 125, 126 })
			barrier(speed);
		// Repeats play nothing: the second 0x04 door frame, the fastened belt, the light going
		// off, and 160 − 40 = 120 ℃ after 121 ℃. 0x3c8c = 15500 counts as high voltage, and -10 ℃
		// and 9 V as low.
		assertEquals(asList("lr_open", "hand_lock_up", "hand_lock_down", "turn_right", "water_temperature_high", "water_temperature_low",
				"voltage_high", "voltage_low", "please_stop_car", "please_stop_car"), played);

		played.clear();
		// With both switches off, neither crossing 120 again at 130 nor the left light plays.
		SettingsModule.m_bIsExceedCarSpeedPlay = SettingsModule.m_bIsDirectLightPlay = false;
		barrier(100);
		box.send(0x4D, 1);
		barrier(130);
		barrier(131);
		assertEquals(asList(), played);
	}

	@Test
	public void gateDecidesByMuteZeroSpeedSwitchesAndKeys() throws Exception {
		// Takes a clip resource and a key, and answers whether that prompt may play under the
		// current settings.
		BiPredicate<Integer, Integer> can = ObtezoApplication.getInstance().getObtezoModel().getSettingsModule()::isCanPlayByUserSetting;
		// Paired by index with switches: each clip is gated by the switch at the same place, so
		// the moving-off clip falls under the hand brake switch and please_stop_car under the
		// radar switch.
		int[] clips = { R.raw.rr_open, R.raw.hand_lock_down, R.raw.please_lock_safe_belt, R.raw.turn_left, R.raw.water_temperature_low,
				R.raw.voltage_high, R.raw.car_run_put_down_hl, R.raw.please_stop_car };
		String[] switches = "CarDoorPlay HandLockPlay SafebeltPlay DirectLightPlay WaterTemperatureAbnormal VoltageAbnormal HandLockPlay RadarPlay"
				.split(" ");
		for (int i = 0; i < clips.length; i++) {
			Field f = SettingsModule.class.getField("m_bIs" + switches[i]);
			assertTrue(switches[i], can.test(clips[i], 0));
			f.setBoolean(null, false);
			assertFalse(switches[i], can.test(clips[i], 0));
			f.setBoolean(null, true);
		}
		// key 1 is the over-speed switch, key 2 the radar switch, whatever the clip
		SettingsModule.m_bIsCarDoorPlay = SettingsModule.m_bIsRadarPlay = false;
		// With key 2 the radar switch decides and with key 1 the over-speed switch, even though
		// the door switch is off.
		assertEquals(asList(false, true), asList(can.test(R.raw.rr_open, 2), can.test(R.raw.rr_open, 1)));
		SettingsModule.m_bIsExceedCarSpeedPlay = false;
		SettingsModule.m_bIsRadarPlay = true;
		assertEquals(asList(true, false), asList(can.test(R.raw.rr_open, 2), can.test(R.raw.rr_open, 1)));
		// silent when standing, if so set; an unknown speed is not standing; mute beats all
		SettingsModule.m_bIsNotZeroCarSpeedPlay = true;
		// No speed frame has arrived yet, so the speed is unknown and the clip may still play.
		assertTrue(can.test(R.raw.car_run_test_tip, 0));
		barrier(0);
		assertFalse(can.test(R.raw.car_run_test_tip, 0));
		barrier(3);
		assertTrue(can.test(R.raw.car_run_test_tip, 0));
		SettingsModule.m_bIsDriverAssisterMute = true;
		assertFalse(can.test(R.raw.car_run_test_tip, 0));
	}

	@Test
	public void radarPromptIsALongAudioPlayedOnceAtATime() {
		// m_nLongAudioType 2 marks the radar prompt playing, 1 the over-speed prompt, and 0 none.
		car.analyseRadarDistance(255, 20);
		assertEquals(2, car.m_nLongAudioType);
		car.analyseRadarDistance(255, 15); // still playing: not again
		// Completion resets the long-audio state to 0.
		shadowOf(ObtezoModel.mMediaPlayer).invokeCompletionListener();
		assertEquals(0, car.m_nLongAudioType);
		car.playCarSpeedOver(120);
		assertEquals(1, car.m_nLongAudioType);
		car.analyseRadarDistance(255, 10); // takes over
		car.audioWarn(R.raw.turn_left, 0); // a plain prompt cuts it
		shadowOf(ObtezoModel.mMediaPlayer).invokeCompletionListener();
		assertEquals(0, car.m_nLongAudioType);
		SettingsModule.m_bIsDriverAssisterMute = true; // held back: must not hold back the next one
		car.analyseRadarDistance(255, 20);
		SettingsModule.m_bIsDriverAssisterMute = false;
		car.analyseRadarDistance(255, 15);
		// Five plays: radar at 20, over-speed, radar at 10 taking over, the left turn, and radar
		// at 15 after the muted call.
		assertEquals(asList("please_stop_car", "please_stop_car", "please_stop_car", "turn_left", "please_stop_car"), played);
	}

	@Test
	public void tyrePressuresReachHomeAndTheTpmsScreen() {
		View button = main.findViewById(R.id.home_bt_scroll_tpms);
		// An empty 0x50 frame hides the home button.
		box.send(0x50); // no tyre data
		assertTrue(AppStart.waitFor(() -> button.getVisibility() == View.INVISIBLE));
		// Pairs of tenths of a bar and a state: 25 gives 2.5 bar with state 0, 18 gives 1.8 with
		// 1, 36 gives 3.6 with 2, and 5 gives 0.5 with 3, shown as 正常, 气压低, 气压高 and 漏气.
		box.send(0x50, 25, 0, 18, 1, 36, 2, 5, 3); // left front, right front, left rear, right rear
		assertTrue(AppStart.waitFor(() -> button.getVisibility() == View.VISIBLE));
		button.performClick();
		TpmsActivity tpms = open(shadowOf(main).getNextStartedActivity(), TpmsActivity.class);
		assertEquals(asList("2.5bar", "正常", "1.8bar", "气压低", "3.6bar", "气压高", "0.5bar", "漏气"),
				look(tpms, "tpms_", "lf_value lf_state rf_value rf_state lr_value lr_state rr_value rr_state"));
		List<Integer> colours = new ArrayList<>();
		for (int id : new int[] { R.id.tpms_lf_state, R.id.tpms_rf_state, R.id.tpms_lr_value, R.id.tpms_rr_state })
			colours.add(((TextView) tpms.findViewById(id)).getCurrentTextColor());
		// The left rear entry reads its value view, which takes the warning colour as well.
		assertEquals(asList(TpmsActivity.COLOR_NORMAL, TpmsActivity.COLOR_WARNING, TpmsActivity.COLOR_WARNING, TpmsActivity.COLOR_ERR), colours);
		// A later frame updates the screen that is already open.
		box.send(0x50, 16, 1, 18, 1, 36, 2, 5, 3);
		assertTrue(AppStart.waitFor(() -> look(tpms, "tpms_", "lf_value lf_state").equals(asList("1.6bar", "气压低"))));
	}

	@Test
	public void engineOilAlertOpensOnceAndKnownClosesIt() {
		box.send(0x51, 15);
		EngineOilActivity alert = opened(EngineOilActivity.class);
		assertEquals("15%", text(alert, R.id.engine_oil_value));
		box.send(0x51, 10);
		// barrier(0) makes sure the 10% frame is handled before checking that no second alert was
		// started.
		barrier(0);
		assertTrue(AppStart.waitFor(() -> text(alert, R.id.engine_oil_value).equals("10%")));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		alert.findViewById(R.id.alert_known).performClick();
		assertTrue(alert.isFinishing());
	}
}
