/*
 * Shows the engine oil value held in the application's view model and turns the view model's
 * engine oil alert state on while this screen is in the foreground. onResume pulls the current
 * value through updateView and then sets the alert state to true. onPause sets it back to false,
 * so the flag follows the screen's visibility. Tapping the value or the acknowledge button, or
 * releasing Back, closes the screen.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;

public class EngineOilActivity extends MyCommonActivity implements View.OnClickListener{
	TextView vEngineOilValue;
	Button vNoticed;
	
	ViewGroup mViewRoot=null;
	LayoutInflater layoutInflater=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = LayoutInflater.from(this);
        mViewRoot=(ViewGroup)layoutInflater.inflate(
                R.layout.activity_engine_oil, null);
        setContentView(mViewRoot);
        
        vEngineOilValue=(TextView)mViewRoot.findViewById(R.id.engine_oil_value);
        // Both lookups are null-checked, so a layout without one of these views still opens, just
        // without that click handler.
        if(null!=vEngineOilValue){
        	vEngineOilValue.setOnClickListener(this);
        }
        vNoticed=(Button)mViewRoot.findViewById(R.id.alert_known);
        if(null!=vNoticed){
        	vNoticed.setOnClickListener(this);
        }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){			
            finish();
        }
        // Returns true for every key, so each key release is reported as handled; only Back also
        // closes the screen.
        return true;
	}
	
	@Override
	public void updateView(int tag) {
		super.updateView(tag);
		// Only the oil tag is handled here; other tags get just the base handling. If the view
		// model has no property for the tag, the text keeps its previous value.
		if(tag==R.id.engine_oil_value){
			 PropBase prop=ObtezoApplication.getInstance().getViewModel().getViewProperty(tag);
		        if(null!=prop){
		        	String strData=prop.getStrData();
		        	Log.d("new", "update engine oil"+strData);
		        	vEngineOilValue.setText(strData);
		        }
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        updateView(R.id.engine_oil_value);//更新油量
        // The alert state is set after the refresh and is cleared again in onPause.
        ObtezoApplication.getInstance().getViewModel().setEngineOilAlertState(true);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 ObtezoApplication.getInstance().getViewModel().setEngineOilAlertState(false);
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.alert_known||view.getId()==R.id.engine_oil_value){
			finish();
		}
		
	}
}
