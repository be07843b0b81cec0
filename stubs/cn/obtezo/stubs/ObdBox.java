/*
 * Stand-in for the OBD box (the MCU named MCOW), a device that can't be had here. It sits on
 * Robolectric's Bluetooth shadows as a bonded device "MCOW" whose RFCOMM socket the app connects
 * to; it reads the app's frames (FF 55 L CMD DATA.. SUM), keeps each as [CMD, DATA..] in
 * received, answers the link's requests as the box would, and sends the frames its caller gives
 * it. All decoding of what it sends stays in the app.
 */
package cn.obtezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class ObdBox {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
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
				if (in.read() != 0xff || in.read() != 0x55) {
					continue;
				}
				int len = in.read();
				byte[] msg = new byte[len];
				int sum = len;
				for (int i = 0; i < len; i++) {
					msg[i] = (byte) in.read();
					sum += msg[i] & 0xff;
				}
				if ((byte) sum == (byte) in.read()) {
					received.add(msg);
					answer(msg);
				}
			}
		} catch (IOException e) {
			// the app closed the link
		}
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
		case 0x05: // fast detection
			send(0x65);
			send(0x66, pidValues);
			send(0x67);
			break;
		case 0x06: // clear the fault codes
			faultCodes.clear();
			sendFaultCodes();
			if (monitor != null) {
				monitor[0] = 0;
				send(0x60, monitor);
			}
			break;
		default:
			break;
		}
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
