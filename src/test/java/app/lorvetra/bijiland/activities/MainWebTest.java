/*
 * Tests MainWeb, the activity whose WebView loads shop pages, built with a COOKIE extra and an
 * optional URL extra. It checks the token and is_app headers on loads, and the bottom-bar and
 * button navigation. It also checks that other hosts go to an external viewer and covers the
 * offline retry panel. The rest covers JavaScript confirm and file-chooser handling, the back
 * button's rule for each page, and the cart badge filled from the count the server keeps for the
 * token.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import com.google.android.material.badge.BadgeDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainWebTest extends AppTestBase {

    private MainWeb open(String url) {
        Intent intent = new Intent().putExtra("COOKIE", "SESSION=1");
        // Without a URL extra the activity loads the shop's home page, as backFollowsThePageRules
        // checks.
        if (url != null) {
            intent.putExtra("URL", url);
        }
        return Robolectric.buildActivity(MainWeb.class, intent).setup().get();
    }

    @Test
    public void loadsShopPagesWithHeadersAndRunsTheBars() throws Exception {
        // Set before the activity is built, because the first load already carries it as a header.
        App.preferences.edit().putString("TOKEN", "t1").apply();
        MainWeb web = open("https://www.shop.example/product.php?id=3");
        ShadowWebView page = shadowOf(web.webView);
        assertEquals("https://www.shop.example/product.php?id=3", page.getLastLoadedUrl());
        assertEquals("t1", page.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("1", page.getLastAdditionalHttpHeaders().get("is_app"));

        // setSelectedItemId runs the selection listener, so the load or start behind each item can
        // be checked.
        web.bottomNavigation.setSelectedItemId(R.id.bnv_item_cart);
        assertEquals("https://www.shop.example/cart.php", page.getLastLoadedUrl());
        web.bottomNavigation.setSelectedItemId(R.id.bnv_item_account);
        assertEquals("https://www.shop.example/profile.php", page.getLastLoadedUrl());
        web.bottomNavigation.setSelectedItemId(R.id.bnv_item_home);
        assertEquals("https://www.shop.example/", page.getLastLoadedUrl());
        web.bottomNavigation.setSelectedItemId(R.id.bnv_item_category);
        // The category item starts a screen instead of loading a page.
        assertEquals(CategoryActivity.class.getName(), nextStarted(web).getComponent().getClassName());

        web.findViewById(R.id.linear_search_view).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        web.aboutButton.performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(web).getComponent().getClassName());

        web.loadPage("https://elsewhere.example/page");
        Intent out = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/page", out.getDataString());
        // A load that starts inside the page is judged by its host too, even when a shop URL
        // appears in its query string.
        page.getWebViewClient().onPageStarted(web.webView, "https://elsewhere.example/?next=https://www.shop.example/", null);
        assertEquals("https://elsewhere.example/?next=https://www.shop.example/", nextStarted(web).getDataString());

        // Offline, a load shows dialogParent instead of loading.
        setOnline(false);
        web.loadPage("https://www.shop.example/cart.php");
        assertEquals(View.VISIBLE, web.dialogParent.getVisibility());
        // Retry is clicked while still offline and the network returns only afterwards, so the
        // reload is awaited rather than checked at once.
        web.retryButton.performClick();
        setOnline(true);
        waitFor(() -> "https://www.shop.example/cart.php".equals(page.getLastLoadedUrl()));
    }

    @Test
    public void pageDialogsAnswerThePage() throws Exception {
        MainWeb web = open(null);
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        // One-element arrays let the lambdas record the results.
        boolean[] confirmed = new boolean[1];
        // The page's callback must receive the answer of the dialog that the activity shows.
        chrome.onJsConfirm(web.webView, "https://www.shop.example/", "Delete?", new JsResult(r -> confirmed[0] = r.getResult()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler runs through the main looper, so it is idled before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        Uri[][] chosen = new Uri[1][];
        // The chooser must start a screen for a result and pass the returned data URI to the
        // page's callback.
        chrome.onShowFileChooser(web.webView, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), chosen[0][0]);
    }

    @Test
    public void backFollowsThePageRules() throws Exception {
        MainWeb web = open(null);
        ShadowWebView page = shadowOf(web.webView);
        assertEquals("https://www.shop.example/", page.getLastLoadedUrl());
        // With no WebView history, each URL's own rule decides what back does.
        page.setCanGoBack(false);

        // From the completed-purchase page, back loads the home page.
        web.webView.loadUrl("https://www.shop.example/shopping-complate-buy.php");
        web.onBackPressed();
        assertEquals("https://www.shop.example/", page.getLastLoadedUrl());

        // On the pay page, back neither loads a page nor starts a screen.
        web.webView.loadUrl("https://www.shop.example/shopping-pay.php");
        web.onBackPressed();
        assertEquals("https://www.shop.example/shopping-pay.php", page.getLastLoadedUrl());
        assertNull(shadowOf(web).peekNextStartedActivity());

        // From about.php, back starts AboutActivity.
        web.webView.loadUrl("https://www.shop.example/about.php");
        web.onBackPressed();
        assertEquals(AboutActivity.class.getName(), nextStarted(web).getComponent().getClassName());

        // On other pages without history, back shows that toast.
        web.webView.loadUrl("https://www.shop.example/product.php");
        web.onBackPressed();
        assertTrue(ShadowToast.showedToast("برای خروج دوباره کلیک کنید."));

        // With history, back steps the WebView back once.
        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());

        // This press, on a search page after the earlier toast, ends with the process killed;
        // ShadowProcess records the kill instead of ending the run.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        web.webView.loadUrl("https://www.shop.example/search.php?mainID=7");
        web.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backBeforeAnyPageLoadedAsksForASecondPress() {
        // Offline from the start, so no page has loaded when back is pressed.
        setOnline(false);
        MainWeb web = open(null);
        web.onBackPressed();
        assertTrue(ShadowToast.showedToast("برای خروج دوباره کلیک کنید."));
    }

    @Test
    public void theCartBadgeShowsTheServersCount() throws Exception {
        // The token must already be in carts, or the server treats it as unknown and answers with
        // an error.
        server.carts.put("t2", 3);
        App.preferences.edit().putString("TOKEN", "t2").apply();
        MainWeb web = open(null);
        // No badge right after setup, before any reply has been handled.
        assertNull(web.bottomNavigation.getBadge(R.id.bnv_item_cart));

        web.fetchCartBadge();
        waitFor(() -> web.bottomNavigation.getBadge(R.id.bnv_item_cart) != null);
        BadgeDrawable badge = web.bottomNavigation.getBadge(R.id.bnv_item_cart);
        assertEquals(3, badge.getNumber());
        // The count is also saved in preferences under BADGE_CART.
        assertEquals(3, App.preferences.getInt("BADGE_CART", 0));

        // A count of zero removes the badge instead of showing 0.
        server.carts.put("t2", 0);
        web.fetchCartBadge();
        waitFor(() -> web.bottomNavigation.getBadge(R.id.bnv_item_cart) == null);
    }
}
