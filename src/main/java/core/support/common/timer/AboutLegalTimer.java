/*
 * An AboutItemTimer that hides the activity's item2Foreground view when the countdown ends.
 */
package core.support.common.timer;

import app.lorvetra.bijiland.activities.AboutActivity;

public class AboutLegalTimer extends AboutItemTimer {

    public AboutLegalTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, activity.item2Foreground);
    }
}
