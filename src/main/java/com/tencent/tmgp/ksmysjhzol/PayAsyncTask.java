/*
 * Posts a form-encoded body to a URL on a background thread and logs the server's answer;
 * params[0] is the URL and params[1] the body. doInBackground returns the status code and the
 * response body joined by a space, or null on any exception. onPostExecute only logs that result.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 支付成功后把签名过的支付通知 POST 给游戏服务器: execute(url, body)
 */
public class PayAsyncTask extends AsyncTask<String, Void, String> {
    private final String TAG = "PayAsyncTask";

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Status 400 and above carries its body on the error stream, which may be null, hence
            // the check below; a 200 with body ok gives "200 ok".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return code + " " + body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "pay notice failed: " + e);
            return null;
        } finally {
            // conn is still null when building the URL or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "pay notice answer: " + result);
    }
}
