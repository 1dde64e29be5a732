/*
 * Robolectric tests of the About screen and the web pages it opens, using the helpers of
 * AppTestBase. They check that each item opens its page, that a page gets its title and the token
 * and is_app headers, and how the page client treats payment-gateway hosts, outside hosts and
 * tapped shop links. They also check the offline retry card and ActivityUpdate, including its
 * cancel button ending the process.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

public class AboutScreensTest extends AppTestBase {
    /**
     * In the same order as ITEMS, so the item at index i must open PAGES[i]; this matches the
     * timers, which pair item1 with terms and item5 with contact.
     */
    private static final String[] PAGES = {
            "https://www.shop.example/terms-and-conditions-of-use.php",
            "https://www.shop.example/legal-notice.php",
            "https://www.shop.example/complaint.php",
            "https://www.shop.example/about.php",
            "https://www.shop.example/contact.php"};
    /**
     * Row ids of the five About items, in PAGES order.
     */
    private static final int[] ITEMS = {R.id.linear_item_1, R.id.linear_item_2, R.id.linear_item_3, R.id.linear_item_4, R.id.linear_item_5};

    private static AboutWeb openPage(String url) {
        // setup runs the activity through create, start and resume, so the page load has already
        // started when this returns.
        return Robolectric.buildActivity(AboutWeb.class, new Intent().putExtra("URL", url)).setup().get();
    }

    @Test
    public void eachItemOpensItsPageAndBackOpensTheProfile() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < ITEMS.length; i++) {
            about.findViewById(ITEMS[i]).performClick();
            Intent page = nextStarted(about);
            assertEquals(AboutWeb.class.getName(), page.getComponent().getClassName());
            assertEquals(PAGES[i], page.getStringExtra("URL"));
        }
        // Closing the About screen goes to MainWeb at the profile page, not back through the
        // activity stack.
        about.findViewById(R.id.image_close).performClick();
        Intent web = nextStarted(about);
        assertEquals(MainWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.shop.example/profile.php", web.getStringExtra("URL"));
    }

    @Test
    public void aboutWebShowsThePageWithItsTitleAndHeaders() throws Exception {
        App.preferences.edit().putString("TOKEN", "t3").apply();
        // The expected titles, in PAGES order.
        String[] titles = {"شرایط و ضوابط استفاده", "حریم خصوصی", "درخواست شکایت", "درباره اپ نمونه", "تماس با ما"};
        for (int i = 0; i < PAGES.length; i++) {
            AboutWeb web = openPage(PAGES[i]);
            assertEquals(titles[i], web.titleText.getText().toString());
            ShadowWebView page = shadowOf(web.webView);
            assertEquals(PAGES[i], page.getLastLoadedUrl());
            assertEquals("t3", page.getLastAdditionalHttpHeaders().get("token"));
            assertEquals("1", page.getLastAdditionalHttpHeaders().get("is_app"));
        }
        // A shop page outside the five gets a different, general title.
        assertEquals("اپ نمونه", openPage("https://www.shop.example/faq.php").titleText.getText().toString());

        // A host that is not the shop's is not kept in the web view but handed to another app with
        // ACTION_VIEW.
        AboutWeb outside = openPage("https://elsewhere.example/terms");
        assertEquals(Intent.ACTION_VIEW, nextStarted(outside).getAction());
    }

    @Test
    public void aboutWebKeepsOnlyPortalAndPartnerHostsAndLoadsATapOnce() throws Exception {
        App.preferences.edit().putString("TOKEN", "t4").apply();
        AboutWeb web = openPage(PAGES[0]);
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // The payment gateway host stays inside the web view, so no activity is started for it.
        client.onPageStarted(web.webView, "https://bpm.shaparak.ir/pay", null);
        assertNull(shadowOf(web).getNextStartedActivity());
        // Moves the main looper's clock on by a second, running anything posted for that time,
        // before the next navigation is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shop address appears only in the query, so the test expects the check to go by host
        // and send this page to another app.
        client.onPageStarted(web.webView, "https://elsewhere.example/?next=https://www.shop.example/", null);
        assertEquals("https://elsewhere.example/?next=https://www.shop.example/", shadowOf(web).getNextStartedActivity().getDataString());

        // A tapped shop link is taken over by the page client, which reloads it itself with the
        // saved token header.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, tap("https://www.shop.example/about.php")));
        assertEquals("https://www.shop.example/about.php", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("t4", shadowOf(web.webView).getLastAdditionalHttpHeaders().get("token"));
    }

    /** A link the user taps in the page. */
    private static WebResourceRequest tap(String url) {
        // Built as a main-frame GET with a user gesture and no redirect, which is what a real tap
        // produces.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void offlineAboutWebRetriesThePage() throws Exception {
        setOnline(false);
        AboutWeb web = openPage(PAGES[3]);
        assertEquals(View.VISIBLE, web.dialogCard.getVisibility());
        web.retryButton.performClick();
        assertEquals("درحال بررسی اینترنت...", web.retryButton.getText().toString());
        setOnline(true);
        // Once the network is back, the retry loads the page on its own schedule, so the test
        // waits for it and does not check at once.
        waitFor(() -> PAGES[3].equals(shadowOf(web.webView).getLastLoadedUrl()));
        assertEquals(View.GONE, web.dialogCard.getVisibility());
    }

    @Test
    public void updatePageLoadsItsAddressAndCancelLeavesTheApp() {
        Intent intent = new Intent().putExtra("URL", "https://www.shop.example/update.php");
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, intent).setup().get();
        // Opening the update page records CHECK_UPDATE as true.
        assertTrue(App.preferences.getBoolean("CHECK_UPDATE", false));
        assertEquals("https://www.shop.example/update.php", shadowOf(update.webView).getLastLoadedUrl());

        setOnline(false);
        update.loadPage("https://www.shop.example/update.php");
        assertEquals(View.VISIBLE, update.showingDialog.getVisibility());
        setOnline(true);
        update.retry.performClick();
        assertEquals(View.GONE, update.showingDialog.getVisibility());

        update.findViewById(R.id.cancle).performClick();
        // The cancel button is expected to end the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
