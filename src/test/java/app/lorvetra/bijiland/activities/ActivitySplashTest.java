/*
 * Robolectric tests of the splash screen against the test server that AppTestBase runs. A first
 * launch obtains a token, session cookie, categories and cart badge, then opens MainWeb with the
 * launch link. An unknown token is replaced, and a refused token shows the server's message. Going
 * offline shows the retry card, and an unreachable server shows an error dialog whose OK button
 * tries again.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivitySplashTest extends AppTestBase {

    @Test
    public void firstLaunchSavesTheTokenLogsInAndOpensTheLinkInMainWeb() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/product.php?id=3"));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();

        Intent web = nextStarted(splash);
        // The test waits for BADGE_CART, which is saved last, and only then reads the other saved
        // values.
        waitFor(() -> App.preferences.contains("BADGE_CART"));
        String token = App.preferences.getString("TOKEN", "");
        assertTrue(server.carts.containsKey(token));
        assertTrue(App.preferences.getString("COOKIE", "").startsWith("SESSION="));
        assertTrue(App.preferences.getString("JSON_CATEGORIES", "").contains("پوشاک"));
        assertEquals(MainWeb.class.getName(), web.getComponent().getClassName());
        // MainWeb gets the same cookie that was saved, as an extra.
        assertEquals(App.preferences.getString("COOKIE", ""), web.getStringExtra("COOKIE"));
        assertEquals("https://www.shop.example/product.php?id=3", web.getStringExtra("URL"));
    }

    @Test
    public void aTokenTheServerNeverIssuedIsReplaced() throws Exception {
        App.preferences.edit().putString("TOKEN", "never-issued").apply();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        Intent web = nextStarted(splash);
        assertTrue(ShadowToast.showedToast("Invalid Token"));
        assertTrue(server.carts.containsKey(App.preferences.getString("TOKEN", "")));
        // A launch with no link starts MainWeb without a URL extra.
        assertFalse(web.hasExtra("URL"));
    }

    @Test
    public void aRefusedTokenShowsTheServersMessage() throws Exception {
        // The server is started in a mode that refuses new tokens.
        startServer(true);
        Robolectric.buildActivity(ActivitySplash.class).setup();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The server gives out no new tokens now.",
                ((TextView) dialog.findViewById(R.id.bodyDialog)).getText().toString());
        // The default "x" tells a stored empty token apart from a missing one, so this checks that
        // the token is cleared.
        assertEquals("", App.preferences.getString("TOKEN", "x"));
    }

    @Test
    public void offlineShowsTheRetryCardAndTheRetryChecksAgain() throws Exception {
        setOnline(false);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> splash.dialogCard.getVisibility() == View.VISIBLE);
        Button retry = splash.retryButton;
        assertEquals("تلاش مجدد", retry.getText().toString());

        retry.performClick();
        assertEquals("درحال بررسی اینترنت...", retry.getText().toString());
        // The button stays disabled while the connection is checked, so taps cannot start a second
        // check.
        assertFalse(retry.isEnabled());
        setOnline(true);
        assertEquals(MainWeb.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(View.GONE, splash.dialogCard.getVisibility());
    }

    @Test
    public void anUnreachableServerShowsAnErrorWhoseDismissTriesAgain() throws Exception {
        server.stop();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tokenError = ShadowDialog.getLatestDialog();
        assertEquals("خطا در برقراری ارتباط", ((TextView) tokenError.findViewById(R.id.bodyDialog)).getText().toString());

        // The token is changed before OK, and the server is still stopped, so the retry fails
        // again and must show a new dialog.
        App.preferences.edit().putString("TOKEN", "never-issued").apply();
        tokenError.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != tokenError);
        startServer(false);
        // With the server up again, OK on the second dialog completes startup and opens MainWeb.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(MainWeb.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
