/*
 * Base activity that the screens below extend. On create it passes itself to the application
 * instance's addActivity and keeps the Application, cast to ObtezoApplication, in mApp for
 * subclasses. On destroy it calls removeActivity, which pairs with that call.
 */
package cn.obtezo.driverassister;

import android.app.Activity;
import android.os.Bundle;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.viewmodel.IUpdateUI;

public class MyCommonActivity  extends  Activity implements IUpdateUI {

    private static String LOG_TAG = "MyCommonActivity";

    protected ObtezoApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObtezoApplication.getInstance().addActivity(this);
        mApp = (ObtezoApplication) this.getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the view model's listener is whichever activity came to
        // the front last.
        mApp.getViewModel().setUpdateUIListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObtezoApplication.getInstance().removeActivity(this);
    }

    /**
     * Does nothing here; subclasses override it to react to view model tags.
     */
    @Override
    public void updateView(int tag) {

    }
}
