/*
 * Runs a stopwatch for a speed test. A receiver listens for speed and failure broadcasts. The
 * first speed report of at least 1 starts a daemon Timer, which posts message 1 to a main-thread
 * Handler every 100 ms. Each tick of the Handler advances a tenth-second counter, rotates three
 * dial images and shows the elapsed time. The back key, the cancel button and a failure broadcast
 * all end in testOver, which stops the clock, unregisters the receiver, rebroadcasts the failure
 * action and finishes. init registers the receiver only after the Handler exists, because timing
 * needs that Handler.
 */
package cn.obtezo.driverassister;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

import java.util.Timer;
import java.util.TimerTask;

public class oneHundredKiloMeterTestProgressActivity extends
		MyCommonActivity {
	private Button m_btBack;
	private Button m_btCancleTest;
	private TextView tvProgressTime;
	private TextView tvHours;
	private TextView m_tvCarSpeed;
	/**
	 * timer and task are created together when timing starts and cleared together on reset or
	 * testOver, so a non-null timer means the clock is running.
	 */
	private Timer timer = null; // 计时器
	private TimerTask task = null;
	private Handler handler = null;
	private Message msg = null;
	/**
	 * Elapsed time in tenths of a second, raised by one for each message 1 the Handler receives.
	 */
	private long m_nTenthSeconds = 0;
	Animation rotateAnimation;
	Animation secondrotateAnimation;
	Animation hourrotateAnimation;
	/**
	 * End angles of the last animation on each dial, used as the start angles of the next one so
	 * each 100 ms animation picks up where the previous one stopped.
	 */
	float minPredegree = 0;
	float secondPredegree = 0;
	float hourPredegree = 0;
	private ImageView m_ivMinProcessHand,m_ivSecProcessHand,m_ivHourProgressHand;
	private ImageView m_ivMinProgress,m_ivSecProgress,m_ivHourProgress;
	LinearLayout hoursoflinear;
	/**
	 * Set once timing starts, so later speed reports do not restart the clock.
	 */
	boolean m_bIsJiShi = false;
	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(this);
		mViewRoot = (ViewGroup) layoutInflater.inflate(
				R.layout.activity_performance_test_process, null);
		if (mViewRoot == null) {
			finish();
		}
		setContentView(mViewRoot);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first sends stop command byte 1 and then ends the test. The method returns false
		// for every key, so no key is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stop test
			mApp.getObtezoModel().getCarInfoModule()
					.setToMcuSpeedTest((byte) (1));
			testOver();
			finish();
		}
		return false;
	}

	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			} else if (v == m_btCancleTest) {
				// stop test
				mApp.getObtezoModel().getCarInfoModule()
						.setToMcuSpeedTest((byte) (1));
				testOver();
				finish();
			}
		}
	};

	private void init() {
		m_btCancleTest = (Button) mViewRoot
				.findViewById(R.id.one_hundred_test_process_bt_stop_test);
		m_btCancleTest.setOnClickListener(btnOnClick);
		tvProgressTime = (TextView) mViewRoot.findViewById(R.id.duocitvTime);
		tvHours = (TextView) mViewRoot.findViewById(R.id.duocihours);		
		m_tvCarSpeed = (TextView) mViewRoot
				.findViewById(R.id.one_hundred_test_text_speed);
		m_ivMinProgress = (ImageView) mViewRoot
				.findViewById(R.id.duocimin_progress);
		m_ivMinProcessHand = (ImageView) mViewRoot
				.findViewById(R.id.duocimin_progress_hand);
		m_ivSecProcessHand = (ImageView)mViewRoot.findViewById(R.id.duocisecond_progress_hand);
		m_ivSecProgress = (ImageView)mViewRoot.findViewById(R.id.duocisecond_progress);
		m_ivHourProgressHand = (ImageView)mViewRoot.findViewById(R.id.duocihour_progress_hand);
		m_ivHourProgress = (ImageView)mViewRoot.findViewById(R.id.duocihour_progress);
		hoursoflinear = (LinearLayout)mViewRoot.findViewById(R.id.duocihoursoflinear);

		// The starting text matches the mm:ss.t format the Handler writes.
		tvProgressTime.setText("00:00.0");
		m_bIsJiShi = false;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 更新界面
					// Example: at 7385 tenths, second is 738, tenthSecond 5 and min 12, then
					// second becomes 18, giving "12:18.5". At 36000 tenths min reaches 60, so the
					// hour row appears showing 1 and min wraps to 0.
					m_nTenthSeconds++;
					int second = (int) (m_nTenthSeconds / 10);
					int tenthSecond = (int) (m_nTenthSeconds % 10);
					int min = second / 60;
					if (min >= 60) {
						hoursoflinear.setVisibility(View.VISIBLE);
						int hours = min/60;
						tvHours.setText(String.valueOf(hours));
						min = min%60;
					}
					second = second % 60;
					
					try {
						// The first dial turns 0.6 degrees per tenth (360 per 600 tenths, one
						// minute) and the second dial 36 degrees per tenth (one turn per second).
						// The third target is a long integer division, so it steps one degree per
						// 100 tenths, a full turn per hour.
						rotateAnimation = new RotateAnimation(
								minPredegree,
								(float) (0.6 * m_nTenthSeconds), 
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						secondrotateAnimation = new RotateAnimation(
								secondPredegree, 
								(float)(36.0 * m_nTenthSeconds), 
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						hourrotateAnimation = new RotateAnimation(
								hourPredegree, 
								m_nTenthSeconds / 100, 
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						
						// The 100 ms duration matches the timer period, and fillAfter keeps each
						// image at its final angle until the next tick.
						rotateAnimation.setDuration(100);
						secondrotateAnimation.setDuration(100);
						rotateAnimation.setFillAfter(true);
						hourrotateAnimation.setDuration(100);
						hourrotateAnimation.setFillAfter(true);
						secondrotateAnimation.setFillAfter(true);
						m_ivMinProcessHand.startAnimation(rotateAnimation);
						m_ivMinProgress.startAnimation(rotateAnimation);
						m_ivSecProcessHand.startAnimation(secondrotateAnimation);
						m_ivSecProgress.startAnimation(secondrotateAnimation);
						m_ivHourProgressHand.startAnimation(hourrotateAnimation);
						m_ivHourProgress.startAnimation(hourrotateAnimation);
						tvProgressTime.setText(String.format("%1$02d:%2$02d.%3$d", min,second,tenthSecond));
						minPredegree = (float)(0.6 * m_nTenthSeconds);
						secondPredegree = (float)(36.0 * m_nTenthSeconds);
						hourPredegree = m_nTenthSeconds / 100;
					} catch (Exception e) {
						// If building or starting the animations throws, the time is still shown,
						// but unpadded, e.g. "2:5.3".
						tvProgressTime.setText(min+":"+second+"."+tenthSecond);
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		//注册广播接收更新界面数据
		registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
	}

	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String value="";
			
			final String action = intent.getAction(); 
			// A failure broadcast ends the test right away.
			if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL".equals(action)) {
				testOver();				
			} else if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED".equals(action)) {
				value = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
				//判断是否在测试状态
				if (mApp.getObtezoModel().getCarInfoModule().m_nSpeedTestStatus == 1) {
					m_tvCarSpeed.setText(value);
				}
				//判断是否开始计时
				if (value == null) {
					return;
				}
				int nSpeed;
				try {
					nSpeed = Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					return;
				}
				if ((nSpeed >= 1) && (m_bIsJiShi == false)) {
					//提示开始测试
					m_bIsJiShi = true;
					mApp.getObtezoModel().getCarInfoModule()
							.audioWarn(R.raw.car_run_test_begin,0);
					// If a timer is left over, the counter, angles and task are reset first, and
					// queued ticks are removed so stale messages cannot advance the new count.
					if (timer != null) {
						try {
							minPredegree = secondPredegree = hourPredegree = 0;
							m_ivSecProcessHand.setVisibility(View.GONE);
							m_ivMinProgress.setVisibility(View.GONE);
							m_ivHourProgress.setVisibility(View.GONE);
							m_nTenthSeconds = 0;
							task.cancel();
							task = null;
							timer.cancel();
							timer.purge();
							timer = null;
							handler.removeMessages(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (timer == null) {
						if (task == null) {
							m_ivMinProgress.setVisibility(View.VISIBLE);
							m_ivSecProgress.setVisibility(View.VISIBLE);
							m_ivHourProgress.setVisibility(View.VISIBLE);
							task = new TimerTask() {
								@Override
								public void run() {
									// The first tick allocates a Message and later ticks take one
									// from the pool, always kept in the shared msg field.
									if (null == msg) {
										msg = new Message();
									} else {
										msg = Message.obtain();
									}
									msg.what = 1;
									handler.sendMessage(msg);
								}
							};
						}
						// A daemon timer, so it does not keep the process alive. The first tick
						// fires after 100 ms and then every 100 ms.
						timer = new Timer(true);
						timer.schedule(task, 100, 100);
					}
				}
			}
		}
	};

	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// These two actions are the exact strings onReceive compares against.
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED");
		return intentFilter;
	}

	@Override
	public void updateView(int tag) {
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		// Unknown tags return early. For TAG_BT_STATE, a false value resets the speed text.
		if (null == prop) {
			return;
		}
		switch (tag) {
		case ViewTag.TAG_BT_STATE: {
			if (!prop.getBoolData()) {
				clearUi();
			}
		}
			break;
		default:
			break;
		}
	}

	private final void clearUi() {
		m_tvCarSpeed.setText("--|--");		
	}

	/**
	 * 100 KM Test is over
	 */
	public void testOver() {
		mApp.getObtezoModel().getCarInfoModule().m_nSpeedTestStatus = 0;
		m_bIsJiShi = false;
		// The reset and the end sound happen only if the clock was running. A test that never
		// started ends silently.
		if (timer != null) {
			try {
				minPredegree = secondPredegree = hourPredegree = 0;
				m_ivSecProcessHand.setVisibility(View.GONE);
				m_ivMinProgress.setVisibility(View.GONE);
				m_ivHourProgress.setVisibility(View.GONE);
				m_nTenthSeconds = 0;
				task.cancel();
				task = null;
				timer.cancel();
				timer.purge();
				timer = null;
				handler.removeMessages(1);
				//提示测试结束
				mApp.getObtezoModel().getCarInfoModule()
						.audioWarn(R.raw.car_run_test_end,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	

		deInitData();
		// deInitData runs before this send, so this activity does not receive its own failure
		// broadcast.
		sendOneBroadcast("CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL", null);
		finish();
	}

	/**
	 * 发送广播给主UI
	 */
	public void sendOneBroadcast(String action, String value) {
		final Intent intent = new Intent(action);
		// The extra is attached only for a non-null value, so the failure broadcast carries no
		// data.
		if (value != null) {
			intent.putExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA", value);
		}
		ObtezoApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * 释放所有imageview的引用
	 */
	private void releaseImageViews() {
		releaseImageView(m_ivMinProgress);
		releaseImageView(m_ivMinProcessHand);
		releaseImageView(m_ivHourProgressHand);
		releaseImageView(m_ivHourProgress);
		releaseImageView(m_ivSecProcessHand);
		releaseImageView(m_ivSecProgress);
	}

	/**
	 * 释放imageview 在Activity销毁时调用
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (null != d) {
			// Clearing the callback stops the drawable from keeping a reference to its view.
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseImageViews();
		// The receiver may already be gone after testOver. deInitData tolerates that case.
		deInitData();
		if (timer != null) {
			timer.cancel();
		}
	}

	public void deInitData() {
		try {
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (final IllegalArgumentException e) {
			// Only the "Receiver not registered" error is swallowed, which makes a second
			// unregister harmless. Any other IllegalArgumentException is rethrown.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}
}
