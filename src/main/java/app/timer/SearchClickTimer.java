/*
 * Works as a delay that clears the given view's foreground drawable when the countdown ends. Ticks
 * do nothing, and only the view is stored from the arguments.
 */
package app.timer;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

/**
 * Clears the search bar's click foreground when done.
 */
public class SearchClickTimer extends CountDownTimer {
    public final View searchView;

    public SearchClickTimer(Activity activity, long millisInFuture, long countDownInterval, View searchView) {
        super(millisInFuture, countDownInterval);
        this.searchView = searchView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        searchView.setForeground(null);
    }
}
