package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

public class AboutScreensTest extends AppTestBase {
    private static final String[] PAGES = {
            "https://www.shop.example/terms-and-conditions-of-use.php",
            "https://www.shop.example/legal-notice.php",
            "https://www.shop.example/complaint.php",
            "https://www.shop.example/about.php",
            "https://www.shop.example/contact.php"};
    private static final int[] ITEMS = {R.id.linear_item_1, R.id.linear_item_2, R.id.linear_item_3, R.id.linear_item_4, R.id.linear_item_5};

    private static AboutWeb openPage(String url) {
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
        about.findViewById(R.id.image_close).performClick();
        Intent web = nextStarted(about);
        assertEquals(MainWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.shop.example/profile.php", web.getStringExtra("URL"));
    }

    @Test
    public void aboutWebShowsThePageWithItsTitleAndHeaders() throws Exception {
        App.preferences.edit().putString("TOKEN", "t3").apply();
        String[] titles = {"شرایط و ضوابط استفاده", "حریم خصوصی", "درخواست شکایت", "درباره اپ نمونه", "تماس با ما"};
        for (int i = 0; i < PAGES.length; i++) {
            AboutWeb web = openPage(PAGES[i]);
            assertEquals(titles[i], web.titleText.getText().toString());
            ShadowWebView page = shadowOf(web.webView);
            assertEquals(PAGES[i], page.getLastLoadedUrl());
            assertEquals("t3", page.getLastAdditionalHttpHeaders().get("token"));
            assertEquals("1", page.getLastAdditionalHttpHeaders().get("is_app"));
        }
        assertEquals("اپ نمونه", openPage("https://www.shop.example/faq.php").titleText.getText().toString());

        AboutWeb outside = openPage("https://elsewhere.example/terms");
        assertEquals(Intent.ACTION_VIEW, nextStarted(outside).getAction());
    }

    @Test
    public void offlineAboutWebRetriesThePage() throws Exception {
        setOnline(false);
        AboutWeb web = openPage(PAGES[3]);
        assertEquals(View.VISIBLE, web.dialogCard.getVisibility());
        web.retryButton.performClick();
        assertEquals("درحال بررسی اینترنت...", web.retryButton.getText().toString());
        setOnline(true);
        waitFor(() -> PAGES[3].equals(shadowOf(web.webView).getLastLoadedUrl()));
        assertEquals(View.GONE, web.dialogCard.getVisibility());
    }

    @Test
    public void updatePageLoadsItsAddressAndCancelLeavesTheApp() {
        Intent intent = new Intent().putExtra("URL", "https://www.shop.example/update.php");
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, intent).setup().get();
        assertTrue(App.preferences.getBoolean("CHECK_UPDATE", false));
        assertEquals("https://www.shop.example/update.php", shadowOf(update.webView).getLastLoadedUrl());

        update.findViewById(R.id.cancle).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
