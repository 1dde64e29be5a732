/*
 * Works as a retry delay: ticks do nothing, and when the countdown ends the timer asks the
 * AboutWeb activity to open the stored page again. The activity and page are held until then.
 */
package core.support.common.timer;

import android.os.CountDownTimer;

import app.lorvetra.bijiland.activities.AboutWeb;

/**
 * Opens the page again when done.
 */
public class RetryTimer extends CountDownTimer {
    public final AboutWeb activity;
    public final String page;

    public RetryTimer(AboutWeb activity, long millisInFuture, long countDownInterval, String page) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.openPage(page);
    }
}
