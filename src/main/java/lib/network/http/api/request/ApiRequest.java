/*
 * All ApiRequest instances share one Volley queue, which the first constructor call builds and
 * starts, with a disk cache in a "volley" folder under the app's cache directory. send posts the
 * params as a form. On delivery, any Set-Cookie value goes to cookieReceiver before the body goes
 * to dataReceiver.
 */
package lib.network.http.api.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import app.lorvetra.bijiland.utils.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Posts a form to the shop's API with Volley, with the saved TOKEN and is_app headers that the
 * shop pages get too. The JVM property "shop.api" (an origin such as http://127.0.0.1:8080)
 * takes the place of https://www.shop.example.
 */
public class ApiRequest {
    /**
     * The queue is static and is built only under the class lock, so it exists before any send can
     * run.
     */
    private static RequestQueue queue;

    public final String url;
    public final JsonResponseListener listener;

    public ApiRequest(Context context, String url, JsonResponseListener listener) {
        String api = System.getProperty("shop.api");
        this.url = api == null ? url : url.replace("https://www.shop.example", api);
        this.listener = listener;
        synchronized (ApiRequest.class) {
            if (queue == null) {
                // The application context is used, so the queue does not keep the calling activity
                // alive.
                File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
                queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
                queue.start();
            }
        }
    }

    public void send(HashMap<String, String> params, Response.ErrorListener errorListener) {
        // The success listener is null because deliverResponse below is overridden and never hands
        // the body to it.
        queue.add(new StringRequest(Request.Method.POST, url, null, errorListener) {
            private String cookie;

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Falls back to an empty token when none is saved.
                headers.put("token", App.preferences.getString("TOKEN", ""));
                headers.put("is_app", "1");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Read on Volley's network thread and kept for deliverResponse, which runs on the
                // main thread after this method returns.
                cookie = response.headers == null ? null : response.headers.get("Set-Cookie");
                return super.parseNetworkResponse(response);
            }

            @Override
            protected void deliverResponse(String response) {
                if (cookie != null) {
                    listener.cookieReceiver(cookie);
                }
                try {
                    listener.dataReceiver(response);
                } catch (JSONException e) {
                    Log.e("ApiRequest", "dataReceiver: " + url, e);
                }
            }
        });
    }
}
