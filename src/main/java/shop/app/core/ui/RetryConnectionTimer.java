/*
 * Works as a retry delay: ticks do nothing, and when the countdown ends the timer asks the MainWeb
 * activity to load the stored URL again. The activity and URL are held until then.
 */
package shop.app.core.ui;

import android.os.CountDownTimer;

import app.lorvetra.bijiland.activities.MainWeb;

/**
 * Loads the page again when done.
 */
public class RetryConnectionTimer extends CountDownTimer {
    public final MainWeb activity;
    public final String url;

    public RetryConnectionTimer(MainWeb activity, long millisInFuture, long countDownInterval, String url) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.loadPage(url);
    }
}
