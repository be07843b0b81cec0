package cn.obtezo.driverassister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import cn.obtezo.AppStart;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.TestObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.ObdBox;
import cn.obtezo.stubs.UpgradeServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** MCU firmware upgrade over Bluetooth, from the app's start, with the box and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = McuUpgradeJobTest.PhoneWithHex.class)
public class McuUpgradeJobTest {
	static final int ADDR = 0x08004000;
	static final byte[] LOCAL = image("OBDBTK00", "20240301"), SERVED = image("OBDBTK00", "20240601");
	static final UpgradeServer SERVER = new UpgradeServer(
			Integer.parseInt(System.getProperty("obtezo.server").replaceAll(".*:", "")));

	/** The phone before the app starts: storage holds a hex newer than the box's; the server offers a newer one. */
	public static class PhoneWithHex extends TestObtezoApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			try {
				Files.write(hexFile().toPath(), hex(ADDR, LOCAL));
				SERVER.offerMcu("mcu_OBDBTK00_CN01", 20240601, hex(ADDR, SERVED));
				SERVER.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	@After
	public void tearDown() {
		SERVER.stop();
	}

	static File hexFile() {
		return new File(Environment.getExternalStorageDirectory(), "mcu_OBDBTK00.hex");
	}

	/** A firmware of 139 bytes carrying the markers the app and the box look for. */
	static byte[] image(String module, String version) {
		byte[] image = new byte[139];
		new Random(11).nextBytes(image);
		byte[] marks = ("#SW_MODULE#" + module + "#SW_DATE#" + version + "#CUSTOM#CN01@").getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(marks, 0, image, 50, marks.length);
		return image;
	}

	/** Intel HEX: an extended linear address, data records of 16 bytes, the end. */
	static byte[] hex(int addr, byte[] data) {
		StringBuilder sb = new StringBuilder(record(4, 0, new byte[] { (byte) (addr >>> 24), (byte) (addr >>> 16) }));
		for (int i = 0; i < data.length; i += 16) {
			sb.append(record(0, (addr + i) & 0xffff, Arrays.copyOfRange(data, i, Math.min(i + 16, data.length))));
		}
		return sb.append(record(1, 0, new byte[0])).toString().getBytes(StandardCharsets.US_ASCII);
	}

	static String record(int type, int addr, byte[] data) {
		StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", data.length, addr, type));
		int sum = data.length + (addr >> 8) + addr + type;
		for (byte b : data) {
			sb.append(String.format("%02X", b));
			sum += b & 0xff;
		}
		return sb.append(String.format("%02X\r\n", -sum & 0xff)).toString();
	}

	/** What the box gets: the start address, low byte first, then the data. */
	static byte[] bin(int addr, byte[] data) {
		byte[] bin = new byte[data.length + 4];
		for (int i = 0; i < 4; i++) {
			bin[i] = (byte) (addr >> (8 * i));
		}
		System.arraycopy(data, 0, bin, 4, data.length);
		return bin;
	}

	/** How many messages the box got that start with these bytes. */
	static long count(ObdBox box, int... start) {
		synchronized (box.received) {
			return box.received.stream().filter(m -> m.length >= start.length
					&& java.util.stream.IntStream.range(0, start.length).allMatch(i -> (m[i] & 0xff) == start[i])).count();
		}
	}

	/** The version page from the app's start, where the box's version shows. */
	static TextView openVersionPage() throws Exception {
		return AppStart.openVersionPage().findViewById(R.id.tl_version_text_tl_box_software_version);
	}

	@Test
	public void tapUpgradesTheBoxThenSendsItBackToItsSystem() throws Exception {
		TextView sw = openVersionPage();
		ObdBox box = ObdBox.current;
		assertTrue(AppStart.waitFor(() -> "Upgrade File:20240301\r\n  Now: 20240101".equals(sw.getText().toString())));
		byte[] served = hex(ADDR, SERVED);
		assertTrue(AppStart.waitFor(() -> {
			try {
				return Arrays.equals(served, Files.readAllBytes(hexFile().toPath()));
			} catch (Exception e) {
				return false;
			}
		}));

		sw.performClick();
		Set<String> seen = new LinkedHashSet<String>();
		boolean done = false;
		for (int i = 0; i < 3 && !done; i++) { // ~11 frames, paced from 150 ms down
			done = AppStart.waitFor(() -> {
				seen.add(sw.getText().toString());
				return box.flashed != null && "20240301".equals(sw.getText().toString());
			});
		}
		assertTrue(done);
		assertArrayEquals(bin(ADDR, LOCAL), box.flashed);
		assertEquals("20240301", box.version);
		assertTrue(seen.stream().filter(t -> t.startsWith("Upgrade File:20240301\r\n  Now: Updating  ")).count() > 2);

		// the sender drops every other message until its thread ends, a pacing delay after the last frame
		assertTrue(AppStart.waitFor(() -> !ObtezoApplication.getInstance().getMcuUpgradeModel().isThreadFrameSendRun));
		sw.performClick(); // the file is no longer newer than the box
		assertTrue(AppStart.waitFor(() -> box.got(0x37, 0x10, 0x01, 0x01)));
		assertEquals(1, count(box, 0x37, 0x10, 0x01, 0x00));
		assertEquals(1, count(box, 0x37, 0x20));
		assertFalse(box.bootloader);
	}

	@Test
	public void anotherModuleReportedLoadsItsOwnFile() throws Exception {
		TextView sw = openVersionPage();
		assertTrue(AppStart.waitFor(() -> "Upgrade File:20240301\r\n  Now: 20240101".equals(sw.getText().toString())));
		Files.write(new File(Environment.getExternalStorageDirectory(), "mcu_OBDBTK01.hex").toPath(),
				hex(ADDR, image("OBDBTK01", "20240501")));
		ObdBox box = ObdBox.current;
		box.magic = "OBDBTK01";
		box.send(0x37, 0x11, 0, 'O', 'B', 'D', 'B', 'T', 'K', '0', '1');
		assertTrue(AppStart.waitFor(() -> "Upgrade File:20240501\r\n  Now: 20240101".equals(sw.getText().toString())));
	}
}
