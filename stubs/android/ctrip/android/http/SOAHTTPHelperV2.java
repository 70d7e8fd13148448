// Stand-in for ctrip.android.http.SOAHTTPHelperV2 of Ctrip's HTTP framework (not published):
// POSTs a request's params as JSON to its URL off the main thread and hands the parsed answer
// (or the failure) to the callback on the main thread.
package ctrip.android.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SOAHTTPHelperV2 {
    private static SOAHTTPHelperV2 instance;

    public static synchronized SOAHTTPHelperV2 getInstance() {
        if (instance == null) {
            instance = new SOAHTTPHelperV2();
        }
        return instance;
    }

    public <T> void sendRequest(final BaseHTTPRequest request, final Class<T> responseClass, final HttpCallback<T> callback) {
        final String body = JSON.toJSONString(request.getParams());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = JSON.parseObject(post(request, body), responseClass);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(request, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(BaseHTTPRequest request, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=" + request.getEncoding());
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(request.getEncoding()));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + request.getUrl());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString(request.getEncoding());
        } finally {
            connection.disconnect();
        }
    }

    public interface HttpCallback<T> {
        void onFailed(BaseHTTPRequest request, Exception e);

        void onSuccess(T response);
    }
}
