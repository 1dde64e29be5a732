/*
 * Runs the startup sequence. After a short delay it checks connectivity, gets an app token from
 * the API if none is saved, and logs in with that token. It then loads the categories and hands
 * off to MainWeb. The steps share state only through App.preferences (TOKEN, COOKIE, STATUS,
 * BADGE_CART, JSON_CATEGORIES). Each step starts from the callback of the one before, so the order
 * is fixed: checkConnectionAndToken, loginByToken, the badge and category requests, then
 * openWebView. When the token, login or category step fails, an error dialog or a retry button
 * sends control back to checkConnectionAndToken, so the sequence starts again from the connection
 * check.
 */
package app.lorvetra.bijiland.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import lib.network.http.api.request.ApiRequest;
import lib.network.http.api.request.JsonResponseListener;
import lib.network.http.api.request.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Cart total from the last get_cart_badge response with status 1; the same value is also saved
     * under BADGE_CART.
     */
    public int badgeCount = 0;
    /**
     * Saved app token. An empty string means none has been issued or the last one was cleared, and
     * checkConnectionAndToken then requests a new one instead of logging in.
     */
    public String token;
    /**
     * Set on the first pause and never cleared, so every onResume after that starts a new
     * connection and token check.
     */
    public boolean wasPaused = false;

    /**
     * Card in the layout that is shown while offline and hidden once a check finds a connection;
     * it holds retryButton.
     */
    public CardView dialogCard;
    public Button retryButton;

    public ActivitySplash() {
        token = App.preferences.getString("TOKEN", "");
    }

    /**
     * Last step of the sequence. It passes the saved session cookie and any incoming link to
     * MainWeb, then finishes this screen so back navigation does not return to it.
     */
    public static void openWebView(ActivitySplash splash) {
        // a second login flow, started by onResume while the first was in flight, opens nothing more
        if (splash.isFinishing()) {
            return;
        }
        Log.d("test", "openWebView: ");
        Intent web = new Intent(splash, MainWeb.class);
        String cookie = App.preferences.getString("COOKIE", "");
        web.putExtra("COOKIE", cookie);
        // Pass on a link from the launching intent, if any
        if (splash.getIntent().hasExtra("URL")) {
            String url = splash.getIntent().getStringExtra("URL");
            web.putExtra("URL", url);
        } else if (splash.getIntent().getData() != null) {
            String url = splash.getIntent().getData().toString();
            web.putExtra("URL", url);
        }
        splash.startActivity(web);
        splash.finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below reads App.preferences.
        App.init(getApplicationContext());
        // Applied after super.onCreate but before setContentView, so the splash layout is inflated
        // with this theme.
        setTheme(R.style.ThemeSplash);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_splash);

        dialogCard = findViewById(R.id.dialogParent);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);

        Log.d("test", "onCreate: Splash");

        ProgressBar mProgress = findViewById(R.id.progress_splash);
        Drawable progressDrawable = mProgress.getIndeterminateDrawable();

        ((AnimatedVectorDrawable) progressDrawable).start();

        // Works as a one-shot delay. The 10 ms total is shorter than the 100 ms interval, so no
        // tick fires before onFinish, and the first check runs only after onCreate has returned.
        new CountDownTimer(10, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                recheckConnection(ActivitySplash.this);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check again when coming back after the activity was paused
        if (wasPaused) {
            checkConnectionAndToken();
        }
    }

    /**
     * Static entry point that timers, dialogs and callbacks use to restart the sequence from the
     * connection check.
     */
    public static void recheckConnection(ActivitySplash splash) {
        splash.checkConnectionAndToken();
    }

    /**
     * Reads the token again because failed steps may have cleared it in preferences since the
     * constructor ran. Online with no token, it requests one; online with a token, it logs in
     * directly; offline, it shows the retry card.
     */
    public final void checkConnectionAndToken() {
        token = App.preferences.getString("TOKEN", "");

        if (NetworkUtils.isConnected(this)) {
            Log.d("test", "checkToken: ");
            dialogCard.setVisibility(View.GONE);
            if (token.isEmpty()) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("request", "get_app_token");
                ApiRequest apiRequest = new ApiRequest(this,
                        "https://www.shop.example/controlPanel/app/app.php",
                        new JsonResponseListener() {
                            @Override
                            public void dataReceiver(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The response object is read before the status is checked, so
                                    // a reply without a response field goes to the catch block
                                    // whatever its status is.
                                    JSONObject resp = jsonObject.getJSONObject("response");
                                    Log.d("test", "checkToken: dataReceiver: " + jsonObject.getInt("status"));
                                    if (jsonObject.getInt("status") == 1) {
                                        Log.d("test", "checkToken: dataReceiver: ");
                                        // Saved before logging in, so a later restart skips the
                                        // token request and goes straight to loginByToken.
                                        App.preferences.edit().putString("TOKEN", resp.getString("token")).apply();
                                        loginWithSavedToken(ActivitySplash.this, resp.getString("token"));
                                    } else {
                                        Log.d("test", "checkToken: dataReceiver: statusError");
                                        // Clearing the token, cookie and status means the next
                                        // check starts over with a new token request.
                                        SharedPreferences.Editor editor = App.preferences.edit();
                                        editor.putString("TOKEN", "");
                                        editor.putString("COOKIE", "");
                                        editor.putInt("STATUS", -1);
                                        editor.apply();
                                        showErrorThenRecheck(resp.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    Log.d("test", "checkToken: dataReceiver: onDataReceiverCatch" + e.toString());
                                    e.printStackTrace();
                                    showErrorThenRecheck("مشکل در دریافت اطلاعات...");
                                }
                            }

                            @Override
                            public void cookieReceiver(String cookie) {
                                Log.d("test", "cookieReceiver: ");
                                SharedPreferences.Editor editor = App.preferences.edit();
                                editor.putString("COOKIE", cookie);
                                editor.apply();
                            }
                        }
                );
                apiRequest.send(parameters, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError networkError) {
                        showErrorThenRecheck("خطا در برقراری ارتباط");
                    }
                });
            } else {
                loginByToken(token);
            }
        } else {
            // Each offline pass restores the label and re-enables the button, and setting the
            // listener again replaces any earlier one instead of adding a second.
            retryButton.setText("تلاش مجدد");
            retryButton.setEnabled(true);
            dialogCard.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button while the one-second timer runs stops repeated taps
                    // from starting several checks.
                    retryButton.setText("درحال بررسی اینترنت...");
                    retryButton.setEnabled(false);
                    new CountDownTimer(1000, 100) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            recheckConnection(ActivitySplash.this);
                        }
                    }.start();

                }
            });
        }
    }

    public static void loginWithSavedToken(ActivitySplash splash, String savedToken) {
        splash.loginByToken(savedToken);
    }

    /**
     * Sends auth_token with the given token. On status 1 it starts two independent requests at
     * once. get_cart_badge only updates BADGE_CART, or shows or logs an error. get_categories, on
     * success, saves the raw response and calls openWebView, which does not wait for the badge
     * request. Any other status clears the saved credentials and restarts the check, which then
     * asks for a new token.
     */
    public final void loginByToken(String savedToken) {
        Log.d("test", "loginByPhone: ");
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("request", "auth_token");
        parameters.put("token", savedToken);
        ApiRequest apiRequest = new ApiRequest(this,
                "https://www.shop.example/controlPanel/app/app.php",
                new JsonResponseListener() {
                    @Override
                    public void dataReceiver(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d("test0", "dataReceiver: token exists: ");
                                Log.d("test0", "dataReceiver: token exists: " + jsonObject.toString());
                                HashMap<String, String> parameters = new HashMap<>();
                                parameters.put("request", "get_cart_badge");
                                ApiRequest apiRequest = new ApiRequest(ActivitySplash.this,
                                        "https://www.shop.example/controlPanel/app/app.php",
                                        new JsonResponseListener() {
                                            @Override
                                            public void dataReceiver(String response) {
                                                Log.d("test0", "getBadgeCart: dataReceiver: String JSON: " + response);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    Log.d("test0", "getBadgeCart: dataReceiver: " + jsonObject.getInt("status"));
                                                    if (jsonObject.getInt("status") == 1) {
                                                        Log.d("test0", "getBadgeCart: dataReceiver: " + jsonObject.getJSONObject("response").getInt("total"));
                                                        badgeCount = jsonObject.getJSONObject("response").getInt("total");
                                                        App.preferences.edit().putInt("BADGE_CART", badgeCount).apply();
                                                    } else {
                                                        // A badge status other than 1 only shows the
                                                        // server's msg text; the sequence goes on whatever
                                                        // happens here.
                                                        Toast.makeText(ActivitySplash.this, jsonObject.getJSONObject("response").getString("msg"), Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (JSONException e) {
                                                    Log.d("test0", "getBadgeCart: dataReceiver: errorJson: " + e.getMessage() + "\n" + e.toString());
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void cookieReceiver(String cookie) {
                                            }
                                        }
                                );
                                // A badge network failure is only logged and does not hold up the
                                // categories request below.
                                apiRequest.send(parameters, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError networkError) {
                                        Log.d("test0", "getBadgeCart: onErrorResponse: " + networkError.getMessage() + "\n" + networkError.toString());
                                    }
                                });
                                HashMap<String, String> parameters2 = new HashMap<>();
                                parameters2.put("request", "get_categories");
                                ApiRequest apiRequest2 = new ApiRequest(ActivitySplash.this,
                                        "https://www.shop.example/controlPanel/app/app.php", new JsonResponseListener() {
                                    @Override
                                    public void dataReceiver(String response) throws JSONException {
                                        Log.d("test3", "getCategories: dataReceiver: " + response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("status") == 1) {
                                            // The whole response string is stored for the next
                                            // screen before it opens.
                                            App.preferences.edit().putString("JSON_CATEGORIES", response).apply();
                                            openWebView(ActivitySplash.this);
                                        } else {
                                            showErrorThenRecheck("مشکل در دریافت اطلاعات...");
                                            Log.d("test", "getCategories: dataReceiver: status!= 1");
                                        }
                                    }

                                    @Override
                                    public void cookieReceiver(String cookie) {
                                    }
                                }
                                );
                                apiRequest2.send(parameters2, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError networkError) {
                                        showErrorThenRecheck("خطا در برقراری ارتباط");
                                    }
                                });
                            } else {
                                // The token was rejected. Clearing it makes recheckConnection see
                                // an empty token and request a new one instead of retrying this
                                // one.
                                Log.d("test", "dataReceiver: statusError");
                                SharedPreferences.Editor editor = App.preferences.edit();
                                editor.putString("TOKEN", "");
                                editor.putString("COOKIE", "");
                                editor.putInt("STATUS", -1);
                                editor.apply();
                                Toast.makeText(ActivitySplash.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                                recheckConnection(ActivitySplash.this);
                            }
                        } catch (JSONException e) {
                            Log.d("test", "loginByPhone: catchJson: dataReceiver: " + e.getMessage());
                            e.printStackTrace();
                            showErrorThenRecheck("مشکل در دریافت اطلاعات...");
                        }
                    }

                    @Override
                    public void cookieReceiver(String cookie) {
                        Log.d("test", "cookieReceiver: ");
                        SharedPreferences.Editor editor = App.preferences.edit();
                        editor.putString("COOKIE", cookie);
                        editor.apply();
                    }
                }
        );
        apiRequest.send(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                Log.d("test", "onLoginByPhone: onErrorResponse: " + networkError.toString() + "\n" + networkError.getMessage());
                showErrorThenRecheck("خطا در برقراری ارتباط");
            }
        });
    }

    /** Shows the error dialog; dismissing it checks the connection and the token again. */
    public void showErrorThenRecheck(String data) {
        // Cancelling the dialog also dismisses it, so either the OK button or a cancel restarts
        // the check.
        showErrorDialog(data).setOnDismissListener(dialog -> recheckConnection(this));
    }

    /**
     * Builds the dialog from R.layout.dialog with a transparent window background, so only the
     * layout's own shape is drawn. It sets a font asset on the body and the button, shows the
     * dialog and returns it so a caller can attach a dismiss listener.
     */
    public Dialog showErrorDialog(String data) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogBody = dialog.findViewById(R.id.bodyDialog);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        dialogBody.setTypeface(Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf"));
        btnOk.setTypeface(Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf"));

        dialogBody.setText(data);

        // OK only dismisses; any follow-up comes from the dismiss listener the caller sets.
        btnOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        return dialog;
    }
}
