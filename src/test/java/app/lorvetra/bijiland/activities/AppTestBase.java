/*
 * Gives each Robolectric test a fresh local ShopServer on an OS-chosen port and a temporary copy
 * of stubs/categories.json that the test may rewrite. It sets the shop.api system property to the
 * server's origin and registers Picasso's content provider. Subclasses call startServer(true) to
 * restart with token refusal, setOnline to drop or restore the network, and waitFor or nextStarted
 * to let server replies reach the main looper before asserting.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** Runs each test against its own shop server stand-in, as the start launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced on each startServer(boolean) call, which stops the previous server first.
     */
    protected ShopServer server;
    /**
     * A per-test copy, so a test that rewrites it leaves stubs/categories.json untouched; the
     * server reads this path again on every categories request.
     */
    protected Path categoriesFile;
    /**
     * The active network found at setup, kept so setOnline(true) can restore it after
     * setOnline(false) cleared it.
     */
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        categoriesFile = Files.createTempFile("categories", ".json");
        // Copied before the server starts, because the server is given this path.
        Files.copy(Paths.get("stubs/categories.json"), categoriesFile, StandardCopyOption.REPLACE_EXISTING);
        startServer(false);
        // Picasso takes its context from this provider, so screens can load images only once it is
        // set up under the app-prefixed authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "app.lorvetra.bijiland.com.squareup.picasso");
        network = connectivity().getActiveNetworkInfo();
    }

    protected void startServer(boolean refuseTokens) throws Exception {
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the OS pick a free port, so shop.api is reset from origin() after every
        // restart.
        server = new ShopServer(0, refuseTokens, categoriesFile);
        System.setProperty("shop.api", server.origin());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // deleteIfExists does not fail if the copy is already gone.
        Files.deleteIfExists(categoriesFile);
    }

    protected void setOnline(boolean online) {
        // A null active network is how the app sees being offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Runs the main looper, with the network threads beside it, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms of looper time plus 20 ms of real sleep, so at least 4
        // seconds of real time, which gives the server's threads time to answer between idles.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checking once more lets a condition that turned true in the last round pass; otherwise
        // the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the next activity that the given one starts, and takes it. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued and get then removes it, so a later call waits for a newer
        // start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
