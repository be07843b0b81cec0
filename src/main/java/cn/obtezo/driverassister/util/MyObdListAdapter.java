/*
 * Turns a list of strings into list rows, each a single button labeled with its string; tapping
 * the button starts ObdDiscriptionActivity with that string in the "ACTION_OBD_CODE" extra.
 * getView inflates obd_list_item_view only when no recycled row is passed in, and it rebinds the
 * text, tag and listener on every call. setListData swaps in a new list and calls
 * notifyDataSetChanged so the list view redraws.
 */
package cn.obtezo.driverassister.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.obtezo.driverassister.ObdDiscriptionActivity;
import cn.obtezo.mcowdriverassister.R;

import java.util.List;

public class MyObdListAdapter extends BaseAdapter {

    private final static String TAG = MyObdListAdapter.class.getSimpleName();

    private Context m_context;
    private List<String> m_listData;

    public MyObdListAdapter(Context context, List<String> objects) {
        m_context = context;
        m_listData = objects;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.obd_list_item_view, null);
        }

        final String item = m_listData.get(position);

        if (item != null) {
            Button btn = (Button) convertView.findViewById(R.id.obd_list_item_bt_go_to_discription);
            btn.setText(item);

            // The row position is kept as the button tag and parsed back in the click handler, so
            // the string sent is whatever m_listData holds at that index when the tap happens.
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(m_context, ObdDiscriptionActivity.class);

                    intent.putExtra("ACTION_OBD_CODE",
                            m_listData.get(Integer.parseInt(v.getTag().toString())));

                    Log.d(TAG, m_listData.get(Integer.parseInt(v.getTag().toString())));

                    m_context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public void setListData(List<String> objects) {
        // The constructor keeps the caller's list by reference, so this clear empties that list
        // object itself; passing the same list again skips the clear, so it is not emptied before
        // reuse.
        if (m_listData != objects) {
            m_listData.clear();
        }
        m_listData = objects;
        notifyDataSetChanged();
    }

    public int getCount() {

        return (m_listData != null) ? m_listData.size() : 0;
    }

    public Object getItem(int position) {

        return (m_listData != null) ? m_listData.get(position) : null;
    }

    public long getItemId(int position) {

        return position;
    }

}
