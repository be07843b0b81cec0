/*
 * Binds a list of PID objects to rows of pid_list_item_view, writing each entry's strName and
 * strValue into two text views; the support field is not read. A row is inflated only when no
 * recycled view is passed in, and both texts are rewritten on every bind.
 */
package cn.obtezo.driverassister.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.mcowdriverassister.R;

import java.util.List;

public class MyPidListAdapter extends BaseAdapter {

    private Context m_context;
    private List<PID> m_listData;

    public MyPidListAdapter(Context context, List<PID> pidListData) {
        m_context = context;
        m_listData = pidListData;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.pid_list_item_view, null);
        }

        PID pidItem = m_listData.get(position);

        if (pidItem != null) {
            TextView tvName = (TextView) convertView.findViewById(R.id.pid_tv_name);
            tvName.setText(pidItem.strName);

            TextView tvValue = (TextView) convertView.findViewById(R.id.pid_tv_value);
            tvValue.setText(pidItem.strValue);
        }

        return convertView;
    }

    public void setListData(List<PID> objects) {
        // The old list is held by reference from the constructor, so clearing it empties the
        // caller's object; reusing the same list skips the clear.
        if (m_listData != objects) {
            m_listData.clear();
        }
        m_listData = objects;
        notifyDataSetChanged();
    }

    public int getCount() {

        return m_listData.size();
    }

    public Object getItem(int position) {

        return m_listData.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

}
