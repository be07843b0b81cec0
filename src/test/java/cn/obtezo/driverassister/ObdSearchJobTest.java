/*
 * Tests the OBD code search screen under Robolectric. Setup builds the activity, runs 100 ms of
 * posted main-looper work, and then keeps the list. Each search types a term, presses Enter and
 * idles again so the filtered list is in place before it is read. One test covers narrowing, an
 * empty result and Cancel restoring the full list. The other taps a row and builds the description
 * screen from the intent that was started.
 */
package cn.obtezo.driverassister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObdSearchJobTest {
	private ObdSearchActivity m_activity;
	private ListView m_lv;

	@Before
	public void setUp() {
		m_activity = Robolectric.buildActivity(ObdSearchActivity.class).setup().get();
		idle(); // 首次加载延迟 50 ms
		m_lv = (ListView) m_activity.findViewById(R.id.obd_search_listview_obd);
	}

	private void idle() {
		// idleFor moves the paused main looper's clock forward 100 ms and runs every task due in
		// that window. Any delayed load or filter longer than 100 ms would still be pending when
		// the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private List<String> shown() {
		List<String> list = new ArrayList<String>();
		// Items are read through the adapter rather than the child views, so rows that are not
		// laid out still count. The cast requires the adapter to hold Strings.
		for (int i = 0; i < m_lv.getAdapter().getCount(); i++)
			list.add((String) m_lv.getAdapter().getItem(i));
		return list;
	}

	private void search(String term) {
		EditText et = (EditText) m_activity.findViewById(R.id.obd_search_et_input);
		et.setText(term);
		// Only the ACTION_DOWN of Enter is sent, so the screen must start its search on the down
		// event alone.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private static String text(ObdDiscriptionActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchNarrowsTheListAndCancelBringsAllBack() {
		List<String> all = shown();
		assertTrue(all.size() >= 150 && all.contains("P0300"));
		// The padded, lower-case term must still give the six upper-case P017x codes. That means
		// the search has to trim, ignore case and match on the prefix.
		search(" p017 ");
		assertEquals(Arrays.asList("P0170", "P0171", "P0172", "P0173", "P0174", "P0175"), shown());
		search("x9");
		assertEquals(0, m_lv.getAdapter().getCount());
		m_activity.findViewById(R.id.obd_search_bt_cancel_search).performClick();
		idle();
		assertEquals(all, shown());
	}

	@Test
	public void tappingACodeOpensItsDescription() {
		search("p0171");
		// getChildAt needs a laid-out row. After this search P0171 is the only row expected.
		m_lv.getChildAt(0).performClick();
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(ObdDiscriptionActivity.class.getName(), intent.getComponent().getClassName());
		ObdDiscriptionActivity d = Robolectric.buildActivity(ObdDiscriptionActivity.class, intent)
				.setup().get();
		assertEquals("P0171", text(d, R.id.obd_discription_text_title));
		assertEquals("系统过稀(第1排)", text(d, R.id.obd_discription_text_chinese_name));
		assertEquals("System Too Lean (Bank 1)", text(d, R.id.obd_discription_text_english_name));
		assertEquals("燃油和空气计量", text(d, R.id.obd_discription_text_text_obd_explain));
		assertEquals("混合气过稀，常见为进气漏气、油压低或喷油器堵塞",
				text(d, R.id.obd_discription_text_obd_about));
	}
}
