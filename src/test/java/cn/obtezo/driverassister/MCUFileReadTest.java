package cn.obtezo.driverassister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.obtezo.driverassister.mcuupgrade.MCUFileRead;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hex decoding of a file as toolchains write it, beyond the job test's plain one. */
@RunWith(RobolectricTestRunner.class)
public class MCUFileReadTest {

	/**
	 * 32-byte records in lower case with LF ends, a 64 KB boundary crossed by a second extended
	 * address, a start-address record (05) at the end: the image is the data in order, after the
	 * first data record's address.
	 */
	@Test
	public void decodesAToolchainFile() throws Exception {
		byte[] data = McuUpgradeJobTest.image("OBDBTK00", "20240301");
		StringBuilder hex = new StringBuilder(McuUpgradeJobTest.record(4, 0, new byte[] { 8, 0 }));
		hex.append(McuUpgradeJobTest.record(0, 0xfff0, Arrays.copyOf(data, 16)));
		hex.append(McuUpgradeJobTest.record(4, 0, new byte[] { 8, 1 }));
		for (int i = 16; i < data.length; i += 32) {
			hex.append(McuUpgradeJobTest.record(0, i - 16, Arrays.copyOfRange(data, i, Math.min(i + 32, data.length))));
		}
		hex.append(McuUpgradeJobTest.record(5, 0, new byte[] { 8, 0, 0x40, 0x01 })).append(McuUpgradeJobTest.record(1, 0, new byte[0]));
		Files.write(new File(Environment.getExternalStorageDirectory(), "fw.hex").toPath(),
				hex.toString().toLowerCase().replace("\r\n", "\n").getBytes(StandardCharsets.US_ASCII));

		MCUFileRead file = new MCUFileRead();
		file.readHexFile("fw.hex");
		assertArrayEquals(McuUpgradeJobTest.bin(0x0800fff0, data), file.binData);
		assertEquals("OBDBTK00 20240301", new String(file.magicString, StandardCharsets.US_ASCII) + " "
				+ new String(file.version, StandardCharsets.US_ASCII));
		assertTrue(file.isValidFile() && file.isComparedCustomString("CN01".getBytes(StandardCharsets.US_ASCII)));
	}
}
