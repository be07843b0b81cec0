/*
 * Runs a paged car dashboard screen that mirrors vehicle state held in a shared car-info module.
 * Creation binds every widget and fills it from the module's cached values. It then registers a
 * receiver whose action strings pick the widget to update, and starts a one-second clock and a 100
 * ms counter on handlers. Radar bytes are split into two distances and eight four-bit segment
 * indexes, and cached last values skip redraws when nothing changed. The exit menu, the back key
 * and onDestroy all reach one guarded teardown that unregisters the receiver, stops the handlers
 * and drops image drawables; exit also requests portrait and finishes 500 ms later.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.driverassister.model.ObtezoModel;
import cn.obtezo.driverassister.util.MyScrollLayout;
import cn.obtezo.driverassister.util.OnScrollViewClickListener;
import cn.obtezo.driverassister.util.OnViewChangeListener;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.utils.LruCacheUtils;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

public class SmartMeterActivity extends MyCommonActivity implements OnViewChangeListener, OnScrollViewClickListener, OnClickListener
{
	private static final String TAG = SmartMeterActivity.class.getSimpleName();

	/**
	 * Buttons of the head menu. All three share btnMenuOnClick, which tells them apart by
	 * identity, not by id.
	 */
	Button m_btMenuExit;
	Button m_btMenuMute;
	Button m_btMenuProjection;

	/**
	 * Second-page value fields. initSmartMeterData fills them from the module, and the receiver
	 * later overwrites them with broadcast text.
	 */
	TextView m_tvSafebelt;
	TextView m_tvOil;
	TextView m_tvWaterTemperature;
	TextView m_tvTurnSpeed;
	TextView m_tvHandLock;

	/**
	 * Front radar grid. Row n is driven by nibble fn, and the last digit is the segment index: the
	 * view ending in k is visible only while fn equals k, so at most one view per row shows.
	 */
	ImageView m_ivF10, m_ivF11, m_ivF12, m_ivF13, m_ivF14, m_ivF15, m_ivF16, m_ivF17;
	ImageView m_ivF20, m_ivF21, m_ivF22, m_ivF23, m_ivF24, m_ivF25, m_ivF26, m_ivF27;
	ImageView m_ivF30, m_ivF31, m_ivF32, m_ivF33, m_ivF34, m_ivF35, m_ivF36, m_ivF37;
	ImageView m_ivF40, m_ivF41, m_ivF42, m_ivF43, m_ivF44, m_ivF45, m_ivF46, m_ivF47;

	/**
	 * Rear radar grid, laid out like the front one but driven by nibbles r1 to r4.
	 */
	ImageView m_ivR10, m_ivR11, m_ivR12, m_ivR13, m_ivR14, m_ivR15, m_ivR16, m_ivR17;
	ImageView m_ivR20, m_ivR21, m_ivR22, m_ivR23, m_ivR24, m_ivR25, m_ivR26, m_ivR27;
	ImageView m_ivR30, m_ivR31, m_ivR32, m_ivR33, m_ivR34, m_ivR35, m_ivR36, m_ivR37;
	ImageView m_ivR40, m_ivR41, m_ivR42, m_ivR43, m_ivR44, m_ivR45, m_ivR46, m_ivR47;

	/**
	 * Front and rear distance captions. They are shown only while the matching distance is within
	 * 5..250 and hidden otherwise.
	 */
	TextView m_tvDistanceTip;
	TextView m_tvBackDistanceTip;

	TextView m_tvCarSpeed;
	TextView m_tvGear;
	TextView m_tvHaveRunDistance;
	TextView m_tvOilWear;
	TextView m_tvBatteryVoltage;
	TextView m_tvCarDirect;

	/**
	 * One blink animation per side, shared by that side's first-page and second-page views so both
	 * blink in step. The animations are built in initSmartMeterData and stay null until it runs.
	 */
	AlphaAnimation m_directLightLeftAnimation;
	AlphaAnimation m_directLightRightAnimation;

	/**
	 * Clock digits split as tens and units of hour and minute, written once a second by
	 * mClockRunnable.
	 */
	TextView m_tvTimeHourH;
	TextView m_tvTimeHourL;
	TextView m_tvTimeMinH;
	TextView m_tvTimeMinL;

	/**
	 * Door overlays: visible means the door is reported open. FRONT follows the engine-door state
	 * and BACK follows the back-door state.
	 */
	ImageView m_ivDoorLF;
	ImageView m_ivDoorRF;
	ImageView m_ivDoorLR;
	ImageView m_ivDoorRR;
	ImageView m_ivDoorFRONT;
	ImageView m_ivDoorBACK;

	/**
	 * Each turn light has one view on the first page and one on the second. Every path that
	 * changes a light changes both views together.
	 */
	ImageView m_ivDirectLightLeftFirstPage;
	ImageView m_ivDirectLightRightFirstPage;
	ImageView m_ivDirectLightLeft;
	ImageView m_ivDirectLightRight;

	TextView m_tvCarSpeedFirstPage;

	private MyScrollLayout m_scrollSmartMeter;
	private RelativeLayout m_smartMeterDimensionalScene;
	/**
	 * One indicator per page, taken from the fast-go strip in page order. The disabled indicator
	 * marks the current page, and each indicator's tag holds its page index.
	 */
	private ImageView [] m_szImageViewsScrollFast;
	/**
	 * Test data set selector, flipped between 0 and 1 by each testSmartMeterUiResponse call.
	 */
	private int m_nTestDataIndex = 0;
	private int m_nPageViewCount = 0;				//滚动页面数量
	/**
	 * After init, setCurPoint is the only writer, so this always names the indicator that is
	 * currently disabled.
	 */
	private int m_nCurSelectPageIndex = 0;			//当前页面索引
	LinearLayout m_linearHeadMenu;
	/**
	 * Pairs initSmartMeterData with deInitSmartMeterData so the receiver registration and handler
	 * posts happen once and are undone once.
	 */
	boolean m_bSmartMeterDataInit = false;
	private int m_nPageIndexWhenBackCar = 0;		//倒车前一刻停在哪个页面
	public int m_nEnterSmartMeterCount = 0;		//进入仪表盘计时 100毫秒加1
	Handler mClockHandler = new Handler();		//仪表盘时钟Handler
	Handler m_hideMenuHandler = new Handler();	//菜单界面延时隐藏Handler
	Handler mEnterSmartMeterCountHandler = new Handler(); //进入仪表盘计时器Handler
	/**
	 * Runs m_DelayExitRunnable 500 ms after finishActivityByChangeDirection.
	 */
	Handler mDelayExitSmartMeter = new Handler();
	/**
	 * Last distances and nibbles drawn by updateRadarInfo. Decoded values are always 0..255 or
	 * 0..15, so the starting -1 forces the first call to redraw every row and both captions.
	 */
	private int m_snRearDistance = -1;
	private int m_snFrontDistance = -1;
	private int m_snF1 = -1;
	private int m_snF2 = -1;
	private int m_snF3 = -1;
	private int m_snF4 = -1;
	private int m_snR1 = -1;
	private int m_snR2 = -1;
	private int m_snR3 = -1;
	private int m_snR4 = -1;


	/**
	 * Root of the inflated layout. Every findViewById in the init methods searches under it.
	 */
	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The init calls below must keep their order. initSmartMeterData writes to views from
		// every page, the menu buttons and the scroll layout, so each of those must be bound
		// before it runs.
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(SmartMeterActivity.this);
			mViewRoot = (ViewGroup)layoutInflater.inflate(R.layout.activity_smart_meter, null);
			// A null root asks the activity to finish. The calls that follow still run, and any
			// exception they throw lands in the catch below.
			if (null == mViewRoot) {
				finish();
			}
			setContentView(mViewRoot);

			// Keeps the display from sleeping for as long as this window is shown.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			initSmartMeterMotherPage();
			initSmartMeterHeadMenu();
			initSmartMeterFirstPage();
			initSmartMeterSecondPage();
			initSmartMeterThirdPage();
			initSmartMeterData();
			// Tells the car-info module that page id 0 is active, after the data and receiver are
			// set up.
			setToMcuPageId((byte)0);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		Log.e(TAG, "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.e(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "onDestroy");

		// If the exit button or the back key already ran the teardown, the guard flag makes this
		// call do nothing.
		deInitSmartMeterData();
	}

	/**
	 * Builds the filter for thirty actions: ten open and ten close events, plus ten value or radar
	 * updates. Each action has a matching branch in m_uiUpdateReceiver, so adding one needs an
	 * entry in both places.
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE");
		// Except the radar action, each action from here on carries its display text in the shared
		// extra key.
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_GEAR_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_BATTERY_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE");

		return intentFilter;
	}

	/**
	 * Binds the scroll layout, menu and scene overlay, builds the page indicators and hooks this
	 * activity up as the scroll and click listener.
	 */
	private void initSmartMeterMotherPage() {
		m_scrollSmartMeter = (MyScrollLayout)mViewRoot.findViewById(R.id.smart_meter_page_sroll);
		m_linearHeadMenu = (LinearLayout) mViewRoot.findViewById(R.id.smart_meter_menu);
		m_smartMeterDimensionalScene = (RelativeLayout)mViewRoot.findViewById(R.id.smart_meter_dimensional_scene);

		LinearLayout  linearFastGo = (LinearLayout)mViewRoot.findViewById(R.id.smart_meter_fast_go_page);

		// The page count comes from the scroll layout's children. The fast-go strip must hold at
		// least that many ImageView children at the same positions, or the cast or the setEnabled
		// call fails.
		m_nPageViewCount = m_scrollSmartMeter.getChildCount();
		// The start page comes from the module, and deInitSmartMeterData resets it to 0. It must
		// be below the page count, because the indicator array is indexed with it just below.
		m_nCurSelectPageIndex = mApp.getObtezoModel().getCarInfoModule().m_nSmartMeterDefaultPage;
		m_szImageViewsScrollFast = new ImageView[m_nPageViewCount];
		for (int i = 0; i < m_nPageViewCount; i++) {
			m_szImageViewsScrollFast[i] = (ImageView)linearFastGo.getChildAt(i);
			m_szImageViewsScrollFast[i].setEnabled(true);
			m_szImageViewsScrollFast[i].setOnClickListener(this);
			// onClick unboxes this Integer tag to find the page to snap to.
			m_szImageViewsScrollFast[i].setTag(i);
		}
		m_szImageViewsScrollFast[m_nCurSelectPageIndex].setEnabled(false);
		// The scroll layout is sized from the indicator array, so pages and indicators stay one to
		// one.
		m_scrollSmartMeter.setPageSize(m_szImageViewsScrollFast.length);
		m_scrollSmartMeter.SetOnViewChangeListener(this);
		m_scrollSmartMeter.SetOnScrollViewClickListener(this);

		// finishActivityByChangeDirection in this class sets the model's exit flag. While it is
		// still true, a newly created screen starts with the scene overlay visible.
		if (mApp.getObtezoModel().m_bExitSmartMeter) {
			m_smartMeterDimensionalScene.setVisibility(View.VISIBLE);
		} else {
			m_smartMeterDimensionalScene.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the current-page marker. It ignores an index outside 0..count-1 and the index already
	 * selected. Example with three pages and current 0: index 1 re-enables indicator 0, disables
	 * indicator 1, positions the layout at 1 and stores 1; index 3 returns at once.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > m_nPageViewCount - 1 || m_nCurSelectPageIndex == index) {
			return;
		}

		m_szImageViewsScrollFast[m_nCurSelectPageIndex].setEnabled(true);
		m_szImageViewsScrollFast[index].setEnabled(false);
		m_scrollSmartMeter.setPosition(index);		//这里的index从0开始

		m_nCurSelectPageIndex = index;
	}

	@Override
	public void OnViewChange(int pageIndex) {
		// Page index 2 is the one reported to the model as the radar page; every other index
		// clears that flag.
		if (2 == pageIndex) {
			mApp.getObtezoModel().m_bInSmartMeterRadarPage = true;
		} else {
			mApp.getObtezoModel().m_bInSmartMeterRadarPage = false;
		}
		// Called after the flag is set, so the model flag changes even when setCurPoint ignores
		// the index as already current.
		setCurPoint(pageIndex);
		Log.d("OnViewChange", "view = " + pageIndex);
		System.out.println("=======OnViewChange: " + pageIndex);
	}

	@Override
	public void OnScrollViewClick() {
		Log.d("OnScrollViewClick", "ok");
		// Only VISIBLE and INVISIBLE are toggled; a menu in any other visibility state is left
		// alone. Showing the menu also schedules it to hide after 3000 ms.
		if (m_linearHeadMenu.getVisibility() == View.INVISIBLE) {
			m_linearHeadMenu.setVisibility(View.VISIBLE);
			m_hideMenuHandler.postDelayed(m_hideMenuRunnable, 3000);
		} else if (m_linearHeadMenu.getVisibility() == View.VISIBLE) {
			// Dropping the pending hide keeps an old timer from hiding the menu if it is shown
			// again within three seconds.
			m_hideMenuHandler.removeCallbacks(m_hideMenuRunnable);
			m_linearHeadMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the page indicators use this listener, and each one's tag was set to its Integer
		// index in initSmartMeterMotherPage.
		int pos = (Integer) v.getTag();
		Log.d("onClick", "pos = " + pos);
		setCurPoint(pos);
		// The indicator is moved first, then the layout scrolls. A later page-change callback for
		// the same index then finds setCurPoint a no-op.
		m_scrollSmartMeter.snapToScreen(pos);
	}

	/**
	 * Same steps as tapping an indicator. setCurPoint ignores an out-of-range index, but
	 * snapToScreen still receives it.
	 */
	public void setSmartMeterPage(int pageIndex) {
		setCurPoint(pageIndex);
		m_scrollSmartMeter.snapToScreen(pageIndex);
	}

	/**
	 * Binds the first page's speed text and its two turn-light views.
	 */
	private void initSmartMeterFirstPage() {
		m_tvCarSpeedFirstPage = (TextView) mViewRoot.findViewById(R.id.smart_first_text_speed);
		m_ivDirectLightLeftFirstPage = (ImageView) mViewRoot.findViewById(R.id.smart_first_direct_left);
		m_ivDirectLightRightFirstPage = (ImageView) mViewRoot.findViewById(R.id.smart_first_direct_right);
	}

	/**
	 * Binds the second page's value texts, clock digits and second pair of turn lights.
	 */
	private void initSmartMeterSecondPage() {
		m_tvSafebelt = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_safebelt);
		m_tvOil = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_oil);
		m_tvWaterTemperature = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_temperature);
		m_tvTurnSpeed = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_turn_speed);
		m_tvHandLock = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_hand_lock);

		m_tvCarSpeed = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_car_speed);
		m_tvCarDirect = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_car_direct);
		m_tvBatteryVoltage = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_voltage);
		m_tvTimeHourH = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_time_hour_h);
		m_tvTimeHourL = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_time_hour_l);
		m_tvTimeMinH = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_time_min_h);
		m_tvTimeMinL = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_time_min_l);
		m_ivDirectLightLeft = (ImageView) mViewRoot.findViewById(R.id.smart_meter_sec_image_direct_left);
		m_ivDirectLightRight = (ImageView) mViewRoot.findViewById(R.id.smart_meter_sec_image_direct_right);

		m_tvGear = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_gear);
		m_tvHaveRunDistance = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_car_distance);
		m_tvOilWear = (TextView) mViewRoot.findViewById(R.id.smart_meter_sec_text_oil_wear);
	}

	/**
	 * Binds the third page: distance captions, six door overlays and the 64 radar segment views.
	 */
	private void initSmartMeterThirdPage() {
		m_tvDistanceTip = (TextView) mViewRoot.findViewById(R.id.smart_third_text_distance_tip);
		m_tvBackDistanceTip = (TextView) mViewRoot.findViewById(R.id.smart_third_text_back_distance_tip);

		m_ivDoorFRONT = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_f_door);
		m_ivDoorBACK = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_r_door);
		m_ivDoorRF = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rf_door);
		m_ivDoorRR = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rr_door);
		m_ivDoorLF = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_lf_door);
		m_ivDoorLR = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_lr_door);

		m_ivF10 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_0);
		m_ivF11 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_1);
		m_ivF12 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_2);
		m_ivF13 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_3);
		m_ivF14 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_4);
		m_ivF15 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_5);
		m_ivF16 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_6);
		m_ivF17 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_1_7);
		m_ivF20 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_0);
		m_ivF21 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_1);
		m_ivF22 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_2);
		m_ivF23 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_3);
		m_ivF24 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_4);
		m_ivF25 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_5);
		m_ivF26 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_6);
		m_ivF27 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_2_7);
		m_ivF30 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_0);
		m_ivF31 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_1);
		m_ivF32 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_2);
		m_ivF33 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_3);
		m_ivF34 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_4);
		m_ivF35 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_5);
		m_ivF36 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_6);
		m_ivF37 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_3_7);
		m_ivF40 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_0);
		m_ivF41 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_1);
		m_ivF42 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_2);
		m_ivF43 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_3);
		m_ivF44 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_4);
		m_ivF45 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_5);
		m_ivF46 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_6);
		m_ivF47 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_f_4_7);

		m_ivR10 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_0);
		m_ivR11 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_1);
		m_ivR12 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_2);
		m_ivR13 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_3);
		m_ivR14 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_4);
		m_ivR15 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_5);
		m_ivR16 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_6);
		m_ivR17 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_1_7);
		m_ivR20 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_0);
		m_ivR21 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_1);
		m_ivR22 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_2);
		m_ivR23 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_3);
		m_ivR24 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_4);
		m_ivR25 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_5);
		m_ivR26 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_6);
		m_ivR27 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_2_7);
		m_ivR30 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_0);
		m_ivR31 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_1);
		m_ivR32 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_2);
		m_ivR33 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_3);
		m_ivR34 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_4);
		m_ivR35 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_5);
		m_ivR36 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_6);
		m_ivR37 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_3_7);
		m_ivR40 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_0);
		m_ivR41 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_1);
		m_ivR42 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_2);
		m_ivR43 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_3);
		m_ivR44 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_4);
		m_ivR45 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_5);
		m_ivR46 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_6);
		m_ivR47 = (ImageView) mViewRoot.findViewById(R.id.smart_meter_third_image_rd_r_4_7);
	}

	/**
	 * Binds the three menu buttons and routes them all to btnMenuOnClick.
	 */
	private void initSmartMeterHeadMenu() {
		m_btMenuExit = (Button) mViewRoot.findViewById(R.id.smart_meter_second_btn_exit);
		m_btMenuMute = (Button) mViewRoot.findViewById(R.id.smart_meter_second_btn_mute);
		m_btMenuProjection = (Button) mViewRoot.findViewById(R.id.smart_meter_second_btn_projection);

		m_btMenuExit.setOnClickListener(btnMenuOnClick);
		m_btMenuMute.setOnClickListener(btnMenuOnClick);
		m_btMenuProjection.setOnClickListener(btnMenuOnClick);
	}

	Runnable m_hideMenuRunnable = new Runnable() {
		@Override
		public void run() {
			// The visibility check makes a late run a no-op once the menu is already hidden.
			if (m_linearHeadMenu.getVisibility() == View.VISIBLE) {
				m_linearHeadMenu.setVisibility(View.INVISIBLE);
			}
		}

	};

	Runnable m_playLastRadarDistanceRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	/**
	 * Menu actions: exit tears down and leaves, while mute and projection each flip a setting and
	 * refresh their button label.
	 */
	OnClickListener btnMenuOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == m_btMenuExit) {
				// The teardown runs before the exit sequence, so the receiver and timers are
				// already gone during the 500 ms before finish.
				deInitSmartMeterData();
				finishActivityByChangeDirection();
			} else if (v == m_btMenuMute) {
				// In CODE_MODE_TEST, each mute press also sends the next alternating test data set
				// through the broadcast path.
				if (ObtezoModel.m_nCodeMode == ObtezoModel.CODE_MODE_TEST) {
					testSmartMeterUiResponse();
				}
				// Flips the stored mute setting. The label for each state matches the one
				// initSmartMeterData picks, so both paths show the same text for a given setting.
				if (mApp.getObtezoModel().getSettingsModule().isDriverAssisterMute()) {
					mApp.getObtezoModel().getSettingsModule().setDriverAssiterMute(false);
					m_btMenuMute.setText(R.string.text_home_mute);
				} else {
					mApp.getObtezoModel().getSettingsModule().setDriverAssiterMute(true);
					m_btMenuMute.setText(R.string.text_home_mute_no);
				}
			} else if (v == m_btMenuProjection) {
				// Flips projection in the settings and on the scroll layout, updates the label,
				// and invalidates the layout so it redraws in the new mode.
				if (mApp.getObtezoModel().getSettingsModule().isSmartMeterProjectionMode()) {
					mApp.getObtezoModel().getSettingsModule().setSmartMeterProjectionMode(false);
					m_scrollSmartMeter.SetProjection(false);
					m_btMenuProjection.setText(R.string.text_projection);
					m_scrollSmartMeter.invalidate();
				} else {
					mApp.getObtezoModel().getSettingsModule().setSmartMeterProjectionMode(true);
					m_scrollSmartMeter.SetProjection(true);
					m_btMenuProjection.setText(R.string.text_projection_no);
					m_scrollSmartMeter.invalidate();
				}

			}
		}
	};

	/**
	 * Dispatches each registered action to its widget. Value actions display the sender's extra
	 * text as it is, with no parsing or unit added here. The radar action redraws from the
	 * module's array.
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String actionSmartMeter = intent.getAction();
			System.out.println("actionSmartMeter = " + actionSmartMeter);
			if ("CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE".equals(actionSmartMeter)) {			//安全带
				m_tvSafebelt.setText(R.string.text_safebelt_unlock);//提醒安全带
			} else if ("CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE".equals(actionSmartMeter)) {	//手刹
				m_tvHandLock.setText(R.string.text_handlock_unlock);//提醒手刹
			} else if ("CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE".equals(actionSmartMeter)) {			//安全带
				m_tvSafebelt.setText(R.string.text_safebelt_lock);//无需提醒安全带
			} else if ("CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE".equals(actionSmartMeter)) {	//手刹
				m_tvHandLock.setText(R.string.text_handlock_lock);//无需提醒手刹
			} else if ("CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE".equals(actionSmartMeter)) {	//左转灯开启
				// Left light on: both left views show and blink with the shared left animation,
				// while both right views are hidden and stopped, so only one side blinks at a
				// time.
				m_ivDirectLightLeftFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightLeft.setVisibility(View.VISIBLE);
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightLeftFirstPage.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeftFirstPage.startAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.startAnimation(m_directLightLeftAnimation);
				Log.e("dyblight", "ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE");
			} else if ("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE".equals(actionSmartMeter)) {
				// Mirror of the left-on branch: right views blink and left views are hidden and
				// stopped.
				m_ivDirectLightRightFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightRight.setVisibility(View.VISIBLE);
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightRightFirstPage.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRightFirstPage.startAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.startAnimation(m_directLightRightAnimation);
			} else if ("CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE".equals(actionSmartMeter)) {//左转灯关闭
					// The infinite animation is cleared before the view is hidden, so the blink
					// stops instead of continuing on an invisible view.
					m_ivDirectLightLeftFirstPage.clearAnimation();
					m_ivDirectLightLeft.clearAnimation();
					m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
					m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE".equals(actionSmartMeter)) {		//油箱
				// The extra arrives already formatted. A missing extra gives a null string, which
				// is passed to setText.
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvOil.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE".equals(actionSmartMeter)) {//水温
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvWaterTemperature.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE".equals(actionSmartMeter)) {		//转速
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvTurnSpeed.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_SPEED_UPDATE".equals(actionSmartMeter)) {			//速度
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				// Speed appears on the first and second pages, so both fields are updated from the
				// same text.
				m_tvCarSpeed.setText(ret);
				m_tvCarSpeedFirstPage.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE".equals(actionSmartMeter)) {		//方向
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvCarDirect.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_BATTERY_UPDATE".equals(actionSmartMeter)) {			//电池电压
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvBatteryVoltage.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE".equals(actionSmartMeter)) {//已行驶里程
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvHaveRunDistance.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE".equals(actionSmartMeter)) {			//油耗
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvOilWear.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_GEAR_UPDATE".equals(actionSmartMeter)) {				//档位
				final String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				m_tvGear.setText(ret);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE".equals(actionSmartMeter)) {//车门打开
				// Each open action shows one overlay and its close action hides it. Nothing else
				// changes the overlays except initSmartMeterData, clearUi and the release step.
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE".equals(actionSmartMeter)) {	//车门关闭
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE".equals(actionSmartMeter)) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE".equals(actionSmartMeter)) {
				// The intent's extra is not used. The redraw reads whatever the module's radar
				// array holds when the broadcast arrives.
				updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);
			}

		}
	};

	Runnable mClockRunnable = new Runnable() {

		@Override
		public void run() {
			// Splits the current local time into four digits. Example 14:07 gives hh 1, hl 4, mh
			// 0, ml 7.
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			int hour = t.hour; // 0-23
			int minute = t.minute;
			final int hh = hour / 10;
			final int hl = hour % 10;
			final int mh = minute / 10;
			final int ml = minute % 10;
			m_tvTimeHourH.setText(String.valueOf(hh));
			m_tvTimeHourL.setText(String.valueOf(hl));
			m_tvTimeMinH.setText(String.valueOf(mh));
			m_tvTimeMinL.setText(String.valueOf(ml));
			// The runnable reposts itself every 1000 ms. Only the removeCallbacks call in
			// deInitSmartMeterData stops the loop.
			mClockHandler.postDelayed(this, 1000);

			//配合时钟1000毫秒的延时，将已在仪表盘页面计时加1
			m_nEnterSmartMeterCount++;
		}
	};

	Runnable mEnterSmartMeterRunnable = new Runnable() {
		@Override
		public void run() {
			//进入仪表盘页面 100毫秒计数一次
			m_nEnterSmartMeterCount++;

			// Reposts itself every 100 ms until deInitSmartMeterData removes it.
			mEnterSmartMeterCountHandler.postDelayed(this, 100);
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the teardown and then the delayed exit. The method returns false for every key
		// and does not call the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下BACK
			deInitSmartMeterData();
			finishActivityByChangeDirection();
		}
		return false;
	}

	/**
	 * 在关闭仪表盘页面前先调用此函数，用来切换为竖屏
	 * 然后延时调用finish()关闭页面
	 */
	public void finishActivityByChangeDirection() {
		// The model flag outlives this activity. initSmartMeterMotherPage reads it on the next
		// creation to decide whether the scene overlay starts visible.
		mApp.getObtezoModel().m_bExitSmartMeter = true;
		m_smartMeterDimensionalScene.setVisibility(View.VISIBLE);
		// Portrait is requested now, and the activity is finished only after the delay below.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置竖屏
		// Both callers run deInitSmartMeterData first, so that teardown's removal of
		// m_DelayExitRunnable has already happened and does not cancel this post. The later
		// onDestroy teardown is skipped by the guard flag.
		mDelayExitSmartMeter.postDelayed(m_DelayExitRunnable, 500); //延迟500毫秒后退出仪表盘activity
	}

	Runnable m_DelayExitRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	private void	setToMcuPageId(byte nPageId) {
		// Forwards the page id to the car-info module unchanged.
		mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(nPageId);
	}

	private void initSmartMeterData() {
		// The guard makes a repeat call do nothing until deInitSmartMeterData clears the flag.
		if (!m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = true;//保证不会出现重复初始化

			mApp.getObtezoModel().m_bInSmartMeterRadarPage = false;//本地判断是否在雷达页面用
			mApp.getObtezoModel().m_bInSmartMeterPage = true;//本地判断是否在智能仪表盘页面用
			// Alpha runs from 0.1 to 1.0 over 500 ms, then reverses forever, so one full blink
			// takes 1000 ms.
			m_directLightLeftAnimation = new AlphaAnimation(0.1f, 1.0f);//方向灯左闪烁动画初始化
			m_directLightLeftAnimation.setDuration(500);
			m_directLightLeftAnimation.setRepeatCount(Animation.INFINITE);
			m_directLightLeftAnimation.setRepeatMode(Animation.REVERSE);
			m_directLightRightAnimation = new AlphaAnimation(0.1f, 1.0f);//方向灯右闪烁动画初始化
			m_directLightRightAnimation.setDuration(500);
			m_directLightRightAnimation.setRepeatCount(Animation.INFINITE);
			m_directLightRightAnimation.setRepeatMode(Animation.REVERSE);
			// -1 is the module's no-value mark for speed, so the layout's default text stays until
			// a real value arrives.
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed) {
				m_tvCarSpeedFirstPage.setText(String.format("%d", mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed));
			}
			// The two light blocks run in order. If both lights are reported on, the right block
			// runs second and hides the left views, so the right side is the one shown.
			if (mApp.getObtezoModel().getCarInfoModule().m_eDirectLightLeft == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON) {
				m_ivDirectLightLeftFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightLeft.setVisibility(View.VISIBLE);
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightLeftFirstPage.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.setAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeftFirstPage.startAnimation(m_directLightLeftAnimation);
				m_ivDirectLightLeft.startAnimation(m_directLightLeftAnimation);
			} else {
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
			}
			if (mApp.getObtezoModel().getCarInfoModule().m_eDirectLightRight == CarInfoDefine.E_DIRECT_LIGHT.DIRECT_LIGHT_ON) {
				m_ivDirectLightRightFirstPage.setVisibility(View.VISIBLE);
				m_ivDirectLightRight.setVisibility(View.VISIBLE);
				m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
				m_ivDirectLightLeftFirstPage.clearAnimation();
				m_ivDirectLightLeft.clearAnimation();
				m_ivDirectLightRightFirstPage.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.setAnimation(m_directLightRightAnimation);
				m_ivDirectLightRightFirstPage.startAnimation(m_directLightRightAnimation);
				m_ivDirectLightRight.startAnimation(m_directLightRightAnimation);
			} else {
				m_ivDirectLightRightFirstPage.clearAnimation();
				m_ivDirectLightRight.clearAnimation();
				m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
				m_ivDirectLightRight.setVisibility(View.INVISIBLE);
			}
			// Any safe-belt state other than the two listed leaves the text as the layout defines
			// it. The hand-lock check below works the same way.
			if (CarInfoDefine.E_SAFE_BELT.SAFE_BELT_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eSafeBelt) {//安全带
				m_tvSafebelt.setText(R.string.text_safebelt_lock);
			} else if (CarInfoDefine.E_SAFE_BELT.SAFE_BELT_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eSafeBelt) {
				m_tvSafebelt.setText(R.string.text_safebelt_unlock);
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nOilRemain) {
				// Integer math, with the multiply done before the divide. A raw value of 128 with
				// a 60 L tank gives 7680 / 255 = 30, shown as 30L. Dividing first would give 0 for
				// any raw value below 255.
				m_tvOil.setText(String.format("%dL", mApp.getObtezoModel().getCarInfoModule().m_nOilRemain * mApp.getObtezoModel().getSettingsModule().m_nOilMaxVolume / 255));
			}
			// Water temperature uses -10000 as its no-value mark, so 0 and negative readings are
			// still shown.
			if (-10000 != mApp.getObtezoModel().getCarInfoModule().m_nWaterTemperature) {
				m_tvWaterTemperature.setText(String.format("%d℃", mApp.getObtezoModel().getCarInfoModule().m_nWaterTemperature));
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nTurnSpeed) {
				m_tvTurnSpeed.setText(String.format("%dr", mApp.getObtezoModel().getCarInfoModule().m_nTurnSpeed));
			}
			if (CarInfoDefine.E_HAND_LOCK.HAND_LOCK_UP == mApp.getObtezoModel().getCarInfoModule().m_eHandLock) {//手刹
				m_tvHandLock.setText(R.string.text_handlock_lock);
			} else if (CarInfoDefine.E_HAND_LOCK.HAND_LOCK_DOWN == mApp.getObtezoModel().getCarInfoModule().m_eHandLock) {
				m_tvHandLock.setText(R.string.text_handlock_unlock);
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed) {//车速
				m_tvCarSpeed.setText(String.format("%d", mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed));
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nCarGear) {//档位
				// The raw gear number is turned into display text by the module's getGearString.
				m_tvGear.setText(String.format("%s", mApp.getObtezoModel().getCarInfoModule().getGearString(mApp.getObtezoModel().getCarInfoModule().m_nCarGear)));
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nMileageHaveRun) {//已驶里程
				m_tvHaveRunDistance.setText(String.format("%dkm", mApp.getObtezoModel().getCarInfoModule().m_nMileageHaveRun));
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nOilWear) {//每百公里耗油量
				String s;
				// Oil wear is stored in hundredths and shown to one decimal: 1050 gives 10.5. The
				// LH suffix is used only when speed is exactly 0; any other speed, including the
				// -1 unknown mark, gives LK.
				if (0 == mApp.getObtezoModel().getCarInfoModule().m_nCarSpeed) {
					s = String.format("%.1fLH", mApp.getObtezoModel().getCarInfoModule().m_nOilWear / 100.0);
				} else {
					s = String.format("%.1fLK", mApp.getObtezoModel().getCarInfoModule().m_nOilWear / 100.0);
				}
				m_tvOilWear.setText(s);
			}
			if (-1 != mApp.getObtezoModel().getCarInfoModule().m_nVoltage) {//电池电压
				// Voltage is stored in millivolts: 12600 gives 12.6V.
				m_tvBatteryVoltage.setText(String.format("%.1fV", mApp.getObtezoModel().getCarInfoModule().m_nVoltage / 1000.0));
			}
			// The placeholder --|-- means no heading is known, and the field then keeps its layout
			// text.
			if (!"--|--".equals(mApp.getObtezoModel().getCarInfoModule().m_strCarDirect)) {			//车向
				m_tvCarDirect.setText(String.format("%s", mApp.getObtezoModel().getCarInfoModule().m_strCarDirect));
			}
			// Each door is set only for the open and close states; any other state leaves that
			// overlay as it is.
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorLF) {//车门
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorLF) {
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			}
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorRF) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			}
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorLR) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			}
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorRR) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			}
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorEngine) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			}
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_CLOSE == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorBack) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			}
			// Runs after the views are bound. The caches still hold -1 at this point, so every
			// radar row and both captions are drawn from the module's array.
			updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);
			// The mute and projection labels are restored from settings, matching the toggles in
			// btnMenuOnClick.
			if (mApp.getObtezoModel().getSettingsModule().isDriverAssisterMute()) {
				m_btMenuMute.setText(R.string.text_home_mute_no);
			} else {
				m_btMenuMute.setText(R.string.text_home_mute);
			}
			if (mApp.getObtezoModel().getSettingsModule().isSmartMeterProjectionMode()) {
				m_scrollSmartMeter.SetProjection(true);
				m_btMenuProjection.setText(R.string.text_projection_no);
				m_scrollSmartMeter.invalidate();
			} else {
				m_scrollSmartMeter.SetProjection(false);
				m_btMenuProjection.setText(R.string.text_projection);
				m_scrollSmartMeter.invalidate();
			}

			// From API 33 the receiver is registered as not exported, so other apps cannot deliver
			// to it. Broadcasts sent by this app, including sendOneBroadcast, still arrive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
			}
			// Both loops start 100 ms after registration and then reschedule themselves.
			mClockHandler.postDelayed(mClockRunnable, 100);
			mEnterSmartMeterCountHandler.postDelayed(mEnterSmartMeterRunnable, 100);
		}
	}

	private void deInitSmartMeterData() {
		// The guard makes a repeat call do nothing, so the exit path and onDestroy can both call
		// it safely.
		if (m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = false; //保证只会释放一次

			mApp.getObtezoModel().m_bInSmartMeterRadarPage = false;
			mApp.getObtezoModel().m_bInSmartMeterPage = false;
			// Resets the module's start page so the next creation opens on the first page.
			mApp.getObtezoModel().getCarInfoModule().m_nSmartMeterDefaultPage = 0; //下次进入默认滚动到页面1
			this.releaseImageViews();
			try {
				// A receiver that was never registered throws IllegalArgumentException. That case
				// is ignored, and any other IllegalArgumentException is rethrown.
				unregisterReceiver(m_uiUpdateReceiver);
			} catch (final IllegalArgumentException e) {
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}
			// Stops the infinite blink animations, which would otherwise keep running on the
			// shared animation objects.
			m_ivDirectLightLeftFirstPage.clearAnimation();
			m_ivDirectLightLeft.clearAnimation();
			m_ivDirectLightRightFirstPage.clearAnimation();
			m_ivDirectLightRight.clearAnimation();
			// Removes all three pending runnables: the clock, the counter and the delayed finish.
			if (null != mClockHandler) {
				mClockHandler.removeCallbacks(mClockRunnable);
			}
			if (null != mEnterSmartMeterCountHandler) {
				mEnterSmartMeterCountHandler.removeCallbacks(mEnterSmartMeterRunnable);
			}
			if (null != mDelayExitSmartMeter) {
				mDelayExitSmartMeter.removeCallbacks(m_DelayExitRunnable);
			}
		}
	}

	/**
	 * Only TAG_BT_STATE is handled: a false value blanks the display. A true value, a null property
	 * and all other tags change nothing here.
	 */
	@Override
	public void updateView(int tag) {
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if (null != prop) {
			switch (tag) {
				case ViewTag.TAG_BT_STATE:
					if (!prop.getBoolData()) {
						clearUi();
					}
					break;
				default:
					break;
			}
		}
	}

	private final void clearUi() {
		// Blanks the display: stops and hides the turn lights, puts the placeholder string in
		// every value field, hides the door overlays and the distance captions, then clears the
		// radar.
		m_ivDirectLightLeftFirstPage.clearAnimation();
		m_ivDirectLightLeft.clearAnimation();
		m_ivDirectLightRightFirstPage.clearAnimation();
		m_ivDirectLightRight.clearAnimation();
		m_ivDirectLightRightFirstPage.setVisibility(View.INVISIBLE);
		m_ivDirectLightLeftFirstPage.setVisibility(View.INVISIBLE);
		m_tvCarSpeedFirstPage.setText(R.string.text_car_property_value_empty);
		m_ivDirectLightRight.setVisibility(View.INVISIBLE);
		m_ivDirectLightLeft.setVisibility(View.INVISIBLE);
		m_tvSafebelt.setText(R.string.text_car_property_value_empty);
		m_tvOil.setText(R.string.text_car_property_value_empty);
		m_tvWaterTemperature.setText(R.string.text_car_property_value_empty);
		m_tvTurnSpeed.setText(R.string.text_car_property_value_empty);
		m_tvHandLock.setText(R.string.text_car_property_value_empty);
		m_tvCarSpeed.setText(R.string.text_car_property_value_empty);
		m_tvGear.setText(R.string.text_car_property_value_empty);
		m_tvHaveRunDistance.setText(R.string.text_car_property_value_empty);
		m_tvOilWear.setText(R.string.text_car_property_value_empty);
		m_tvBatteryVoltage.setText(R.string.text_car_property_value_empty);
		m_tvCarDirect.setText(R.string.text_car_property_value_empty);
		m_ivDoorLF.setVisibility(View.INVISIBLE);
		m_ivDoorRF.setVisibility(View.INVISIBLE);
		m_ivDoorLR.setVisibility(View.INVISIBLE);
		m_ivDoorRR.setVisibility(View.INVISIBLE);
		m_ivDoorFRONT.setVisibility(View.INVISIBLE);
		m_ivDoorBACK.setVisibility(View.INVISIBLE);
		m_tvDistanceTip.setVisibility(View.INVISIBLE);
		m_tvBackDistanceTip.setVisibility(View.INVISIBLE);

		// Writes -1 into the module's shared radar array, so any other reader of that array also
		// sees cleared data. Decoded, -1 gives s and d of 255, outside 5..250, and every nibble
		// 15; 1 << 15 matches no mask from 0x01 to 0x80, so every segment hides. Only rows whose
		// cached value differs are redrawn.
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[0] = -1;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[1] = -1;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[2] = -1;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[3] = -1;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[4] = -1;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[5] = -1;
		updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);
	}

	public void updateRadarInfo(final byte[] data) {
		// Reads bytes 0 to 5, so the array needs at least six entries. Masking with 0xff turns a
		// signed byte into 0..255, for example byte -56 into 200.
		int s = data[0] & 0xff;
		int d = data[1] & 0xff;
		// Each of the four bytes holds two nibbles, high then low, each 0..15. Example 0x52: the
		// high nibble is 5 and goes to f4, the low nibble is 2 and goes to f3. The next three
		// bytes give f2/f1, r4/r3 and r2/r1 the same way.
		int f4 = (data[2] & 0xf0) >> 4;
		int f3 = data[2] & 0x0f;
		int f2 = (data[3] & 0xf0) >> 4;
		int f1 = data[3] & 0x0f;
		int r4 = (data[4] & 0xf0) >> 4;
		int r3 = data[4] & 0x0f;
		int r2 = (data[5] & 0xf0) >> 4;
		int r1 = data[5] & 0x0f;

		System.out.println("f1 = " + f1
				+ " f2 = " + f2
				+ " f3 = " + f3
				+ " f4 = " + f4
				+ " r1 = " + r1
				+ " r2 = " + r2
				+ " r3 = " + r3
				+ " r4 = " + r4
				+ " d = " + d
				+ " s = " + s);

		// The integer overload below does all change detection and drawing.
		updateRadarInfo(s, d, f1, f2, f3, f4, r1, r2, r3, r4);
	}

	public void updateRadarInfo(final int s, final int d, final int f1, final int f2, final int f3, final int f4, final int r1,
								final int r2, final int r3, final int r4) {
		// The two distances are tracked as a pair: a change in either one redraws both captions
		// and may feed the module's analysis.
		if (s != m_snFrontDistance || d != m_snRearDistance) {
			m_snFrontDistance = s;
			m_snRearDistance = d;
			// A caption shows only for 5..250 cm inclusive. For example 4 or 251 hides it, and 120
			// shows the caption prefix followed by 120 cm.
			if (s >= 5 && s <= 250) {
				String str = getResources().getString(R.string.text_distance_tip_head);
				str = str + " " + s + " cm";
				m_tvDistanceTip.setText(str);
				m_tvDistanceTip.setVisibility(View.VISIBLE);
			} else {
				m_tvDistanceTip.setVisibility(View.INVISIBLE);
			}
			if (d >= 5 && d <= 250) {
				String str = getResources().getString(R.string.text_distance_tip_rear);
				str = str + " " + d + " cm";
				m_tvBackDistanceTip.setText(str);
				m_tvBackDistanceTip.setVisibility(View.VISIBLE);
			} else {
				m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
			}

			// Distances are passed to the module only while it reports the car backing up and is
			// not in its own radar-page state, and only when they changed.
			if (!mApp.getObtezoModel().getCarInfoModule().mIsInRadarPage && mApp.getObtezoModel().getCarInfoModule().m_bIsBackCar) {
				mApp.getObtezoModel().getCarInfoModule().analyseRadarDistance(s, d);
			}
		}

		// Row scheme used by all eight rows: 1 << f has one bit set, and testing it against 0x01
		// to 0x80 selects the segment whose index equals f. Example f1 = 3: 1 << 3 = 0x08, so only
		// m_ivF13 is shown. Any f from 8 to 15 matches no mask, so the whole row hides.
		if (f1 != m_snF1) {
			int nVisible = View.INVISIBLE;
			// The cache is updated before drawing, so the same value arriving again is skipped
			// even if a bitmap load below fails.
			m_snF1 = f1;
			if (((1 << m_snF1) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				// A bitmap is loaded only for the segment becoming visible. Hidden segments keep
				// their drawable and are only made invisible.
				setImageView(R.drawable.smt_rd_f_1_0, m_ivF10);
			}
			m_ivF10.setVisibility(nVisible);

			if (((1 << m_snF1) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_1, m_ivF11);
			}
			m_ivF11.setVisibility(nVisible);

			if (((1 << m_snF1) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_2, m_ivF12);
			}
			m_ivF12.setVisibility(nVisible);
			if (((1 << m_snF1) & 0x08 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_3, m_ivF13);
			}
			m_ivF13.setVisibility(nVisible);
			if (((1 << m_snF1) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_4, m_ivF14);
			}
			m_ivF14.setVisibility(nVisible);
			if (((1 << m_snF1) & 0x20 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_5, m_ivF15);
			}
			m_ivF15.setVisibility(nVisible);
			if (((1 << m_snF1) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_6, m_ivF16);
			}
			m_ivF16.setVisibility(nVisible);
			if (((1 << m_snF1) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_7, m_ivF17);
			}
			// After the eighth test every view in the row is settled: one shown for f 0..7, none
			// for 8..15.
			m_ivF17.setVisibility(nVisible);
		}
		// Row 2 follows the row-1 scheme, using f2, the high nibble of byte 3, and the m_ivF2x
		// views.
		if (f2 != m_snF2) {
			int nVisible = View.INVISIBLE;
			m_snF2 = f2;
			if (((1 << m_snF2) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_0, m_ivF20);
			}
			m_ivF20.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_1, m_ivF21);
			}
			m_ivF21.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_2, m_ivF22);
			}
			m_ivF22.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x08 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_3, m_ivF23);
			}
			m_ivF23.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_4, m_ivF24);
			}
			m_ivF24.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_5, m_ivF25);
			}
			m_ivF25.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_6, m_ivF26);
			}
			m_ivF26.setVisibility(nVisible);
			if (((1 << m_snF2) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_7, m_ivF27);
			}
			m_ivF27.setVisibility(nVisible);
		}
		// Row 3 uses f3, the low nibble of byte 2, with the same single-bit test.
		if (f3 != m_snF3) {
			int nVisible = View.INVISIBLE;
			m_snF3 = f3;
			if (((1 << m_snF3) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_0, m_ivF30);
			}
			m_ivF30.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_1, m_ivF31);
			}
			m_ivF31.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_2, m_ivF32);
			}
			m_ivF32.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x08 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_3, m_ivF33);
			}
			m_ivF33.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_4, m_ivF34);
			}
			m_ivF34.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_5, m_ivF35);
			}
			m_ivF35.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_6, m_ivF36);
			}
			m_ivF36.setVisibility(nVisible);
			if (((1 << m_snF3) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_7, m_ivF37);
			}
			m_ivF37.setVisibility(nVisible);
		}
		// Row 4 uses f4, the high nibble of byte 2. Its cache and redraw are independent of the
		// other rows.
		if (f4 != m_snF4) {
			int nVisible = View.INVISIBLE;
			m_snF4 = f4;
			if (((1 << m_snF4) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_0, m_ivF40);
			}
			m_ivF40.setVisibility(nVisible);

			if (((1 << m_snF4) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_1, m_ivF41);
			}
			m_ivF41.setVisibility(nVisible);
			if (((1 << m_snF4) & 0x04) !=0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_2, m_ivF42);
			}
			m_ivF42.setVisibility(nVisible);

			if (((1 << m_snF4) & 0x08) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_3, m_ivF43);
			}
			m_ivF43.setVisibility(nVisible);
			if (((1 << m_snF4) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_4, m_ivF44);
			}
			m_ivF44.setVisibility(nVisible);
			if (((1 << m_snF4) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_5, m_ivF45);
			}
			m_ivF45.setVisibility(nVisible);
			if (((1 << m_snF4) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_6, m_ivF46);
			}
			m_ivF46.setVisibility(nVisible);
			// The 0x80 test is the last index, 7. This row stays fully hidden for any f4 of 8 or
			// more.
			if (((1 << m_snF4) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_7, m_ivF47);
			}
			m_ivF47.setVisibility(nVisible);
		}
		// Rear rows repeat the front scheme. Row 1 uses r1, the low nibble of byte 5, and the
		// m_ivR1x views.
		if (r1 != m_snR1) {
			int nVisible = View.INVISIBLE;
			m_snR1 = r1;
			if (((1 << m_snR1) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_0, m_ivR10);
			}
			m_ivR10.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_1, m_ivR11);
			}
			m_ivR11.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_2, m_ivR12);
			}
			m_ivR12.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x08) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_3, m_ivR13);
			}
			m_ivR13.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_4, m_ivR14);
			}
			m_ivR14.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_5, m_ivR15);
			}
			m_ivR15.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_6, m_ivR16);
			}
			m_ivR16.setVisibility(nVisible);
			if (((1 << m_snR1) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_7, m_ivR17);
			}
			m_ivR17.setVisibility(nVisible);
		}
		// Rear row 2 uses r2, the high nibble of byte 5.
		if (r2 != m_snR2) {
			int nVisible = View.INVISIBLE;
			m_snR2 = r2;
			if (((1 << m_snR2) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_0, m_ivR20);
			}
			m_ivR20.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_1, m_ivR21);
			}
			m_ivR21.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_2, m_ivR22);
			}
			m_ivR22.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x08) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_3, m_ivR23);
			}
			m_ivR23.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_4, m_ivR24);
			}
			m_ivR24.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_5, m_ivR25);
			}
			m_ivR25.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_6, m_ivR26);
			}
			m_ivR26.setVisibility(nVisible);
			if (((1 << m_snR2) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_7, m_ivR27);
			}
			m_ivR27.setVisibility(nVisible);
		}
		// Rear row 3 uses r3, the low nibble of byte 4.
		if (r3 != m_snR3) {
			int nVisible = View.INVISIBLE;
			m_snR3 = r3;
			if (((1 << m_snR3) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_0, m_ivR30);
			}
			m_ivR30.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_1, m_ivR31);
			}
			m_ivR31.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_2, m_ivR32);
			}
			m_ivR32.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x08) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_3, m_ivR33);
			}
			m_ivR33.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_4, m_ivR34);
			}
			m_ivR34.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_5, m_ivR35);
			}
			m_ivR35.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_6, m_ivR36);
			}
			m_ivR36.setVisibility(nVisible);
			if (((1 << m_snR3) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_7, m_ivR37);
			}
			m_ivR37.setVisibility(nVisible);
		}
		// Rear row 4 uses r4, the high nibble of byte 4, and is the last row checked.
		if (r4 != m_snR4) {
			int nVisible = View.INVISIBLE;
			m_snR4 = r4;
			if (((1 << m_snR4) & 0x01 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_0, m_ivR40);
			}
			m_ivR40.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x02) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_1, m_ivR41);
			}
			m_ivR41.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x04) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_2, m_ivR42);
			}
			m_ivR42.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x08) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_3, m_ivR43);
			}
			m_ivR43.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x10 )!= 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_4, m_ivR44);
			}
			m_ivR44.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x20) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_5, m_ivR45);
			}
			m_ivR45.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x40) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_6, m_ivR46);
			}
			m_ivR46.setVisibility(nVisible);
			if (((1 << m_snR4) & 0x80) != 0) {
				nVisible = View.VISIBLE;
			} else {
				nVisible = View.INVISIBLE;
			}
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_7, m_ivR47);
			}
			m_ivR47.setVisibility(nVisible);
		}
	}


	/**
	 * Alternates between two fixed data sets on each call, and is skipped in CODE_MODE_RELEASE. The
	 * radar string sent here is not read by the receiver, which redraws from the module's array
	 * instead.
	 */
	public void testSmartMeterUiResponse() {
		if (ObtezoModel.m_nCodeMode == ObtezoModel.CODE_MODE_RELEASE) {
			return;
		}

		// Each call sends one set and switches the selector, so successive calls alternate between
		// the open and close sets.
		if (0 == m_nTestDataIndex) {
			m_nTestDataIndex = 1;
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE",           null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE",null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_GEAR_UPDATE",                      "D5");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE",                "736L");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE",         "988℃");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE",                "9266r");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_SPEED_UPDATE",                     "286");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_BATTERY_UPDATE",                   "9.3V");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE",                 "东偏南36°");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE",         "988882km");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE",                  "37.5L");

			mApp.getObtezoModel().getCarInfoModule();
			final byte [] radarData = new byte[6];
			radarData[0] = 0x01;
			radarData[1] = 0x08;
			radarData[2] = 0x00;
			radarData[3] = 0x00;
			radarData[4] = 0x00;
			radarData[5] = 0x00;
			final String strRadarData = new String(radarData);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE", strRadarData);
		} else if (1 == m_nTestDataIndex) {
			m_nTestDataIndex = 0;
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE",              null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE",           null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE",            null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE",null);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_GEAR_UPDATE",                      "D");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE",                "5L");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE",         "8℃");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE",                "16r");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_SPEED_UPDATE",                     "120");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE",                 "东偏南3°");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_BATTERY_UPDATE",                   "9.3V");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE",         "18888km");
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE",                  "10.5L");

			mApp.getObtezoModel().getCarInfoModule();
			final byte [] radarData = new byte[6];
			radarData[0] = 0x01;
			radarData[1] = 0x08;
			radarData[2] = 0x77;
			radarData[3] = 0x77;
			radarData[4] = 0x33;
			radarData[5] = 0x33;
			final String strRadarData = new String(radarData);
			sendOneBroadcast("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE", strRadarData);
		}
	}

	public void sendOneBroadcast(String action, String value) {
		// Sends an implicit broadcast with the given action. The extra is added only for a
		// non-null value, so door, belt and light actions carry no extra.
		Intent intent = new Intent(action);
		if (value != null) {
			intent.putExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA", value);
		}

		sendBroadcast(intent);
	}

	private void releaseImageViews() {
		// Releases all 74 image views: six door overlays, 32 front and 32 rear radar segments, and
		// four turn lights.
		releaseImageView(m_ivDoorLF);
		releaseImageView(m_ivDoorRF);
		releaseImageView(m_ivDoorLR);
		releaseImageView(m_ivDoorRR);
		releaseImageView(m_ivDoorFRONT);
		releaseImageView(m_ivDoorBACK);
		releaseImageView(m_ivF10);
		releaseImageView(m_ivF11);
		releaseImageView(m_ivF12);
		releaseImageView(m_ivF13);
		releaseImageView(m_ivF14);
		releaseImageView(m_ivF15);
		releaseImageView(m_ivF16);
		releaseImageView(m_ivF17);
		releaseImageView(m_ivF20);
		releaseImageView(m_ivF21);
		releaseImageView(m_ivF22);
		releaseImageView(m_ivF23);
		releaseImageView(m_ivF24);
		releaseImageView(m_ivF25);
		releaseImageView(m_ivF26);
		releaseImageView(m_ivF27);
		releaseImageView(m_ivF30);
		releaseImageView(m_ivF31);
		releaseImageView(m_ivF32);
		releaseImageView(m_ivF33);
		releaseImageView(m_ivF34);
		releaseImageView(m_ivF35);
		releaseImageView(m_ivF36);
		releaseImageView(m_ivF37);
		releaseImageView(m_ivF40);
		releaseImageView(m_ivF41);
		releaseImageView(m_ivF42);
		releaseImageView(m_ivF43);
		releaseImageView(m_ivF44);
		releaseImageView(m_ivF45);
		releaseImageView(m_ivF46);
		releaseImageView(m_ivF47);
		releaseImageView(m_ivR10);
		releaseImageView(m_ivR11);
		releaseImageView(m_ivR12);
		releaseImageView(m_ivR13);
		releaseImageView(m_ivR14);
		releaseImageView(m_ivR15);
		releaseImageView(m_ivR16);
		releaseImageView(m_ivR17);
		releaseImageView(m_ivR20);
		releaseImageView(m_ivR21);
		releaseImageView(m_ivR22);
		releaseImageView(m_ivR23);
		releaseImageView(m_ivR24);
		releaseImageView(m_ivR25);
		releaseImageView(m_ivR26);
		releaseImageView(m_ivR27);
		releaseImageView(m_ivR30);
		releaseImageView(m_ivR31);
		releaseImageView(m_ivR32);
		releaseImageView(m_ivR33);
		releaseImageView(m_ivR34);
		releaseImageView(m_ivR35);
		releaseImageView(m_ivR36);
		releaseImageView(m_ivR37);
		releaseImageView(m_ivR40);
		releaseImageView(m_ivR41);
		releaseImageView(m_ivR42);
		releaseImageView(m_ivR43);
		releaseImageView(m_ivR44);
		releaseImageView(m_ivR45);
		releaseImageView(m_ivR46);
		releaseImageView(m_ivR47);

		releaseImageView(m_ivDirectLightLeftFirstPage);
		releaseImageView(m_ivDirectLightRightFirstPage);
		releaseImageView(m_ivDirectLightLeft);
		releaseImageView(m_ivDirectLightRight);
	}

	private void releaseImageView(ImageView imageView) {
		// Clearing the drawable's callback stops it from referring back to the view. The image and
		// background are then removed.
		Drawable d = imageView.getDrawable();
		if (d != null) {
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	private void setImageView(int id, ImageView imageView) {
		try {
			// Bitmaps are cached under the resource id's decimal string, so each radar segment
			// image is decoded at most once while it stays cached.
			Bitmap btmRet = LruCacheUtils.getIns().getBitmapFromMemCache(String.valueOf(id));//以资源id作为key
			// On a cache miss the resource is decoded and stored. If decoding yields null, the
			// view keeps its previous image.
			if (btmRet == null) {
				btmRet = BitmapFactory.decodeResource(getResources(), id);
				LruCacheUtils.getIns().addBitmapToMemoryCache(String.valueOf(id), btmRet);
			}
			if (btmRet != null) {
				imageView.setImageBitmap(btmRet);
			}

		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
