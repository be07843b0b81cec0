/*
 * Shows a screen of three store buttons and a back button. Each store button first calls
 * HttpUtils.accessUri with a visit-counting URL that carries its own action_flag value. It then
 * opens a fixed store web address through an ACTION_VIEW intent. onCreate inflates the layout,
 * binds the four buttons by id and attaches one shared listener, which tells the buttons apart by
 * object identity. Any exception during setup is printed, and the activity finishes.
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

public class StoreKluzeMallActivity extends MyCommonActivity {
	
	Button m_btBack = null;
	Button m_btStoreOne = null;
	Button m_btStoreTwo = null;
	Button m_btStoreThree = null;

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	// button 响应函数
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				StoreKluzeMallActivity.this.finish();
			} else if (v == m_btStoreOne) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=201";
				// The count request is issued before the store page is opened.
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store1.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else if (v == m_btStoreTwo) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=202";
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store2.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else if (v == m_btStoreThree) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=203";
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store3.example");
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
					R.layout.activity_store_kluze_mall, null);			
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);

			m_btBack = (Button) mViewRoot.findViewById(R.id.store_kluze_mall_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			
			m_btStoreOne = (Button) mViewRoot.findViewById(R.id.store_kluze_mall_bt_xqs);
			m_btStoreOne.setOnClickListener(btnOnClick);
			
			m_btStoreTwo = (Button) mViewRoot.findViewById(R.id.store_kluze_mall_bt_kst);
			m_btStoreTwo.setOnClickListener(btnOnClick);
			
			m_btStoreThree = (Button) mViewRoot.findViewById(R.id.store_kluze_mall_bt_yag);
			m_btStoreThree.setOnClickListener(btnOnClick);
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	//监听按键   
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// The back key closes the screen directly, and false is returned for every key code, so
		// the key is reported as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	} 
	
}
