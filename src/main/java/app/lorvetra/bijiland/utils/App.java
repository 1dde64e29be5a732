package app.lorvetra.bijiland.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: opens the app's preferences before any activity is created.
 */
public class App extends Application {
    public static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }
}
