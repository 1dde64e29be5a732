package app.adapter;

import androidx.appcompat.app.AppCompatDelegate;

public class AdapterSetup {

    /**
     * Lets the rows inflate vector art, as the activities do before theirs.
     */
    public static void init() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
