package lib.network.http.api.request;

import org.json.JSONException;

/**
 * Receives an ApiRequest's answer on the main thread.
 */
public interface JsonResponseListener {

    void dataReceiver(String response) throws JSONException;

    /**
     * Called before dataReceiver with the Set-Cookie value, when the answer sets one.
     */
    void cookieReceiver(String cookie);
}
