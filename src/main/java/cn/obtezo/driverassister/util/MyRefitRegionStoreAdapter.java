/*
 * Shows a list of strings as rows of buttons and maps each row's position to a destination when
 * its button is tapped. Position 0 and positions 1 to 6 open two different web addresses through
 * an ACTION_VIEW intent, position 7 starts StoreKluzeMallActivity through the application's
 * startActivity helper, and every other position opens a product page. The destination depends
 * only on the index, not on the label, so reordering the list changes where each label leads.
 */
package cn.obtezo.driverassister.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.obtezo.driverassister.StoreKluzeMallActivity;
import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.mcowdriverassister.R;

import java.util.List;

public class MyRefitRegionStoreAdapter extends BaseAdapter {

    private Context m_context;
    private List<String> m_listData;

    public MyRefitRegionStoreAdapter(Context context, List<String> objects) {
        m_context = context;
        m_listData = objects;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.common_list_item_view,
                    null);
        }

        final String item = m_listData.get(position);
        if (item != null) {
            Button btn = (Button) convertView.findViewById(R.id.common_list_item_bt_go_to_page);
            btn.setText(item);
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The tag is the row position set at bind time; for example the third row has
                    // tag 2, which falls in the 1 to 6 branch.
                    int n = Integer.parseInt(v.getTag().toString());
                    if (n == 0) {
                        Uri uri = Uri.parse("http://wholesale-shop.example");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        m_context.startActivity(it);
                    } else if (n >= 1 && n <= 6) {
                        Uri uri = Uri.parse("http://retail-shop.example");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        m_context.startActivity(it);
                    } else if (n == 7) {
                        // This branch starts the activity through the application object instead
                        // of m_context.
                        ObtezoApplication.getInstance().startActivity(
                                StoreKluzeMallActivity.class);

                    } else {
                        // Reached for any position from 8 upward.
                        Uri uri = Uri.parse("http://product-page.example/item.htm?id=1");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        m_context.startActivity(it);
                    }

                }
            });
        }

        return convertView;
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
