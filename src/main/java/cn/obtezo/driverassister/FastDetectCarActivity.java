/*
 * Shows PID readings from the car info module and lets the user start a fast detection on the MCU
 * and choose whether all PIDs are listed. The show-all choice is stored in the settings module.
 * Each refresh first calls showPid on the car info module, then copies its PID list into the
 * adapter. A receiver shows a progress overlay on the detection-begin broadcast; on the end
 * broadcast it refreshes the list and hides the overlay. The receiver is registered at the end of
 * initData and unregistered in onDestroy.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obtezo.driverassister.util.MyPidListAdapter;
import cn.obtezo.driverassister.util.PID;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

import java.util.ArrayList;
import java.util.List;

public class FastDetectCarActivity extends MyCommonActivity {
	Button m_btBack;
	Button m_btFastDetectCar;
	CheckBox m_cbShowAll;//全部显示
	ListView m_lvPid;
	RelativeLayout m_rlProgressBar;
	
	MyPidListAdapter m_adapterPidList;
	List<PID> m_pidListData = new ArrayList<PID>();
	
	ViewGroup mViewRoot=null;
	LayoutInflater layoutInflater=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup errors, such as a view missing from the layout, are printed and the screen is
        // closed.
        try {
	        layoutInflater = LayoutInflater.from(this);
	        mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_fast_detect_car, null);
	        if (null == mViewRoot) finish();
	        setContentView(mViewRoot);
	        
	        initPageWidget();//UI组件使用变量绑定
	        
			initData();
			
			// Sent only after setup succeeds, because an exception above skips it.
			setToMcuPageId((byte)3);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	finish();
        }
	}
	
	public void initPageWidget() {
		m_btBack = (Button)mViewRoot.findViewById(R.id.fast_detect_car_bt_back); 
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btFastDetectCar = (Button)mViewRoot.findViewById(R.id.fast_detect_car_bt_fast_detect); 
		m_btFastDetectCar.setOnClickListener(btnOnClick);
		
		m_cbShowAll = (CheckBox)mViewRoot.findViewById(R.id.fast_detect_car_cb_show_all_pid); 
		m_cbShowAll.setOnCheckedChangeListener(cbOnClick);
		
		m_rlProgressBar = (RelativeLayout)mViewRoot.findViewById(R.id.fast_detect_car_rl_progress_bar);

		m_lvPid = (ListView)mViewRoot.findViewById(R.id.fast_detect_car_listview_pid); 
		// The adapter starts on the empty field list; refreshPidList and clearUi replace its
		// contents with copies.
		m_adapterPidList = new MyPidListAdapter(this, m_pidListData);
        m_lvPid.setAdapter(m_adapterPidList);
		
		m_lvPid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
        });
	}
	
    public void initData(){
        
    	refreshPidList();
    	
    	// cbOnClick is already attached at this point. If the stored value differs from the box's
    	// current state, setChecked fires it, which writes the same value back and refreshes the
    	// list a second time.
    	m_cbShowAll.setChecked(mApp.getObtezoModel().getSettingsModule().isFastDetectionShowAll());
        
        // Registered last so that broadcasts only arrive once the widgets are bound.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
    }
    
    /**
     * CheckBox组件点击事件
     */
    CompoundButton.OnCheckedChangeListener cbOnClick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
			// The new choice is saved to the settings module first, and the list is then rebuilt.
			if (buttonView == m_cbShowAll) {
				mApp.getObtezoModel().getSettingsModule().setFastDetectionShowAll(isChecked);
				refreshPidList();
			}
		}
	};

    /**
     * Button组件点击事件
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
            	//全车检测界面
            	setToMcuPageId((byte)4);
            	finish();
            }
			else if (m_btFastDetectCar == v) {
				// This only sends the request; the overlay and the list react to the begin and end
				// broadcasts.
				mApp.getObtezoModel().getCarInfoModule().setToMcuFastDetection();
			}
		}
	};
	
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        //广播，从而更新UI
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_FAST_DETECTION_END");
        return intentFilter;
    }
    
    //监听ACTION的广播，从而更新UI
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            System.out.println("action = " + action);
            
            // The overlay stays visible from BEGIN until END; if END never arrives, only clearUi
            // hides it.
            if ("CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN".equals(action)) {
            	//开始检测
            	m_rlProgressBar.setVisibility(View.VISIBLE);
            }
            else if ("CarInfoDefine.ACTION_CAR_FAST_DETECTION_END".equals(action)) {
            	// The list is refreshed before the overlay is hidden, so the new results are
            	// already in place when it disappears.
            	refreshPidList();
            	//检测结束
            	m_rlProgressBar.setVisibility(View.GONE);
            }
        }
    };
    
    @Override
    public void updateView(int tag) {
        PropBase prop=mApp.getViewModel().getViewProperty(tag);
        if(null!=prop){
        	switch (tag) {
        	case ViewTag.TAG_BT_STATE://待机
        		if(!prop.getBoolData())clearUi();
        		break;
			default:
				break;
			}
        }
    }
    
    /**
     * The model's list is read right after showPid, and a copy goes to the adapter, so later
     * changes to the model's list do not alter what the adapter holds.
     */
    public void refreshPidList() {
		//显示列表
    	mApp.getObtezoModel().getCarInfoModule().showPid();
		
		List<PID> pidListData = new ArrayList<PID>();
		pidListData.addAll(mApp.getObtezoModel().getCarInfoModule().getPidListData());
		m_adapterPidList.setListData(pidListData);
    }
    
    /**
     * Empties the model's PID list, hides any overlay left from an unfinished detection, and gives
     * the adapter an empty list of its own.
     */
    private final void clearUi(){
        mApp.getObtezoModel().getCarInfoModule().getPidListData().clear();
    	
    	List<PID> pidListData = new ArrayList<PID>();
		pidListData.addAll(mApp.getObtezoModel().getCarInfoModule().getPidListData());
		
    	m_rlProgressBar.setVisibility(View.GONE);
		m_adapterPidList.setListData(pidListData);
    }
    
    /**
    *	驾驶员应用按键响应处理函数
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//全车检测界面
        	setToMcuPageId((byte)4);
			finish();
		}
		// Returns false even after Back has closed the screen.
		return false;
	}
    
    private void setToMcuPageId(byte id) {
    	mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(id);
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
		deInitData();
    }
    //业务模块反初始化
    public void deInitData() {
    	// Only the not-registered case is swallowed, which happens when setup failed before
    	// initData registered the receiver.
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
