/*
 * Downloads script text over HTTP on a new background thread and delivers the outcome through an
 * Android Handler. The callback therefore runs on the looper of the thread that created the
 * loader, not on the download thread. Each delivery has exactly one of the exception and the text
 * non-null. The callback is kept in a field, so a second load on the same instance replaces the
 * callback the first load reports to.
 */
package com.aliyun.iot.smurfs.service;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载远程脚本代码
 */

public class ScriptLoader {

    public interface ScriptLoadCallback {
        void done(Exception e, String result);
    }

    private ScriptLoadCallback callback;

    public void loadBizScript(final String url, final ScriptLoadCallback callback) {
        this.callback = callback;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpURLConnection connection = openConnection(url);

                // A null connection means the URL failed to parse or did not open an HTTP
                // connection.
                if (connection == null) {
                    deliverResult(new Exception("请求失败,url参数非法"), null);
                    return;
                }

                try {
                    // Only the connect timeout is set, at 6000 ms.
                    connection.setConnectTimeout(6000);
                    connection.connect();
                    int code = connection.getResponseCode();
                    // Only HTTP 200 counts as success. Any other code, 404 for example, is
                    // delivered as an exception carrying that code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        deliverResult(null, readStream(inputStream));
                    } else {
                        deliverResult(new Exception("请求失败,responseCode:" + connection.getResponseCode()), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(e, null);
                } finally {
                    // Runs after the result has been posted, on success and failure alike.
                    connection.disconnect();
                }

            }
        });
        thread.start();
    }


    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread constructing
     * the ScriptLoader, and that thread must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Object[] objects = (Object[]) msg.obj;
            Exception e = (Exception) objects[0];
            String data = (String) objects[1];
            callback.done(e, data);
        }
    };

    private void deliverResult(Exception e, String script) {
        android.os.Message message = new android.os.Message();
        message.what = 1;
        // Packs the pair into an Object array that handleMessage unpacks by position: index 0 is
        // the exception, index 1 the text.
        message.obj = new Object[]{e, script};
        handler.sendMessage(message);
    }

    private HttpURLConnection openConnection(String uri) {
        URL url;
        try {
            url = new URL(uri);
            return (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
        }
        return null;
    }

    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Copies 1024-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bo.write(buffer,0,len);
        }

        is.close();
        // Decodes the bytes with the platform default charset.
        String content = bo.toString();
        bo.close();
        return content;
    }
}
