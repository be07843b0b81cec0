/*
 * Checks the app's upgrade flow from a cold start. An UpgradeServer listens on the port taken from
 * the obtezo.server system property and offers a build, and AppStart.start brings up MainActivity.
 * Each test then asserts on what the user meets: the offer dialog, the install intent and
 * downloaded file, the progress notification, or the toast from the version page. setUp fills the
 * package bytes and resets static state that earlier tests in the same JVM may have changed, and
 * tearDown stops the server after every test. All waiting goes through waitFor, which idles the
 * main looper between polls so work posted to it can run.
 */
package cn.obtezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.UpgradeServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** App upgrade jobs, from the app's start, with the upgrade server stand-in at obtezo.server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeJobTest.SeenNotificationManager.class)
public class UpgradeJobTest {

	/** Keeps the last notification posted: the download cancels it when done. */
	@Implements(NotificationManager.class)
	public static class SeenNotificationManager extends ShadowNotificationManager {
		/**
		 * Static because Robolectric creates the shadow itself, so the test can only read it
		 * through the class; setUp clears it, and it still holds the last notification after the
		 * manager has cancelled it.
		 */
		static Notification seen;

		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			// Recorded before delegating so the superclass still tracks the notification for
			// getAllNotifications.
			seen = notification;
			super.notify(tag, id, notification);
		}
	}

	// on the port of the obtezo.server setting (127.0.0.1:18080 in the build)
	private final UpgradeServer m_server = new UpgradeServer(
			Integer.parseInt(System.getProperty("obtezo.server").replaceAll(".*:", "")));
	/**
	 * 200 × 1024 = 204800 bytes of package content, served by the server and compared byte for
	 * byte with the downloaded file.
	 */
	private final byte[] m_apk = new byte[200 * 1024];

	@Before
	public void setUp() throws Exception {
		// A fixed seed gives the same bytes on every run.
		new Random(24).nextBytes(m_apk);
		// Cleared so a notification posted during an earlier test cannot satisfy this one's
		// checks.
		SeenNotificationManager.seen = null;
		// static: only the first MainActivity of a process checks, and this JVM runs other tests
		java.lang.reflect.Field first = MainActivity.class.getDeclaredField("isFirstEnter");
		first.setAccessible(true);
		// A null receiver works because the field is static.
		first.set(null, true);
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so each test owns its own server; stopping it frees
		// the port for the next test.
		m_server.stop();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 s in all, then checks once more so the
	 * caller can assert on the final answer.
	 */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/**
	 * Offers version code 24, one above the 23 that the same-version test treats as the app's own,
	 * and starts the server before the app so the first check finds the offer.
	 */
	private AlertDialog offered() throws Exception {
		m_server.offerApp(24, "2.4", "2024-05-01", "修正胎压显示", m_apk);
		m_server.start();
		AppStart.start();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Main -> settings -> about -> version, as the user goes, and tap the app version. */
	private String checkFromVersionPage() throws Exception {
		// The click starts the check, and its outcome arrives as a toast, whose text is returned
		// for the caller to compare.
		AppStart.openVersionPage().findViewById(R.id.tl_version_text_tl_app_software_version).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstResumeOffersTheNewerVersion() throws Exception {
		AlertDialog dialog = offered();
		assertTrue(dialog.isShowing());
		assertEquals("有新的版本哦", shadowOf(dialog).getTitle().toString());
		// Version, date and notes sit on lines separated by CRLF, with the notes on a line of
		// their own.
		assertEquals("版本号:2.4\r\n更新日期:2024-05-01\r\n更新内容:\r\n修正胎压显示",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void updateNowDownloadsNotifiesAndInstalls() throws Exception {
		// The package is written under external storage, so storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ObtezoApplication app = ObtezoApplication.getInstance();
		// Peeking leaves the intent in place for getNextStartedActivity below.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "newDriverAssister.apk"), apk);
		assertArrayEquals(m_apk, Files.readAllBytes(apk.toPath()));
		Notification n = SeenNotificationManager.seen;
		assertEquals("开始下载", n.tickerText);
		// The last notification posted still carries the start ticker and shows 100% in its custom
		// view once the download ends.
		assertEquals("100%", ((TextView) n.contentView.apply(app, null).findViewById(R.id.content_view_text)).getText());
		// When it finishes, the download has cancelled its notification, though seen still holds
		// it.
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void laterClosesTheDialog() throws Exception {
		AlertDialog dialog = offered();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dismissal is posted to the main looper, so the looper is run before checking.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionPageSaysLatestWhenTheSameVersionIsServed() throws Exception {
		// Version code 23 is not newer than the app's, so the version page reports the app as up
		// to date.
		m_server.offerApp(23, "2.3", "2024-01-01", "", m_apk);
		m_server.start();
		assertEquals("您使用的是最新的版本", checkFromVersionPage());
	}

	@Test
	public void versionPageSaysFailedWithNoServer() throws Exception {
		// The server is never started here, so the check cannot connect and reports failure.
		assertEquals("检查更新失败", checkFromVersionPage());
	}
}
