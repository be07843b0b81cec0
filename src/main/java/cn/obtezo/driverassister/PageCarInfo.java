/*
 * Builds and maintains the car-information page. It inflates a layout and wires nine buttons, each
 * of which opens a diagnostic activity. It fills six result fields from readings held in the
 * application's car-info module. createView must run first, because it binds the widgets, does an
 * initial refresh, registers a receiver for six monitor actions and sends page id 1 to the
 * car-info module. Each matching broadcast triggers refreshCarInfoData, which runs six per-system
 * checks: each formats a reading, writes false to the shared m_bCarHealthy flag when a value is
 * out of range, and sets mIsChecked once a reading exists. onDestroy unregisters the receiver, and
 * updateView blanks the page when the TAG_BT_STATE property holds false.
 */
package cn.obtezo.driverassister;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.model.ObtezoModel;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

/**
 * Not an Android component itself: createView, onResume and onDestroy only run when called from
 * outside, and the context passed in must be an Activity because getActivity casts it.
 */
public class PageCarInfo {
	private static final String TAG= PageCarInfo.class.getSimpleName();
	/**
	 * Used to inflate the layout, to start the diagnostic activities and, through getActivity, to
	 * register the receiver; a non-Activity context makes createView throw ClassCastException.
	 */
	private Context context = null;
	
	Button m_btnFaultDetectionSystem;
	Button m_btnPowerSupplySystem;
	Button m_btnTheAirIntakeSystem;
	Button m_btnIdleSpeedControlSystem;
	Button m_btnCoolingSystem;
	Button m_btnDischargeSystem;
	Button m_btnCarIdSystem;
	Button m_btnSpeedTest;
	Button m_btnFastDetection;
    
    TextView m_tvFaultDetectionSystem;
	TextView m_tvPowerSupplySystem;
	TextView m_tvTheAirIntakeSystem;
	TextView m_tvIdleSpeedControlSystem;
	TextView m_tvCoolingSystem;
	TextView m_tvDischargeSystem;	
	TextView m_tvCheckTime;
	ImageView m_ivCarState;
	/**
	 * Becomes true as soon as any of the six checks finds a reading that is not its sentinel;
	 * nothing in this class sets it back to false, so once true the page keeps showing the check
	 * time and a good or bad image.
	 */
	boolean  mIsChecked = false;
	
    /**
     * One shared listener for all nine buttons, telling them apart by reference equality against
     * the fields set in initCarInfoView, so it only matches after that method has run on the same
     * view. Each branch starts its target activity with an explicit intent carrying no extras.
     */
    View.OnClickListener btnOnClick = new View.OnClickListener()
	{
        public void onClick(View v) 
        {
        	if(v == m_btnFaultDetectionSystem){
        		//跳转到故障码查询
        		Intent intent = new Intent();
        		intent.setClass(context, ErrorQueryActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnPowerSupplySystem){
        		//跳转到供电系统
        		Intent intent = new Intent();
        		intent.setClass(context, PowerSupplySystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnTheAirIntakeSystem){
        		//跳转到进气系统
        		Intent intent = new Intent();
        		intent.setClass(context, AirIntakeSystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnIdleSpeedControlSystem){
        		//跳转到怠速控制系统
        		Intent intent = new Intent();
        		intent.setClass(context, IdleSpeedControlSystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnCoolingSystem){
        		//跳转到冷却系统
        		Intent intent = new Intent();
        		intent.setClass(context, CoolingSystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnDischargeSystem){
        		//跳转到排放系统
        		Intent intent = new Intent();
        		intent.setClass(context, DischargeSystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnCarIdSystem){
        		//跳转到车辆识别码
        		Intent intent = new Intent();
        		intent.setClass(context, CarIdSystemActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnSpeedTest){
        		//跳转到车速测试
        		Intent intent = new Intent();
        		intent.setClass(context, OneHundredKiloMeterTestActivity.class);
        		context.startActivity(intent);
        	}
        	else if(v == m_btnFastDetection){
        		//跳转到速检
        		Intent intent = new Intent();
        		intent.setClass(context, FastDetectCarActivity.class);
        		context.startActivity(intent);
        	}
        }
    };
	
	//广播动作，单片机消息接收广播
	private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action = "+action);
			// The action is only printed; any of the six actions in makeUiUpdateIntentFilter leads
			// to the same full refresh of every field.
			refreshCarInfoData();
		}
	};
	
	/**
	 * Initialized before the constructor body runs, so the application singleton must already
	 * exist when the page is created.
	 */
	ObtezoApplication mApp = ObtezoApplication.getInstance();
	public PageCarInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * Widgets are bound before the first refresh writes to them, and the receiver is registered
	 * only after that refresh. The view is inflated with a null root, so the caller must attach it
	 * to its own hierarchy.
	 */
	public View createView() {
	    
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_car_info, null);
		initCarInfoView(v);
		refreshCarInfoData();
		// 注册一个广播
		getActivity().registerReceiver(m_uiUpdateReceiver,makeUiUpdateIntentFilter());
		// Tells the car-info module which page is now showing, using page id 1.
		setToMcuPageId((byte)1);
		return v;
	}
	
	/**
	 * Every lookup assumes the id exists in activity_car_info; a missing id leaves a null field,
	 * and the next setOnClickListener or refresh throws NullPointerException.
	 */
	public void initCarInfoView(View v) {
		m_btnFaultDetectionSystem = (Button) v.findViewById(R.id.car_info_bt_fault_detection_systems);
		m_btnFaultDetectionSystem.setOnClickListener(btnOnClick);
		m_btnPowerSupplySystem = (Button) v.findViewById(R.id.car_info_bt_power_supply_system);
		m_btnPowerSupplySystem.setOnClickListener(btnOnClick);
		m_btnTheAirIntakeSystem = (Button) v.findViewById(R.id.car_info_bt_the_air_intake_system);
		m_btnTheAirIntakeSystem.setOnClickListener(btnOnClick);
		m_btnIdleSpeedControlSystem = (Button) v.findViewById(R.id.car_info_bt_idle_speed_control_system);
		m_btnIdleSpeedControlSystem.setOnClickListener(btnOnClick);
		m_btnCoolingSystem = (Button) v.findViewById(R.id.car_info_bt_cooling_system);
		m_btnCoolingSystem.setOnClickListener(btnOnClick);
		m_btnDischargeSystem = (Button) v.findViewById(R.id.car_info_bt_discharge_system);
		m_btnDischargeSystem.setOnClickListener(btnOnClick);
		m_btnCarIdSystem = (Button) v.findViewById(R.id.car_info_bt_car_id_system);
		m_btnCarIdSystem.setOnClickListener(btnOnClick);
		m_btnSpeedTest = (Button) v.findViewById(R.id.car_info_bt_speed_test);
		m_btnSpeedTest.setOnClickListener(btnOnClick);
		m_btnFastDetection = (Button) v.findViewById(R.id.car_info_bt_fast_detection);
		m_btnFastDetection.setOnClickListener(btnOnClick);
		
		//故障检测结果
		m_tvFaultDetectionSystem = (TextView) v.findViewById(R.id.car_info_text_fault_detection_systems);
		//供电系统检测结果
		m_tvPowerSupplySystem = (TextView) v.findViewById(R.id.car_info_text_power_supply_system);
		//进气系统检测结果
		m_tvTheAirIntakeSystem = (TextView) v.findViewById(R.id.car_info_text_the_air_intake_system);
		//怠速控制系统检测结果
		m_tvIdleSpeedControlSystem = (TextView) v.findViewById(R.id.car_info_text_idle_speed_control_system);
		//冷却系统检测结果
		m_tvCoolingSystem = (TextView) v.findViewById(R.id.car_info_text_cooling_system);
		//排放系统检测结果
		m_tvDischargeSystem = (TextView) v.findViewById(R.id.car_info_text_discharge_system);
		//检测时间
		m_tvCheckTime = (TextView) v.findViewById(R.id.car_info_text_check_time);
		//车辆状态检查结果图片
		m_ivCarState = (ImageView) v.findViewById(R.id.car_info_image_state);
	
	}

	/**
	 * Runs the six checks in a fixed order and only then reads mIsChecked, because the checks are
	 * what set it. Only the fault-code check feeds bIsHealthy. The other five return values are
	 * not used here, although those checks write false to m_bCarHealthy themselves when a value is
	 * out of range.
	 */
	public void refreshCarInfoData(){
		
		boolean  bIsHealthy = true;
		
		// 1、故障检测结果
		if(!updateMonitorErrorNum()){
			bIsHealthy = false;
		}
		
		// 2、供电系统检测结果
		if(!updatePowerSupplySystem()){
		}
		// 3、进气系统检测结果
		if(!updateAirinSystemDoor()){
		}
		// 4、怠速控制系统检测结果
		if(!updateIdleSpeedControlSystem()){
		}
		// 5、冷却系统检测结果
		if(!updateCoolingSystem()){
		}
		// 6、排放系统检测结果
		if(!updateDischargeSystem()){
		}
		// 7、获取上次检测时间，如果没有获取到，则显示--|--
		if(!mIsChecked){
			// No reading has arrived during this page's life, so the state image and the check
			// time show the unchecked placeholder.
			m_ivCarState.setImageResource(R.drawable.car_info_uncheck);
			m_tvCheckTime.setText("--|--");
		}
		else{
			// After the literal label, the range shows the first monitor time from the settings
			// module and the current monitor time from the car-info module.
			String str = String.format("监测时间："+"%s ~ %s", mApp.getObtezoModel().getSettingsModule().m_strTheFirstTimeMonitorTime,mApp.getObtezoModel().getCarInfoModule().m_strTheCurMonitorTime);
			m_tvCheckTime.setText(str);
			
			if(bIsHealthy){
				// Writes true whenever the fault count is not positive, even if an earlier check
				// in the same pass wrote false, so the stored flag and the image end up following
				// the fault-code result alone.
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = true;
		    	m_ivCarState.setImageResource(R.drawable.car_info_good);    		
	    	}
	    	else{
	    		mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
	    		m_ivCarState.setImageResource(R.drawable.car_info_bad);
	    	}			
		}
	}
	
	private Activity getActivity(){
		return (Activity)context;
	}
	
	public void onResume(){
	}

	/**
	 * It only unregisters the receiver, so the owner must call it when the page goes away.
	 */
	public void onDestroy(){
		Log.e(TAG, "onDestroy");
		deInitData();
	}
	
	/**
	 * On a repeated call, the "Receiver not registered" exception is swallowed, so it does not
	 * crash; any other IllegalArgumentException is rethrown.
	 */
	public void deInitData(){
		try {
			getActivity().unregisterReceiver(m_uiUpdateReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}
	
	/**
	 * The filter matches these six literal strings exactly, so senders must broadcast these exact
	 * text values.
	 */
	private static IntentFilter makeUiUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE");
		intentFilter.addAction("CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK");
		
		return intentFilter;
	}
	
	/**
	 * Only the TAG_BT_STATE id is handled; other ids, and ids with no property in the view model,
	 * are ignored.
	 */
	public void updateView(int id){

		PropBase prop = mApp.getViewModel().getViewProperty(id);
		if( prop==null ){
			return;
		}
		
		switch (id) {

		// 连接状态
		case ViewTag.TAG_BT_STATE:
			// A false value clears the result fields; a true value changes nothing here, and the
			// fields wait for the next broadcast to refill them.
			if(false == prop.getBoolData()){
				clearUi();
			}
			break;
			
		}
	}

	/**
	 * Resets all six result fields to the placeholder in the normal color, and resets the state
	 * image and check time to their unchecked look; mIsChecked is left as it is.
	 */
	private final void clearUi() {
		m_tvFaultDetectionSystem.setText("--|--");
		m_tvFaultDetectionSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
		
	    m_tvPowerSupplySystem.setText("--|--");
	    m_tvPowerSupplySystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
	    
	    m_tvTheAirIntakeSystem.setText("--|--");
	    m_tvTheAirIntakeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
	    
	    m_tvIdleSpeedControlSystem.setText("--|--");
	    m_tvIdleSpeedControlSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
	    
	    m_tvCoolingSystem.setText("--|--");
	    m_tvCoolingSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
	    
	    m_tvDischargeSystem.setText("--|--");
	    m_tvDischargeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
		
	    m_ivCarState.setImageResource(R.drawable.car_info_uncheck);
	    
	    m_tvCheckTime.setText("--|--");
	}
	
	/**
	 * The only place the page id reaches setToMcuAppPage.
	 */
	private void setToMcuPageId(byte id){
		mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(id);
	}

	
	// 1、故障检测结果
	private boolean updateMonitorErrorNum(){
    	// A count of -1 means no fault-code reading yet and 0 means none found. Any positive count
    	// marks the car unhealthy: 2 shows text_has_fault_code in the abnormal color and returns
    	// false.
    	int nErrorNum = mApp.getObtezoModel().getCarInfoModule().m_nMonitorErrorNum;
    	boolean isHealthy = true;
    	if(nErrorNum == -1){
    		m_tvFaultDetectionSystem.setText("--|--");
    		m_tvFaultDetectionSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}
    	else{
    		// Any reading, even zero faults, counts as a completed check.
    		mIsChecked = true;
    		if(nErrorNum > 0){
    			m_tvFaultDetectionSystem.setText(R.string.text_has_fault_code);
        		m_tvFaultDetectionSystem.setTextColor(ObtezoModel.CAR_INFO_ABNORMAL_COLOR);
        		isHealthy = false;
        		mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
    		}
    		else{
    			m_tvFaultDetectionSystem.setText(R.string.text_no_fault_code);
    			m_tvFaultDetectionSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    		}
    	}
    	
    	return isHealthy;
	}	
	
	// 2、供电系统检测结果
	private boolean updatePowerSupplySystem(){
    	// Sentinel -1 means no voltage reading yet.
    	int nVoltage = mApp.getObtezoModel().getCarInfoModule().m_nMonitorVoltage;
    	boolean bNormal = true;
    	if(nVoltage == -1){
    		m_tvPowerSupplySystem.setText("--|--");
    		m_tvPowerSupplySystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}else{
    		mIsChecked = true;
			// The raw value is in thousandths of a volt: 12600 becomes 12.6 and shows as "12.6V".
			double f = (double)nVoltage/1000;
			// Normal is 10 to 15 inclusive. A raw 9800 gives 9.8, returns false and clears
			// m_bCarHealthy, while the text keeps the normal color.
			if(f<10 || f>15){
				bNormal = false;
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
			}
			if(bNormal){
				m_tvPowerSupplySystem.setText(String.format("%.1fV", f));
    			m_tvPowerSupplySystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
			}
			else{
				m_tvPowerSupplySystem.setText(String.format("%.1fV", f));
    			m_tvPowerSupplySystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);		
			}
    	}
    	return bNormal;
	}
	
	// 3、进气系统检测结果
	private boolean updateAirinSystemDoor(){
		int nAirinDoor = mApp.getObtezoModel().getCarInfoModule().m_nAirinSystemValue;
    	boolean bNormal = true;
    	if(nAirinDoor == -1){
    		m_tvTheAirIntakeSystem.setText("--|--");
    		m_tvTheAirIntakeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}else{
    		mIsChecked = true;
			// Scales a raw 0–255 value to percent: 60 gives 60*100/255 = 23.53, shown as "23.5%".
			// The cast to double before multiplying keeps the fraction.
			double f = (double)nAirinDoor*100/255;
			// Normal lies between 20.7 and 27.6 percent inclusive; a raw 50 gives 19.6 and fails.
			if(f<20.7 || f>27.6){
				bNormal = false;
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
			}
			if(bNormal){
				m_tvTheAirIntakeSystem.setText(String.format("%.1f", f)+"%");
    			m_tvTheAirIntakeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
			}
			else{
				m_tvTheAirIntakeSystem.setText(String.format("%.1f", f)+"%");
    			m_tvTheAirIntakeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);		
			}
    	}
    	return bNormal;
	}

	// 4、怠速控制系统检测结果
	private boolean updateIdleSpeedControlSystem(){
    	// -1 means no reading; otherwise the value is shown unchanged with an r/min suffix.
    	int nTurnSpeed = mApp.getObtezoModel().getCarInfoModule().m_nMonitorTurnSpeed;
    	boolean bNormal = true;
    	if(nTurnSpeed == -1){
    		m_tvIdleSpeedControlSystem.setText("--|--");
    		m_tvIdleSpeedControlSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}else{
    		mIsChecked = true;
			// Normal is 650 to 984 inclusive; a reading of 1000 returns false and clears
			// m_bCarHealthy.
			if(nTurnSpeed<650 || nTurnSpeed>984){
				bNormal = false;
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
			}
			if(bNormal){
				m_tvIdleSpeedControlSystem.setText(String.format("%dr/min", nTurnSpeed));
    			m_tvIdleSpeedControlSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
			}
			else{
				m_tvIdleSpeedControlSystem.setText(String.format("%dr/min", nTurnSpeed));
    			m_tvIdleSpeedControlSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);		
			}
    	}
    	return bNormal;		
	}

	// 5、冷却系统检测结果
	private boolean updateCoolingSystem(){
    	int nTemperature = mApp.getObtezoModel().getCarInfoModule().m_nMonitorWaterTemperature;
    	boolean bNormal = true;
    	// The sentinel here is -10000, not -1, so a raw -1 is treated as a real reading.
    	if(nTemperature == -10000){
    		m_tvCoolingSystem.setText("--|--");
    		m_tvCoolingSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}else{
    		mIsChecked = true;
			// The stored value carries a 40-degree offset: a raw 130 shows as "90°C".
			int n = nTemperature-40;
			// Normal is 0 to 112°C after the offset, which is a raw 40 to 152; a raw 160 gives 120
			// and fails.
			if(n<0 || n>112){
				bNormal = false;
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
			}
			if(bNormal){
				m_tvCoolingSystem.setText(String.format("%d°C", n));
    			m_tvCoolingSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
			}
			else{
				m_tvCoolingSystem.setText(String.format("%d°C", n));
    			m_tvCoolingSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);		
			}
    	}
    	return bNormal;		
	}
	
	// 6、排放系统检测结果
	private boolean updateDischargeSystem(){
		//定义四个温度，分别记录当前支持的温度
		int nTemperatureBankOne1 = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne1;
		// Slot i holds bank i's temperature when the support map marks that bank as supported; -1
		// marks a slot that is not displayed.
		int[] nTemperatures = {-1, -1, -1, -1};
    	boolean bNormal = true;
    	// Only the first bank's value is tested against the sentinel; once it is present, all four
    	// banks are considered.
    	if(nTemperatureBankOne1 == -10000){
    		m_tvDischargeSystem.setText("--|--");
    		m_tvDischargeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}else{
    		mIsChecked = true;
    		// Reads the entries keyed 0x3c to 0x3f in m_mapSurpportPID, so all four keys must be
    		// present: get returns null for a missing key, and the .support access then throws
    		// NullPointerException.
    		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3c).support == 1){
				nTemperatures[0] = nTemperatureBankOne1;
				// Each supported bank must lie within 300 to 800 inclusive; a single outlier among
				// the four makes the whole system abnormal.
				if(nTemperatureBankOne1 < 300 || nTemperatureBankOne1 > 800){
					bNormal = false;
				}
    		}
    		
    		int nTemperatureBankOne2 = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankOne2;
    		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3d).support == 1){
				nTemperatures[1] = nTemperatureBankOne2;
				if(nTemperatureBankOne2 < 300 || nTemperatureBankOne2 > 800){
					bNormal = false;
				}
    		}
    		int nTemperatureBankTwo1 = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo1;
    		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3e).support == 1){
				nTemperatures[2] = nTemperatureBankTwo1;
				if(nTemperatureBankTwo1 < 300 || nTemperatureBankTwo1 > 800){
					bNormal = false;
				}
    		}
    		
    		int nTemperatureBankTwo2 = mApp.getObtezoModel().getCarInfoModule().m_nMonitorThreeCatalystTemperatureBankTwo2;
    		if(mApp.getObtezoModel().getCarInfoModule().m_mapSurpportPID.get(0x3f).support == 1){
				nTemperatures[3] = nTemperatureBankTwo2;
				if(nTemperatureBankTwo2 < 300 || nTemperatureBankTwo2 > 800){
					bNormal = false;
				}
    		}
			if(bNormal){
	    		// Each supported slot overwrites the text in turn, so the last supported bank
	    		// stays on screen. With slots 0 and 2 supported at 450 and 520, the field shows
	    		// "520°C". If no slot is supported, the text keeps its previous value.
	    		for(int i=0; i<4; i++){
	    			if (nTemperatures[i] != -1) {
	    				m_tvDischargeSystem.setText(String.format("%d°C", nTemperatures[i]));
	    			}
	    		}
				m_tvDischargeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
			}
			else{
	    		for(int i=0; i<4; i++){
	    			if (nTemperatures[i] != -1) {
	    				m_tvDischargeSystem.setText(String.format("%d°C", nTemperatures[i]));
	    			}
	    		}
				m_tvDischargeSystem.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);				
				// Unlike in the other checks, the shared flag is cleared here, after the text is
				// set, rather than at the range test.
				mApp.getObtezoModel().getCarInfoModule().m_bCarHealthy = false;
			}
    	}
    	return bNormal;		
	}

}
