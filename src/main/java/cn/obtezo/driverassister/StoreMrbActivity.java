/*
 * Shows three store buttons and a back button. A store button first sends a visit-counting request
 * tagged with its own action_flag value (301, 302 or 303) through HttpUtils.accessUri, then hands
 * a fixed store address to ACTION_VIEW. onCreate inflates the layout and looks up the buttons by
 * id. It wires them all to one listener that matches the clicked view against the fields by
 * reference. A setup exception is printed and ends the activity.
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

public class StoreMrbActivity extends MyCommonActivity {

	Button m_btBack = null;
	Button m_btStoreOne = null;
	Button m_btStoreTwo = null;
	Button m_btStoreThree = null;

	ViewGroup mViewRoot = null;
	LayoutInflater layoutInflater = null;

	/**
	 * This one instance is shared by every button, so a new button needs both a field assignment
	 * in onCreate and its own branch here.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btBack) {
				StoreMrbActivity.this.finish();
			} else if (v == m_btStoreOne) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=301";
				// The counting call comes first in each branch, and only then does the browser
				// intent start.
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri
						.parse("https://store4.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else if (v == m_btStoreTwo) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=302";
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store5.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else if (v == m_btStoreThree) {
				// visit volume counting
				String strUrl = "http://203.0.113.10:8080/webapp/VisitorVolume?action_flag=303";
				HttpUtils.accessUri(strUrl);

				Uri uri = Uri.parse("https://store6.example/");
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
					R.layout.activity_store_mrb_mall, null);
			if (mViewRoot == null) {
				finish();
			}
			setContentView(mViewRoot);

			m_btBack = (Button) mViewRoot.findViewById(R.id.store_mrb_mall_bt_back);
			m_btBack.setOnClickListener(btnOnClick);
			
			m_btStoreOne = (Button) mViewRoot.findViewById(R.id.store_mrb_mall_bt_cpd);
			m_btStoreOne.setOnClickListener(btnOnClick);
			
			m_btStoreTwo = (Button) mViewRoot.findViewById(R.id.store_mrb_mall_bt_wf);
			m_btStoreTwo.setOnClickListener(btnOnClick);
			
			m_btStoreThree = (Button) mViewRoot.findViewById(R.id.store_mrb_mall_chelushi);
			m_btStoreThree.setOnClickListener(btnOnClick);
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	//监听按键   
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// Back finishes the activity, and the method returns false whatever the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	} 
	
}
