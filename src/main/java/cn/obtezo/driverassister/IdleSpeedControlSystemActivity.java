/*
 * Shows the engine speed reading next to a fixed normal range. initData fills the reading once
 * from the car info module, showing "--|--" when it is -1. It then registers a receiver that
 * rewrites the text on each turn-speed broadcast; onDestroy unregisters it. A TAG_BT_STATE
 * property carrying false resets the reading to "--|--". The Back key and the back button only
 * close the screen, and unlike the other detection screens, no page id is sent to the MCU here.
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

public class IdleSpeedControlSystemActivity extends MyCommonActivity {
    private final static String TAG = IdleSpeedControlSystemActivity.class.getSimpleName();
	Button m_btBack;						//返回
	TextView m_tvNormalRange;				//正常范围
	TextView m_tvDetectionValue;			//检测值
	
	ViewGroup mViewRoot=null;
	LayoutInflater layoutInflater=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup errors, such as a missing view, are printed and the screen is closed.
        try {
	        layoutInflater = LayoutInflater.from(this);
	        mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_idle_speed_control_system, null);
	        if (null == mViewRoot) finish();
	        setContentView(mViewRoot);
	        
	        initPageWidget();//UI组件使用变量绑定
	
			initData();
        }
        catch (Exception e) {
        	e.printStackTrace();
        	finish();
        }
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){			
            finish();
        }
        // Returns false even for Back, after finish() has been called.
        return false;
	}
	
	
	public void initData(){
		// The range is fixed text and is not read from the model.
		m_tvNormalRange.setText("650~984r/min");
        
    	int nTurnSpeed = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorTurnSpeed;
    	
    	nTurnSpeed = mApp.getObtezoModel().getCarInfoModule().m_nMonitorTurnSpeed;
    	// -1 marks that no reading is available. Otherwise the value is formatted with its unit:
    	// for example, 800 is shown as "800r/min".
    	if (nTurnSpeed != -1) {
    		m_tvDetectionValue.setText(String.format("%dr/min", nTurnSpeed));
    	}
    	else {
            m_tvDetectionValue.setText("--|--");//此处用"--|--"代表无有效数据
    	}
        
        
        // Registered last so that broadcasts only arrive once both text views are bound.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
    }
	
	/**
	 * UI组件使用变量绑定
	 */
	private void initPageWidget() {
		// These lookups have no null checks, so a missing view throws here and onCreate's catch
		// closes the screen.
		m_btBack = (Button)mViewRoot.findViewById(R.id.idle_speed_control_system_bt_back); 
		m_btBack.setOnClickListener(btnOnClick);
		
		m_tvNormalRange = (TextView)mViewRoot.findViewById(R.id.idle_speed_control_system_text_the_normal_range); 
		m_tvDetectionValue = (TextView)mViewRoot.findViewById(R.id.idle_speed_control_system_text_the_detection_value); 
	}

    /**
     * Button组件点击事件
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
            	finish();
			}
		}
	};
	
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        //广播，从而更新UI
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED");
        return intentFilter;
    }
    
    //监听ACTION的广播，从而更新UI
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            // The extra carries the speed as text, and the unit is appended as-is: for example,
            // "720" is shown as "720r/min".
            if ("CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED".equals(action)) {
            	//更新转速
                String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
                m_tvDetectionValue.setText(ret + "r/min");
                int nTurnSpeed = Integer.parseInt(ret);
                
                nTurnSpeed = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorTurnSpeed;
            }
        }
    };
    
    @Override
    public void updateView(int tag) {
        PropBase prop=mApp.getViewModel().getViewProperty(tag);
        if(null!=prop){
        	switch (tag) {
        	// TAG_BT_STATE carrying false clears the reading.
        	case ViewTag.TAG_BT_STATE://待机
        		if(!prop.getBoolData())clearUi();
        		break;
			default:
				break;
			}
        }
    }
    
    /**
     * Only the reading is reset; the normal-range text stays.
     */
    private final void clearUi(){
    	m_tvDetectionValue.setText("--|--");//此处用"--|--"代表无有效数据
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
    }
    //业务模块反初始化
    public void deInitData() {
    	// Only the not-registered case is swallowed, for example when setup threw before initData
    	// ran; any other IllegalArgumentException is rethrown.
    	try {
        	unregisterReceiver(m_uiUpdateReceiver);
    	}
    	catch (IllegalArgumentException e) {
    		if (e.getMessage().contains("Receiver not registered")) {
    			//这里catch保证这个crash是因unregisterReceiver但是Receiver不存在造成，必须利用字符串来判断，否则即便是其他错误的crash，这里也无法很好处理。
    		}
    		else {
                throw e;
    		}
    	}
    }
}
