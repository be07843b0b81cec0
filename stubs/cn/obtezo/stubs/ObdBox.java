/*
 * Stand-in for the OBD box (the MCU named MCOW), a device that can't be had here. It sits on
 * Robolectric's Bluetooth shadows as a bonded device "MCOW" whose RFCOMM socket the app connects
 * to (with plugInBle also as a BLE device advertising MCOW with a serial characteristic); it
 * reads the app's frames (FF 55 L CMD DATA.. SUM), keeps each as [CMD, DATA..] in
 * received, answers the link's requests as the box would, and sends the frames its caller gives
 * it. All decoding of what it sends stays in the app.
 */
package cn.obtezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class ObdBox {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// its BLE serial service and characteristic, and the characteristic's notification switch
	public static final UUID BLE_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_SERIAL = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/** The box plugged in when the app last started. */
	public static ObdBox current;

	/** Every frame the app sent, as [CMD, DATA..]. */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	/** The car's fault codes, two bytes each as the box reports them. */
	public final List<Integer> faultCodes = Collections.synchronizedList(new ArrayList<Integer>());
	/** The car's PID values for a fast detection: PID, A, B, ... */
	public int[] pidValues = {};
	/** The last monitor report sent: its first byte is the fault count. */
	public int[] monitor = null;
	/** Whether the next speed test fails. */
	public boolean speedTestFails = false;
	/** Whether the car stands at a speed test's start: the box reports 0 km/h until it is cleared. */
	public volatile boolean carStill = false;

	private final BluetoothDevice device;
	private OutputStream toApp;
	private volatile boolean speedTestRunning = false;
	// One long-lived thread writes to the app: a pipe breaks when its last writer thread ends.
	private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();

	private ObdBox(BluetoothDevice device) {
		this.device = device;
		Thread writer = new Thread("ObdBoxWriter") {
			@Override
			public void run() {
				while (true) {
					try {
						byte[] bytes = outbox.take();
						synchronized (ObdBox.this) {
							toApp.write(bytes);
							toApp.flush();
						}
					} catch (IOException e) {
						// the link is down
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		writer.setDaemon(true);
		writer.start();
	}

	/** Makes the phone's adapter see a bonded, present MCOW. */
	public static ObdBox plugIn(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("MCOW");
		HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		current = new ObdBox(device);
		current.comeBack();
		return current;
	}

	/**
	 * The same box, reached over BLE: the phone reports BLE, the scanner sees MCOW advertising,
	 * and a GATT connection to it serves its serial characteristic.
	 */
	public static ObdBox plugInBle(Application app) {
		ObdBox box = plugIn(app);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// advertising data: the complete local name "MCOW"
		ScanRecord adv = ScanRecord.parseFromBytes(new byte[] { 5, 0x09, 'M', 'C', 'O', 'W' });
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(box.device, adv, -50, 0));
		shadowOf(box.device).setGattConnectionInterceptor(box::serveGatt);
		return box;
	}

	/** Accepts the app's GATT connection: app writes go to the frame reader, sends become notifications. */
	private synchronized void serveGatt(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(BLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(BLE_SERIAL,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(BLE_CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		serial.addDescriptor(cccd);
		service.addCharacteristic(serial);
		final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(serial);
		final BluetoothGattCallback app = shadowGatt.getGattCallback();
		final PipedOutputStream fromApp = new PipedOutputStream();
		final InputStream in;
		try {
			in = new PipedInputStream(fromApp, 4096);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// the shadow hands the app's GATT calls to this callback: the box sees the writes, the app
		// gets the rest as it would
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				try {
					fromApp.write(c.getValue());
					fromApp.flush();
				} catch (IOException e) {
					// the box stopped reading
				}
				app.onCharacteristicWrite(g, c, status);
			}
		});
		toApp = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (!Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					throw new IOException("notifications are off");
				}
				// 20 bytes a notification; the value goes with the callback, as Android 13+ gives it
				for (int i = off; i < off + len; i += 20) {
					app.onCharacteristicChanged(gatt, serial, Arrays.copyOfRange(b, i, Math.min(off + len, i + 20)));
				}
			}
		};
		Thread reader = new Thread("ObdBoxBle") {
			@Override
			public void run() {
				readFrames(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
		// the box answers the connection request a moment later, as a device does
		new Thread("ObdBoxBleConnect") {
			@Override
			public void run() {
				shadowGatt.notifyConnection(device.getAddress());
			}
		}.start();
	}

	/** Switches the box on: the next RFCOMM connection reaches it. */
	public synchronized void comeBack() {
		try {
			ShadowBluetoothDevice.reset();
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			toApp = shadowOf(socket).getInputStreamFeeder();
			final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
			Thread reader = new Thread("ObdBox") {
				@Override
				public void run() {
					readFrames(fromApp);
				}
			};
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Switches the box off: the app's link breaks. */
	public synchronized void goAway() {
		try {
			toApp.close();
		} catch (IOException e) {
			// already gone
		}
	}

	private void readFrames(InputStream in) {
		try {
			while (true) {
				if (next(in) != 0xff || next(in) != 0x55) {
					continue;
				}
				int len = next(in);
				byte[] msg = new byte[len];
				int sum = len;
				for (int i = 0; i < len; i++) {
					msg[i] = (byte) next(in);
					sum += msg[i] & 0xff;
				}
				if ((byte) sum == (byte) next(in)) {
					received.add(msg);
					answer(msg);
				}
			}
		} catch (IOException e) {
			// the app closed the link
		}
	}

	private static int next(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of stream");
		}
		return b;
	}

	/** Answers a request as the box does. */
	protected void answer(byte[] msg) {
		switch (msg[0] & 0xff) {
		case 0x01: // app init done
			send(0x81);
			break;
		case 0x03: // 0 connect the ECU, 1 disconnect it
			send(0x83, msg[1] == 0 ? 1 : 0);
			break;
		case 0x04: // speed test: 0 start, 1 stop
			if (msg[1] == 0) {
				startSpeedTest();
			} else {
				speedTestRunning = false;
			}
			break;
		case 0x05: // fast detection: the box asks the car for one PID after another
			new Thread("ObdBoxFastDetection") {
				@Override
				public void run() {
					send(0x65);
					for (int i = 0; i + 2 < pidValues.length; i += 3) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
						send(0x66, pidValues[i], pidValues[i + 1], pidValues[i + 2]);
					}
					send(0x67);
				}
			}.start();
			break;
		case 0x20: // one-key close window: main, copilot, back; the box reports its new settings
			send(0x21, msg[1], msg[2], msg[3]);
			break;
		case 0x06: // clear the fault codes
			faultCodes.clear();
			sendFaultCodes();
			if (monitor != null) {
				monitor[0] = 0;
				send(0x60, monitor);
			}
			break;
		case 0x37: // MCU upgrade: the box and its bootloader
		case 0x38: // a frame of the new image
			upgrade(msg);
			break;
		default:
			break;
		}
	}

	/** The box's firmware as it reports itself; the bootloader, and the last image it took whole. */
	public String magic = "OBDBTK00", version = "20240101", custom = "CN01";
	public volatile boolean bootloader = false;
	public volatile byte[] flashed = null;
	private static final int FRAME = 13;
	private java.io.ByteArrayOutputStream image;
	private int imageSize, imageSum, nextFrame;

	/**
	 * 37 10 00: state (0 system, 1 bootloader, 5 failed sum) and magic, as 11 state magic(8);
	 * 37 10 01 00|01: into the bootloader, which asks 21 for the file info, or back to the system;
	 * 37 12: 13 version(8), FF.. in the bootloader; 37 22 slot: 23 slots slot text(2 a slot);
	 * 37 20 size(4) sum(4) 01 (low byte first): the bootloader asks 31 index(2) size(2) mode(0)
	 * count(2) for the frames 38 index(2) data.., then runs the image if its size and sum match.
	 */
	private void upgrade(byte[] msg) {
		if (msg[0] == 0x38) {
			if (image != null && ((msg[1] & 0xff) | (msg[2] & 0xff) << 8) == nextFrame) {
				image.write(msg, 3, msg.length - 3);
				if (++nextFrame == (imageSize + FRAME - 1) / FRAME) {
					checkImage(image.toByteArray());
				}
			}
			return;
		}
		switch (msg[1]) {
		case 0x10:
			if (msg.length < 4) {
				sendUpgrade(magic, 0x11, bootloader ? 1 : 0);
				break;
			}
			image = null;
			if ((bootloader = msg[3] == 0)) {
				sendUpgrade("", 0x21);
			}
			break;
		case 0x12:
			sendUpgrade(bootloader ? "\u00ff".repeat(8) : version, 0x13);
			break;
		case 0x22:
			sendUpgrade(custom.substring(msg[2] * 2), 0x23, custom.length() / 2, msg[2]);
			break;
		case 0x20:
			if (bootloader) {
				imageSize = le32(msg, 2);
				imageSum = le32(msg, 6);
				image = new java.io.ByteArrayOutputStream();
				nextFrame = 0;
				int count = (imageSize + FRAME - 1) / FRAME;
				send(0x37, 0x31, 0, 0, FRAME, 0, 0, count, count >> 8);
			}
			break;
		default:
			break;
		}
	}

	private void checkImage(byte[] bytes) {
		image = null;
		int sum = 0;
		for (byte b : bytes) {
			sum += b & 0xff;
		}
		if (bytes.length != imageSize || sum != imageSum) {
			sendUpgrade(magic, 0x11, 5);
			return;
		}
		flashed = bytes;
		// the new firmware reports the version it carries
		String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		int at = text.indexOf("#SW_DATE#") + 9;
		version = text.substring(at, at + 8);
		bootloader = false;
		sendUpgrade(version, 0x13);
	}

	private static int le32(byte[] msg, int at) {
		int v = 0;
		for (int i = 3; i >= 0; i--) {
			v = v << 8 | msg[at + i] & 0xff;
		}
		return v;
	}

	/** Sends 37 head.. text. */
	private void sendUpgrade(String text, int... head) {
		int[] data = java.util.Arrays.copyOf(head, head.length + text.length());
		for (int i = 0; i < text.length(); i++) {
			data[head.length + i] = text.charAt(i);
		}
		send(0x37, data);
	}

	public void sendFaultCodes() {
		int[] data = new int[faultCodes.size() * 2];
		for (int i = 0; i < faultCodes.size(); i++) {
			data[i * 2] = faultCodes.get(i) >> 8;
			data[i * 2 + 1] = faultCodes.get(i) & 0xff;
		}
		send(0x64, data);
	}

	/** Accelerates from 0 to 100 km/h, 5 km/h each 50 ms, reporting the 40/60/80/100 times. */
	private void startSpeedTest() {
		speedTestRunning = true;
		new Thread("ObdBoxSpeedTest") {
			@Override
			public void run() {
				while (carStill && speedTestRunning) {
					send(0x70, 0);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
				long start = System.currentTimeMillis();
				for (int speed = 0; speed <= 100 && speedTestRunning; speed += 5) {
					send(0x70, speed);
					if (speedTestFails && speed == 50) {
						send(0x72);
						break;
					}
					if (speed >= 40 && speed % 20 == 0) {
						int ms = (int) (System.currentTimeMillis() - start);
						send(0x71, speed, ms >> 24, ms >> 16, ms >> 8, ms);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
				}
				speedTestRunning = false;
			}
		}.start();
	}

	/** Sends one frame FF 55 L CMD DATA.. SUM to the app. */
	public void send(int cmd, int... data) {
		byte[] frame = new byte[data.length + 5];
		frame[0] = (byte) 0xff;
		frame[1] = 0x55;
		frame[2] = (byte) (data.length + 1);
		frame[3] = (byte) cmd;
		int sum = frame[2] + cmd;
		for (int i = 0; i < data.length; i++) {
			frame[4 + i] = (byte) data[i];
			sum += data[i] & 0xff;
		}
		frame[data.length + 4] = (byte) sum;
		sendRaw(frame);
	}

	/** Sends bytes as they are, e.g. a split or broken frame. */
	public void sendRaw(byte[] bytes) {
		outbox.add(bytes);
	}

	/** Whether the app sent a message starting with these bytes. */
	public boolean got(int... start) {
		synchronized (received) {
			for (byte[] msg : received) {
				boolean match = msg.length >= start.length;
				for (int i = 0; match && i < start.length; i++) {
					match = (msg[i] & 0xff) == start[i];
				}
				if (match) {
					return true;
				}
			}
		}
		return false;
	}
}
