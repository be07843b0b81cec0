/*
 * Hosts the main screen as a three-page ViewPager, with a radio-button tab bar that mirrors the
 * current page. Each page change, by swipe or by tab, moves both controls and tells the car module
 * the page code, with pages 0, 1 and 2 sent as 0, 1 and 4. The activity also forwards lifecycle
 * calls and model update tags to the page objects, and it needs two back presses within two
 * seconds to exit the process.
 */
package cn.obtezo.driverassister;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.IUpdateUI;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements IUpdateUI {
	ObtezoApplication mApp;

	private View mViewRoot;
	private ViewPager mViewPager = null;
	private PagerAdapter mPagerAdapter = null;
	private ArrayList<View> mViews = null;

	/**
	 * Static, so it survives recreation of the activity within the process, and the version check
	 * in onResume runs once per process.
	 */
	static boolean isFirstEnter = true;

	// tab页面
	private PageHome pageHome = null;
	private PageCarInfo pageCarInfo = null;
	private PageRefitRegion pageRefitRegion = null;

	RadioGroup radioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("mem", "MainActivity onCreate:");

		mApp = (ObtezoApplication) getApplication();

		// Also catches OutOfMemoryError from inflating the layout and closes the activity in that
		// case.
		try {
			mViewRoot = LayoutInflater.from(this).inflate(R.layout.activity_main, null);

			if (mViewRoot == null) {
				finish();
			}

			setContentView(mViewRoot);

			initTabContainer();

		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Builds the three page views up front and keeps them in mViews; the adapter only attaches and
	 * detaches these same instances.
	 */
	private void initTabContainer() {

		try {
			pageHome = new PageHome(this);
			pageCarInfo = new PageCarInfo(this);
			pageRefitRegion = new PageRefitRegion(this);

			View homeView = pageHome.createView();
			View carInfoView = pageCarInfo.createView();
			View refitView = pageRefitRegion.createView();

			mViews = new ArrayList<View>();
			mViews.add(homeView);
			mViews.add(carInfoView);
			mViews.add(refitView);

			mViewPager = (ViewPager) mViewRoot.findViewById(R.id.viewPager);
			mPagerAdapter = new MyPagerAdapter();
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(mPageChangeListener);
			mViewPager.setCurrentItem(0);

			radioGroup = (RadioGroup) mViewRoot.findViewById(R.id.rg_tab);
			// Called before the tab listener is attached, so checking the home tab here sends no
			// page code to the car module.
			radioGroup.check(R.id.tab_home);

			// getDimension returns pixels as a float; the cast truncates it, for example 48.7
			// becomes 48.
			int size = (int) getResources().getDimension(R.dimen.main_tab_size);
			Log.d("ui", "tab icon size:" + size);
			Drawable[] drawables;

			RadioButton rbHome = (RadioButton) radioGroup.findViewById(R.id.tab_home);
			drawables = rbHome.getCompoundDrawables();
			// Index 1 is the top compound drawable, sized to a square icon here;
			// setCompoundDrawables uses these bounds as set. A missing top icon throws, and the
			// catch then skips the remaining setup, including the tab listener.
			drawables[1].setBounds(0, 0, size, size);
			rbHome.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
			RadioButton rbCarInfo = (RadioButton) radioGroup.findViewById(R.id.tab_car_info);
			drawables = rbCarInfo.getCompoundDrawables();
			drawables[1].setBounds(0, 0, size, size);
			rbCarInfo.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
			RadioButton rbRefit = (RadioButton) radioGroup.findViewById(R.id.tab_refit);
			drawables = rbRefit.getCompoundDrawables();
			drawables[1].setBounds(0, 0, size, size);
			rbRefit.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					Log.d("tab", "checkedId:" + checkedId);
					// Maps each tab to its page without the slide animation and sends the page
					// code. Tab-triggered changes also reach onPageSelected, which sends the code
					// a second time.
					switch (checkedId) {
					case R.id.tab_home:
						mViewPager.setCurrentItem(0, false);
						mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)0);
						break;
					case R.id.tab_car_info:
						mViewPager.setCurrentItem(1, false);
						mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)1);
						break;
					case R.id.tab_refit:
						mViewPager.setCurrentItem(2, false);
						mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)4);
						break;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity to receive updateView calls for as long as the view model holds
		// it.
		mApp.getViewModel().setUpdateUIListener(this);
		
		if(isFirstEnter){
			isFirstEnter = false;
			mApp.getObtezoModel().getModelWorker().setContext(this);
			mApp.getObtezoModel().getModelWorker().startVersionCheck(false);
		}
		
		if (pageHome != null) {
			pageHome.onResume();
		}

		if (pageCarInfo != null) {
			pageCarInfo.onResume();
		}

		if (pageRefitRegion != null) {
			pageRefitRegion.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Shuts down the shared model before telling the pages, so page onDestroy runs after
		// deInit.
		mApp.getObtezoModel().deInit();

		if (pageHome != null) {
			pageHome.onDestroy();
		}

		if (pageCarInfo != null) {
			pageCarInfo.onDestroy();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Every pause, including one before exit, calls goToBackRelease on the model.
		mApp.getObtezoModel().goToBackRelease();

	}

	/**
	 * Uses the View-container overloads. Each page object is its own view, so instantiateItem
	 * returns the view as the key and isViewFromObject compares by reference.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));

			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.d("ui", "onPageSelected :" + position);
			// A swipe sends the page code here, and the tab check below fires the tab listener,
			// which sends it again.
			sendPageToMcu(position);
			refreshTabButton(position);
		}

		private void refreshTabButton(int index) {
			switch (index) {
			case 0:
				radioGroup.check(R.id.tab_home);
				break;
			case 1:
				radioGroup.check(R.id.tab_car_info);
				break;
			case 2:
				radioGroup.check(R.id.tab_refit);
				break;
			}
		}

		private void sendPageToMcu(int position) {
			switch (position) {
			case 0:
				mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)0);
				break;
			case 1:
				mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)1);
				break;
			case 2:
				mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage((byte)4);
				break;
			}
		}

	};

	/**
	 * Time of the last back press that showed the exit hint; zero makes the first press always
	 * show it.
	 */
	long exitTime = 0;
	
	Handler m_delayExitHandler = new Handler();

	void checkExit() {
		// For example, a press at time t shows the hint and stores t; another press at t+1500
		// exits, and one at t+2500 shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// When Bluetooth is connected, sends value 1 to the car module and exits one second
			// later through m_delayExitRunnable; otherwise it shuts down at once.
			if (mApp.getBluetoothModel().isConnected()) {
				mApp.getObtezoModel().getCarInfoModule().setToMcuConnectEcu((byte)1);
				
				m_delayExitHandler.postDelayed(m_delayExitRunnable, 1000);
			} else {
				mApp.getObtezoModel().deInit();
				finish();
				System.exit(0);
			}
		}
	}
	
	/**
	 * Releases the model and ends the whole process, not just this activity.
	 */
	Runnable m_delayExitRunnable = new Runnable() {
		public void run() {
			mApp.getObtezoModel().deInit();
			finish();
			System.exit(0);
		}
	};

	// 捕获返回键，关闭程序
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkExit();
		}

		return false;
	}

	@Override
	public void updateView(int tag) {
		if (pageHome != null) {
			pageHome.updateView(tag);
		}

		if (pageCarInfo != null) {
			pageCarInfo.updateView(tag);
		}

		if (pageRefitRegion != null) {
			pageRefitRegion.updateView(tag);
		}

	}

}
