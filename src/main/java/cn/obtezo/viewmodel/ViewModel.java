/*
 * Keeps per-tag view values and delivers changes to the screen on the handler's thread. Each
 * setViewProperty overload packs tag, type code and value into a message for mUIHandler. The
 * handler stores the value in the tag's PropBase, creating it on first use, then calls
 * updateUIListener.updateView(tag), where the screen can read it back through getViewProperty.
 * Screens must call onActivityResume to register their context, listener and page number. View
 * events and alerts are passed on the same way.
 */
package cn.obtezo.viewmodel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.obtezo.driverassister.model.ObtezoApplication;

import java.util.concurrent.ConcurrentHashMap;

public class ViewModel implements IOnViewEventListener {

	/**
	 * Message codes read by UIHandler.handleMessage.
	 */
	public static final int MSG_SET_VIEW = 1;
	public static final int MSG_SHOW_ALERT = 2;
	public static final int MSG_HIDE_PG_DIALOG = 3;
	public static final int MSG_UPDATE_VIEW = 4;
	/**
	 * Type codes sent under the "type" key that select which PropBase slot storeViewProperty
	 * fills.
	 */
	public static final int DATA_NONE = 0; //无数据
	public static final int DATA_STRING = 1;//字符串
	public static final int DATA_INT = 2;   //整型数据
	public static final int DATA_BOOL = 3; //布尔值
	public static final String KEY_BUNDLE_DATA = "data";
	public static final String KEY_BUNDLE_DATA_STRING = "data_string";
	public static final String KEY_BUNDLE_DATA_BOOL = "data_bool";
	public static final String KEY_BUNDLE_DATA_INT = "data_int";
	/**
	 * Keyed by view tag; an entry exists only after a value-carrying setViewProperty message for
	 * that tag has been handled.
	 */
	private ConcurrentHashMap<Integer, PropBase> mPropertiesMap = new ConcurrentHashMap<Integer, PropBase>();
	private Context curContext = null;
	/**
	 * Both pages start at 0, so before any page change getPrevPage returns 0.
	 */
	private int curPage = 0;
	private int prevPage = 0;
	ObtezoApplication mApp;
	/**
	 * Replaced by each onActivityResume, so updates and alerts go to the screen resumed most
	 * recently.
	 */
	IUpdateUI updateUIListener = null;
	IOnViewEventListener onViewEventListener = null;
	boolean isShowingOilAlert = false;
	/**
	 * View事件类型
	 */
	public static final int EVENT_ONCLICK = 0;
	/**
	 * Event codes run 0 to 3 in declaration order.
	 */
	public static final int EVENT_ONLONGCLICK = EVENT_ONCLICK + 1;
	public static final int EVENT_ONDRAG = EVENT_ONLONGCLICK + 1;
	public static final int EVENT_ONITEMCLICK= EVENT_ONDRAG+1;

	/**
	 * 用于UI显示的Handler用于接收Event刷新用户界面
	 */
	private final Handler mUIHandler = new UIHandler();
	
	public ViewModel(ObtezoApplication app)
	{
		mApp = app;
	}
	public boolean isShowingEngineOilAlert()
	{
		return isShowingOilAlert;
	}
	public void setEngineOilAlertState(boolean bShow)
	{
		isShowingOilAlert = bShow;
	}
	public void setUpdateUIListener(IUpdateUI listener)
	{
		updateUIListener = listener;
	}
	public Context getCurContext()
	{
		return curContext;
	}
	/**
	 * Called from a screen's resume so that later messages reach that screen.
	 */
	public void onActivityResume(Context context, int pageFlag, IUpdateUI listener)
	{
		curContext = context;
		updateUIListener = listener;
		setCurPage(pageFlag);
	}
	public String getCurActivityName()
	{
		// toString without an override gives "package.ClassName@hash", so
		// "cn.obtezo.x.MainActivity@1a2b" yields "MainActivity"; the string must contain "@" after
		// its last "." or substring throws.
		String curActivityName = "";
		if(curContext != null)
		{
			String tmp = curContext.toString();
            curActivityName = tmp.substring(tmp.lastIndexOf(".")+1,tmp.indexOf("@"));
		}
		return curActivityName;
	}
	/**
	 * 获取UI更新的handler
	 */
	public synchronized Handler getUIHander() {
		return mUIHandler;
	}
	
	
	/**
	 * 存看每次UI Event时用户输入的改变的数据。
	 */
	void storeViewProperty(Bundle data) {
		int tag = data.getInt("tag");
		// A missing or unknown type matches no case, but the tag still gets an empty PropBase
		// through getPropertyByTag.
		int type = data.getInt("type", DATA_NONE);
		PropBase prop = getPropertyByTag(tag);
		switch (type) {
		case DATA_STRING:
			String text = data.getString("string");
			prop.setData(text);
			break;
		case DATA_BOOL:
			boolean bValue = data.getBoolean("bool");
			prop.setData(bValue);
			break;
		case DATA_INT:
			int iVal = data.getInt("int");
			prop.setData(iVal);
			break;
		}
	}

	/**
	 * 根据Tag获取Prop对象。
	 * 
	 * @param tag
	 *            传递数据的Tag
	 * @return 返回与Tag对应的数据对象。
	 */
	private PropBase getPropertyByTag(int tag) {
		// Unlike getViewProperty, this creates and stores a new entry when the tag is absent, so
		// it never returns null.
		PropBase prop;
		if (mPropertiesMap.containsKey(tag)) {
			prop = mPropertiesMap.get(tag);
		} else {
			prop = newPropByTag(tag);
			mPropertiesMap.put(tag, prop);
		}

		return prop;
	}

	private void sendTagMessage(final int tag)
	{
		Message newMsg = new Message();
		// Carries only the tag, so the handler skips storing and just asks the listener to redraw.
		newMsg.what = MSG_UPDATE_VIEW;
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("tag", tag);
		newMsg.setData(msgBundle);
 
		mUIHandler.sendMessage(newMsg);
	}
	
	public void setViewProperty(int tag, String text) {
		// A null text sends nothing, leaving both the stored text and the view unchanged.
		if(text==null)
		{
			return;
		}
			Message newMsg = new Message();
		newMsg.what = MSG_SET_VIEW;
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("tag", tag);
		msgBundle.putInt("type", DATA_STRING);
		msgBundle.putString("string", text);
		newMsg.setData(msgBundle);

		mUIHandler.sendMessage(newMsg);
	}

	public void setViewProperty(int tag, int val) {
		Message newMsg = new Message();
		newMsg.what = MSG_SET_VIEW;
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("tag", tag);
		msgBundle.putInt("type", DATA_INT);
		msgBundle.putInt("int", val);
		newMsg.setData(msgBundle);

		mUIHandler.sendMessage(newMsg);
	}
	//用于只更新国画而不改变内容的界面
	public void refreshView(int tag)
	{
		sendTagMessage(tag);
	}
	public void setViewProperty(int tag, boolean val) {
		Message newMsg = new Message();
		newMsg.what = MSG_SET_VIEW;
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("tag", tag);
		msgBundle.putInt("type", DATA_BOOL);
		msgBundle.putBoolean("bool", val);
		newMsg.setData(msgBundle);

		mUIHandler.sendMessage(newMsg);
	}

	/**
	 * Same as refreshView: no value is stored.
	 */
	public void setViewProperty(int tag) {
		sendTagMessage(tag);
	}
	/**
	 * Returns null for a tag that has only been refreshed or never set, so updateView code must
	 * handle null.
	 */
	public PropBase getViewProperty(int tag) {
		PropBase prop = null;
		if (mPropertiesMap.containsKey(tag)) {
			prop = mPropertiesMap.get(tag);
		} else {
			prop = null;
		}
		return prop;
	}

	/**
	 * The tag is not used; every tag gets an empty PropBase.
	 */
	private PropBase newPropByTag(int tag) {
		Log.d("kk", "new prop");
		return new PropBase();

	}

	/**
	 * UI更新的Handler
	 */
	class UIHandler extends Handler {
		/**
		 * The no-argument Handler binds to the Looper of the thread constructing the ViewModel,
		 * and every message runs on that thread.
		 */
		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_VIEW:
				Log.d("new", "handleMessage " + msg.getData().getInt("tag")  );
				// Storing first means updateView can read the new value through
				// getViewProperty(tag).
				ViewModel.this.storeViewProperty(msg.getData());
				// 存储数据后继续刷新界面
			case MSG_UPDATE_VIEW:
				// With no listener yet, a set value is still stored, so a screen resumed later can
				// read it from the map.
				if(updateUIListener != null)
				{
					Log.d("new", "handleMessage != null "   );
					updateUIListener.updateView(msg.getData().getInt("tag"));
				}
				else
				{
					Log.d("new", "handleMessage == null "   );
				}
				break;
			case MSG_SHOW_ALERT:
				// Shown on the screen resumed most recently, the one that gets updateView calls.
				if (updateUIListener instanceof Context) {
					new AlertDialog.Builder((Context) updateUIListener).setMessage(msg.getData().getString("CONTENT")).show();
				}
				break;
            default:
                break;
			}
		}
	}

	/**
	 * 用户View的事件触发回调，该回调修改与Tag对应的数据。
	 * 
	 */
	@Override
	public void onViewEvent(ViewEvent event) {
		// With no listener registered, the event is dropped after logging.
		Log.d("kv", "onViewEvent" + event.getTag());
		if(onViewEventListener != null)
		{
			onViewEventListener.onViewEvent(event);
		}
	}
	public void startActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(mApp.getContext(), cls);
		// The application context is not an activity, so starting an activity from it needs a
		// new-task flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApp.getContext().startActivity(intent);
	}
	public void setOnViewEventListener(IOnViewEventListener listener)
	{
		onViewEventListener = listener;
	}
	public void showAlertInUIThread(String strContent,int flag)
	{	
		// Posting to mUIHandler lets this be called from any thread; the dialog is built on the
		// handler's thread.
		Message newMsg = new Message();
		newMsg.what = MSG_SHOW_ALERT;
		Bundle msgBundle = new Bundle();
		msgBundle.putString("CONTENT", strContent);
		msgBundle.putInt("FLAG", flag);
		newMsg.setData(msgBundle);
 
		mUIHandler.sendMessage(newMsg);
	}
	/**
	 * @return the curPage
	 */
	public int getCurPage() {
		return curPage;
	}
	/**
	 * @param curPage curPage to set
	 */
	public void setCurPage(int curPage) {
		// Example: on page 104, setCurPage(108) makes prev 104 and current 108; calling
		// setCurPage(108) again changes nothing, so the previous page is kept.
		if(this.curPage !=curPage)
		{
			this.prevPage = this.curPage;
			this.curPage = curPage;
			Log.d("ui", "curPage:" + curPage + "  prePage:" + prevPage);
		}
	}
	/**
	 * @return the prevPage
	 */
	public int getPrevPage() {
		return prevPage;
	}
	/**
	 * @param prevPage prevPage to set
	 */
	public void setPrevPage(int prevPage) {
		// Changes only prevPage; curPage stays as it is.
		this.prevPage = prevPage;
	}
}
