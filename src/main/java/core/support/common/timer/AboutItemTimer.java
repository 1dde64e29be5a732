/*
 * The shared base for the About item timers: each subclass passes in one foreground view. When the
 * countdown finishes, that view is set to GONE, which also frees its space in the layout; ticks do
 * nothing.
 */
package core.support.common.timer;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Hides one of AboutActivity's item foregrounds when done.
 */
public class AboutItemTimer extends CountDownTimer {
    public final View foreground;

    public AboutItemTimer(long millisInFuture, long countDownInterval, View foreground) {
        super(millisInFuture, countDownInterval);
        this.foreground = foreground;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        foreground.setVisibility(View.GONE);
    }
}
