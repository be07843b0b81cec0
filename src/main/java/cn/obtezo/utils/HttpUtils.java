/*
 * Holds a default server host and port, rewrites URLs toward a host named by the obtezo.server
 * system property, and sends a GET request on a new background thread. accessUri stores the path
 * in a shared static field and starts a thread that runs one shared Runnable. That Runnable reads
 * the field, connects with a 5-second connect timeout, logs the response code and disconnects.
 * Nothing is returned to the caller; the result only reaches the log.
 */
package cn.obtezo.utils;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {

    // 服务器地址; 设置项(系统属性) obtezo.server 可以把请求指向另一台机器, 如本机
    public static final String SERVER = "203.0.113.10:8080";

    /**
     * Swaps every occurrence of SERVER in the URL for the property's value; with the property
     * unset the replacement equals SERVER, and a URL that does not contain SERVER comes back
     * unchanged.
     */
    public static String toServer(String url) {
        return url.replace(SERVER, System.getProperty("obtezo.server", SERVER));
    }

    public static int accessUri(String path) {
        mPath = path;
        Thread thread = new Thread(mAccessRunnable);
        thread.start();

        // Always returns 0 right after starting the thread, since the request's outcome is only
        // logged.
        return 0;
    }

    static String mPath = null;

    static Runnable mAccessRunnable = new Runnable() {
        URL url;

        public void run() {
            try {
                url = new URL(toServer(mPath));
                if (url == null) {
                    Log.d("net", "url==null");
                } else {
                    // 打开连接
                    // HttpURLConnection只是一个抽象类，要取得该类对象，不能用关键字new来实例化，只能通过URL对象的openConnection()方法来获得。
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    if (urlConnection == null) {
                        Log.d("net", "urlConnection==null");
                    } else {
                        Log.d("net", "connect to url" + mPath);
                        // 设定连接的超时时间，单位毫秒
                        urlConnection.setConnectTimeout(5000);
                        // 设置请求方式
                        urlConnection.setRequestMethod("GET");
                        // 设为 true 表示建立一个到服务器的输入连接，已接收服务器的响应
                        urlConnection.setDoInput(true);
                        // 取得服务器响应码
                        int code = urlConnection.getResponseCode();

                        Log.d("net", "responseCode:" + code);
                        // Only the status code is used; the response body is never read.
                        urlConnection.disconnect();

                        if (HttpURLConnection.HTTP_OK == code) {
                            Log.d("net", "responseOK");
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Failures are logged and the thread simply ends.
                e.printStackTrace();
                Log.d("net", "MalformedURLException" + e.toString());
            } catch (IOException e) {
                // 网络错误
                e.printStackTrace();
                Log.d("net", "urlConnection exception" + e.toString());
            }
        }
    };

}
