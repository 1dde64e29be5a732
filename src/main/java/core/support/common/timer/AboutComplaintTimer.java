/*
 * An AboutItemTimer that hides the activity's item3Foreground view when the countdown ends.
 */
package core.support.common.timer;

import app.lorvetra.bijiland.activities.AboutActivity;

public class AboutComplaintTimer extends AboutItemTimer {

    public AboutComplaintTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, activity.item3Foreground);
    }
}
