/*
 * Asks a server for the latest version number of the app or of an MCU image, downloads a file to
 * external storage, and can hand the downloaded package to the system installer. Each check
 * fetches a JSON description through getUpdateInfo, stores it in upgradeInfo and compares its
 * vcode with the installed versionCode or with a number the caller gives. Both downloads set the
 * field file, which installApk reads later, so installApk must follow a finished download.
 * Progress for the app download appears in notification id 0.
 */
package cn.obtezo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import cn.obtezo.driverassister.entity.UpgradeInfo;
import cn.obtezo.mcowdriverassister.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {
    Context context;
    final String tag = "upgrade";
    /**
     * Set by each download before writing starts, so installApk acts on whichever file was
     * downloaded last.
     */
    File file = null;
    /**
     * Holds the result of the latest version check; each check replaces it, and it is null when
     * the fetch or the parsing failed.
     */
    UpgradeInfo upgradeInfo = null;

    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    int oldPercent = 0;

    public UpgradeUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when the info can't be fetched or the package lookup fails, 1 when the server's
     * vcode is above the installed versionCode, and 2 otherwise; for example, a server vcode of 12
     * against an installed 11 gives 1, and 11 against 11 gives 2. The network call blocks the
     * calling thread.
     */
    public int haveNewVersion(String url) {
        int ret = 0;
        upgradeInfo = getUpdateInfo(url);
        if (upgradeInfo != null) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                int versionCode = packInfo.versionCode;
                if (upgradeInfo.vcode > versionCode) {
                    ret = 1; //有新软件
                } else {
                    ret = 2; //软件已是最新
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Gives the same 0, 1 or 2 result as haveNewVersion, but compares the server's vcode with the
     * version number passed in instead of the installed app's.
     */
    public int haveNewMCUVersion(String url, int oldVersion)
    {
        upgradeInfo = getUpdateInfo(url);
        if (upgradeInfo == null)
            return 0;
        if (upgradeInfo.vcode > oldVersion)
            return 1;
        return 2;
    }
    
    /**
     * Copies the whole response body into fileName at the root of external storage without
     * progress updates; returns 1 if external storage isn't mounted, 0 on success and -1 after any
     * exception.
     */
    public int downloadNewMCU(String urlPath, String fileName)
    {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                int totalSize = conn.getContentLength();
                Log.d(tag, "total size:" + totalSize);
                InputStream is = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while((len =bis.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    total+= len;
                }
                fos.close();
                bis.close();
                is.close();
            } else {
                return 1; //sd card unmount
            }
            return  0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  -1; //异常退出
    }
    
    /**
     * Works like downloadNewMCU but always writes newDriverAssister.apk and updates the progress
     * notification after each 1024-byte chunk; the notification is cancelled on both the success
     * path and the exception path.
     */
    public int downloadNewApk(String path) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                int totalSize = conn.getContentLength();
                Log.d(tag, "total size:" + totalSize);
                InputStream is = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(), "newDriverAssister.apk");
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while((len =bis.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    showProgressNotification(totalSize, total);
                }
                fos.close();
                bis.close();
                is.close();
            }else
            {
                return 1; //sd card unmount
            }
            
            if (mNotificationManager != null)
                mNotificationManager.cancel(0);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mNotificationManager != null)
            mNotificationManager.cancel(0);
        return -1;        //异常退出
    }

    public void showProgressNotification(int fileSize, int downLoadFileSize){
        // The product is computed as a long because 100 times the byte count overflows int above
        // about 21 MB: 30,000,000 bytes times 100 is 3,000,000,000, past the int maximum of
        // 2,147,483,647. For 512 of 2048 bytes the result is 25.
        int percent = (int) (100L * downLoadFileSize / fileSize);
        // Redraws only when the whole-number percent changes, so a download posts at most about
        // 100 updates instead of one per chunk.
        if (oldPercent != percent) {
            oldPercent = percent;
            Log.d(tag, "progress:" + percent);
            // The notification and its RemoteViews layout are built on the first update and reused
            // for every later one.
            if (mNotification == null || mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotification = new Notification();
                mNotification.icon = R.drawable.ic_launcher;
                mNotification.tickerText = "开始下载";
                mNotification.contentView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_view);
            }
            mNotification.contentView.setTextViewText(R.id.content_view_text, new StringBuilder()
                    .append(percent).append("%").toString());
            // The bar's maximum is the total byte count and its progress is the bytes read so far.
            mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize,
                    downLoadFileSize, false);
            mNotificationManager.notify(0, mNotification);
            if (percent >= 100) {
                mNotificationManager.cancel(0);
            }
        }
    }
    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Sends a blocking GET to the URL after toServer rewrites it, parses the whole body as one
     * JSON object, and copies vcode, vname, date, changed and url into a new UpgradeInfo. The
     * status code isn't checked, so an error body that isn't JSON, like a missing key, ends in a
     * JSONException and a null result.
     */
    private UpgradeInfo getUpdateInfo(String url) {

        // 拿到服务器的配置信息
        try {
            // 开启Get请求
            HttpGet request = new HttpGet(HttpUtils.toServer(url));
            // 发送请求到服务器，然后拿到服务器返回的结果

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(request);

            // 拿到服务器返回的json数据。再进行解析。
            String retStr = EntityUtils.toString(httpResponse.getEntity());

            // 服务器返回的json数据解析
            JSONObject result = new JSONObject(retStr);
            int vcode = result.getInt("vcode");
            String vname = result.getString("vname");
            String date = result.getString("date");
            String changed = result.getString("changed");
            String downUrl = result.getString("url");
            Log.d(tag, "json:" + vname + " " + date + " " + changed);

            // 封装情况实体类的数据
            UpgradeInfo info = new UpgradeInfo();
            info.vcode = vcode;
            info.vname = vname;
            info.date = date;
            info.updateContent = changed;
            info.downloadUrl = downUrl;
            return info;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 进行APK文件的安装
     */
    public void installApk() {
            Intent intent = new Intent();
            // 隐式意图执行安装
            intent.setAction(Intent.ACTION_VIEW);
            // Starting an activity from a context that is not an Activity requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This MIME type sends the intent to the system package installer; the data is a file
            // URI for the file set by the last download.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
            return;
    }
}
