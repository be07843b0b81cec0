/*
 * Shows the details of one OBD code passed in the intent extra ACTION_OBD_CODE. The code itself
 * becomes the title, and the record returned by the OBD DAO for that code fills the four text
 * views. The back key and the back button both just finish the screen.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.driverassister.database.DAOFactory;
import cn.obtezo.driverassister.database.OBDDAO;
import cn.obtezo.driverassister.util.MyObdItemData;
import cn.obtezo.mcowdriverassister.R;

public class ObdDiscriptionActivity extends MyCommonActivity {

    Button m_btBack;
    TextView m_tvTitle;
    TextView m_tvChineseName;
    TextView m_tvEnglishName;
    TextView m_tvExplain;
    TextView m_tvAbout;

    ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = LayoutInflater.from(this);
        // The layout is inflated with no parent and its root is set as the content view, so the
        // views below are found under mViewRoot.
        mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_obd_discription, null);
        if (mViewRoot == null) {
            finish();
        }
        setContentView(mViewRoot);

        m_btBack = (Button)mViewRoot.findViewById(R.id.obd_discription_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_tvTitle = (TextView)mViewRoot.findViewById(R.id.obd_discription_text_title);
        m_tvChineseName = (TextView)mViewRoot.findViewById(R.id.obd_discription_text_chinese_name);
        m_tvEnglishName = (TextView)mViewRoot.findViewById(R.id.obd_discription_text_english_name);
        m_tvExplain = (TextView)mViewRoot.findViewById(R.id.obd_discription_text_text_obd_explain);
        m_tvAbout = (TextView)mViewRoot.findViewById(R.id.obd_discription_text_obd_about);

        // If the extra is missing, title is null, the title view shows no text, and the DAO is
        // asked for null.
        String title = getIntent().getStringExtra("ACTION_OBD_CODE");

        m_tvTitle.setText(title);

        OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
        // Without a DAO, or without a record for the code, only the title is set and the other
        // views keep their layout text.
        if(obdDao!=null)
        {
            MyObdItemData data = obdDao.getObdItemData(title);
            if(data!=null){
                m_tvChineseName.setText(data.m_strChineseName);
                m_tvEnglishName.setText(data.m_strEnglishName);
                m_tvExplain.setText(data.m_strCategory);
                m_tvAbout.setText(data.m_strDiscription);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        // Every key returns false, which reports it as not handled; only BACK leads to finish.
        return false;
    }

    View.OnClickListener btnOnClick = new    View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // This listener is attached only to the back button, but it still compares the view so
            // it can be shared.
            if(v == m_btBack){
                finish();
            }
        }};
}
