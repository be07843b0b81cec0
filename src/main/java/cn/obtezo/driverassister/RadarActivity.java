/*
 * Drives a reversing screen that shows which doors are open, the front and rear obstacle distances
 * in centimetres, and one lit segment image per radar probe group. onCreate inflates the layout
 * and binds every view field, then initSmartMeterData copies the current door states and radar
 * bytes from the shared car-info module and registers a broadcast receiver. After that, door
 * broadcasts toggle single indicators, and a radar broadcast makes updateRadarInfo re-read the
 * shared six-byte array. The exit broadcast tears the page down and schedules finish. State is
 * shared with the application model through m_bExitRadarPage, mIsInRadarPage and m_szRadarInfo,
 * while per-group caches skip redraws when a value repeats; the view-binding methods must run
 * before initSmartMeterData because it touches those fields at once.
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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.driverassister.entity.CarInfoDefine;
import cn.obtezo.driverassister.util.MyScrollLayout;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.utils.LruCacheUtils;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

/**
 * 雷达页activity，显示车门状态和前后雷达信息，通过广播接收UI更新消息
 */
public class RadarActivity extends MyCommonActivity {
	private final static String TAG = RadarActivity.class.getSimpleName();
	private MyScrollLayout m_scrollSmartMeter; // 仪表页容器
	private RelativeLayout m_radarDimensionalScene; // 全景
	boolean m_bSmartMeterDataInit = false; // 仪表页数据是否初始化
	/**
	 * Queue for the delayed finish runnables, posted both from the exit broadcast and from
	 * finishActivityByChangeDirection.
	 */
	Handler m_delayExitBackCar = new Handler();
	/**
	 * Number of 100 ms ticks counted by m_enterSmartMeterRunnable. It is only ever incremented in
	 * this class and is read once, when the exit broadcast picks a finish delay.
	 */
	public int m_nEnterSmartMeterCount = 0;
	/**
	 * Drives m_enterSmartMeterRunnable. Like m_delayExitBackCar it is built with the no-argument
	 * Handler constructor, so it posts to the looper of the thread that constructs the activity.
	 */
	Handler m_enterSmartMeterCountHandler = new Handler();
	/**
	 * Root of the inflated layout; every findViewById in the binding methods searches under it.
	 */
	private ViewGroup mViewRoot = null;
	// save last info,it can help to draw image at last position if no radar info in.
	private int m_snRearDistance = -1;
	/**
	 * -1 never equals a decoded value (0..255 for s and d, 0..15 for each probe nibble), so the
	 * first updateRadarInfo call always draws every group.
	 */
	private int m_snFrontDistance = -1;
	/**
	 * Last drawn value of each probe group, front F1 to F4 and rear R1 to R4. A group is redrawn
	 * only when its newly decoded nibble differs from this cache.
	 */
	private int m_snF1 = -1;
	private int m_snF2 = -1;
	private int m_snF3 = -1;
	private int m_snF4 = -1;
	private int m_snR1 = -1;
	private int m_snR2 = -1;
	private int m_snR3 = -1;
	private int m_snR4 = -1;

	LayoutInflater layoutInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything from inflation to receiver registration is inside this try. Any exception
		// thrown while binding or initialising is printed and the activity is closed rather than
		// left half set up.
		try {
			Log.d("mem", "RadarActivity onCreate:");
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_radar, null);
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);

			// 初始化仪表数据
			initSmartMeterMotherPage();
			// Order matters: both binding methods must finish before initSmartMeterData, which
			// reads the door, text and radar view fields immediately.
			initSmartMeterThirdPage();
			initSmartMeterData();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("toure", "onCreate Radar Activity exception");
			finish();
		}
	}

	/**
	 * 关联仪表页布局ID
	 */
	private void initSmartMeterMotherPage() {
		m_scrollSmartMeter = (MyScrollLayout) mViewRoot.findViewById(R.id.radar_main_page);
		m_radarDimensionalScene = (RelativeLayout) mViewRoot.findViewById(R.id.radar_dimensional_scene);
		// m_bExitRadarPage is set to true by finishActivityByChangeDirection. When an instance
		// starts with it already true, the page opens on the full-scene layout with the radar
		// meter hidden.
		if (mApp.getObtezoModel().m_bExitRadarPage == true) {
			m_scrollSmartMeter.setVisibility(View.INVISIBLE);
			m_radarDimensionalScene.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the two distance text views, the six door images and the 64 radar segment images: four
	 * front and four rear groups of eight. Field names follow the IDs, so m_ivR23 is rear group 2,
	 * step 3, bound to smart_meter_third_image_rd_r_2_3, and updateRadarInfo relies on that
	 * mapping when it lights step n of a group. Every field bound here is used later without a
	 * null check, so each ID has to exist in activity_radar.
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
	 * 初始化仪表页展示数据，注册广播接收消息，创建一些初始的处理分支
	 */
	private void initSmartMeterData() {

		Log.i("radar", "radar initSmartMeterData");
		// The flag makes this a one-shot setup. A second call before deInitSmartMeterData does
		// nothing, so the receiver is not registered twice and the counter runnable is not posted
		// twice.
		if (!m_bSmartMeterDataInit) {
			Log.i("radar", "radar initSmartMeterData = true");
			m_bSmartMeterDataInit = true;

			// Flag on the shared car-info module; deInitSmartMeterData sets it back to false.
			mApp.getObtezoModel().getCarInfoModule().mIsInRadarPage = true;

			// Closes the page when the car is neither reversing nor returning after an exit.
			// finish() does not return from this method, so the door, radar and receiver setup
			// below still runs, and the later onDestroy undoes it through deInitSmartMeterData.
			if ((mApp.getObtezoModel().getCarInfoModule().m_bIsBackCar == false)
					&& (mApp.getObtezoModel().m_bExitRadarPage == false)) {
				finish(); // 不是跳回来的，就销毁掉
			}

			// 车门
			if (CarInfoDefine.E_CAR_DOOR.CAR_DOOR_OPEN == mApp.getObtezoModel().getCarInfoModule().m_eCarDoorLF) {
				// Each door is mapped from its stored state: OPEN shows the indicator, CLOSE hides
				// it, and any other state leaves the layout's default visibility untouched.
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

			// The engine-cover state drives the front indicator and the back-door state drives the
			// rear one, which matches the FRONT and BACK actions handled by the receiver.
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

			// 雷达
			updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);

			// The projection setting from the settings module is passed to the scroll layout in
			// both branches, and invalidate() asks the layout to redraw with the new value.
			if (mApp.getObtezoModel().getSettingsModule().isSmartMeterProjectionMode()) {
				m_scrollSmartMeter.SetProjection(true);
				m_scrollSmartMeter.invalidate();
			} else {
				m_scrollSmartMeter.SetProjection(false);
				m_scrollSmartMeter.invalidate();
			}
			// 注册uiUpdate 消息
			registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());

			// Starts the startup tick counter 100 ms from now. It keeps reposting itself until
			// onResume sets mIsInThisPage.
			m_enterSmartMeterCountHandler.postDelayed(m_enterSmartMeterRunnable, 100);
		}
	}

	/**
	 * 反注册广播接受消息，销毁仪表中的一些背景图片和视图，其他资源
	 */
	private void deInitSmartMeterData() {
		// Pending callbacks are removed before the flag check, so they are cancelled even on a
		// second call, such as onDestroy after the exit broadcast has already run this method.
		if (m_delayExitBackCar != null) {
			m_delayExitBackCar.removeCallbacks(m_finishRadarRunnable);
		}

		if (m_enterSmartMeterCountHandler != null) {
			m_enterSmartMeterCountHandler.removeCallbacks(m_enterSmartMeterRunnable);
		}

		// Only the first call after initSmartMeterData does the teardown; clearing the flag keeps
		// unregisterReceiver and the image release from running twice.
		if (m_bSmartMeterDataInit) {
			m_bSmartMeterDataInit = false;

			mApp.getObtezoModel().getCarInfoModule().mIsInRadarPage = false;

			// Clears the drawables of the door and radar image views; the two distance text views
			// are left as they are.
			releaseImageViews();
			// 撤销广播注册
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered. The catch tells that case apart only by matching the exception's
				// message text.
				unregisterReceiver(m_uiUpdateReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}

			// Only a request to the runtime to collect garbage now that the image views no longer
			// hold their drawables; collection is not guaranteed.
			System.gc();
		}
	}

	/**
	 * Records the exit in the shared m_bExitRadarPage flag, swaps to the full-scene layout and
	 * requests portrait orientation. It then posts a finish 5000 ms later. If the orientation
	 * request recreates the activity, the new instance sees the flag in initSmartMeterMotherPage
	 * and initSmartMeterData, so it shows the scene and is not closed straight away by the
	 * reversing check. The pending 5000 ms finish is removed whenever deInitSmartMeterData runs
	 * afterwards, for example from onDestroy.
	 */
	public void finishActivityByChangeDirection() {
		mApp.getObtezoModel().m_bExitRadarPage = true;
		m_scrollSmartMeter.setVisibility(View.INVISIBLE);
		m_radarDimensionalScene.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_delayExitBackCar.postDelayed(m_finishRadarRunnable, 5000);
	}

	/**
	 * Posted from the exit broadcast with a delay of 500 to 1500 ms chosen from
	 * m_nEnterSmartMeterCount. It does the same as m_finishRadarRunnable, so whichever of the two
	 * fires first closes the activity.
	 */
	Runnable m_delayExitBackCarRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("mem", "ExitBackCarRunnable");
			finish();
		}
	};

	/**
	 * Counts 100 ms ticks while the activity is not resumed. Each run adds one and reposts itself
	 * only if mIsInThisPage is still false. For a page resumed 250 ms after setup, the ticks at
	 * 100 and 200 ms repost, and the tick at 300 ms sees the flag and stops with a count of 3.
	 */
	Runnable m_enterSmartMeterRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("mem", "enterSmartMeterRunnable:" + m_nEnterSmartMeterCount);
			m_nEnterSmartMeterCount++;
			if (mIsInThisPage == false) {
				m_enterSmartMeterCountHandler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Posted 5000 ms ahead by finishActivityByChangeDirection. It is the runnable that
	 * deInitSmartMeterData removes from m_delayExitBackCar.
	 */
	Runnable m_finishRadarRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("mem", "finishRadarRunnable");
			finish();
		}
	};

	/**
	 * 构建UI更新广播的过滤器
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		// The action strings are plain literals. Each one must match, character for character,
		// both the string the sender broadcasts and the string compared in m_uiUpdateReceiver. All
		// 14 actions added here have a matching branch there.
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE");

		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE");

		intentFilter.addAction("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR");

		return intentFilter;
	}

	/**
	 * 便于统一处理广播接收消息
	 */
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		// Runs on the main thread because the receiver is registered without a handler, so it can
		// change views directly. Each door action toggles one indicator. The radar action uses no
		// data from the intent and instead re-reads the shared m_szRadarInfo array.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			System.out.println("action radar = " + action);
			// 车门
			if ("CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE".equals(action)) {
				m_ivDoorLF.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE".equals(action)) {
				m_ivDoorRF.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE".equals(action)) {
				m_ivDoorLR.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE".equals(action)) {
				m_ivDoorRR.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE".equals(action)) {
				m_ivDoorBACK.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE".equals(action)) {
				m_ivDoorFRONT.setVisibility(View.VISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE".equals(action)) {
				m_ivDoorLF.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE".equals(action)) {
				m_ivDoorRF.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE".equals(action)) {
				m_ivDoorLR.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE".equals(action)) {
				m_ivDoorRR.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE".equals(action)) {
				m_ivDoorBACK.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE".equals(action)) {
				m_ivDoorFRONT.setVisibility(View.INVISIBLE);
			} else if ("CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE".equals(action)) {
				updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);
			} else if ("CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR".equals(action)) {
				// Teardown comes first. It unregisters this receiver so no further broadcasts
				// reach the page, and it removes pending callbacks before the exit posts below, so
				// those new posts are not cancelled by this call.
				deInitSmartMeterData();
				finishActivityByChangeDirection();

				// Picks the finish delay from the startup tick count: under 5 ticks waits 1500 ms,
				// 5 to 9 waits 1000 ms, and 10 or more waits 500 ms. For example, a count of 3
				// gives 1500 ms, and a count of 20 takes the outer else and also gives 500 ms.
				// Every one of these delays is shorter than the 5000 ms finish just posted, so
				// this runnable is the one that closes the activity.
				if (m_nEnterSmartMeterCount <= 15) {
					if (m_nEnterSmartMeterCount < 5) {
						m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 1500);
					} else if (m_nEnterSmartMeterCount >= 5 && m_nEnterSmartMeterCount < 10) {
						m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 1000);
					} else if (m_nEnterSmartMeterCount >= 10 && m_nEnterSmartMeterCount <= 15) {
						m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 500);
					}
				} else {
					m_delayExitBackCar.postDelayed(m_delayExitBackCarRunnable, 500);
				}
			}
		}
	};

	/**
	 * True between onResume and onPause. In this class it is read only by
	 * m_enterSmartMeterRunnable, to stop counting.
	 */
	private boolean mIsInThisPage = false;

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		mIsInThisPage = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		mIsInThisPage = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		mIsInThisPage = false;

		// Runs on every destroy, so the receiver registered in initSmartMeterData is released even
		// when the page closed itself through the reversing check in initSmartMeterData.
		deInitSmartMeterData();
	}

	@Override
	public void updateView(int tag) {
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if (null == prop)
			return;

		switch (tag) {
		// When TAG_BT_STATE carries false, all door and radar indicators are cleared. A null property
		// and any other tag are ignored.
		case ViewTag.TAG_BT_STATE:
			if (!prop.getBoolData()) {
				clearUi();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Front and rear distance text, shown only for readings from 5 to 250 cm.
	 */
	TextView m_tvDistanceTip;
	TextView m_tvBackDistanceTip;
	// 车门
	ImageView m_ivDoorLF;
	ImageView m_ivDoorRF;
	ImageView m_ivDoorLR;
	ImageView m_ivDoorRR;
	ImageView m_ivDoorBACK;
	ImageView m_ivDoorFRONT;

	// 前雷达
	ImageView m_ivF10;
	/**
	 * Segment images, where m_ivFgn is front group g, step n. Once a group has been drawn, at most
	 * one of its eight steps is visible.
	 */
	ImageView m_ivF11;
	ImageView m_ivF12;
	ImageView m_ivF13;
	ImageView m_ivF14;
	ImageView m_ivF15;
	ImageView m_ivF16;
	ImageView m_ivF17;

	ImageView m_ivF20;
	ImageView m_ivF21;
	ImageView m_ivF22;
	ImageView m_ivF23;
	ImageView m_ivF24;
	ImageView m_ivF25;
	ImageView m_ivF26;
	ImageView m_ivF27;

	ImageView m_ivF30;
	ImageView m_ivF31;
	ImageView m_ivF32;
	ImageView m_ivF33;
	ImageView m_ivF34;
	ImageView m_ivF35;
	ImageView m_ivF36;
	ImageView m_ivF37;

	ImageView m_ivF40;
	ImageView m_ivF41;
	ImageView m_ivF42;
	ImageView m_ivF43;
	ImageView m_ivF44;
	ImageView m_ivF45;
	ImageView m_ivF46;
	ImageView m_ivF47;

	// 后雷达
	ImageView m_ivR10;
	ImageView m_ivR11;
	ImageView m_ivR12;
	ImageView m_ivR13;
	ImageView m_ivR14;
	ImageView m_ivR15;
	ImageView m_ivR16;
	ImageView m_ivR17;

	ImageView m_ivR20;
	ImageView m_ivR21;
	ImageView m_ivR22;
	ImageView m_ivR23;
	ImageView m_ivR24;
	ImageView m_ivR25;
	ImageView m_ivR26;
	ImageView m_ivR27;

	ImageView m_ivR30;
	ImageView m_ivR31;
	ImageView m_ivR32;
	ImageView m_ivR33;
	ImageView m_ivR34;
	ImageView m_ivR35;
	ImageView m_ivR36;
	ImageView m_ivR37;

	ImageView m_ivR40;
	ImageView m_ivR41;
	ImageView m_ivR42;
	ImageView m_ivR43;
	ImageView m_ivR44;
	ImageView m_ivR45;
	ImageView m_ivR46;
	ImageView m_ivR47;

	/**
	 * 更新雷达信息的显示
	 * 
	 * @param byRadarInfo
	 *            传入的雷达信息
	 */
	public void updateRadarInfo(final byte[] byRadarInfo) {

		// Needs an array of at least six bytes. Bytes 0 and 1 are the front and rear distances,
		// masked with 0xFF so that a byte of -1 reads as 255. Bytes 2 to 5 each hold two 4-bit
		// probe values, high nibble first: byte 2 gives f4 then f3, byte 3 gives f2 then f1, byte
		// 4 gives r4 then r3, and byte 5 gives r2 then r1. Masking before the shift keeps each
		// nibble in 0 to 15 despite sign extension, so byte 2 = 0x21 gives f4 = 2 and f3 = 1, and
		// 0xFF gives 15 and 15.
		final int s = byRadarInfo[0] & 0xFF;
		final int d = byRadarInfo[1] & 0xFF;
		final int f4 = (byRadarInfo[2] & 0xF0) >> 4;
		final int f3 = byRadarInfo[2] & 0x0F;
		final int f2 = (byRadarInfo[3] & 0xF0) >> 4;
		final int f1 = byRadarInfo[3] & 0x0f;
		final int r4 = (byRadarInfo[4] & 0xF0) >> 4;
		final int r3 = byRadarInfo[4] & 0x0F;
		final int r2 = (byRadarInfo[5] & 0xF0) >> 4;
		final int r1 = byRadarInfo[5] & 0x0F;
		System.out.println("f1 = " + f1 + " f2 = " + f2 + " f3 = " + f3 + " f4 = " + f4 + " r1 = " + r1 + " r2 = "
				+ r2 + " r3 = " + r3 + " r4 = " + r4 + " d = " + d + " s = " + s);
		updateRadarInfo(s, d, f1, f2, f3, f4, r1, r2, r3, r4);
	}

	/**
	 * 把雷达信息显示到界面上
	 * 
	 * @param s
	 *            前方障碍距离(cm)
	 * @param d
	 *            后方障碍距离(cm)
	 * @param f1
	 *            前雷达探头1
	 * @param f2
	 *            前雷达探头2
	 * @param f3
	 *            前雷达探头3
	 * @param f4
	 *            前雷达探头4
	 * @param r1
	 *            后雷达探头1
	 * @param r2
	 *            后雷达探头2
	 * @param r3
	 *            后雷达探头3
	 * @param r4
	 *            后雷达探头4
	 */
	public void updateRadarInfo(int s, int d, int f1, int f2, int f3, int f4, int r1, int r2, int r3, int r4) {
		// s and d are redrawn only when one of them changes. m_snFrontDistance caches s and
		// m_snRearDistance caches d. analyseRadarDistance therefore runs only on a change, not on
		// every radar broadcast.
		if (s != m_snFrontDistance || d != m_snRearDistance) {
			// The caches are updated before drawing. A later call with the same s and d therefore
			// skips this whole block.
			m_snFrontDistance = s;
			m_snRearDistance = d;
			// Readings below 5 or above 250 hide the tip, so the 255 produced by clearUi's 0xFF
			// filler hides it. A reading of 50 shows the header string, a space, then 50 cm.
			if (s < 5 || s > 250) {
				m_tvDistanceTip.setVisibility(View.INVISIBLE);
			} else {
				String str = getResources().getString(R.string.text_distance_tip_head);
				str = str + " " + s + " cm";
				m_tvDistanceTip.setText(str);
				m_tvDistanceTip.setVisibility(View.VISIBLE);
			}

			// The rear distance uses the same 5 to 250 window with its own header string.
			if (d < 5 || d > 250) {
				m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
			} else {
				String str = getResources().getString(R.string.text_distance_tip_rear);
				str = str + " " + d + " cm";
				m_tvBackDistanceTip.setText(str);
				m_tvBackDistanceTip.setVisibility(View.VISIBLE);
			}

			mApp.getObtezoModel().getCarInfoModule().analyseRadarDistance(s, d);
		}

		// 前1
		if (f1 != m_snF1) {
			// Lighting rule shared by all eight groups: the group value v becomes the single bit 1
			// << v, which is tested against each step's mask from 0x01 to 0x80, so step n is
			// visible only when v equals n. For v = 3, 1 << 3 = 0x08 and only m_ivF13 shows. For
			// any v from 8 to 15, such as 15 from a 0xFF byte, no mask matches and all eight steps
			// are hidden.
			int nVisible = View.INVISIBLE;
			m_snF1 = f1;
			nVisible = ((1 << m_snF1) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			// Only the step that becomes visible gets its bitmap loaded. Hidden steps keep
			// whatever drawable they already had.
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_0, m_ivF10);
			}
			// Visibility is set even if setImageView failed. In that case the step shows its
			// previous drawable, or nothing after releaseImageViews.
			m_ivF10.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_1, m_ivF11);
			}
			m_ivF11.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_2, m_ivF12);
			}
			m_ivF12.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_3, m_ivF13);
			}
			m_ivF13.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_4, m_ivF14);
			}
			m_ivF14.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_5, m_ivF15);
			}
			m_ivF15.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_6, m_ivF16);
			}
			m_ivF16.setVisibility(nVisible);

			nVisible = ((1 << m_snF1) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_1_7, m_ivF17);
			}
			m_ivF17.setVisibility(nVisible);
		}

		// 前2
		if (f2 != m_snF2) {
			// f2 is the high nibble of byte 3. For f2 = 7, 1 << 7 = 0x80, which lights only
			// m_ivF27.
			int nVisible = View.INVISIBLE;
			m_snF2 = f2;
			nVisible = ((1 << m_snF2) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_0, m_ivF20);
			}
			m_ivF20.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_1, m_ivF21);
			}
			m_ivF21.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_2, m_ivF22);
			}
			m_ivF22.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_3, m_ivF23);
			}
			m_ivF23.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_4, m_ivF24);
			}
			m_ivF24.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_5, m_ivF25);
			}
			m_ivF25.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_6, m_ivF26);
			}
			m_ivF26.setVisibility(nVisible);

			nVisible = ((1 << m_snF2) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_2_7, m_ivF27);
			}
			m_ivF27.setVisibility(nVisible);
		}

		// 前3
		if (f3 != m_snF3) {
			// f3 is the low nibble of byte 2 and follows the same single-step rule with the f_3
			// images.
			int nVisible = View.INVISIBLE;
			m_snF3 = f3;
			nVisible = ((1 << m_snF3) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_0, m_ivF30);
			}
			m_ivF30.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_1, m_ivF31);
			}
			m_ivF31.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_2, m_ivF32);
			}
			m_ivF32.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_3, m_ivF33);
			}
			m_ivF33.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_4, m_ivF34);
			}
			m_ivF34.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_5, m_ivF35);
			}
			m_ivF35.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_6, m_ivF36);
			}
			m_ivF36.setVisibility(nVisible);

			nVisible = ((1 << m_snF3) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_3_7, m_ivF37);
			}
			m_ivF37.setVisibility(nVisible);
		}

		// 前4
		if (f4 != m_snF4) {
			// f4 is the high nibble of byte 2. As in every group, the cache is written before
			// drawing, so a repeated f4 skips this block entirely.
			int nVisible = View.INVISIBLE;
			m_snF4 = f4;
			nVisible = ((1 << m_snF4) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_0, m_ivF40);
			}
			m_ivF40.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_1, m_ivF41);
			}
			m_ivF41.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_2, m_ivF42);
			}
			m_ivF42.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_3, m_ivF43);
			}
			m_ivF43.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_4, m_ivF44);
			}
			m_ivF44.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_5, m_ivF45);
			}
			m_ivF45.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_6, m_ivF46);
			}
			m_ivF46.setVisibility(nVisible);

			nVisible = ((1 << m_snF4) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_f_4_7, m_ivF47);
			}
			m_ivF47.setVisibility(nVisible);
		}

		// 后1
		if (r1 != m_snR1) {
			// Rear groups follow the same single-step rule with the r images; r1 comes from the
			// low nibble of byte 5.
			int nVisible = View.INVISIBLE;
			m_snR1 = r1;
			nVisible = ((1 << m_snR1) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_0, m_ivR10);
			}
			m_ivR10.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_1, m_ivR11);
			}
			m_ivR11.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_2, m_ivR12);
			}
			m_ivR12.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_3, m_ivR13);
			}
			m_ivR13.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_4, m_ivR14);
			}
			m_ivR14.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_5, m_ivR15);
			}
			m_ivR15.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_6, m_ivR16);
			}
			m_ivR16.setVisibility(nVisible);

			nVisible = ((1 << m_snR1) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_1_7, m_ivR17);
			}
			m_ivR17.setVisibility(nVisible);
		}

		// 后2
		if (r2 != m_snR2) {
			// r2 is the high nibble of byte 5. For r2 = 0, 1 << 0 = 0x01, so only m_ivR20 is
			// shown.
			int nVisible = View.INVISIBLE;
			m_snR2 = r2;
			nVisible = ((1 << m_snR2) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_0, m_ivR20);
			}
			m_ivR20.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_1, m_ivR21);
			}
			m_ivR21.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_2, m_ivR22);
			}
			m_ivR22.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_3, m_ivR23);
			}
			m_ivR23.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_4, m_ivR24);
			}
			m_ivR24.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_5, m_ivR25);
			}
			m_ivR25.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_6, m_ivR26);
			}
			m_ivR26.setVisibility(nVisible);

			nVisible = ((1 << m_snR2) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_2_7, m_ivR27);
			}
			m_ivR27.setVisibility(nVisible);
		}

		// 后3
		if (r3 != m_snR3) {
			// r3 is the low nibble of byte 4.
			int nVisible = View.INVISIBLE;
			m_snR3 = r3;
			nVisible = ((1 << m_snR3) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_0, m_ivR30);
			}
			m_ivR30.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_1, m_ivR31);
			}
			m_ivR31.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_2, m_ivR32);
			}
			m_ivR32.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_3, m_ivR33);
			}
			m_ivR33.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_4, m_ivR34);
			}
			m_ivR34.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_5, m_ivR35);
			}
			m_ivR35.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_6, m_ivR36);
			}
			m_ivR36.setVisibility(nVisible);

			nVisible = ((1 << m_snR3) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_3_7, m_ivR37);
			}
			m_ivR37.setVisibility(nVisible);
		}

		// 后4
		if (r4 != m_snR4) {
			// r4 is the high nibble of byte 4. A value of 8 or more hides all eight of its steps.
			int nVisible = View.INVISIBLE;
			m_snR4 = r4;
			nVisible = ((1 << m_snR4) & 0x01) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_0, m_ivR40);
			}
			m_ivR40.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x02) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_1, m_ivR41);
			}
			m_ivR41.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x04) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_2, m_ivR42);
			}
			m_ivR42.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x08) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_3, m_ivR43);
			}
			m_ivR43.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x10) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_4, m_ivR44);
			}
			m_ivR44.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x20) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_5, m_ivR45);
			}
			m_ivR45.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x40) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_6, m_ivR46);
			}
			m_ivR46.setVisibility(nVisible);

			nVisible = ((1 << m_snR4) & 0x80) != 0 ? View.VISIBLE : View.INVISIBLE;
			if (nVisible == View.VISIBLE) {
				setImageView(R.drawable.smt_rd_r_4_7, m_ivR47);
			}
			m_ivR47.setVisibility(nVisible);
		}

	}

	/**
	 * 清空车门雷达信息
	 */
	private final void clearUi() {
		// Hides all six door indicators and both tips directly, then fills the shared six-byte
		// radar array with 0xFF and redraws from it. That value decodes to distances of 255 and
		// probe values of 15, which the range check and the single-bit rule both treat as nothing
		// to show. Groups already cached at 15 are skipped by the redraw. The array belongs to the
		// car-info module, so the 0xFF bytes stay there for other readers until new data replaces
		// them.
		m_ivDoorLF.setVisibility(View.INVISIBLE);
		m_ivDoorRF.setVisibility(View.INVISIBLE);
		m_ivDoorLR.setVisibility(View.INVISIBLE);
		m_ivDoorRR.setVisibility(View.INVISIBLE);
		m_ivDoorFRONT.setVisibility(View.INVISIBLE);
		m_ivDoorBACK.setVisibility(View.INVISIBLE);

		m_tvDistanceTip.setVisibility(View.INVISIBLE);
		m_tvBackDistanceTip.setVisibility(View.INVISIBLE);
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[0] = (byte) 0xFF;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[1] = (byte) 0xFF;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[2] = (byte) 0xFF;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[3] = (byte) 0xFF;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[4] = (byte) 0xFF;
		mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo[5] = (byte) 0xFF;
		updateRadarInfo(mApp.getObtezoModel().getCarInfoModule().m_szRadarInfo);
	}

	/**
	 * 撤销仪表页UI视图的图片和背景
	 */
	private void releaseImageViews() {
		// Covers the six door images and all 64 segment images. Each one goes through the same
		// detach-and-clear steps.
		releaseImageView(m_ivDoorLF);
		releaseImageView(m_ivDoorRF);
		releaseImageView(m_ivDoorLR);
		releaseImageView(m_ivDoorRR);
		releaseImageView(m_ivDoorFRONT);
		releaseImageView(m_ivDoorBACK);

		// 前雷达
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

		// 后雷达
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
	}

	/**
	 * 便于统一处理UI图片的解除问题
	 * 
	 * @param imageView
	 *            仪表页UI视图
	 */
	private void releaseImageView(ImageView imageView) {
		// Detaching the callback first stops the drawable from keeping a reference to this view;
		// then both the image and the background are cleared. The null check lets this run on a
		// view that currently has no drawable.
		Drawable d = imageView.getDrawable();
		if (d != null) {
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	/**
	 * 设置仪表页UI视图的图片，使用缓存
	 * 
	 * @param id
	 *            图片ID
	 * @param imageView
	 *            仪表页UI视图
	 */
	private void setImageView(int id, ImageView imageView) {
		// Errors, including OutOfMemoryError, are only printed. The view then keeps its current
		// drawable, and the caller still sets its visibility.
		try {
			// Bitmaps are cached under the resource ID written as a decimal string. A resource is
			// decoded again only when the cache has no entry for that key.
			Bitmap btmRet = LruCacheUtils.getIns().getBitmapFromMemCache(String.valueOf(id));
			if (btmRet == null) {
				btmRet = BitmapFactory.decodeResource(getResources(), id);
				Log.d("mem", "decodeResource");
				LruCacheUtils.getIns().addBitmapToMemoryCache(String.valueOf(id), btmRet);
			}
			// decodeResource can return null, and in that case the view is left unchanged.
			if (btmRet != null) {
				imageView.setImageBitmap(btmRet);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
