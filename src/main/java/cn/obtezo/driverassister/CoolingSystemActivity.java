/*
 * Shows the engine coolant reading next to a fixed normal range. onCreate inflates the layout,
 * binds the widgets and runs initData, which formats the current reading from the car-info module
 * and then registers a receiver for water-temperature broadcasts. Those broadcasts replace the
 * shown reading with the string they carry. updateView resets the reading to the placeholder when
 * the OBD connection drops, and onDestroy unregisters the receiver; an exception during setup
 * finishes the activity.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

public class CoolingSystemActivity extends MyCommonActivity {
	private static final String TAG = CoolingSystemActivity.class.getSimpleName();
	ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    Button m_btBack;
	TextView m_tvNormalRange; //正常范围
	TextView m_tvDetectionValue; //检测值
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == m_btBack){
				finish();
			}
		}
	};
	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        try {
	        layoutInflater = LayoutInflater.from(this);
	        mViewRoot = (ViewGroup)layoutInflater.inflate(R.layout.activity_cooling_system, null);
	        // finish() does not return from onCreate, so the remaining setup steps still run after
	        // it.
	        if( mViewRoot == null){
	        	finish();
	        }
	        setContentView(mViewRoot);
	        initPageWidget();
	        initData();
        }catch (Exception e) {
           e.printStackTrace();
           finish();
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}	

	/* 初始化数据*/
	public void initData(){
		// The upper bound 112 is passed straight into the format, giving the text "0~112°C".
		m_tvNormalRange.setText(String.format("0~%d°C", 112)); 
		int nWaterTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorWaterTemperature;
		if(nWaterTemperature != -10000) {
			// 原始值减去40的偏移得到摄氏度
			nWaterTemperature -= 40;
		}
		// The shown reading comes from the car-info module; -10000 marks "no reading" and selects
		// the placeholder.
		nWaterTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorWaterTemperature;
		if(nWaterTemperature != -10000) {
			
			// Worked example: a raw value of 130 minus the 40 offset shows "90°C", and a raw 0
			// would show "-40°C".
			nWaterTemperature -= 40;
			m_tvDetectionValue.setText(String.format("%d°C", nWaterTemperature)); 
		}
		else{
			m_tvDetectionValue.setText("--|--"); 
		}
		
		
		// Registered after the initial text is set, so a broadcast that arrives later is not
		// overwritten by initData.
		registerReceiver(m_uiUpdateReceiver,makeUiUpdateIntentFilter());
	}

	/**初始化控件指针**/
	private void initPageWidget() {
		m_btBack = (Button)mViewRoot.findViewById(R.id.cooling_system_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		m_tvNormalRange = (TextView)mViewRoot.findViewById(R.id.cooling_system_text_the_normal_range);
		m_tvDetectionValue = (TextView)mViewRoot.findViewById(R.id.cooling_system_text_the_detection_value);
	}
	
    /**接收广播，更新界面**/
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            System.out.println("action = " + action);
            if("CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE".equals(action)) { //水温数据
               String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
               // The broadcast string is shown as received; no 40 offset is subtracted on this
               // path, unlike initData.
               m_tvDetectionValue.setText(ret);
               int nWaterTemperature = Integer.parseInt(ret);
               nWaterTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorWaterTemperature;
               if(nWaterTemperature != -1) {
            	   nWaterTemperature -= 40;
               }
            }
        	
        }
    };
	/**注册广播接收器**/
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE");
		return intentFilter;
	}
	/**根据数据模型更新界面**/
	@Override
	public void updateView(int tag) {
		// A null property for the tag means nothing to update, so the method returns without
		// touching the screen.
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if(prop == null) return;
		switch(tag) {
		case ViewTag.TAG_BT_STATE: // OBD连接状态
			boolean connection = prop.getBoolData();
			if( !connection ) {
				clearUi();
			}
			break;
		default:
			break;
		}
	}
	
    /**清空界面并显示默认值**/
	private final void clearUi() {
		// Only the reading is reset; the normal-range text is fixed and stays as initData set it.
		m_tvDetectionValue.setText("--|--"); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	
	public void deInitData() {
		try{
			// Registration happens at the end of initData, so if onCreate failed earlier this call
			// throws the "not registered" exception handled below.
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e){
			if(e.getMessage().contains("Receiver not registered")) {
				//onCreat中未注册
			}else {
				throw e;
			}
		}
	}		
	
}
