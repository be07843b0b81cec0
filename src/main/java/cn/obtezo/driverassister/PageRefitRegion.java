/*
 * Builds a page that lists store names and shows a row of buttons that open fixed web addresses in
 * whatever app handles them. createView inflates the layout, initPage fills the list from string
 * resources and wires the buttons, and the page id is then sent to the car info module. updateView
 * and onResume are empty and onKeyDown returns false, so the page does not react to view model
 * changes or keys.
 */
package cn.obtezo.driverassister;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.obtezo.driverassister.model.ObtezoApplication;
import cn.obtezo.driverassister.util.MyRefitRegionStoreAdapter;
import cn.obtezo.mcowdriverassister.R;

import java.util.ArrayList;
import java.util.List;

public class PageRefitRegion {

	Button mBtnBack;
	Button mBtnMcow;
	Button mBtnAnkewei;
	Button mBtnHanlanda;
	Button mBtnRuijie;
	Button mBtnMore;
	private Context context = null;
	MyRefitRegionStoreAdapter m_adapterStoreList;
	ListView m_lvStore;
	/**
	 * Owned by this page and passed to the adapter; initPage clears it first, so calling initPage
	 * again rebuilds the eight entries instead of adding duplicates.
	 */
	List<String> m_storeListData = new ArrayList<String>();

	public PageRefitRegion(Context c) {
		context = c;
	}

	public View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.activity_refit_region, null);
		initPage(v);
		// Same page id 4 that the home page reports.
		setToMcuPageId((byte) 4);
		return v;
	}
	/**
	 * Both are no-ops: this page shows nothing taken from the view model.
	 */
	public void updateView(int nTag) {}
	public void onResume() {}

	public void initPage(View v) {
		m_storeListData.clear();
		// The names come from string resources, so they follow the device locale.
		m_storeListData.add(context.getResources().getString(R.string.text_store_hud_professional_custom_expert));
		m_storeListData.add(context.getResources().getString(R.string.text_store_keluzi));
		m_storeListData.add(context.getResources().getString(R.string.text_store_mairuibao));
		m_storeListData.add(context.getResources().getString(R.string.text_store_yinlang));
		m_storeListData.add(context.getResources().getString(R.string.text_store_angkela));
		m_storeListData.add(context.getResources().getString(R.string.text_store_xinjunwei));
		m_storeListData.add(context.getResources().getString(R.string.text_store_aodi));
		m_storeListData.add(context.getResources().getString(R.string.text_store_kluze_mall));
		m_lvStore = (ListView) v.findViewById(R.id.refit_region_listview_store);
		m_adapterStoreList = new MyRefitRegionStoreAdapter(context, m_storeListData);
		m_lvStore.setAdapter(m_adapterStoreList);

		mBtnMcow = (Button) v.findViewById(R.id.store_bt_mcow);
		mBtnMcow.setOnClickListener(btnOnClick);
		mBtnAnkewei = (Button) v.findViewById(R.id.store_bt_ankewei);
		mBtnAnkewei.setOnClickListener(btnOnClick);
		mBtnHanlanda = (Button) v.findViewById(R.id.store_bt_hanlanda);
		mBtnHanlanda.setOnClickListener(btnOnClick);
		mBtnRuijie = (Button) v.findViewById(R.id.store_bt_ruijie);
		mBtnRuijie.setOnClickListener(btnOnClick);
		mBtnMore = (Button) v.findViewById(R.id.store_bt_more);
		mBtnMore.setOnClickListener(btnOnClick);
	}


	/**
	 * Returns false for every key, so no key is consumed here, Back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			// Each button builds an ACTION_VIEW intent for a fixed address, and the system picks
			// an app that can open it; startActivity throws ActivityNotFoundException when no app
			// can.
			if (v == mBtnMcow) {
				Uri uri = Uri.parse("https://shop.example/shop/view_shop.htm?spm=a230r.7195193.1997079397.2.D7vynH");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else if (v == mBtnAnkewei) {
				Uri uri = Uri.parse("https://shop.example/p/rd754899.htm?spm=a1z10.1-b-s.w5001-14862116455.6.TTA3rD&scene=taobao_shop");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else if (v == mBtnHanlanda) {
				Uri uri = Uri
						.parse("https://shop.example/p/rd174130.htm?spm=a1z10.4-b-s.w5001-14862116455.7.6miHwj&scene=taobao_shop");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else if (v == mBtnRuijie) {
				Uri uri = Uri
						.parse("https://shop.example/p/rd040242.htm?spm=a1z10.4-b-s.w5001-14862116455.8.6miHwj&scene=taobao_shop");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else if (v == mBtnMore) {
				Uri uri = Uri
						.parse("https://shop.example/category-958953760.htm?spm=a1z10.5-b-s.w5001-14862116455.10.aAoazN&search=y&catName=%CD%A8%D3%C3%B3%B5%D0%CD&scene=taobao_shop#bd");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}

		}
	};

	/**
	 * Unlike PageHome's version, this dereferences the car info module directly, so the module
	 * must be non-null when createView runs.
	 */
	private void setToMcuPageId(byte pageId) {

		mApp.getObtezoModel().getCarInfoModule().setToMcuAppPage(pageId);

	}

	/**
	 * Initialised along with the other fields before the constructor body, so it is set by the
	 * time createView calls setToMcuPageId.
	 */
	ObtezoApplication mApp = ObtezoApplication.getInstance();
}
