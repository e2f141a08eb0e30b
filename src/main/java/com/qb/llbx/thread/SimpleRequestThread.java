/*
 * Talks to the ad server through HTTP form posts. The static post is shared with ADRecord, and the
 * runnable uses it for the ad path, turning the JSON answer into a Handler message for the
 * handler's thread. Run it off the main thread, because post blocks on the network.
 */
package com.qb.llbx.thread;

import android.content.Context;
import android.os.Handler;

import com.qb.llbx.sdk.OpSDK;
import com.qb.logger.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Asks the ad server for ads. The answer {"code": N, "data": ...} reaches the handler as message N
 * with the data's text; a failed request or an unreadable answer as -1 with the error text.
 */
public class SimpleRequestThread implements Runnable {

    private Handler handler;
    private Map<String, String> parameters;
    private int pageId;

    public SimpleRequestThread(Handler handler, Map<String, String> parameters, Context context) {
        this.handler = handler;
        this.parameters = parameters;
    }

    public SimpleRequestThread(Handler handler, Map<String, String> parameters, Context context, int pageId) {
        this(handler, parameters, context);
        this.pageId = pageId;
    }

    @Override
    public void run() {
        try {
            Logger.d("请求广告 pageId=" + pageId + " " + parameters);
            JSONObject answer = new JSONObject(post("ad", parameters));
            // code becomes the message's what and data becomes its obj. A missing data gives a
            // null obj, and a missing code throws JSONException, which the catch turns into
            // message -1.
            handler.obtainMessage(answer.getInt("code"), answer.optString("data", null)).sendToTarget();
        } catch (Exception e) {
            handler.obtainMessage(-1, e.toString()).sendToTarget();
        }
    }

    /**
     * POSTs the parameters as a form to the ad server's path and returns the answer's text.
     */
    public static String post(String path, Map<String, String> parameters) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Builds key=value pairs joined by &, with both parts UTF-8 URL-encoded, in the map's
            // iteration order: {kind=show, pageId=3} gives kind=show&pageId=3. A null value is
            // sent as the text null.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(OpSDK.getServerUrl() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // setDoOutput makes the request a POST with a body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // With \A as the delimiter, next returns the whole stream as one token. An empty body
        // throws NoSuchElementException, and an HTTP error status throws IOException from
        // getInputStream.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
