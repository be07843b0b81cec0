package cn.obtezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obtezo.driverassister.LogoActivity;
import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.mcowdriverassister.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, as the launcher does it: LogoActivity, its 1 s splash, then MainActivity.
 * Run alone (see README), it prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static MainActivity start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(logo).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** From the start, as the user goes: Home, settings, about, the version page. */
	public static Activity openVersionPage() throws Exception {
		Activity a = start();
		for (int id : new int[] { R.id.home_bt_scroll_set, R.id.setting_bt_about_tl, R.id.about_tl_bt_version }) {
			a.findViewById(id).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		}
		return a;
	}

	/** Runs the main looper until the condition holds (10 s at most); background threads go on. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			// the app's delayed work (e.g. the init handshake after 1 s) keeps pace with the threads
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return false;
	}

	/** Texts of the views a user sees now. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(screenText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	public static void savePng(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void run() throws Exception {
		MainActivity main = start();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		View root = main.getWindow().getDecorView();
		System.out.println("=== " + main.getClass().getSimpleName() + " ===\n" + screenText(root));
		savePng(root, "screen.png");
		System.out.println("screen saved: target/screen.png");
	}
}
