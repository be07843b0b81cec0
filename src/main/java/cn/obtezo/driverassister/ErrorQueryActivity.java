/*
 * Shows how many fault codes the car info module reports, plus its list of OBD entries, and lets
 * the user send a clear request to the MCU. onCreate inflates the layout, binds widgets, fills
 * them once from the model in initData, registers a receiver and sends this screen's page id. From
 * then on, each error-number broadcast refreshes both the count and the list, and onDestroy
 * unregisters the receiver. Every refresh hands the adapter a new copy of the model's list, so the
 * adapter's data is separate from the model's own list.
 */
package cn.obtezo.driverassister;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.driverassister.model.ObtezoModel;
import cn.obtezo.driverassister.util.MyObdListAdapter;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

import java.util.ArrayList;
import java.util.List;

public class ErrorQueryActivity extends MyCommonActivity {
    private final static String TAG = ErrorQueryActivity.class.getSimpleName();
	
	/**
	 * 用来声明你所在的context
	 */
	Context m_context;
	
	Button m_btBack;
	Button m_btClearErrorCode;//一键清除故障码
	TextView m_tvErrorNum;
	ListView m_lvObd;
	MyObdListAdapter m_adapterObdList;
	List<String> m_obdListData = new ArrayList<String>();
	
	ViewGroup mViewRoot=null;
	LayoutInflater layoutInflater=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, such as a view missing from the layout, is printed and the
        // screen is closed instead of crashing.
        try {
	        layoutInflater = LayoutInflater.from(this);
	        mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_error_query, null);
	        // finish() does not stop this method, so execution still continues to setContentView
	        // and the rest of setup.
	        if (null == mViewRoot) finish();
	        setContentView(mViewRoot);
	        
	        initPageWidget();
	
			initData();
			
			// The page id is sent only after widgets and data are ready, so it is skipped when
			// setup throws.
			setToMcuPageId((byte)2);//故障查询界面
        }
        catch (Exception e) {
        	e.printStackTrace();
        	finish();
        }
	}
	
	/**
	 * UI组件使用变量绑定
	 */
	private void initPageWidget() {
		m_btBack = (Button)mViewRoot.findViewById(R.id.error_query_bt_back); 
		m_btBack.setOnClickListener(btnOnClick);
		
		m_btClearErrorCode = (Button)mViewRoot.findViewById(R.id.error_query_bt_clear_error); 
		m_btClearErrorCode.setOnClickListener(btnOnClick);
		
		m_tvErrorNum = (TextView)mViewRoot.findViewById(R.id.error_query_text_erro_num); 
		
		m_lvObd = (ListView)mViewRoot.findViewById(R.id.error_query_listview_obd); 
		// The adapter starts on the empty field list; initData, the receiver and clearUi later
		// replace its contents through setListData.
		m_adapterObdList = new MyObdListAdapter(this, m_obdListData);
        m_lvObd.setAdapter(m_adapterObdList);
		
		m_lvObd.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
        });
	}
	
    public void initData() {
		m_context = this;
        
        // -1 means no reading is available. Any other value is shown as a number: for example, 3
        // is shown in the abnormal colour and 0 in the normal colour.
        if (mApp.getObtezoModel().getCarInfoModule().m_nMonitorErrorNum != -1) {
    		m_tvErrorNum.setText(String.valueOf(mApp.getObtezoModel().getCarInfoModule().m_nMonitorErrorNum));
    		if (mApp.getObtezoModel().getCarInfoModule().m_nMonitorErrorNum > 0) {
                m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_ABNORMAL_COLOR);
    		}
    		else {
                m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    		}
    	}
    	else {
            m_tvErrorNum.setText("--|--");//此处用"--|--"代表无有效数据
            m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
    	}
    	
    	
		List<String> obdListData = new ArrayList<String>();
		obdListData.addAll(mApp.getObtezoModel().getCarInfoModule().getObdListData());
		m_adapterObdList.setListData(obdListData);
		
        // The receiver is registered last, so a broadcast can only arrive once the widgets and
        // adapter exist; deInitData undoes this registration.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
    }

    /**
     * Button组件点击事件
     */
    View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are compared by reference, so only these two bound buttons react.
			if (v == m_btBack) {
            	//主页
            	setToMcuPageId((byte)1);
            	finish();
			}
			else if (v == m_btClearErrorCode) {
				// Clearing happens only through the positive button; the negative button has a
				// null listener and just dismisses the dialog.
				new AlertDialog.Builder(m_context)
				.setTitle("\u63d0\u793a")
				.setMessage("\u786e\u8ba4\u5220\u9664\u6545\u969c\u7801\uff0c\u5220\u9664\u540e\u4e0d\u53ef\u6062\u590d\u3002\u5efa\u8bae\u4fee\u8f66\u5e08\u5085\u6267\u884c\u8be5\u64cd\u4f5c\uff01")
				.setPositiveButton("\u662f", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// This only sends the request; the screen itself changes later through the
						// receiver or updateView.
						mApp.getObtezoModel().getCarInfoModule().setToMcuClearDischargeFaultInfo();
					}
				})
				.setNegativeButton("\u5426", null)
				.show();
			}
		}
	};
	
    //监听ACTION的广播，从而更新UI
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            System.out.println("action = " + action);
            
            // The action and the extra key are plain strings and must match what the sender uses.
            // The extra carries the count as decimal text: for example, "2" is shown as 2 in the
            // abnormal colour.
            if ("CarInfoDefine.ACTION_CAR_ERROR_NUM".equals(action)) {
            	//更新故障个数
                String ret = intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
                
                m_tvErrorNum.setText(ret);
                int nErrorNum = Integer.parseInt(ret);
                if (nErrorNum > 0) {
	                m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_ABNORMAL_COLOR);
                }
                else {
	                m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
                }
                
                // The list is read again from the model on every count update, since the broadcast
                // itself carries only the count.
                List<String> obdListData = new ArrayList<String>();
                obdListData.addAll(mApp.getObtezoModel().getCarInfoModule().getObdListData());
                m_adapterObdList.setListData(obdListData);
            }
        }
    };
    /**
    *	驾驶员应用按键响应处理函数
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//主页
        	setToMcuPageId((byte)1);
			finish();
		}
		// Returns false even for Back, so the key is reported as unhandled after the screen is
		// finishing.
		return false;
	}
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        //广播，从而更新UI
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_ERROR_NUM");
        return intentFilter;
    }
	
    @Override
    public void updateView(int tag) {
        PropBase prop=mApp.getViewModel().getViewProperty(tag);
        if(null!=prop){
        	switch (tag) {
			
        	// TAG_BT_STATE carrying false clears the screen.
        	case ViewTag.TAG_BT_STATE://待机
        		if(!prop.getBoolData())clearUi();
        		break;
			default:
				break;
			}
        }
    }
    
    /**
     * Resets the screen to the same no-data state that initData shows when the count is -1.
     */
    private final void clearUi(){
    	m_tvErrorNum.setText("--|--");//此处用"--|--"代表无有效数据
        m_tvErrorNum.setTextColor(ObtezoModel.CAR_INFO_NORMAL_COLOR);
        // This empties the model's own list and hands the adapter a copy of it, as the other
        // paths do.
        mApp.getObtezoModel().getCarInfoModule().getObdListData().clear();
        m_adapterObdList.setListData(new ArrayList<String>(mApp.getObtezoModel().getCarInfoModule().getObdListData()));
    }
    
    //设置UI的PageID
    private void setToMcuPageId(byte id) {
    	mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(id);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		Log.e(TAG, "onDestroy");
		deInitData();
    }
    //业务模块反初始化
    public void deInitData() {
    	// unregisterReceiver throws IllegalArgumentException when the receiver was never
    	// registered, for example when setup threw before initData ran. Only that case is
    	// swallowed.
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
