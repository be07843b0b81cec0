/*
 * Brings up the classic Bluetooth link between the app and an ObdBox from app start. It then
 * checks both ends: the BluetoothModel's connection flag, the status text on the home screen, and
 * the requests the box has recorded. The tests cover the start-up handshake and heartbeat, a lost
 * box coming back through the keep-alive, and frame parsing across split, noisy and corrupt
 * writes.
 */
package cn.obtezo.communication;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	/**
	 * Reads the home screen's connection status label as a string.
	 */
	private static String status(MainActivity main) {
		return ((TextView) main.findViewById(R.id.home_text_connect_status)).getText().toString();
	}

	@Test
	public void linkComesUpWithInitHandshakeHeartbeatAndEcuRequest() {
		MainActivity main = AppStart.start();
		ObdBox box = ObdBox.current;
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		assertTrue(AppStart.waitFor(() -> status(main).equals("已连接")));
		// page reports and the init handshake, which stops once the box answers
		assertTrue(AppStart.waitFor(() -> box.got(0x02, 4) && box.got(0x01)));
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getObtezoModel().getCarInfoModule().m_eMcuInit
				== cn.obtezo.driverassister.entity.CarInfoDefine.E_MCU_INIT.MCU_INIT_DONE));

		// The box's heartbeat must come back unchanged, after which the status moves to 正在服务.
		box.send(0xAA, 0x00);
		assertTrue(AppStart.waitFor(() -> box.got(0xAA, 0x00) && status(main).equals("正在服务")));

		// Tapping connect while linked sends 0x03 with 1 to the box, and the status shows the ECU
		// as disconnected.
		main.findViewById(R.id.home_bt_connect).performClick();
		assertTrue(AppStart.waitFor(() -> box.got(0x03, 1) && status(main).equals("ECU已断开")));
	}

	@Test
	public void lostBoxShowsDisconnectedAndKeepAliveReconnects() {
		MainActivity main = AppStart.start();
		ObdBox box = ObdBox.current;
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		box.goAway();
		assertTrue(AppStart.waitFor(() -> status(main).equals("未连接") || status(main).equals("连接已断开")));
		box.comeBack();
		// the keep-alive thread checks the link every 15 s
		long end = System.currentTimeMillis() + 20000;
		while (!ObtezoApplication.getInstance().getBluetoothModel().isConnected() && System.currentTimeMillis() < end) {
			AppStart.waitFor(() -> false);
		}
		assertTrue(AppStart.waitFor(() -> status(main).equals("已连接")));
	}

	@Test
	public void framesAreReassembledAndBadSumsDropped() {
		MainActivity main = AppStart.start();
		ObdBox box = ObdBox.current;
		assertTrue(AppStart.waitFor(() -> ObtezoApplication.getInstance().getBluetoothModel().isConnected()));
		// ECU status "connected": FF 55 02 83 01 86, split in two writes, after noise and a bad frame
		box.sendRaw(new byte[] { 0x12, (byte) 0xff, 0x55, 0x02, (byte) 0x83, 0x00, 0x00 });
		box.sendRaw(new byte[] { (byte) 0xff, 0x55, 0x02 });
		box.sendRaw(new byte[] { (byte) 0x83, 0x01, (byte) 0x86 });
		assertTrue(AppStart.waitFor(() -> status(main).equals("ECU已连接")));
		// two frames at once: both are taken, the last one shows
		box.sendRaw(new byte[] { (byte) 0xff, 0x55, 0x02, (byte) 0x83, 0x02, (byte) 0x87,
				(byte) 0xff, 0x55, 0x02, (byte) 0x83, 0x00, (byte) 0x85 });
		// Both frames pass their sums, 02 + 83 + 02 = 87 and 02 + 83 + 00 = 85, and the status
		// follows the last one, ECU state 0.
		assertTrue(AppStart.waitFor(() -> status(main).equals("ECU已断开")));
	}
}
