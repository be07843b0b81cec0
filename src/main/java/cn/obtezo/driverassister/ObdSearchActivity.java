/*
 * Lists OBD codes from the OBD DAO and filters them on user input. Shortly after creation, a
 * posted runnable loads the list with an empty pattern. Pressing Enter in the edit field
 * upper-cases the trimmed input, hides the keyboard and replaces the list with the DAO's matches.
 * The field m_obdListData and the adapter must stay in step, because item clicks index into the
 * field, not into the adapter.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.obtezo.driverassister.database.DAOFactory;
import cn.obtezo.driverassister.database.OBDDAO;
import cn.obtezo.driverassister.util.MyObdListAdapter;
import cn.obtezo.mcowdriverassister.R;

import java.util.ArrayList;
import java.util.List;

public class ObdSearchActivity extends MyCommonActivity {

    Button m_btBack;
    Button m_btCancelSearch;
    EditText m_etObdSearchInput;
    ListView m_lvObd;

    MyObdListAdapter m_adapterObdList;

    /**
     * This list starts empty and is handed to the adapter in onCreate. Each later load assigns a
     * new list here and then passes that same list to setListData, so click positions match what
     * is shown.
     */
    List<String> m_obdListData = new ArrayList<String>();

    /**
     * Holds the last query after trimming and upper-casing; it is only written when Enter is
     * pressed.
     */
    String m_strSearchInput = "";

    ViewGroup mViewRoot = null;
    LayoutInflater layoutInflater = null;

    /**
     * The handler is created with the activity on the main thread, so the posted load runs on the
     * UI thread.
     */
    Handler m_loadObdDataHandler = new Handler();
    Runnable m_loadObdDataRunnable = new Runnable() {
        @Override
        public void run() {
            initObdSearchResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            layoutInflater = LayoutInflater.from(this);
            mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.activity_obd_search, null);
            if (mViewRoot == null) {
                finish();
            }
            setContentView(mViewRoot);

            m_btBack = (Button) mViewRoot.findViewById(R.id.obd_search_bt_back);
            m_btBack.setOnClickListener(btnOnClick);

            m_btCancelSearch = (Button) mViewRoot.findViewById(R.id.obd_search_bt_cancel_search);
            m_btCancelSearch.setOnClickListener(btnOnClick);

            m_lvObd = (ListView) mViewRoot.findViewById(R.id.obd_search_listview_obd);
            m_adapterObdList = new MyObdListAdapter(this,m_obdListData);
            m_lvObd.setAdapter(m_adapterObdList);
            m_lvObd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // position indexes the current result list. The item's text is shown as a
                    // toast.
                    mApp.getObtezoModel().showToast(m_obdListData.get(position));
                }
            });

            m_etObdSearchInput = (EditText)mViewRoot.findViewById(R.id.obd_search_et_input);
            m_etObdSearchInput.setOnKeyListener(onKeyListerner);

            // The first load is delayed by 50 ms, so it runs after onCreate has returned and not
            // inside it.
            m_loadObdDataHandler.postDelayed(m_loadObdDataRunnable, 50);
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        return false;
    }

    View.OnClickListener btnOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (v == m_btBack) {
                finish();
            } else if (m_btCancelSearch == v) {
                // Clearing the text does not reload the list by itself; the list is only reposted
                // when it is empty, for example after a search that matched nothing.
                m_etObdSearchInput.setText("");
                closeInputMethod();

                // 如果之前没有数据
                if (m_obdListData.size() == 0)
                    m_loadObdDataHandler.postDelayed(m_loadObdDataRunnable, 50);
            }
        }
    };

    View.OnKeyListener onKeyListerner = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter runs a search; the key-up event, like other keys,
            // returns false.
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                m_strSearchInput = m_etObdSearchInput.getText().toString().trim();
                String strRet = "";

                // Lower-case letters are upper-cased one at a time and other characters are kept
                // as they are, so the input " p0a1 " becomes "P0A1" after the trim.
                for (int i = 0; i < m_strSearchInput.length(); i++) {
                    char c = m_strSearchInput.charAt(i);
                    if (Character.isLowerCase(c))
                        strRet += Character.toUpperCase(c);
                    else
                        strRet += c;
                }
                m_strSearchInput = strRet;

                closeInputMethod();
                OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
                // Without a DAO the keystroke is reported as not handled and the list is left
                // unchanged.
                if (obdDao == null)
                    return false;

                m_obdListData = obdDao.getObdItemLike(m_strSearchInput);

                m_adapterObdList.setListData(m_obdListData);
                return true;
            }

            return false;
        }

    };

    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the decor view's window token, so it does not depend on
        // which view holds focus.
        boolean isOpen = imm.isActive();
        if(isOpen) {
            View view = this.getWindow().peekDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses an empty pattern for getObdItemLike as the starting query. It is also reposted by the
     * cancel button when the list is empty.
     */
    public void initObdSearchResult() {

        OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
        if (obdDao != null){
            m_obdListData = obdDao.getObdItemLike("");
            m_adapterObdList.setListData(m_obdListData);
        }
    }
}
