/*
 * Screen for a timed speed test. Its results are held in the shared car info module as four
 * millisecond times labelled 40, 60, 80 and 100. On create it shows the stored times, sets the
 * button states from them, registers a broadcast receiver and passes page id 5 to setToMcuAppPage;
 * both back paths pass page id 4. Start sets the module's test status to 1, calls
 * setToMcuSpeedTest(0), opens the progress activity and plays a tip sound. Broadcasts then fill in
 * each time, and reset zeroes the times and the status.
 */
package cn.obtezo.driverassister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;
import cn.obtezo.viewmodel.PropBase;
import cn.obtezo.viewmodel.ViewTag;

public class OneHundredKiloMeterTestActivity extends MyCommonActivity {

    private static final String TAG = OneHundredKiloMeterTestActivity.class.getSimpleName();

    Button m_btBack;
    Button m_btSpeedTest;
    Button m_btReset;

    TextView m_tv40;
    TextView m_tv60;
    TextView m_tv80;
    TextView m_tv100;

    ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            layoutInflater = LayoutInflater.from(this);
            mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_one_hundred_test, null);
            if (mViewRoot == null) {
                finish();
            }
            setContentView(mViewRoot);

            initPageWidget();

            initData();

            // The page id is sent last, after initData has registered the receiver; if setup
            // throws earlier, the screen finishes without sending it.
            setToMcuPageId((byte)5);
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Both the back key and the back button send page id 4 before finishing; onDestroy
            // does not send it.
            setToMcuPageId((byte)4);
            finish();
        }

        return false;
    }

    View.OnClickListener btnOnClick = new    View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v == m_btBack) {
                setToMcuPageId((byte)4);
                finish();
            } else if(v == m_btSpeedTest) {
                // Start only acts when the status is 0, so tapping again while a test is running
                // (status 1) does nothing.
                if(mApp.getObtezoModel().getCarInfoModule().
                        m_nSpeedTestStatus==0){
                    mApp.getObtezoModel().getCarInfoModule().m_nSpeedTestStatus = 1;

                    mApp.getObtezoModel().getCarInfoModule().setToMcuSpeedTest((byte)0);

                    // Start stays disabled until reset, clearUi, or initData run again with no 40
                    // time stored.
                    m_btSpeedTest.setEnabled(false);

                    Intent intent = new Intent();
                    // The progress screen opens on top; this activity stays registered, so its
                    // receiver keeps updating the times until it is destroyed.
                    intent.setClass(getApplicationContext(), oneHundredKiloMeterTestProgressActivity.class);
                    startActivity(intent);

                    mApp.getObtezoModel().getCarInfoModule().audioWarn(R.raw.car_run_test_tip, 0);
                }
            } else if(v == m_btReset) {

                // These values live in the shared module, so clearing them removes the result for
                // every screen that reads them.
                mApp.getObtezoModel().getCarInfoModule().m_nSpeed40TestTime = 0;
                mApp.getObtezoModel().getCarInfoModule().m_nSpeed60TestTime = 0;
                mApp.getObtezoModel().getCarInfoModule().m_nSpeed80TestTime = 0;
                mApp.getObtezoModel().getCarInfoModule().m_nSpeed100TestTime = 0;
                mApp.getObtezoModel().getCarInfoModule().m_nSpeedTestStatus = 0;

                m_tv40.setText("--|--");
                m_tv60.setText("--|--");
                m_tv80.setText("--|--");
                m_tv100.setText("--|--");

                m_btSpeedTest.setEnabled(true);

                // After this, reset is enabled again only by the fail broadcast or by initData
                // finding a 40 time.
                m_btReset.setEnabled(false);
            }
        }};

    /**
     * Times are stored in milliseconds and shown in seconds with two decimals, so 8350 is shown as
     * "8.35 秒". A zero means no result and shows the placeholder.
     */
    public void initData() {
        if(mApp.getObtezoModel().getCarInfoModule().
                m_nSpeed40TestTime!=0){
            m_tv40.setText(String.format("%.2f 秒",mApp.getObtezoModel().getCarInfoModule().
                    m_nSpeed40TestTime/1000.0));
        } else {
            m_tv40.setText("--|--");
        }

        if(mApp.getObtezoModel().getCarInfoModule().
                m_nSpeed60TestTime!=0){
            m_tv60.setText(String.format("%.2f 秒",mApp.getObtezoModel().getCarInfoModule().
                    m_nSpeed60TestTime/1000.0));
        } else {
            m_tv60.setText("--|--");
        }

        if(mApp.getObtezoModel().getCarInfoModule().
                m_nSpeed80TestTime!=0){
            m_tv80.setText(String.format("%.2f 秒",mApp.getObtezoModel().getCarInfoModule().
                    m_nSpeed80TestTime/1000.0));
        } else {
            m_tv80.setText("--|--");
        }

        if(mApp.getObtezoModel().getCarInfoModule().
                m_nSpeed100TestTime!=0){
            m_tv100.setText(String.format("%.2f 秒",mApp.getObtezoModel().getCarInfoModule().
                    m_nSpeed100TestTime/1000.0));
        } else {
            m_tv100.setText("--|--");
        }

        // Only the 40 time decides the button states: a nonzero value disables start and enables
        // reset, as if a test had already produced results.
        if(mApp.getObtezoModel().getCarInfoModule().
                m_nSpeed40TestTime!=0) {
            m_btSpeedTest.setEnabled(false);
            m_btReset.setEnabled(true);
        } else {
            m_btSpeedTest.setEnabled(true);
            m_btReset.setEnabled(false);
        }

        // The receiver is registered here and unregistered by deInitData from onDestroy, so it
        // stays active for the rest of the activity's life.
        registerReceiver(m_uiUpdateReceiver, makeUiUpdateIntentFilter());
    }

    private void initPageWidget() {
        m_btBack = (Button) mViewRoot.findViewById(R.id.one_hundred_test_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_btSpeedTest = (Button) mViewRoot.findViewById(R.id.one_hundred_test_bt_start_test);
        m_btSpeedTest.setOnClickListener(btnOnClick);

        m_btReset = (Button) mViewRoot.findViewById(R.id.one_hundred_test_bt_reset);
        m_btReset.setOnClickListener(btnOnClick);

        m_tv40 = (TextView)mViewRoot.findViewById(R.id.one_hundred_test_text_40);
        m_tv60 = (TextView)mViewRoot.findViewById(R.id.one_hundred_test_text_60);
        m_tv80 = (TextView)mViewRoot.findViewById(R.id.one_hundred_test_text_80);
        m_tv100 = (TextView)mViewRoot.findViewById(R.id.one_hundred_test_text_100);
    }

    /**
     * Each handler reads its time from the module, not from the intent, so the module's field must
     * already be set when the broadcast is sent.
     */
    private final BroadcastReceiver m_uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            System.out.println("action = " + action);

            if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_40".equals(action)) {
                m_tv40.setText(String.format("%.2f 秒",
                        mApp.getObtezoModel().getCarInfoModule().
                                m_nSpeed40TestTime/1000.0));
            } else if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_60".equals(action)) {
                m_tv60.setText(String.format("%.2f 秒",
                        mApp.getObtezoModel().getCarInfoModule().
                                m_nSpeed60TestTime/1000.0));
            } else if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_80".equals(action)) {
                m_tv80.setText(String.format("%.2f 秒",
                        mApp.getObtezoModel().getCarInfoModule().
                                m_nSpeed80TestTime/1000.0));
            } else if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_100".equals(action)) {
                m_tv100.setText(String.format("%.2f 秒",
                        mApp.getObtezoModel().getCarInfoModule().
                                m_nSpeed100TestTime/1000.0));
            } else if ("CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL".equals(action)) {
                // A failed test puts the status back to 0 but leaves start disabled; the user must
                // press reset before running again.
                mApp.getObtezoModel().getCarInfoModule().m_nSpeedTestStatus = 0;

                m_btSpeedTest.setEnabled(false);
                m_btReset.setEnabled(true);
            } else if("CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED".equals(action)){
                intent.getStringExtra("CarInfoDefine.DATA_NAME_EXTRA_DATA");
            }
        }
    };

    /**
     * The filter's action strings must match the senders' actions exactly, or the receiver gets
     * nothing.
     */
    private static IntentFilter makeUiUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_40");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_60");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_80");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_100");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL");
        intentFilter.addAction("CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED");

        return intentFilter;
    }

    /**
     * Only TAG_BT_STATE is handled. A false value clears the shown times and re-enables start, but
     * leaves the module's stored times, the status and the reset button unchanged.
     */
    @Override
    public void updateView(int tag) {
        // Tags with no property are ignored.
        PropBase prop = mApp.getViewModel().getViewProperty(tag);
        if(null == prop) {
            return;
        }

        switch(tag) {
            case ViewTag.TAG_BT_STATE:
                boolean status = prop.getBoolData();
                if(!status) {
                    clearUi();
                }
                break;
            default:
                break;
        }
    }

    private void setToMcuPageId(byte id) {
        mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(id);
    }

    private final void clearUi() {

        m_tv40.setText("--|--");
        m_tv60.setText("--|--");
        m_tv80.setText("--|--");
        m_tv100.setText("--|--");

        m_btSpeedTest.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroy");

        deInitData();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * for example when onCreate failed before initData. That case is ignored, and any other
     * IllegalArgumentException is thrown again.
     */
    public void deInitData() {
        try {
            unregisterReceiver(m_uiUpdateReceiver);
        } catch(IllegalArgumentException e) {
            if(!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }
}
