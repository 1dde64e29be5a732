/*
 * Runs the shop website inside a WebView and surrounds it with native controls: a bottom
 * navigation bar, a search bar, back and about buttons, a loading overlay and an offline retry
 * dialog. onCreate finds the views, wires the listeners, applies a cookie from the launching
 * intent and calls loadPage. Each loadPage call installs a fresh WebViewClient, WebChromeClient
 * and download listener, then loads the URL with token and is_app headers. The client's
 * onPageStarted picks which controls to show and which tab selectTab highlights from the URL, and
 * onPageFinished reads the signed-in name into preferences. The cart count is kept in three places
 * that fetchCartBadge updates together: the BADGE_CART preference, the cartBadgeCount field and
 * the badge drawn by updateCartBadge.
 */
package app.lorvetra.bijiland.activities;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArraySet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.Button_Poppins_Regular;
import app.lorvetra.bijiland.utils.App;

import app.timer.SearchClickTimer;

import lib.network.http.api.request.ApiRequest;
import lib.network.http.api.request.JsonResponseListener;
import lib.network.http.api.request.NetworkUtils;
import shop.app.core.ui.RetryConnectionTimer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWeb extends AppCompatActivity {
    /**
     * Assigned in onCreate before the first loadPage call; onBackPressed, swipe refresh and every
     * client callback read it, so none of them may run before onCreate has set it.
     */
    public WebView webView;
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers request 101, and is cleared once the answer is delivered.
     */
    public ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Seeded from the BADGE_CART preference in onCreate and overwritten only when fetchCartBadge
     * gets a status of 1.
     */
    public int cartBadgeCount = 0;
    public CardView dialogParent;
    public Button_Poppins_Regular retryButton;
    public LinearLayout loadingLayout;
    public ImageView backButton, aboutButton;
    public BottomNavigationView bottomNavigation;
    public ConstraintLayout bottomNavigationLayout, searchViewLayout;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * True for 2000 ms after a first back press that reached the final branch of onBackPressed; a
     * second press inside that window ends the app.
     */
    public Boolean backPressedOnce = false;


    /**
     * Chooses one action from the current URL, testing the cases in the order written below.
     * Payment pages swallow the press even when they have WebView history, because their branch
     * comes before canGoBack.
     */
    @Override
    public void onBackPressed() {
        // null until a page has loaded, e.g. after an offline start
        String url = webView.getUrl() == null ? "" : webView.getUrl();
        // Must come before the payment test: both result pages also contain the shopping- prefix
        // that the next branch matches, so reversing the order would make back do nothing on them.
        if (url.contains("shopping-complate-buy.php") || url.contains("shopping-no-complate-buy.php")) {
            loadPage("https://www.shop.example/");
        } else if (url.contains("https://www.shop.example/shopping-") || url.contains("www.paygate.example/ipg/shop") || url.contains("pec.shaparak.ir")) {
            // back is ignored on payment pages
        } else if (url.contains("search.php")) {
            // Search pages go to AppExitHelper.exit rather than back through WebView history.
            AppExitHelper.exit();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (url.equals("https://www.shop.example/terms-and-conditions-of-use.php") ||
                url.equals("https://www.shop.example/legal-notice.php") ||
                url.equals("https://www.shop.example/complaint.php") ||
                url.equals("https://www.shop.example/about.php") ||
                url.equals("https://www.shop.example/contact.php")) {
            // Only reached when the WebView has no history, for example when one of these pages
            // was the first page loaded.
            Intent intent = new Intent(MainWeb.this, AboutActivity.class);
            startActivity(intent);
        } else {
            // First press: sets the flag, shows a toast and schedules the reset. Second press
            // within 2 s: moves the task to the back and then ends the process.
            if (backPressedOnce) {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();
                // The no-argument Handler binds to the looper of the calling thread, which here is
                // the main thread.
                new Handler().postDelayed(() -> backPressedOnce = false, 2000);
            }
        }
    }

    /**
     * The order here is load-bearing: App.init must run before any App.preferences read, setTheme
     * must run before setContentView so the inflated views get AppTheme, and webView must be found
     * before loadPage is called.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.init(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        Log.d("testSearch", "onCreate: SP " + App.preferences.getStringSet("SEARCH_HISTORY", new ArraySet<>(0)));
        Log.d("testSearch", "onCreate: SP " + String.valueOf(App.preferences.getStringSet("SEARCH_HISTORY", new ArraySet<>(0))));
        Log.d("test5", "onCreate: MainWeb");

        // Lets the badge show the last known count straight away, before any network call returns.
        cartBadgeCount = App.preferences.getInt("BADGE_CART", 0);

        dialogParent = findViewById(R.id.dialogParent);
        // The offline dialog's retry button is found under this id; loadPage rewires its listener
        // and label each time it runs.
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigationLayout = findViewById(R.id.linear_bottom_navigation);
        // Visible at start, but onPageStarted hides the bar for every page and shows it again only
        // for the URLs that need it.
        bottomNavigationLayout.setVisibility(View.VISIBLE);
        swipeRefresh = findViewById(R.id.swipe);
        searchViewLayout = findViewById(R.id.cons_search_view);
        backButton = findViewById(R.id.back);
        aboutButton = findViewById(R.id.imageView_about);
        // The on-screen back button follows the same URL routing as the hardware back key.
        backButton.setOnClickListener(v -> onBackPressed());
        aboutButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainWeb.this, AboutActivity.class);
            startActivity(intent);
        });
        loadingLayout = findViewById(R.id.loading);
        // Index 3 is the account tab, matching the order used in selectTab. Its title shows the
        // stored NAME, or the default label when no name has been saved.
        bottomNavigation.getMenu().getItem(3).setTitle(App.preferences.getString("NAME", "حساب کاربری"));
        Log.d("test-name", "onCreate: " + App.preferences.getString("NAME", "حساب کاربری"));

        LinearLayout searchBar = findViewById(R.id.linear_search_view);
        searchBar.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                searchBar.setForeground(getDrawable(R.drawable.search_onclick_hower_foreground));
                // setForeground needs API 23 or later, so older devices open the search screen
                // without the pressed foreground or the SearchClickTimer.
                SearchClickTimer searchClickTimer = new SearchClickTimer(MainWeb.this, 100, 100, searchBar);
                searchClickTimer.start();
            }

            Intent intent = new Intent(MainWeb.this, SearchActivity.class);
            startActivity(intent);
        });


        // Stops the spinner at once instead of waiting for the reload to finish, so the refresh
        // indicator never reflects the page's real load state.
        swipeRefresh.setOnRefreshListener(() -> {
            webView.reload();
            swipeRefresh.setRefreshing(false);
        });

        // A cached count of zero removes the badge instead of drawing "0".
        updateCartBadge(cartBadgeCount);

        // Home, cart and account load their page in this WebView, while category opens
        // CategoryActivity. Every branch returns true, so the tapped item is shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            Log.d("test2", "onNavigationItemSelected: " + item.getTitle());
            switch (itemId) {
                case R.id.bnv_item_home: {
                    selectTab(0);
                    loadPage("https://www.shop.example/");
                    break;
                }
                case R.id.bnv_item_category: {
                    selectTab(1);
                    Intent intent = new Intent(MainWeb.this, CategoryActivity.class);
                    startActivity(intent);

                    break;
                }
                case R.id.bnv_item_cart: {
                    selectTab(2);
                    loadPage("https://www.shop.example/cart.php");
                    break;
                }
                case R.id.bnv_item_account: {
                    selectTab(3);
                    loadPage("https://www.shop.example/profile.php");
                    break;
                }
            }
            return true;
        });

        // Has to be found before the loadPage calls below, which configure and load this WebView.
        webView = findViewById(R.id.webView);
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is stored for the shop root before the first load, so the first request
        // already carries it.
        if (getIntent().hasExtra("COOKIE")) {
            String cookie = getIntent().getExtras().getString("COOKIE", "");
            Log.d("test", "onCreate: cookie received");
            cookieManager.setCookie("https://www.shop.example/", cookie);
        }
        // A URL extra replaces the default home page. loadPage hands non-shop URLs to an external
        // viewer instead of loading them here.
        if (getIntent().hasExtra("URL")) {
            Log.d("test5", "onCreate: " + getIntent().getStringExtra("URL"));
            loadPage(getIntent().getStringExtra("URL"));
        } else {
            loadPage("https://www.shop.example/");
        }
    }

    /**
     * Connected: resets the dialog, applies the WebView settings, replaces all clients and then
     * loads the URL. Offline: shows the retry dialog and does not touch the WebView. Because
     * clients are replaced on every call, each call also gets its own blocker state.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url) {
        Log.d("test", "getWebView: " + url);
        if (NetworkUtils.isConnected(MainWeb.this)) {
            // Undoes the disabled, checking state that the offline branch's retry click leaves on
            // the button.
            retryButton.setEnabled(true);
            retryButton.setText("تلاش مجدد");
            dialogParent.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // set for a second after each page start so repeated starts are not handled again
            Boolean[] blocker = new Boolean[]{false};

            // blocker is a one-element array because the anonymous client and its timer must write
            // to it, and captured locals must be effectively final.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    Log.d("Error", "onReceivedHttpError: " + errorResponse.getStatusCode());
                    Log.d("Error", "onReceivedHttpError: " + errorResponse.getReasonPhrase().length());
                    Log.d("Error", "onReceivedHttpError: " + (errorResponse.getData() == null));
                    Log.d("Error", "onReceivedHttpError: " + errorResponse.toString());
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Every navigation is cancelled by returning true and then reissued through
                    // loadUrl so custom headers can be attached. The token goes only to https
                    // requests on the shop host, while is_app is sent everywhere; a
                    // payment-gateway link, for example, gets only is_app.
                    HashMap<String, String> headers = new HashMap<>();
                    if (isShopUrl(request.getUrl().toString())) {
                        headers.put("token", App.preferences.getString("TOKEN", ""));
                    }
                    headers.put("is_app", "1");
                    Log.d("test", "shouldOverrideUrlLoading: " + request.getUrl().toString());
                    webView.loadUrl(request.getUrl().toString(), headers);
                    return true;
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Log.d("testError", "onReceivedError: ");
                    // An error whose text contains this adapter class name reloads the view's
                    // current URL through loadPage, which also reinstalls the clients. Every other
                    // error falls through to the default handling.
                    if (error.toString().contains("com.android.webview.chromium.WebViewContentsClientAdapter")) {
                        loadPage(view.getUrl());
                    } else {
                        super.onReceivedError(view, request, error);
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    Log.d("test1", "onLoadResource: " + url);
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("test-name", "onPageFinished: " + url);
                    // An array so the JavaScript callback can write to it. The callback runs
                    // later, so the log after evaluateJavascript still prints the default name.
                    String name[] = new String[]{getString(R.string.no_name)};
                    // The login page clears the stored NAME, so the account tab drops back to its
                    // default title.
                    if (url.equals("https://www.shop.example/login.php")) {
                        App.preferences.edit().remove("NAME").apply();
                        bottomNavigation.getMenu().getItem(3).setTitle(App.preferences.getString("NAME", "حساب کاربری"));
                    } else if (url.equals("https://www.shop.example/cart.php") || url.equals("https://www.shop.example/cart-empty.php") ||
                            url.equals("https://www.shop.example/profile.php") || url.equals("https://www.shop.example/") || url.equals("https://www.shop.example/product.php")) {

                        Log.d("test-name", "onPageFinished: name: " + name[0]);


                        // Reads the innerText of the first element with both classes btn-login and
                        // text-center, wrapped in html tags. evaluateJavascript returns it as a
                        // JSON string literal, or "null" when the script throws.
                        webView.evaluateJavascript(
                                "(function() { " +
                                        "return ('<html>'+document.getElementsByClassName('btn-login text-center')[0].innerText+'</html>'); " +
                                        "})();", value -> {

                                    try {
                                        String text = value.substring(value.indexOf(" "), value.lastIndexOf(" ")).trim();
                                        Log.d("test-name", "js: text: " + text);

                                        // Text containing an escaped or literal slash-newline, or
                                        // the fixed Persian phrase, is not saved as a name.
                                        if(!(text.contains("/\\n") || text.contains("/\n") || text.contains("ثبت نام"))){
                                            name[0] = text.substring(0, text.indexOf(" "));
                                            Log.d("test-name", "js: name: " + name[0]);
                                            App.preferences.edit().putString("NAME", name[0]).apply();
                                            bottomNavigation.getMenu().getItem(3).setTitle(App.preferences.getString("NAME", "حساب کاربری"));
                                        }
                                    } catch (StringIndexOutOfBoundsException e) {
                                        Log.d("test-name", "catch js: " + e.getMessage());

                                    }
                                });
                        Log.d("test-name", "onPageFinished: after js: " + name[0]);
                    }
                    // The loading overlay is hidden for every finished page, whatever its host.
                    loadingLayout.setVisibility(View.GONE);

                    // A substring test on the whole URL, whereas onPageStarted compares hosts. A
                    // finished page that matches none of the strings is backed out of and opened
                    // with an external ACTION_VIEW handler.
                    if (url.contains("https://www.shop.example/") || url.contains("shaparak.ir") || url.contains("paygate.example") || url.contains("paygate-net.example") || url.contains("checkout.example")) {


                        super.onPageFinished(view, url);
                    } else {
                        webView.goBack();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.d("urlBase", url);
                    Log.d("test", "onPageStarted: " + url);
                    // Every page start hides all native controls and shows the loading overlay;
                    // the branches below bring back only what the URL needs.
                    searchViewLayout.setVisibility(View.GONE);
                    bottomNavigationLayout.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    aboutButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    ProgressBar progressBarLoadingWebPage = findViewById(R.id.progressLoadingWebPage);
                    // The cast requires the progress bar's indeterminate drawable to be an
                    // AnimatedVectorDrawable; it is restarted on every page start.
                    AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) progressBarLoadingWebPage.getIndeterminateDrawable();
                    drawable.start();


                    if (NetworkUtils.isConnected(MainWeb.this)) {

                        // Within the blocker window, later starts still hide the controls and show
                        // loading, but they skip both the URL branches and the host check.
                        if (!blocker[0]) {

                            // Purchase result pages show the bar without selecting a tab and
                            // refresh the cart count.
                            if (url.contains("https://www.shop.example/shopping-complate-buy.php") || url.contains("https://www.shop.example/shopping-no-complate-buy.php")) {
                                bottomNavigationLayout.setVisibility(View.VISIBLE);
                                fetchCartBadge();
                            } else if (url.contains("https://www.shop.example/profile-") || url.contains("https://www.shop.example/password-") ||
                                    url.contains("https://www.shop.example/product.php") ||
                                    url.contains("https://www.shop.example/terms-and-conditions-of-use.php") ||
                                    url.contains("https://www.shop.example/legal-notice.php") ||
                                    url.contains("https://www.shop.example/complaint.php") ||
                                    url.contains("https://www.shop.example/about.php") ||
                                    url.contains("https://www.shop.example/contact.php")) {
                                // Detail and info pages show only the back button, so the bottom
                                // bar stays hidden.
                                backButton.setVisibility(View.VISIBLE);
                            } else if (url.equals("https://www.shop.example/") || url.contains("https://www.shop.example/app-search.php")) {
                                selectTab(0);
                                searchViewLayout.setVisibility(View.VISIBLE);
                            } else if (url.contains("https://www.shop.example/search.php")) {
                                selectTab(1);
                                searchViewLayout.setVisibility(View.VISIBLE);
                            } else if (url.equals("https://www.shop.example/cart.php") || url.equals("https://www.shop.example/shopping.php") || url.equals("https://www.shop.example/cart-empty.php")) {
                                selectTab(2);
                                fetchCartBadge();
                            } else if (url.equals("https://www.shop.example/profile.php") || url.equals("https://www.shop.example/login.php")) {
                                selectTab(3);
                                aboutButton.setVisibility(View.VISIBLE);
                            }

                            // Only the shop host and the listed payment hosts continue loading in
                            // place. Any other page start steps back and opens the URL externally.
                            if (isShopUrl(url) || AboutWeb.isHostOf(url, "shaparak.ir") || AboutWeb.isHostOf(url, "paygate.example") || AboutWeb.isHostOf(url, "paygate-net.example") || AboutWeb.isHostOf(url, "checkout.example")) {

                                super.onPageStarted(view, url, favicon);
                            } else {
                                webView.goBack();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Offline at page start: the WebView steps back, the dialog appears, and
                        // retry will try this same URL again through retryLoad.
                        webView.goBack();
                        dialogParent.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(v -> retryLoad(url, v));
                    }

                    // Every handled or skipped start sets blocker and starts a new 1 s timer, and
                    // whichever timer finishes first clears it. Example: starts at 0 ms and 600 ms
                    // set timers ending at 1000 ms and 1600 ms, so the 600 ms start is skipped but
                    // a start at 1200 ms is handled.
                    blocker[0] = true;
                    new CountDownTimer(1000, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            blocker[0] = false;
                        }
                    }.start();
                }

                // Resets the dialog and calls loadPage, which checks connectivity again and may
                // show the dialog once more.
                public void retryLoad(String url, View v) {
                    retryButton.setEnabled(true);
                    retryButton.setText("تلاش مجدد");
                    dialogParent.setVisibility(View.GONE);
                    loadPage(url);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                               SslError error) {
                    Log.d("test", "onReceivedSslError: ");
                    // Every SSL error cancels the load; no path here lets it proceed.
                    sslErrorHandler.cancel();

                }

            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("");
                    builder.setMessage(message);
                    builder.setPositiveButton("بله", (dialog, which) -> result.confirm());
                    builder.setNegativeButton("خیر", (dialog, which) -> result.cancel());
                    builder.create().show();
                    return true;
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Keeps the callback for onActivityResult, which pairs with this chooser
                    // through request code 101. Any openable MIME type is accepted, and
                    // fileChooserParams is not read.
                    MainWeb.this.filePathCallback = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, ""), 101);
                    return true;
                }
            });

            // Downloads are not fetched in the app; their URL goes to an ACTION_VIEW intent.
            webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url1));
                startActivity(intent);
            });

            dialogParent.setVisibility(View.GONE);
            Log.d("test", "getWebView: " + url);

            // Shop URLs load here with the token (an empty string when none is saved) and is_app.
            // Every other URL, including a payment host, opens externally.
            if (isShopUrl(url)) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", App.preferences.getString("TOKEN", ""));
                headers.put("is_app", "1");
                webView.loadUrl(url, headers);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }


        } else {
            // Clicking retry disables the button and shows a checking label, then starts
            // RetryConnectionTimer with a 1000 ms total, a 100 ms interval and the URL that
            // failed.
            retryButton.setEnabled(true);
            dialogParent.setVisibility(View.VISIBLE);
            retryButton.setText("تلاش مجدد");

            retryButton.setOnClickListener(view -> {
                retryButton.setText("درحال بررسی اینترنت...");
                retryButton.setEnabled(false);
                RetryConnectionTimer retryConnectionTimer = new RetryConnectionTimer(MainWeb.this, 1000, 100, url);
                retryConnectionTimer.start();
            });
        }
    }


    /**
     * True only for the https scheme with the shop host, compared case-insensitively; null returns
     * false. Example: the same host over http returns false, as does another subdomain.
     */
    private static boolean isShopUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "www.shop.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Positions 0 to 3 follow the menu order home, category, cart, account. The chosen item gets
     * its checked icon and the others their plain icons; any other position only makes the bar
     * visible.
     */
    public final void selectTab(int position) {
        bottomNavigationLayout.setVisibility(View.VISIBLE);

        MenuItem home = bottomNavigation.getMenu().getItem(0);
        MenuItem category = bottomNavigation.getMenu().getItem(1);
        MenuItem cart = bottomNavigation.getMenu().getItem(2);
        MenuItem account = bottomNavigation.getMenu().getItem(3);

        switch (position) {
            case 0:
                home.setIcon(R.drawable.ic_home_checked).setChecked(true);
                category.setIcon(R.drawable.ic_category);
                cart.setIcon(R.drawable.ic_shopping_cart);
                account.setIcon(R.drawable.ic_account);
                break;
            case 1:
                home.setIcon(R.drawable.ic_home);
                category.setIcon(R.drawable.ic_category_checked).setChecked(true);
                cart.setIcon(R.drawable.ic_shopping_cart);
                account.setIcon(R.drawable.ic_account);
                break;
            case 2:
                home.setIcon(R.drawable.ic_home);
                category.setIcon(R.drawable.ic_category);
                cart.setIcon(R.drawable.ic_shopping_cart_checked).setChecked(true);
                account.setIcon(R.drawable.ic_account);
                break;
            case 3:
                home.setIcon(R.drawable.ic_home);
                category.setIcon(R.drawable.ic_category);
                cart.setIcon(R.drawable.ic_shopping_cart);
                account.setIcon(R.drawable.ic_account_checked).setChecked(true);
                break;
        }
    }

    /**
     * Any nonzero value creates or reuses the cart badge and sets its number, color and offsets;
     * zero removes the badge.
     */
    public void updateCartBadge(int number) {
        if (number != 0) {
            //add new badge
            bottomNavigation.getOrCreateBadge(R.id.bnv_item_cart)
                    .setNumber(number);
            bottomNavigation.getBadge(R.id.bnv_item_cart).setBackgroundColor(Color.parseColor("#ef394e"));
            bottomNavigation.getBadge(R.id.bnv_item_cart).setVerticalOffset(20);
            bottomNavigation.getBadge(R.id.bnv_item_cart).setHorizontalOffset(2);
        } else {
            //remove badge
            bottomNavigation.removeBadge(R.id.bnv_item_cart);
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so views inflated
        // through this context pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 101) {
            // A cancelled pick or missing intent yields null. Null is passed on as is, so the
            // WebView's chooser request is always answered; filePathCallback must be set when
            // request 101 returns.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            Uri[] imageUris = new Uri[]{result};
            if (result != null)
                filePathCallback.onReceiveValue(imageUris);
            else
                filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Sends request=get_cart_badge to the app endpoint. A status of 1 stores response.total in the
     * field and in BADGE_CART and redraws the badge; any other status shows response.msg as a
     * toast.
     */
    public void fetchCartBadge(){
        HashMap<String, String> params = new HashMap<>();
        params.put("request", "get_cart_badge");
        ApiRequest jsonRequest = new ApiRequest(MainWeb.this,
                "https://www.shop.example/controlPanel/app/app.php",
                new JsonResponseListener() {
                    @Override
                    public void dataReceiver(String response) {
                        Log.d("test4", "getBadgeCart: dataReceiver: String JSON: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            Log.d("test4", "getBadgeCart: dataReceiver: " + jsonObject.getInt("status"));
                            if (jsonObject.getInt("status") == 1) {
                                Log.d("test4", "getBadgeCart: dataReceiver: " + jsonObject.getJSONObject("response").getInt("total"));

                                cartBadgeCount = jsonObject.getJSONObject("response").getInt("total");
                                App.preferences.edit().putInt("BADGE_CART", cartBadgeCount).apply();

                                // Runs the activity's options-menu hook with the bottom
                                // navigation's menu before the badge is redrawn.
                                onCreateOptionsMenu(bottomNavigation.getMenu());
                                updateCartBadge(cartBadgeCount);
                            } else {
                                Toast.makeText(MainWeb.this, jsonObject.getJSONObject("response").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only logged; the count and
                            // badge stay as they were.
                            Log.d("test4", "getBadgeCart: dataReceiver: errorJson: " + e.getMessage() + "\n" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void cookieReceiver(String response) {

                    }


                });
        // Network errors are only logged, so the badge keeps its previous value.
        jsonRequest.send(params, error -> Log.d("test4", "getBadgeCart: onErrorResponse: " + error.getMessage() + "\n" + error.toString()));

    }
}
