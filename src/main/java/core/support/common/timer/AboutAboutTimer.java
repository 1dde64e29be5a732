/*
 * An AboutItemTimer that hides the activity's item4Foreground view when the countdown ends.
 */
package core.support.common.timer;

import app.lorvetra.bijiland.activities.AboutActivity;

public class AboutAboutTimer extends AboutItemTimer {

    public AboutAboutTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, activity.item4Foreground);
    }
}
