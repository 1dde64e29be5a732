/*
 * Stand-in for the Android host: starts the launcher activity, ActivitySplash, under Robolectric
 * against the shop server stand-in (ShopServer), and starts each screen the app asks for.
 * It does the host's part only: Picasso's content provider and the shop.api setting.
 * Run: mvn -q test -Dtest=StartApp   (add -Dshop.refuseTokens=true to see the refusal path)
 */
package shopstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import app.lorvetra.bijiland.activities.ActivitySplash;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShopServer server = new ShopServer(0, Boolean.getBoolean("shop.refuseTokens"), Paths.get("stubs/categories.json"));
        System.setProperty("shop.api", server.origin());
        Robolectric.setupContentProvider(PicassoProvider.class, "app.lorvetra.bijiland.com.squareup.picasso");

        Activity screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        System.out.println("SCREEN: " + screen.getClass().getSimpleName());
        // Follows the started screens until none starts for 5 seconds.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("SCREEN: " + type.getSimpleName() + " " + next.getExtras());
                quietSince = System.currentTimeMillis();
            }
        }
        server.stop();
    }
}
