/*
 * Owns the model's worker thread and its message handler, and runs app version checks and APK
 * upgrades. The version check and the download each run on a new thread and report back by posting
 * to UIHandler. UIHandler shows a dialog for code 1 and a toast for code 2. apkUrl is shared
 * state: the check thread sets it and startUpgrade reads it. Dialogs and toasts appear only after
 * setContext has supplied a context.
 */
package cn.obtezo.driverassister.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.driverassister.entity.UpgradeInfo;
import cn.obtezo.utils.UpgradeUtil;
import cn.obtezo.utils.WorkerThread;

public class ModelWorker {
	private static String tag = "Dispatcher";
	WorkerThread workerThread;
	ModelMsgHandler modelMsgHandler;
	ObtezoApplication mApp;
	
	public ModelWorker(ObtezoApplication app)
	{
		workerThread = null;
		modelMsgHandler = null;
		mApp = app;
		context = null;
		
		// The handler uses the worker thread's looper, so every message sent through getMsgHandler
		// is handled one at a time on that thread.
		workerThread = new WorkerThread("Model Main ProcThread");
		modelMsgHandler = new ModelMsgHandler(app, workerThread.getLooper());
	}
	
	public synchronized ModelMsgHandler getMsgHandler(){ return modelMsgHandler; }
	
	public void onAppStartup(){
		// obtainMessage ties the message to this handler, so MSG_INIT_APP runs on the worker
		// thread.
		Message msg = modelMsgHandler.obtainMessage();		
		msg.what = ModelMsgHandler.MSG_INIT_APP;
		modelMsgHandler.sendMessage(msg);
	}
	
	//升级处理
	Context context;
	/**
	 * The default Handler constructor binds to the looper of the thread running this constructor,
	 * so that thread must have a looper.
	 */
	UIHandler mUIHandler = new UIHandler();
	/**
	 * Stays null until a check finds a newer version; while it is null or empty, startUpgrade does
	 * nothing.
	 */
	String apkUrl = null;			//升级包的url地址
	
	public void setContext(Context c)
	{
		context = c;
	}
	
	//start a version check thread 
	public void startVersionCheck(final boolean showResult)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UpgradeUtil upgrader = new UpgradeUtil(ObtezoApplication.getInstance());
				
				String url = "http://203.0.113.10:8080/updateweb/AutoUpgrade?flag=mcow";						
				// A result of 1 means a newer version, 2 means already up to date, and any other
				// value is reported as a failed check.
				int retN = upgrader.haveNewVersion(url);
				if(retN == 1)
				{
					UpgradeInfo upInfo = upgrader.getUpgradeInfo();
					if(upInfo != null)
					{
						// The URL is stored before posting so that the dialog's confirm button can
						// start the download with it.
						apkUrl = upInfo.downloadUrl;
						String strContent = "版本号:"+upInfo.vname+"\r\n"+"更新日期:"+upInfo.date+"\r\n"+"更新内容:"+"\r\n"+upInfo.updateContent;
						Message msg = Message.obtain(mUIHandler);
						msg.what = 1; //msg for showing hava a new version
						Bundle data = new Bundle();
						data.putString("CONTENT", strContent);
						msg.setData(data);//将参数数据打包
						mUIHandler.sendMessage(msg);
					}
				}
				else if(retN == 2)
				{
					// When showResult is false, an up-to-date or failed check shows nothing.
					if(showResult)
						showToastInUIThread("您使用的是最新的版本");
				}
				else{
					if(showResult)
						showToastInUIThread("检查更新失败");
				}						
			}
		}).start();			
	}
	
	
	public void showToastInUIThread(String strContent)
	{
		// This only posts to UIHandler, so any thread may call it.
		Message msg = Message.obtain(mUIHandler);
		msg.what = 2; //msg for showing a toast
		Bundle data = new Bundle();
		data.putString("CONTENT", strContent);
		msg.setData(data);//将参数数据打包
		mUIHandler.sendMessage(msg);
	}
	
	
	/*
	 * 显示有升级版本，提示用户是否更新
	 */
	private void showUpgradeAlert(String content){
		// With no context set, the upgrade prompt is dropped.
		if(context != null){			    
			AlertDialog.Builder builer = new AlertDialog.Builder(context);					
			builer.setTitle("有新的版本哦");
			builer.setMessage(content);
			builer.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					Log.i("upgrade", "下载apk,更新");
					startUpgrade();
				}
			});
			builer.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}
	
	public void startUpgrade()
	{
		if(apkUrl != null && !apkUrl.equals("")){
			final UpgradeUtil upgradeUtil = new UpgradeUtil(ObtezoApplication.getInstance());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("upgrade", "update thread run");
					try {
						// A result of 0 waits two seconds and then installs; 1 means no external
						// storage; -1 means a download error; any other value gives no message.
						int result = upgradeUtil.downloadNewApk(apkUrl);
						if(result == 0)
						{
							Thread.sleep(2000);
							upgradeUtil.installApk();
						}
						else if(result == 1)
						{
							showToastInUIThread("没有外置存储卡，无法下载");
						}
						else if(result == -1)
						{
							showToastInUIThread("下载出错");
						}
					} catch (Exception e) {
						// Any exception from the download, the sleep or the install ends in a
						// generic failure toast.
						e.printStackTrace();
						showToastInUIThread("升级失败");
					}				
					
				}
			}).start();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler{
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Code 1 carries the version text under CONTENT and opens the upgrade prompt.
			case 1: //弹出升级提示
				Log.d("uithread", "handle msg");
				String content = msg.getData().getString("CONTENT");
				showUpgradeAlert(content);
				break;
			case 2:
				String text = msg.getData().getString("CONTENT");
				// Toasts are dropped while no context is set.
				if(context != null){					
				    Log.d("uithread", "showToest:"+text);
				    Toast.makeText(context, text, 2000).show();
				}
				break;
			default: break;
			}			
		}
	} 
	
}
