/*
 * Shows the vehicle's VIN and OBD classification on a screen that closes from its back button or
 * the back key. onCreate inflates the layout, binds the widgets, then initData fills both fields
 * from the car-info module and registers a receiver. Later broadcasts overwrite a field with the
 * string they carry. A disconnect reported through updateView resets both fields to the
 * placeholder. onDestroy unregisters the receiver and tolerates the case where setup failed before
 * registration; any exception during setup finishes the activity.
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

public class CarIdSystemActivity extends MyCommonActivity {
	private static final String TAG = CarIdSystemActivity.class.getSimpleName();
	ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    Button m_btBack;
	TextView m_tvVin; //车架号(VIN)
    TextView m_tvObdType; //OBD系统的分类
	/**
	 * Shared click handler; only the back button reacts, so any other view given this listener
	 * does nothing.
	 */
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
        // initPageWidget must run before initData because initData writes into the TextViews it
        // looks up; an exception anywhere in this block, such as a missing view id, finishes the
        // activity.
        try {
	        layoutInflater = LayoutInflater.from(this);
	        mViewRoot = (ViewGroup)layoutInflater.inflate(R.layout.activity_car_id_system, null);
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
		// Returns false even after finishing, so the key event is reported as not handled by this
		// method.
		return false;
	}	
	
	/* 初始化数据*/
	public void initData(){
		m_tvVin.setText(mApp.getObtezoModel().getCarInfoModule().m_strVinCode); 
		// -1 in m_nObdType means no type is known yet; getObdTypeName is called only for other
		// values.
		if(mApp.getObtezoModel().getCarInfoModule().m_nObdType == -1) {
			m_tvObdType.setText("--|--"); 
		} else {
			m_tvObdType.setText(mApp.getObtezoModel().getCarInfoModule().getObdTypeName(mApp.getObtezoModel().getCarInfoModule().m_nObdType)); 
		}
		// Registered last, so a broadcast cannot reach the receiver before the fields are bound
		// and seeded.
		registerReceiver(m_uiUpdateReceiver,makeUiUpdateIntentFilter());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	
	public void deInitData() {
		try{
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e){
			// Only the "not registered" failure is swallowed, which happens when onCreate threw
			// before initData registered the receiver; any other IllegalArgumentException is
			// rethrown.
			if(e.getMessage().contains("Receiver not registered")) {
				//onCreat中未注册
			}else {
				throw e;
			}
		}
	}	

	/**初始化控件指针**/
	private void initPageWidget() {
		m_btBack = (Button)mViewRoot.findViewById(R.id.car_id_system_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		m_tvVin = (TextView)mViewRoot.findViewById(R.id.car_id_system_text_vim);
		m_tvObdType = (TextView)mViewRoot.findViewById(R.id.car_id_system_text_obd_type);
	}
	/**接收广播，更新界面**/
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Both actions put their text under the same extra key; the string is shown exactly as
            // received, with no placeholder handling or formatting.
            final String action = intent.getAction();
            if("CarInfoDefine.ACTION_CAR_VIN_CODE".equals(action)) { // Vin码
                String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
                m_tvVin.setText(ret);
            } else if("CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE".equals(action)) {//OBD协议类型
            	 String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
            	 m_tvObdType.setText(ret);
            }

        }
    };
	/**注册广播接收器**/
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_VIN_CODE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE");
		return intentFilter;
	}
    /**清空界面**/
	private final void clearUi() {
		m_tvVin.setText("--|--"); 
		m_tvObdType.setText("--|--"); 
	}
	
	/**根据数据模型更新界面**/
	@Override
	public void updateView(int tag) {
		// Called with a view-model tag; a null property means nothing is known for that tag, so
		// the screen is left unchanged.
		PropBase prop = mApp.getViewModel().getViewProperty(tag);
		if(prop == null) return;
		switch(tag) {
		// TAG_BT_STATE carries the OBD connection state. A disconnect resets both fields. A reconnect
		// restores nothing; values return with the next broadcasts.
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
    
    
}
