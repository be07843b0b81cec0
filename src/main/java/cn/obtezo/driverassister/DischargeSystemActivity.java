/*
 * Shows a catalytic-converter temperature against a fixed 300–800 range, drawn from up to four
 * bank/sensor slots whose support-map keys are 0x3c to 0x3f. initData and the broadcast receiver
 * each gather readings from the car-info module for every slot marked supported, then show the
 * first gathered slot as "N°C". Slots live in four-element arrays in which -1 means not gathered.
 * Disconnects reported to updateView reset the reading to a placeholder. onDestroy unregisters the
 * receiver and ignores the case where registration never happened; an exception during setup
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

public class DischargeSystemActivity extends MyCommonActivity {
	private static final String TAG = DischargeSystemActivity.class.getSimpleName();
	ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    Button m_btBack;
	TextView m_tvNormalRange;
	TextView m_tvDetectionValue;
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
	        mViewRoot = (ViewGroup)layoutInflater.inflate(R.layout.activity_discharge_system, null);
	        // finish() does not leave onCreate, so the remaining setup steps still run after it.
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

	public void initData(){
		// Fixed text that matches the 300/800 bounds used for bInRange below.
		m_tvNormalRange.setText("300~800°C"); 
		// 三元催化器温度检测
		boolean bInRange=true;
		boolean bLongInRange=true;
		// -1 is the "not gathered" marker for these arrays, and a slot keeps it when its key is
		// not marked supported. A real reading of -1 would therefore be indistinguishable from an
		// empty slot and skipped when choosing what to show.
		int nTemperature = -1,nLongTemperature = -1;
		int[] nTemperatures = new int[]{-1,-1,-1,-1};
		int[] nLongTemperatures = new int[]{-1,-1,-1,-1};
		// get(0x3c) is dereferenced directly, so the support map must hold entries for all four
		// keys. Otherwise a NullPointerException reaches the catch in onCreate and the activity
		// finishes.
		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3c).support == 1)
		{
			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne1;
			// Any supported reading outside 300..800 clears bInRange. Both branches at 490 show the
			// same slot, so bInRange does not change the displayed text.
			if(nTemperature<300 || nTemperature>800){
				bInRange = false;
			}
			// The reading is stored whether or not it is in range; the bounds affect only the
			// flags, never which slot is stored.
			nTemperatures[0] = nTemperature;
			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankOne1;
			if(nLongTemperature<300 || nLongTemperature>800){
				bLongInRange = false;
			}
			nLongTemperatures[0] = nLongTemperature;
		} 
		// Same steps for the second slot, filling index 1 of both arrays.
		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3d).support == 1)
		{
			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne2;
			if(nTemperature<300 || nTemperature>800){
				bInRange = false;
			}
			nTemperatures[1] = nTemperature;
			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankOne2;
			if(nLongTemperature<300 || nLongTemperature>800){
				bLongInRange = false;
			}
			nLongTemperatures[1] = nLongTemperature;
		}
		// Third slot, index 2 of both arrays.
		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3e).support == 1)
		{
			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo1;
			if(nTemperature<300 || nTemperature>800){
				bInRange = false;
			}
			nTemperatures[2] = nTemperature;
			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankTwo1;
			if(nLongTemperature<300 || nLongTemperature>800){
				bLongInRange = false;
			}
			nLongTemperatures[2] = nLongTemperature;
		}
		// Fourth slot, index 3; together the four blocks fill the arrays in key order, which fixes
		// the display priority.
		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3f).support == 1)
		{
			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo2;
			if(nTemperature<300 || nTemperature>800){
				bInRange = false;
			}
			nTemperatures[3] = nTemperature;
			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankTwo2;
			if(nLongTemperature<300 || nLongTemperature>800){
				bLongInRange = false;
			}
			nLongTemperatures[3] = nLongTemperature;
		}
		// The placeholder shows only while every bank holds the -10000 "no data" marker. For
		// example, with slot 0 unsupported and slot 1 at 650, "650°C" is shown.
		if(mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne1 != -10000
				|| mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne2 != -10000
				|| mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo1 != -10000
				|| mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo2 != -10000)
		{
			if(bInRange == false)
			{
				// Picks the lowest index that is not -1. For slots {-1, 720, 410, -1} this shows
				// "720°C". If no slot was gathered while some raw value differs from -10000, the
				// loop finds nothing and the text stays as it was.
				for(int i=0;i<4;i++)
				{
					if(nTemperatures[i] != -1)
					{
						m_tvDetectionValue.setText(String.format("%d°C",nTemperatures[i])); 
						break;
					}
				}
			}
			else
			{
				for(int i=0;i<4;i++)
				{
					if(nTemperatures[i] != -1)
					{
						m_tvDetectionValue.setText(String.format("%d°C",nTemperatures[i])); 
						break;
					}
				}
			}
		}
		else{
			// Here the placeholder comes from a string resource, while clearUi writes the literal
			// "--|--".
			m_tvDetectionValue.setText(R.string.text_car_property_value_empty_second); 
		}
		if(bLongInRange)
		{
			for(int i=0;i<4;i++)
			{
				if(nLongTemperatures[i] != -1)
				{
					break;
				}
			}
		}
		else
		{
			for(int i=0;i<4;i++)
			{
				if(nLongTemperatures[i] != -1)
				{
					break;
				}
			}
		}
		
		// Registered after the initial text is set, so later broadcasts are not overwritten by
		// this method.
		registerReceiver(m_uiUpdateReceiver,makeUiUpdateIntentFilter());
	}
	/**初始化控件指针**/
	private void initPageWidget() {
		m_btBack = (Button)mViewRoot.findViewById(R.id.discharge_system_bt_back);
		m_btBack.setOnClickListener(btnOnClick);
		m_tvNormalRange = (TextView)mViewRoot.findViewById(R.id.discharge_system_text_the_normal_range);
		m_tvDetectionValue = (TextView)mViewRoot.findViewById(R.id.discharge_system_text_the_detection_value);		
	}
	
    /**接收广播，更新界面**/
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent serves only as a trigger: no extra is read, and all values are re-read
            // from the car-info module.
            final String action = intent.getAction();
            System.out.println("action = " + action);
            if("CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK".equals(action)) { //三元催化器温度检测
            	int nTemperature = -1,nLongTemperature = -1;
            	boolean bInRange=true;
        		boolean bLongInRange=true;
        		int[] nTemperatures = new int[]{-1,-1,-1,-1};
    			int[] nLongTemperatures = new int[]{-1,-1,-1,-1};
        		// Same precondition as initData: all four support-map entries must exist, or a
        		// NullPointerException is thrown out of onReceive.
        		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3c).support == 1)
        		{
        			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne1;
        			if(nTemperature<300 || nTemperature>800){
        				bInRange = false;
        			}
        			nTemperatures[0] = nTemperature;
        			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankOne1;
        			if(nLongTemperature<300 || nLongTemperature>800){
        				bLongInRange = false;
        			}
        			nLongTemperatures[0] = nLongTemperature;
        		} 
        		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3d).support == 1)
        		{
        			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne2;
        			if(nTemperature<300 || nTemperature>800){
        				bInRange = false;
        			}
        			nTemperatures[1] = nTemperature;
        			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankOne2;
        			if(nLongTemperature<300 || nLongTemperature>800){
        				bLongInRange = false;
        			}
        			nLongTemperatures[1] = nLongTemperature;
        		}
        		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3e).support == 1)
        		{
        			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo1;
        			if(nTemperature<300 || nTemperature>800){
        				bInRange = false;
        			}
        			nTemperatures[2] = nTemperature;
        			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankTwo1;
        			if(nLongTemperature<300 || nLongTemperature>800){
        				bLongInRange = false;
        			}
        			nLongTemperatures[2] = nLongTemperature;
        		}
        		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3f).support == 1)
        		{
        			nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo2;
        			if(nTemperature<300 || nTemperature>800){
        				bInRange = false;
        			}
        			nTemperatures[3] = nTemperature;
        			nLongTemperature = mApp.getObtezoModel().getSettingsModule().m_nLongMonitorThreeCatalystTemperatureBankTwo2;
        			if(nLongTemperature<300 || nLongTemperature>800){
        				bLongInRange = false;
        			}
        			nLongTemperatures[3] = nLongTemperature;
        		}
        		// Same selection as initData: the first slot that is not -1 is displayed, whatever
        		// bInRange is.
        		if(bInRange == false)
        		{
        			// This path has no -10000 check, so whichever supported slot comes first is
        			// shown with the value the model currently holds. If no slot is supported, the
        			// text is left unchanged.
        			for(int i=0;i<4;i++)
    				{
    					if(nTemperatures[i] != -1)
    					{
    						m_tvDetectionValue.setText(String.format("%d°C",nTemperatures[i])); 
    						break;
    					}
    				}
        		}
        		else
        		{
        			for(int i=0;i<4;i++)
    				{
    					if(nTemperatures[i] != -1)
    					{
    						m_tvDetectionValue.setText(String.format("%d°C",nTemperatures[i])); 
    						break;
    					}
    				}
        		}
        		if(bLongInRange)
        		{
        			for(int i=0;i<4;i++)
    				{
    					if(nLongTemperatures[i] != -1)
    					{
    						break;
    					}
    				}
        			
        		}
        		else
        		{
        			for(int i=0;i<4;i++)
    				{
    					if(nLongTemperatures[i] != -1)
    					{
    						break;
    					}
    				}
        		}
            }
        }
    };

	/**注册广播接收器**/
	private static IntentFilter makeUiUpdateIntentFilter() {
		// Only the catalyst-temperature action is subscribed, so the receiver's single branch
		// covers every intent it gets.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK");
		return intentFilter;
	}

	/**清空界面并显示默认值**/
	private final void clearUi() {
		// Only the reading is reset; the fixed range text set in initData stays.
		m_tvDetectionValue.setText("--|--"); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	/**根据数据模型更新界面**/
	@Override
	public void updateView(int tag) {
		// A null property for the tag means nothing to update, so the screen is left as it is.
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
	public void deInitData() {
		try{
			unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e){
			// Swallows only the "not registered" case, which occurs when onCreate threw before
			// initData registered the receiver; any other IllegalArgumentException propagates.
			if(e.getMessage().contains("Receiver not registered")) {
				//onCreat中未注册
			}else {
				throw e;
			}
		}
	}	
	
	
}
