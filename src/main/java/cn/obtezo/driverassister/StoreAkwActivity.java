/*
 * Second store picker screen with the same shape as the first. It has a back button and two store
 * buttons bound to their own layout ids. A store tap sends a request through HttpUtils.accessUri,
 * carrying an action_flag that is different for each button, and then opens a fixed web page with
 * ACTION_VIEW. Any exception during onCreate prints the trace and closes the activity.
 */
package cn.obtezo.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.utils.HttpUtils;

public class StoreAkwActivity extends MyCommonActivity {

	// ==============
	// UI-Start
	// ==============
	ViewGroup						mViewRoot		= null;
	LayoutInflater					layoutInflater	= null;

	/**	返回 */

	Button							m_btBack;
	
	Button							m_btStoreOne;
	
	Button							m_btStoreTwo;
	

	// ==============
	// UI-End
	// ==============

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_store_akw_mall, null);
			if (mViewRoot == null) {
				finish();
			}

			setContentView(mViewRoot);
			
			m_btBack = (Button) mViewRoot.findViewById(R.id.store_akw_mall_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			
			m_btStoreOne = (Button) mViewRoot.findViewById(R.id.store_akw_mall_bt_bp);
			m_btStoreOne.setOnClickListener(btnOnClick);
			
			m_btStoreTwo = (Button) mViewRoot.findViewById(R.id.store_akw_mall_bt_kst);
			m_btStoreTwo.setOnClickListener(btnOnClick);
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
		
		
	}
	
	View.OnClickListener							btnOnClick			= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				finish();
			}else if(v == m_btStoreOne){
				// The request is made before the page opens. This screen's flags are 501 and 502,
				// and everything else in the address is the same as on the other store screen.
				HttpUtils.accessUri("http://203.0.113.10:8080/sinjetweb/VisitorVolume?action_flag=501");
				Uri uri = Uri.parse("https://shop-c.example");      
				// The intent holds only the page Uri, so the system decides which app opens it.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);      
				StoreAkwActivity.this.startActivity(it);
			}else if(v == m_btStoreTwo){
				HttpUtils.accessUri("http://203.0.113.10:8080/sinjetweb/VisitorVolume?action_flag=502");
				Uri uri = Uri.parse("https://shop-d.example");      
				Intent it = new Intent(Intent.ACTION_VIEW, uri);      
				StoreAkwActivity.this.startActivity(it);
			} 
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the screen. No key is passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
