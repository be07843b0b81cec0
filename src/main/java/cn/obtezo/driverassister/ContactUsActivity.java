/*
 * Displays a fixed contact-information text on a screen that closes from its back button or the
 * back key. onCreate inflates the layout, binds the button and text view, then fills the text, and
 * any exception during that setup finishes the activity.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;

public class ContactUsActivity extends MyCommonActivity {
	ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    Button m_btBack;
	TextView m_tvBigContent;  // 联系方式内容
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
	        mViewRoot = (ViewGroup)layoutInflater.inflate(R.layout.activity_contact_us, null);
	        setContentView(mViewRoot);
	        m_btBack = (Button)mViewRoot.findViewById(R.id.contact_us_bt_back);
	        m_btBack.setOnClickListener(btnOnClick);
	        m_tvBigContent = (TextView)mViewRoot.findViewById(R.id.contact_us_discrption);
	        // Must follow the findViewById above, because upDateUI writes into m_tvBigContent.
	        upDateUI();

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

	/**
	 * Builds the text from one literal with CRLF separators, so each entry starts on its own line;
	 * nothing here depends on device or vehicle data.
	 */
	public void upDateUI(){
		String msg = "示例品牌，专注专车改装一站式购物和服务\r\n" +
				"公司名称: 示例电子股份公司\r\n" +
				"地址: 示例市示例路1号\r\n" +
				"天猫旗舰店: http://shop.example\r\n"+
				"技术支持电话: 10000000000\r\n" +
				"招商电话: 000 00000000\r\n"; 
		m_tvBigContent.setText(msg);
	}
}
