/*
 * An AboutItemTimer that hides the activity's item1Foreground view when the countdown ends.
 */
package core.support.common.timer;

import app.lorvetra.bijiland.activities.AboutActivity;

public class AboutTermsTimer extends AboutItemTimer {

    public AboutTermsTimer(AboutActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval, activity.item1Foreground);
    }
}
