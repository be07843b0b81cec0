/*
 * An empty ListActivity subclass that adds nothing, so it behaves exactly like its base class.
 */
package cn.obtezo.driverassister.util;

import android.app.ListActivity;

public class MyObdList extends ListActivity {

}
