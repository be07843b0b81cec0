/*
 * Minimal screen that only sets the activity_smart_meter_second_page layout as its content, with
 * no listeners.
 */
package cn.obtezo.driverassister;

import android.os.Bundle;

import cn.obtezo.mcowdriverassister.R;

public class TestActivity extends MyCommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_meter_second_page);
	}

}
