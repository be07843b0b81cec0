package cn.obtezo.driverassister.model;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.driverassister.service.DriverAssisterService;
import cn.obtezo.utils.WorkerThread;
import cn.obtezo.stubs.ObdBox;

import org.robolectric.Robolectric;

/**
 * Host set-up only: Robolectric runs no bound service by itself, so the app's own
 * DriverAssisterService is created and its binder handed to bindService, as Android would; the
 * OBD box stand-in is switched on, as the car is there when the user starts the app.
 */
public class TestObtezoApplication extends ObtezoApplication {
	@Override
	public void onCreate() {
		DriverAssisterService service = Robolectric.buildService(DriverAssisterService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, DriverAssisterService.class),
				new ComponentName(this, DriverAssisterService.class), service.onBind(null));
		// Robolectric keeps static fields and threads from test to test; a new app start is a new
		// process: the last test's app stops its Bluetooth (else it could reconnect to this box)
		try {
			java.lang.reflect.Field init = ObtezoModel.class.getDeclaredField("m_bInitEnvCenter");
			init.setAccessible(true);
			init.set(null, false);
			if (getInstance() != null) {
				java.lang.reflect.Field bt = BluetoothModel.class.getDeclaredField("workerThread");
				bt.setAccessible(true);
				((WorkerThread) bt.get(getInstance().getBluetoothModel())).quit();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugInBox();
		super.onCreate();
	}

	/** The box as the phone reaches it; a test's application may plug it in over BLE instead. */
	protected void plugInBox() {
		ObdBox.plugIn(this);
	}
}
