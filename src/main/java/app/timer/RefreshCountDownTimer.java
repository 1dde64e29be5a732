/*
 * Works as a delay: ticks do nothing, and once the given time has passed the timer turns off the
 * refresh spinner of the CategoryActivity it was built with. The activity is held until then, and
 * its swipeRefreshLayout must be set by that time.
 */
package app.timer;

import android.os.CountDownTimer;

import app.lorvetra.bijiland.activities.CategoryActivity;

/**
 * Stops the categories' refresh spinner when done.
 */
public class RefreshCountDownTimer extends CountDownTimer {
    public final CategoryActivity activity;

    public RefreshCountDownTimer(CategoryActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
