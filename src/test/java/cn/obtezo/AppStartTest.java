/*
 * Checks that a launch lands on MainActivity's first pager page showing the home text. Tapping the
 * car-info and refit tabs must move the pager to pages 1 and 2, and moving the pager back must
 * check the home tab.
 */
package cn.obtezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obtezo.driverassister.MainActivity;
import cn.obtezo.mcowdriverassister.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensHomeAndTabsFollowThePager() {
		MainActivity main = AppStart.start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tab);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(AppStart.screenText(main.getWindow().getDecorView()).contains("智能仪表"));

		((RadioButton) main.findViewById(R.id.tab_car_info)).performClick();
		assertEquals(1, pager.getCurrentItem());
		((RadioButton) main.findViewById(R.id.tab_refit)).performClick();
		assertEquals(2, pager.getCurrentItem());

		pager.setCurrentItem(0);
		// Runs pending main-thread work so the tab group has followed the pager before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
	}
}
