/*
 * An AboutItemTimer that hides the activity's item5Foreground view when the countdown ends.
 */
package core.support.common.timer;

import app.lorvetra.bijiland.activities.AboutActivity;

public class AboutContactTimer extends AboutItemTimer {

    public AboutContactTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, activity.item5Foreground);
    }
}
