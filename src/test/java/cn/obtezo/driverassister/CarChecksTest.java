/*
 * Drives the car info tab against an ObdBox that is linked at start. The box sends a monitor frame
 * (0x60) and fault codes, and the tests follow those values into the tab's summary and into the
 * screens opened from it: the five system screens, vehicle id, the fast PID scan, and the fault
 * list with its clearing. Screens are started through open, which builds the activity named by the
 * last started intent, so several stay alive and can be checked after later frames. The lower
 * tests feed raw messages straight to CarInfoModule.handleDeviceMsg and read its fields and
 * broadcasts to pin the decoding rules. Lists are compared as flat text built by rows and texts.
 */
package cn.obtezo.driverassister;

import static cn.obtezo.mcowdriverassister.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.model.CarInfoModule;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.SettingsModule;
import cn.obtezo.driverassister.util.PID;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;
import cn.obtezo.viewmodel.IUpdateUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Car info tab: health summary, the five system screens, vehicle id, fast detection, fault codes. */
@RunWith(RobolectricTestRunner.class)
public class CarChecksTest {
	// 2 faults, 9.5 V, intake 64/255, idle 750, coolant 130-40; catalyst PIDs 3C and 3D supported
	// at 450 °C, 3E and 3F not (their 900 °C must be ignored)
	static final int[] MONITOR = { 2, 0x25, 0x1c, 64, 0x02, 0xee, 130, 0x03, 0x01, 0xc2, 0x01, 0xc2, 0x03, 0x84, 0x03, 0x84 };
	/**
	 * Same layout as MONITOR: 0x3138 = 12600 gives 12.6 V, 60/255 gives 23.5%, 0x0320 = 800 r/min,
	 * 140 − 40 = 100 °C, and 0x01f4 = 500 °C in both supported catalyst slots.
	 */
	static final int[] MONITOR2 = { 2, 0x31, 0x38, 60, 0x03, 0x20, 140, 0x03, 0x01, 0xf4, 0x01, 0xf4, 0, 0, 0, 0 };
	// the system's id name, normal range, value of MONITOR, value of MONITOR2
	static final String[][] SYSTEMS = { { "power_supply_system", "10~15V", "9.5V", "12.6V" },
		{ "the_air_intake_system", "20.7~27.6%", "25.1%", "23.5%" }, { "idle_speed_control_system", "650~984r/min", "750r/min", "800r/min" },
		{ "cooling_system", "0~112°C", "90°C", "100°C" }, { "discharge_system", "300~800°C", "450°C", "500°C" } };
	/**
	 * What a value shows before any report and after the link is lost.
	 */
	static final String DASH = "--|--";

	MainActivity main;
	ObdBox box;
	/**
	 * The module the decoding tests read; frames from the box and direct handleDeviceMsg calls
	 * both reach this same object through the application.
	 */
	CarInfoModule car = ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule();

	/**
	 * The test waits for the link before switching tabs, so the box is ready for sends.
	 */
	private void startWithBox() {
		main = AppStart.start();
		box = ObdBox.current;
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		main.findViewById(tab_car_info).performClick();
	}

	/**
	 * Codes 0x0301 and 0x0420 are queued in the box before sendFaultCodes. The monitor frame is
	 * sent from a copy, so later edits to box.monitor leave MONITOR untouched.
	 */
	private void reportCar() {
		box.faultCodes.addAll(Arrays.asList(0x0301, 0x0420));
		box.monitor = MONITOR.clone();
		box.send(0x60, box.monitor);
		box.sendFaultCodes();
	}

	/**
	 * Looks up a view id by field name on R.id, so ids can be built from SYSTEMS names; an unknown
	 * name throws NoSuchFieldException.
	 */
	private static int id(String name) throws Exception {
		return R.id.class.getField(name).getInt(null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The wait may time out without failing; the assertEquals after it then reports both texts.
	 */
	private static void expect(String s, Activity a, int id) {
		AppStart.waitFor(() -> text(a, id).equals(s));
		assertEquals(s, text(a, id));
	}

	/**
	 * Takes the intent the click started and builds that activity through create, start and
	 * resume. Taking the intent consumes it, so each click is matched once.
	 */
	private static Activity open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		Intent it = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
	}

	/** A list's rows as the user reads them, split by '|'. */
	private static String rows(Activity a, int id) {
		// getView with a null convertView builds a fresh row for each position, so the text
		// reflects the adapter's data; trim drops the space after the last text.
		ListView lv = (ListView) a.findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
		}
		return String.join("|", rows);
	}

	private static String texts(View v) {
		// Depth first, each TextView's text is followed by a space, so a name and value row yields
		// for example "冷却液温度 83℃ ".
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private void summary(String faults, String time, int image) {
		// Fault text and check time are joined so one assertion covers both; the image is
		// identified by the resource it was created from.
		assertEquals(faults + time, text(main, car_info_text_fault_detection_systems) + text(main, car_info_text_check_time));
		assertEquals(image, shadowOf(((ImageView) main.findViewById(car_info_image_state)).getDrawable()).getCreatedFromResId());
	}

	private List<Activity> openSystems() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		for (String[] s : SYSTEMS) {
			// Opened in SYSTEMS order, so each index into screens matches the same row of SYSTEMS.
			screens.add(open(main, id("car_info_bt_" + s[0])));
		}
		return screens;
	}

	/** Each system's summary line and screen show column col of SYSTEMS (-1: no value), live or on opening. */
	private void check(List<Activity> screens, int col, boolean live) throws Exception {
		for (int i = 0; i < SYSTEMS.length; i++) {
			// A negative col selects DASH for every system.
			String v = col < 0 ? DASH : SYSTEMS[i][col];
			// the power, intake and cooling screens show the live number as sent, without its unit
			String shown = !live || i == 2 || i == 4 ? v : v.replaceAll("[^0-9.]+$", "");
			expect(shown, screens.get(i), id(SYSTEMS[i][0] + "_text_the_detection_value"));
			assertEquals(SYSTEMS[i][1], text(screens.get(i), id(SYSTEMS[i][0] + "_text_the_normal_range")));
			// The tab's summary line carries the unit whether live or not.
			assertEquals(v, text(main, id("car_info_text_" + SYSTEMS[i][0])));
		}
	}

	@Test
	public void summaryAndSystemScreensShowTheReportAndFollowIt() throws Exception {
		startWithBox();
		List<Activity> screens = openSystems();
		// Before any report, the screens and summary show only dashes and the unchecked image.
		check(screens, -1, false);
		summary(DASH, DASH, R.drawable.car_info_uncheck);
		reportCar();
		check(screens, 2, true);
		// The tab's time window is built from the module's monitor time; after one report it
		// starts and ends at the same minute.
		String t = car.m_strTheCurMonitorTime;
		assertTrue(t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		summary("有故障码", "监测时间：" + t + " ~ " + t, R.drawable.car_info_bad);
		// A second monitor frame moves the screens that are already open to MONITOR2's column.
		box.send(0x60, MONITOR2);
		check(screens, 3, true);
	}

	@Test
	public void tabRegistersItsReceiverOnceAndShowsEveryReport() throws Exception {
		startWithBox();
		Activity discharge = open(main, car_info_bt_discharge_system);
		// Ten steps from 400 to 490 °C, each written high byte first into both bank-one catalyst
		// slots; 410 gives 0x01 and 0x9a.
		for (int t = 400; t < 500; t += 10) {
			int[] m = MONITOR.clone();
			m[8] = m[10] = t >> 8;
			m[9] = m[11] = t & 0xff;
			box.send(0x60, m);
			expect(t + "°C", main, car_info_text_discharge_system);
			expect(t + "°C", discharge, discharge_system_text_the_detection_value);
			// Counts registered receivers whose class is nested in PageCarInfo; there must be
			// exactly one however many reports arrive.
			assertEquals(1, shadowOf(ObtezoApplication.getInstance()).getRegisteredReceivers().stream()
					.filter(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == PageCarInfo.class).count());
		}
	}

	@Test
	public void vehicleIdShowsVinAndProtocol() throws Exception {
		startWithBox();
		Activity id = open(main, car_info_bt_car_id_system);
		assertEquals(DASH + DASH, text(id, car_id_system_text_vim) + text(id, car_id_system_text_obd_type));
		// The VIN goes out as character codes in a 0x61 frame and the protocol as code 8 in 0x62,
		// which the screen names SAE J1850 VPW.
		box.send(0x61, "LSVAU2180N2183294".chars().toArray());
		box.send(0x62, 8);
		expect("SAE J1850 VPW", id, car_id_system_text_obd_type);
		assertEquals("LSVAU2180N2183294", text(id, car_id_system_text_vim));
		// A screen opened later shows the stored values at once, without new frames.
		id = open(main, car_info_bt_car_id_system);
		assertEquals("LSVAU2180N2183294SAE J1850 VPW", text(id, car_id_system_text_vim) + text(id, car_id_system_text_obd_type));
	}

	@Test
	public void fastDetectionListsThePidsAndShowAllIsKept() throws Exception {
		startWithBox();
		// Among the scan's answers, 0x0bb8 = 3000 gives 3000 / 4 = 750 r/min, and 123 − 40 gives
		// 83 ℃ coolant.
		box.pidValues = new int[] { 0x0c, 0x0b, 0xb8, 0x0d, 60, 0, 0x05, 123, 0 };
		main.findViewById(tab_home).performClick();
		Activity fda = open(main, home_bt_scroll_car_info);
		// The list stays empty until a scan is run.
		assertEquals("", rows(fda, fast_detect_car_listview_pid));
		fda.findViewById(fast_detect_car_bt_fast_detect).performClick();
		View panel = fda.findViewById(fast_detect_car_rl_progress_bar);
		assertTrue(AppStart.waitFor(() -> panel.getVisibility() == View.VISIBLE));
		// The progress panel shows while the scan runs and hides when it ends.
		assertTrue(AppStart.waitFor(() -> panel.getVisibility() == View.GONE));
		assertEquals("冷却液温度 83℃|发动机转速 750r/min|车速 60km/h", rows(fda, fast_detect_car_listview_pid));
		fda.findViewById(fast_detect_car_cb_show_all_pid).performClick();
		String all = rows(fda, fast_detect_car_listview_pid);
		// With show all checked, the list holds 20 rows, and PIDs the car lacks read 不支持.
		assertEquals(20, all.split("\\|").length);
		assertTrue(all, all.startsWith("发动机负荷 不支持|冷却液温度 83℃|"));
		// saved when the app goes to the background, read back at the next start
		new Instrumentation().callActivityOnPause(main);
		assertTrue(main.getSharedPreferences(SettingsModule.SAVE_ROOM_NAME, Context.MODE_PRIVATE)
				.getBoolean(SettingsModule.SAVE_PARAM_FAST_DETECTION_SHOW_ALL, false));
		// Clearing the static first proves that the true below is read back from the preferences.
		SettingsModule.m_bIsFastDetectionShowAll = false;
		ObtezoApplication.getInstance().getObtezoModel().getSettingsModule().readDataFromDataRegion();
		fda = open(main, home_bt_scroll_car_info);
		assertTrue(((CheckBox) fda.findViewById(fast_detect_car_cb_show_all_pid)).isChecked());
		assertEquals(all, rows(fda, fast_detect_car_listview_pid));
	}

	@Test
	public void faultCodesAreListedDescribedAndCleared() throws Exception {
		startWithBox();
		Activity eqa = open(main, car_info_bt_fault_detection_systems);
		assertEquals(DASH, text(eqa, error_query_text_erro_num));
		reportCar();
		// The list fills asynchronously; the count and rows are then checked together as "2"
		// followed by the rows.
		AppStart.waitFor(() -> rows(eqa, error_query_listview_obd).equals("P0301|P0420"));
		assertEquals("2P0301|P0420", text(eqa, error_query_text_erro_num) + rows(eqa, error_query_listview_obd));
		ListView lv = (ListView) eqa.findViewById(error_query_listview_obd);
		// Tapping a row starts the description screen for that code, built below from the started
		// intent.
		lv.getAdapter().getView(0, null, lv).performClick();
		Activity d = Robolectric.buildActivity(ObdDiscriptionActivity.class, shadowOf(eqa).getNextStartedActivity()).setup().get();
		assertEquals("P0301", text(d, obd_discription_text_title));
		assertEquals("Cylinder 1 Misfire Detected", text(d, obd_discription_text_english_name));

		eqa.findViewById(error_query_bt_clear_error).performClick();
		// The clear button asks for confirmation, and the positive button leads to the 0x06
		// request the box records.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		expect("0", eqa, error_query_text_erro_num);
		assertTrue(box.got(0x06));
		assertEquals("", rows(eqa, error_query_listview_obd));
		expect("无故障码", main, car_info_text_fault_detection_systems);
	}

	@Test
	public void lostLinkClearsTheScreens() throws Exception {
		startWithBox();
		reportCar();
		// A three-character VIN is enough to see the vehicle id screen cleared later.
		box.send(0x61, 'V', 'I', 'N');
		expect("有故障码", main, car_info_text_fault_detection_systems);
		List<Activity> screens = openSystems();
		check(screens, 2, false);
		Activity id = open(main, car_info_bt_car_id_system);
		Activity eqa = open(main, car_info_bt_fault_detection_systems);
		Activity fda = open(main, car_info_bt_fast_detection);
		// With no scan run, the list holds the two catalyst temperatures from the monitor frame,
		// the PIDs that MONITOR marks as supported.
		assertEquals("三元催化器温度(组1-1) 450℃|三元催化器温度(组2-1) 450℃", rows(fda, fast_detect_car_listview_pid));
		assertEquals("VIN", text(id, car_id_system_text_vim));
		assertEquals("P0301|P0420", rows(eqa, error_query_listview_obd));
		box.goAway();
		// the screen on top hears of it; those below clear when they are handed the same tag
		assertTrue(AppStart.waitFor(() -> rows(fda, fast_detect_car_listview_pid).isEmpty()));
		List<Activity> below = new ArrayList<Activity>(screens);
		below.addAll(Arrays.asList(main, id, eqa));
		// Each lower screen is given tag 100 directly, the tag the top screen reacted to.
		for (Activity a : below) {
			((IUpdateUI) a).updateView(100);
		}
		check(screens, -1, false);
		summary(DASH, DASH, R.drawable.car_info_uncheck);
		assertEquals(DASH + DASH, text(id, car_id_system_text_vim) + text(id, car_id_system_text_obd_type));
		assertEquals(DASH, text(eqa, error_query_text_erro_num) + rows(eqa, error_query_listview_obd));
		// the codes of the next report stay the module's after the fault screen copies them
		car.handleDeviceMsg(new byte[] { 0x64, 0x03, 0x01 }, 3);
		expect("1", eqa, error_query_text_erro_num);
		assertEquals(Arrays.asList("P0301"), car.getObdListData());
	}

	// ---- decoding rules ----

	private void msg(int... data) {
		// Keeps the low 8 bits of each int, so values such as 0xff can be written unsigned.
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = (byte) data[i];
		}
		car.handleDeviceMsg(b, b.length);
	}

	private static String sent(String action) {
		// Returns the extra of the last broadcast with this action, or null if none was sent;
		// earlier broadcasts of the same action are overwritten.
		String value = null;
		for (Intent it : shadowOf(ObtezoApplication.getInstance()).getBroadcastIntents()) {
			if (it.getAction().equals("CarInfoDefine.ACTION_CAR_" + action)) {
				value = it.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
			}
		}
		return value;
	}

	@Test
	public void faultCodesAreSaeJ2012StringsAndTheCountGoesOutUnderBothNames() {
		// Each code takes two bytes. The top two bits pick P, C, B or U, and the rest prints as
		// four hex digits, so 0x44 0x20 is C0420 and 0x8a 0xbc is B0ABC. The lone trailing 0x12
		// yields no code.
		msg(0x64, 0x03, 0x01, 0x44, 0x20, 0x8a, 0xbc, 0xc1, 0x00, 0x3f, 0xff, 0x12);
		assertEquals(Arrays.asList("P0301", "C0420", "B0ABC", "U0100", "P3FFF"), car.getObdListData());
		// Five codes, so each count broadcast carries "5".
		assertEquals("55", sent("ERROR_NUM") + sent("MONITOR_ERROR_NUM"));
	}

	@Test
	public void pidValuesFollowSaeJ1979Formulas() {
		// 0x65 opens a PID batch, 0x66 frames carry PID numbers with their value bytes, and 0x67
		// closes it before showPid builds the list.
		msg(0x65);
		msg(0x66, 0x04, 0xff, 0, 0x06, 0x9a, 0, 0x0c, 0x1a, 0xf8, 0x0e, 0x90, 0, 0x10, 0x01, 0x2c, 0x1f, 0x01, 0x00,
				0x3c, 0x12, 0x34, 0x3d, 0x0f, 0xa0, 0x99, 1, 2);
		msg(0x66, 0x42, 0x36, 0xb0, 0x46, 0x28, 0, 0x05);
		msg(0x67);
		car.showPid();
		List<String> shown = new ArrayList<String>();
		for (PID p : car.getPidListData()) {
			shown.add(p.strName + " " + p.strValue);
		}
		// For example, 0x1af8 = 6904 / 4 = 1726 r/min, 0x1234 = 4660 / 10 − 40 = 426.0 ℃, 0x36b0 =
		// 14000 / 1000 = 14.00 V and 0x28 − 40 = 0 ℃. PID 0x99 adds no row.
		assertEquals(Arrays.asList("发动机负荷 100.0%", "短期燃油修正 20.3%", "发动机转速 1726r/min", "点火提前角 8.0°",
				"空气流量 3.00g/s", "发动机运行时间 256s", "三元催化器温度(组1-1) 426.0℃", "三元催化器温度(组2-1) 360.0℃",
				"控制模块电压 14.00V", "环境温度 0℃"), shown);
	}

	@Test
	public void catalystTemperaturesCountOnlyWhereSupportedAndValuesParseInAnyLocale() {
		Locale locale = Locale.getDefault();
		// A locale with a decimal comma; the broadcasts below must still read 12.5 and 25.1.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Support byte 0x0a sets bits 1 and 3, so of PIDs 3C to 3F only 3D (0x01f4 = 500 °C)
			// and 3F (0x02bc = 700 °C) count. 0x30d4 = 12500 gives 12.5 V.
			msg(0x60, 0, 0x30, 0xd4, 64, 0x02, 0xee, 130, 0x0a, 0x01, 0xc2, 0x01, 0xf4, 0x02, 0x58, 0x02, 0xbc);
		} finally {
			Locale.setDefault(locale);
		}
		// Unsupported catalyst slots hold -10000 in place of the value sent.
		assertEquals(Arrays.asList(-10000, 500, -10000, 700), Arrays.asList(car.m_nMonitorThreeCatalystTemperatureBankOne1,
				car.m_nMonitorThreeCatalystTemperatureBankOne2, car.m_nMonitorThreeCatalystTemperatureBankTwo1,
				car.m_nMonitorThreeCatalystTemperatureBankTwo2));
		for (int i = 0; i < 4; i++) {
			assertEquals(i % 2, car.m_mapSurpportPID.get(0x3c + i).support);
		}
		assertEquals(Arrays.asList("12.5", "25.1", "750", "90", "0"), Arrays.asList(sent("MONITOR_VOLTAGE"),
				sent("MONITOR_SOLAR_TERM_DOOR_VALUE"), sent("MONITOR_TURN_SPEED"), sent("MONITOR_WATER_TEMPERATURE"), sent("ERROR_NUM")));
		// Support byte 0 marks every catalyst PID unsupported, so the 700 °C still sent for 3F is
		// dropped.
		msg(0x60, 0, 0x30, 0xd4, 64, 0x02, 0xee, 130, 0x00, 0x01, 0xc2, 0x01, 0xf4, 0x02, 0x58, 0x02, 0xbc);
		assertEquals(-10000, car.m_nMonitorThreeCatalystTemperatureBankTwo2);
		assertEquals(0, car.m_mapSurpportPID.get(0x3f).support);
	}
}
