/*
 * Tests the 0-100 speed test and its results screen through the stub box. clipsPlayed records
 * which raw clips the app plays. open builds the next started screen, and stepUntil runs
 * main-looper tasks one by one. The first test runs a timed run, a stop, kept results, a reset and
 * a failed run. The second checks that a destroyed progress screen stops its stopwatch. The third
 * feeds raw box messages to CarInfoModule and checks the stored times and broadcasts.
 */
package cn.obtezo.driverassister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.model.CarInfoModule;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {

	/** From now on, the names of the raw clips the app plays, in order. */
	static List<String> clipsPlayed() throws Exception {
		// Each raw resource is keyed by its start offset within the packaged file, which is the
		// value the file-descriptor transform receives. Two clips at the same offset would
		// collide.
		Map<Long, String> names = new HashMap<Long, String>();
		for (Field f : R.raw.class.getFields()) {
			names.put(ObtezoApplication.getInstance().getResources().openRawResourceFd(f.getInt(null)).getStartOffset(), f.getName());
		}
		List<String> played = Collections.synchronizedList(new ArrayList<String>());
		// Called when a MediaPlayer source is set from a file descriptor. It records the clip's
		// name and returns a distinct key for each offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			played.add(names.get(offset));
			return "raw@" + offset;
		});
		// Every source gets a 300 ms duration and no preparation delay, so clips can prepare and
		// finish in the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		return played;
	}

	/** The screen the activity started, created and resumed. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the intent from the screen's started-activity queue. It fails if the next screen
		// is not the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the new screen through create, start and resume, so its views are ready to
		// read.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs main-looper tasks one at a time until the condition holds (5 s at most). */
	static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 5000 rounds. When the looper is idle it sleeps 1 ms so background threads can
		// post; otherwise it runs a single task. This catches states that exist only between
		// tasks, such as a finishing screen.
		for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(1);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void runShowsSpeedStopwatchAndTimesThenStopAndAFailedRunNeedReset() throws Exception {
		MainActivity main = AppStart.start();
		List<String> played = clipsPlayed();
		ObdBox box = ObdBox.current;
		CarInfoModule car = ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule();
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));

		main.findViewById(R.id.home_bt_scroll_one_hundred_test).performClick();
		Activity results = open(main, OneHundredKiloMeterTestActivity.class).get();
		// A standing car keeps the stopwatch at zero until the stub reports movement.
		box.carStill = true;
		results.findViewById(R.id.one_hundred_test_bt_start_test).performClick();
		ActivityController<oneHundredKiloMeterTestProgressActivity> progress = open(results, oneHundredKiloMeterTestProgressActivity.class);
		Activity p = progress.get();
		assertFalse(results.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		// the car stands: the stopwatch waits for its first movement
		assertTrue(AppStart.waitFor(() -> box.got(0x04, 0)));
		assertEquals("00:00.0", text(p, R.id.duocitvTime));
		assertEquals(Arrays.asList("car_run_test_tip"), played);
		box.carStill = false;
		assertTrue(AppStart.waitFor(() -> car.m_nSpeed100TestTime > 0 && text(p, R.id.one_hundred_test_text_speed).equals("100")
				&& !text(p, R.id.duocitvTime).equals("00:00.0")));
		assertEquals(Arrays.asList("car_run_test_tip", "car_run_test_begin"), played);
		// Each mark time must exceed the one before it. The results page shows them in seconds
		// with two decimals, so 4321 ms shows as 4.32 秒.
		int[] ms = { car.m_nSpeed40TestTime, car.m_nSpeed60TestTime, car.m_nSpeed80TestTime, car.m_nSpeed100TestTime };
		int[] ids = { R.id.one_hundred_test_text_40, R.id.one_hundred_test_text_60, R.id.one_hundred_test_text_80, R.id.one_hundred_test_text_100 };
		for (int i = 0; i < 4; i++) {
			assertTrue(ms[i] > (i == 0 ? 0 : ms[i - 1]));
			assertEquals(String.format("%.2f 秒", ms[i] / 1000.0), text(results, ids[i]));
		}

		// Stop: the box is told, the end prompt plays; the screen goes
		p.findViewById(R.id.one_hundred_test_process_bt_stop_test).performClick();
		assertTrue(p.isFinishing());
		// Finishing only marks the screen. The controller has to run pause, stop and destroy
		// itself.
		progress.pause().stop().destroy();
		assertTrue(AppStart.waitFor(() -> box.got(0x04, 1) && car.m_nSpeedTestStatus == 0));
		assertEquals("car_run_test_end", played.get(2));
		results.findViewById(R.id.one_hundred_test_bt_back).performClick();
		assertTrue(results.isFinishing());

		// again from Car info: the times are kept; Reset clears them; a failed run needs Reset
		main.findViewById(R.id.tab_car_info).performClick();
		main.findViewById(R.id.car_info_bt_speed_test).performClick();
		Activity again = open(main, OneHundredKiloMeterTestActivity.class).get();
		assertEquals(text(results, R.id.one_hundred_test_text_100), text(again, R.id.one_hundred_test_text_100));
		// Kept results leave Start disabled until Reset clears both the times and the text.
		assertFalse(again.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		again.findViewById(R.id.one_hundred_test_bt_reset).performClick();
		assertEquals("--|--", text(again, R.id.one_hundred_test_text_40));
		assertEquals(0, car.m_nSpeed40TestTime + car.m_nSpeed100TestTime);
		// The stub box now fails the run. stepUntil watches the progress screen finish on its own.
		box.speedTestFails = true;
		again.findViewById(R.id.one_hundred_test_bt_start_test).performClick();
		progress = open(again, oneHundredKiloMeterTestProgressActivity.class);
		Activity p2 = progress.get();
		stepUntil(() -> p2.isFinishing());
		progress.pause().stop().destroy();
		assertTrue(AppStart.waitFor(() -> car.m_nSpeedTestStatus == 0));
		assertFalse(again.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
		// After a failed run Start stays off and Reset stays on, and no times are filled in until
		// Reset is tapped.
		assertTrue(again.findViewById(R.id.one_hundred_test_bt_reset).isEnabled());
		assertEquals("--|--", text(again, R.id.one_hundred_test_text_60));
		again.findViewById(R.id.one_hundred_test_bt_reset).performClick();
		assertTrue(again.findViewById(R.id.one_hundred_test_bt_start_test).isEnabled());
	}

	@Test
	public void progressScreenDestroyedWhileTimingStopsItsStopwatch() throws Exception {
		MainActivity main = AppStart.start();
		clipsPlayed();
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		main.findViewById(R.id.home_bt_scroll_one_hundred_test).performClick();
		Activity results = open(main, OneHundredKiloMeterTestActivity.class).get();
		results.findViewById(R.id.one_hundred_test_bt_start_test).performClick();
		ActivityController<oneHundredKiloMeterTestProgressActivity> progress = open(results, oneHundredKiloMeterTestProgressActivity.class);
		Activity p = progress.get();
		assertTrue(AppStart.waitFor(() -> !text(p, R.id.duocitvTime).equals("00:00.0")));
		// After destroy, two 300 ms waits with idles in between must leave the tenth-of-second
		// display unchanged. Any running stopwatch would have moved it.
		progress.pause().stop().destroy(); // e.g. the phone is turned while timing
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(p, R.id.duocitvTime);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(p, R.id.duocitvTime));
	}

	@Test
	public void resultsAreFourByteMillisecondsAtTheirMarkAndSpeedsUnsigned() {
		CarInfoModule car = ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule();
		List<String> got = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		// Listens for four actions with a shared prefix. Each one is logged without the prefix,
		// with its extra data, or null when there is none.
		for (String a : new String[] { "SPEED", "40", "100", "FAIL" }) {
			filter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_" + a);
		}
		ObtezoApplication.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getAction().replace("CarInfoDefine.ACTION_CAR_SPEED_TEST_", "") + " " + i.getStringExtra(CarInfoModule.DATA_NAME_EXTRA_DATA));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// 0x71, mark 100, then a four-byte big-endian time: 0x000186A0 = 100000 ms.
		car.handleDeviceMsg(new byte[] { 0x71, 100, 0x00, 0x01, (byte) 0x86, (byte) 0xa0 }, 6);
		// Fifty is not one of the 40, 60, 80 or 100 marks, so nothing is stored or broadcast.
		car.handleDeviceMsg(new byte[] { 0x71, 50, 0, 0, 0x10, 0 }, 6); // no such mark
		// Only three bytes, too short for a mark time, so it is ignored.
		car.handleDeviceMsg(new byte[] { 0x71, 40, 0 }, 3); // cut short
		// The speed byte must be read unsigned: 0xC8 gives 200, not -56.
		car.handleDeviceMsg(new byte[] { 0x70, (byte) 200 }, 2);
		// 0x72 broadcasts a failure with no extra data, which logs as FAIL null.
		car.handleDeviceMsg(new byte[] { 0x72 }, 1);
		// Delivers the queued broadcasts before the log is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100000, car.m_nSpeed100TestTime);
		assertEquals(0, car.m_nSpeed40TestTime + car.m_nSpeed60TestTime + car.m_nSpeed80TestTime);
		assertEquals(Arrays.asList("100 null", "SPEED 200", "FAIL null"), got);
	}
}
