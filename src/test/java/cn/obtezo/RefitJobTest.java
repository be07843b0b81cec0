/*
 * Drives the refit tab and each store activity and checks where their clicks lead, using the next
 * intent Robolectric recorded, so clicks and checks must alternate. The store test runs an
 * UpgradeServer on the port from the obtezo.server property and expects one counted visit per link
 * button, keyed by path and flag.
 */
package cn.obtezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.driverassister.StoreAklActivity;
import cn.obtezo.driverassister.StoreAkwActivity;
import cn.obtezo.driverassister.StoreKluzeMallActivity;
import cn.obtezo.driverassister.StoreMrbActivity;
import cn.obtezo.driverassister.StoreXjwActivity;
import cn.obtezo.driverassister.StoreYlActivity;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.stubs.UpgradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refit tab and store screens; the upgrade server stand-in at obtezo.server counts the visits. */
@RunWith(RobolectricTestRunner.class)
public class RefitJobTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so each click is checked against its
	 * own intent and not an earlier one.
	 */
	private static void assertViews(Activity from, String url) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(url, it.getDataString());
	}

	@Test
	public void refitButtonsAndStoreListOpenTheirLinks() {
		MainActivity main = AppStart.start();
		main.findViewById(R.id.tab_refit).performClick();
		// Buttons and expected URLs pair by index.
		int[] ids = { R.id.store_bt_mcow, R.id.store_bt_ankewei, R.id.store_bt_hanlanda, R.id.store_bt_ruijie, R.id.store_bt_more };
		String[] urls = { "https://shop.example/shop/view_shop.htm?spm=a230r.7195193.1997079397.2.D7vynH",
				"https://shop.example/p/rd754899.htm?spm=a1z10.1-b-s.w5001-14862116455.6.TTA3rD&scene=taobao_shop",
				"https://shop.example/p/rd174130.htm?spm=a1z10.4-b-s.w5001-14862116455.7.6miHwj&scene=taobao_shop",
				"https://shop.example/p/rd040242.htm?spm=a1z10.4-b-s.w5001-14862116455.8.6miHwj&scene=taobao_shop",
				"https://shop.example/category-958953760.htm?spm=a1z10.5-b-s.w5001-14862116455.10.aAoazN&search=y"
						+ "&catName=%CD%A8%D3%C3%B3%B5%D0%CD&scene=taobao_shop#bd" };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertViews(main, urls[i]);
		}
		// The five clicks must have started nothing beyond the five checked views.
		assertTrue(shadowOf(main).peekNextStartedActivity() == null);

		ListView lv = (ListView) main.findViewById(R.id.refit_region_listview_store);
		// Eight rows: the first opens one URL, the next six open another, and the last starts
		// StoreKluzeMallActivity.
		assertEquals(8, lv.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			Button row = (Button) lv.getAdapter().getView(i, null, lv);
			assertEquals(lv.getAdapter().getItem(i), row.getText().toString());
			row.performClick();
			// The last row's intent is recorded on the Application rather than on the activity, so
			// it is checked after the loop, together with FLAG_ACTIVITY_NEW_TASK.
			if (i < 7) {
				assertViews(main, i == 0 ? "http://wholesale-shop.example" : "http://retail-shop.example");
			}
		}
		Intent mall = shadowOf(ObtezoApplication.getInstance()).getNextStartedActivity();
		assertEquals(StoreKluzeMallActivity.class.getName(), mall.getComponent().getClassName());
		assertTrue((mall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void storeButtonsCountTheVisitAndOpenTheirLinksAndBackCloses() throws Exception {
		// Each row holds the activity class, the server path segment, the flag of the first link
		// button, then one URL per link button.
		Object[][] stores = {
			{ StoreKluzeMallActivity.class, "webapp", 201,
					"https://store1.example", "https://store2.example", "https://store3.example" },
			{ StoreMrbActivity.class, "webapp", 301,
					"https://store4.example", "https://store5.example", "https://store6.example/" },
			{ StoreYlActivity.class, "webapp", 401, "https://store2.example", "https://store9.example" },
			{ StoreAkwActivity.class, "sinjetweb", 501, "https://shop-c.example", "https://shop-d.example" },
			{ StoreAklActivity.class, "sinjetweb", 601, "https://shop-a.example", "https://shop-b.example" },
			{ StoreXjwActivity.class, "webapp", 701, "https://store7.example", "https://store8.example" },
		};

		// The port is the text after the last colon of obtezo.server, because the greedy pattern
		// removes everything up to it.
		UpgradeServer server = new UpgradeServer(
				Integer.parseInt(System.getProperty("obtezo.server").replaceAll(".*:", "")));
		server.start();
		try {
			AppStart.start();
			for (Object[] s : stores) {
				Activity store = Robolectric.buildActivity(((Class<?>) s[0]).asSubclass(Activity.class)).setup().get();
				ViewGroup root = (ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
				// Child 0 is the back control and the rest are link buttons, so the first row's
				// six entries mean three links plus back.
				assertEquals(s.length - 2, root.getChildCount());
				for (int i = 1; i < root.getChildCount(); i++) {
					root.getChildAt(i).performClick();
					assertViews(store, (String) s[i + 2]);
					String path = "/" + s[1] + "/VisitorVolume";
					// Flags count up from the base: the second link of StoreMrbActivity (i = 2)
					// must be counted under 302.
					int flag = (Integer) s[2] + i - 1;
					// The visit can arrive after the click returns, so the count is polled for up
					// to 100 × 50 ms = 5 s.
					for (int n = 0; n < 100 && server.visits(path, flag) == 0; n++) {
						Thread.sleep(50);
					}
					assertEquals(path + " " + flag, 1, server.visits(path, flag));
				}
				// The back control must finish the store activity.
				root.getChildAt(0).performClick();
				assertTrue(store.isFinishing());
			}
		} finally {
			server.stop();
		}
	}
}
