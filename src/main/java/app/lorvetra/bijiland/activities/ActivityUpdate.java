/*
 * Shows the page given in the URL extra inside a WebView, with a loading overlay and an offline
 * retry card, and sets CHECK_UPDATE in App.preferences when created. loadPage configures the
 * WebView and its clients only when connected; otherwise the retry button calls loadPage again
 * with the same address. Navigation to any address that does not contain the starting URL is
 * handed to an external app through ACTION_VIEW, and so is every download. The close icon and the
 * back key both go through onBackPressed to AppExitHelper.exit().
 */
package app.lorvetra.bijiland.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.Button_Poppins_Regular;
import app.lorvetra.bijiland.utils.App;

import lib.network.http.api.request.NetworkUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityUpdate extends AppCompatActivity {
    public WebView webView;
    public LinearLayout loading;
    public ProgressBar progress;
    public CardView showingDialog;
    public Button_Poppins_Regular retry;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.init(getApplicationContext());
        setContentView(R.layout.activity_update);
        App.preferences.edit().putBoolean("CHECK_UPDATE",true).apply();
        webView = findViewById(R.id.webView);
        loading = findViewById(R.id.loading);
        ImageView cancel = findViewById(R.id.cancle);
        progress = findViewById(R.id.progress);
        showingDialog = findViewById(R.id.dialogParent);
        retry = findViewById(R.id.btnSpinAndWinRedeem);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without the URL extra, loadPage is never called and no page is loaded.
        if (getIntent().hasExtra("URL")) {
            loadPage(getIntent().getStringExtra("URL"));
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(final String url) {
        if (NetworkUtils.isConnected(this)) {
            showingDialog.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Pages outside the given address are opened externally
                    if (getIntent().hasExtra("URL") && getIntent().getStringExtra("URL") != null && !url.contains(getIntent().getStringExtra("URL"))) {
                        // The check is a substring match. An address made of the starting URL
                        // followed by a further path stays in the WebView, while one that does not
                        // contain the starting URL at all is stopped here, stepped back from and
                        // opened externally.
                        loading.setVisibility(View.GONE);
                        webView.stopLoading();
                        webView.goBack();
                        Intent o = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(o);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load the link itself; this method only
                    // shows the overlay.
                    loading.setVisibility(View.VISIBLE);
                    return false;
                }


                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Hides the overlay about 100 ms after the page finishes; with a 1000 ms
                    // interval, no tick runs before onFinish.
                    new CountDownTimer(100, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            loading.setVisibility(View.GONE);
                        }
                    }.start();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }


            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    return true;
                }
            });
            // Downloads are not handled in the WebView; the URL is passed to whatever app handles
            // ACTION_VIEW.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
            // Shown before loading starts and hidden by the delayed timer in onPageFinished.
            loading.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            // Offline: the spinner is hidden so the card shows only the retry action until it is
            // pressed.
            progress.setVisibility(View.GONE);
            showingDialog.setVisibility(View.VISIBLE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner comes back on press; if the device is still offline, loadPage
                    // hides it again and sets the same listener.
                    progress.setVisibility(View.VISIBLE);
                    loadPage(url);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        AppExitHelper.exit();
    }
}
