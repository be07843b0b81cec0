/*
 * Shows two store buttons and a back button. Each store button sends a visit-counting request
 * tagged 401 or 402 through HttpUtils.accessUri, then opens a fixed store address with
 * ACTION_VIEW. onCreate inflates the layout, finds the three buttons by id and attaches one
 * listener that tells them apart by reference. If setup throws, the exception is printed and the
 * activity finishes.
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

public class StoreYlActivity extends MyCommonActivity {
	
	Button m_btBack = null;
	Button m_btStoreOne = null;
	Button m_btStoreTwo = null;

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	// button 响应函数
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				StoreYlActivity.this.finish();
			} else if (v == m_btStoreOne) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=401";
				HttpUtils.accessUri(strUrl);

				// This is the same address as the second store in StoreKluzeMallActivity, but this
				// screen counts it under its own action_flag, 401.
				Uri uri = Uri.parse("https://store2.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else if (v == m_btStoreTwo) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=402";
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store9.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutInflater = LayoutInflater.from(this);
			mViewRoot = (ViewGroup) layoutInflater.inflate(
					R.layout.activity_store_yl_mall, null);			
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);

			m_btBack = (Button) mViewRoot.findViewById(R.id.store_yl_mall_bt_back);
			m_btBack.setOnClickListener(btnOnClick);

			m_btStoreOne = (Button) mViewRoot.findViewById(R.id.store_yl_mall_bt_kst);
			m_btStoreOne.setOnClickListener(btnOnClick);
			
			m_btStoreTwo = (Button) mViewRoot.findViewById(R.id.store_yl_mall_bt_bnds);
			m_btStoreTwo.setOnClickListener(btnOnClick);
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	//监听按键   
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// The back key finishes the activity; every key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	} 
	
}
