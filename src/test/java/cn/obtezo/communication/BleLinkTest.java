package cn.obtezo.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.TestObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A phone that reports BLE reaches the box through LeBluetooth: scan, GATT, notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleLinkTest.BleApp.class)
public class BleLinkTest {

	public static class BleApp extends TestObtezoApplication {
		@Override
		protected void plugInBox() {
			ObdBox.plugInBle(this);
		}
	}

	@Test
	public void linkComesUpOverBleBothWays() {
		MainActivity main = AppStart.start();
		ObdBox box = ObdBox.current;
		BluetoothModel bt = ObtezoApplication.getInstance().getBluetoothModel();
		TextView status = main.findViewById(R.id.home_text_connect_status);
		assertTrue(AppStart.waitFor(bt::isConnected));
		assertEquals(BluetoothModel.Mode_BLE, bt.getBTMode());
		assertTrue(AppStart.waitFor(() -> status.getText().toString().equals("已连接")));
		// the app's init request goes out 1 s after the link is up, written to the characteristic
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(AppStart.waitFor(() -> box.got(0x01)));
		// a box frame comes back as notifications
		box.send(0x83, 1);
		assertTrue(AppStart.waitFor(() -> status.getText().toString().equals("ECU已连接")));
	}
}
