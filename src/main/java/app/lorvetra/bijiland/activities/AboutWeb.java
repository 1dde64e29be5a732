/*
 * Shows one web page whose address arrives in the "URL" extra. The page is loaded in a WebView
 * only when it is on the portal host over https; other pages are handed to an external app.
 * openPage sets the title, checks the network, then sets up a WebViewClient. That client filters
 * hosts on each page start, adds headers to each navigation and shows a retry dialog when offline.
 * Both retry paths run openPage again, which rebuilds the client.
 */
package app.lorvetra.bijiland.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.Button_Poppins_Regular;
import app.lorvetra.bijiland.customView.MyTextView_Poppins_Medium;
import app.lorvetra.bijiland.utils.App;

import lib.network.http.api.request.NetworkUtils;
import core.support.common.timer.RetryTimer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AboutWeb extends AppCompatActivity {
	public WebView webView;
	public LinearLayout loadingLayout;
	public CardView dialogCard;
	public Button_Poppins_Regular retryButton;
	public MyTextView_Poppins_Medium titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App is set up first, because the header code below reads App.preferences.
		App.init(getApplicationContext());

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setTheme(R.style.AppTheme);

		setContentView(R.layout.activity_about_web);

		webView = findViewById(R.id.web_about);
		loadingLayout = findViewById(R.id.loading);
		dialogCard = findViewById(R.id.dialogParent);
		retryButton = findViewById(R.id.btnSpinAndWinRedeem);
		titleText = findViewById(R.id.text_title);
		if (getIntent().hasExtra("URL")) {
			Log.d("test5", "onCreate: " + getIntent().getStringExtra("URL"));
			openPage(getIntent().getStringExtra("URL"));
		} else {
			// Without a "URL" extra, AboutActivity is started, and this activity is not finished.
			startActivity(new Intent(AboutWeb.this, AboutActivity.class));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void openPage(String page) {
		int titleIndex = -1;
		// Only exact string matches count; for example, the complaint page gives index 2 and so
		// the third title. Any other page keeps -1 and gets the default title.
		switch (page) {
			case "https://www.shop.example/terms-and-conditions-of-use.php":
				titleIndex = 0;
				break;
			case "https://www.shop.example/legal-notice.php":
				titleIndex = 1;
				break;
			case "https://www.shop.example/about.php":
				titleIndex = 3;
				break;
			case "https://www.shop.example/contact.php":
				titleIndex = 4;
				break;
			case "https://www.shop.example/complaint.php":
				titleIndex = 2;
				break;
		}
		titleText.setText(titleIndex == 0?"شرایط و ضوابط استفاده":
				titleIndex == 1?"حریم خصوصی":
						titleIndex == 2?"درخواست شکایت":
								titleIndex == 3?"درباره اپ نمونه":
										titleIndex == 4?"تماس با ما":
										"اپ نمونه");
		Log.d("test", "getWebView: " + page);
		if (NetworkUtils.isConnected(this)
		) {
			// Resets the retry button and hides the dialog that an earlier offline attempt may
			// have left shown.
			retryButton.setEnabled(true);
			retryButton.setText("تلاش مجدد");
			dialogCard.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// A one-element array lets the anonymous client below change the flag from its
			// callbacks.
			final Boolean[] startUrlLoad = {false};
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.d("test", "onPageFinished: " + url);
					loadingLayout.setVisibility(View.GONE);
					//Gone the Progress bar When URL Successfully loaded
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					//Start showing Progress dialog on Webpage loading
					Log.d("urlBase", url);
					Log.d("test", "onPageStarted: " + url);
					loadingLayout.setVisibility(View.VISIBLE);
					AnimatedVectorDrawable avd =
							(AnimatedVectorDrawable)
									((ProgressBar) findViewById(R.id.progressLoadingWebPage))
											.getIndeterminateDrawable();
					avd.start();
					// Connectivity is checked again on every page start, since the network can
					// drop after openPage ran.
					if (NetworkUtils.isConnected(
							AboutWeb.this)
					) {
						// While the flag is set, further starts skip the host check. Partners match
						// by their domain or a subdomain of it.
						if (!startUrlLoad[0])
							if ((isPortalUrl(Uri.parse(url)))

									|| (isHostOf(url, "shaparak.ir"))
									|| (isHostOf(url, "partner-one.example"))
									|| (isHostOf(url, "partner-two.example"))
									|| (isHostOf(url, "partner-three.example"))
							)
								super.onPageStarted(view, url, favicon);
							else {
								//Open other hosts in an external app
								webView.goBack();
								// The WebView is sent back first, so it doesn't stay on the page
								// that was handed to an external app.
								Intent launchNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(launchNewIntent);
							}
					} else {
						// When offline, the WebView steps back and the dialog appears; its retry
						// reruns openPage with the address that failed.
						webView.goBack();
						dialogCard.setVisibility(View.VISIBLE);
						retryButton.setOnClickListener(v -> {
							retryButton.setEnabled(true);
							retryButton.setText("تلاش مجدد");
							dialogCard.setVisibility(View.GONE);
							openPage(url);
						});
					}

					// The flag is set after each start and cleared by a 1000 ms timer. For one
					// second after any start, further starts skip the host check and don't call
					// super.
					startUrlLoad[0] = true;
					CountDownTimer timerUrl = new CountDownTimer(1000, 100) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							startUrlLoad[0] = false;
						}
					};
					timerUrl.start();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					// Each navigation is loaded here with its own headers, and true is returned so
					// the WebView doesn't also load the request itself. The token, read from
					// preferences with an empty default, goes only to portal URLs. The is_app
					// header goes to every URL.
					Map<String, String> extraHeaders = new HashMap<>();
					if (isPortalUrl(request.getUrl())) {
						extraHeaders.put("token", App.preferences.getString("TOKEN", ""));
					}
					extraHeaders.put("is_app", "1");
					Log.d("test", "shouldOverrideUrlLoading: " + request.getUrl().toString());
					webView.loadUrl(request.getUrl().toString(), extraHeaders);
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					Log.d("test1", "onLoadResource: " + url);
					super.onLoadResource(view, url);
				}

				@Override
				public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
					super.onReceivedClientCertRequest(view, request);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					Log.d("testError", "onReceivedError: ");
					// When the error's string form contains that adapter class name, openPage runs
					// again on the view's current address. That re-checks the network and
					// reinstalls the client; other errors get the default handling.
					if( error.toString().contains("com.android.webview.chromium.WebViewContentsClientAdapter"))
						openPage( view.getUrl());
					else
						super.onReceivedError(view, request, error);
				}

				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					// Only logs the status, reason length, whether there is a body, and the
					// response, then uses the default handling.
					Log.d("Error", "onReceivedHttpError: " + errorResponse.getStatusCode());
					Log.d("Error", "onReceivedHttpError: " + errorResponse.getReasonPhrase().length());
					Log.d("Error", "onReceivedHttpError: " + (errorResponse.getData() == null));
					Log.d("Error", "onReceivedHttpError: " + errorResponse.toString());
					super.onReceivedHttpError(view, request, errorResponse);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					Log.d("test", "onReceivedSslError: ");
					// Every certificate error cancels that load; it is never continued.
					handler.cancel();
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
					return super.shouldInterceptRequest(view, request);
				}
			});
			dialogCard.setVisibility(View.GONE);

			Log.d("test", "getWebView: " + page);
			// The first load gets the token and is_app headers directly, because loadUrl here
			// doesn't pass through shouldOverrideUrlLoading.
			if (isPortalUrl(Uri.parse(page))) {
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("token", App.preferences.getString("TOKEN", ""));
				extraHeaders.put("is_app", "1");
				webView.loadUrl(page, extraHeaders);
			} else {
				//Open other hosts in an external app
				Intent launchNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
				startActivity(launchNewIntent);
			}
		} else {
			retryButton.setEnabled(true);
			dialogCard.setVisibility(View.VISIBLE);
			retryButton.setText("تلاش مجدد");
			retryButton.setOnClickListener(v -> {
				// While the check runs, the button is disabled and relabelled, so repeated taps
				// don't start more timers. The page is passed on so the timer can try it again.
				retryButton.setText("درحال بررسی اینترنت...");
				retryButton.setEnabled(false);
				new RetryTimer(this, 1000, 100, page).start();
			});
		}
	}

	/**
	 * Delegates to onBackPressed; the View argument is not used.
	 */
	public void goBack(View view){onBackPressed();}

	/**
	 * Both the scheme and the host are compared without case. A null uri, a plain http address or
	 * any other host gives false.
	 */
	private static boolean isPortalUrl(Uri uri) {
		return uri != null
				&& "https".equalsIgnoreCase(uri.getScheme())
				&& "www.shop.example".equalsIgnoreCase(uri.getHost());
	}

	/** True when the url's host is the domain or one of its subdomains, compared without case. */
	static boolean isHostOf(String url, String domain) {
		// A url with no host, such as one that fails to parse, gives null here, and so false.
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase(Locale.ROOT).endsWith("." + domain));
	}
}
