/*
 * Checks that CustomTypefaceSpan puts its own typeface on the paint and fakes any bold or italic
 * the paint's previous typeface had but the new one lacks, through both updateDrawState and
 * updateMeasureState.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTypefaceSpanTest {

    /** Records fake bold, which Robolectric's paint does not keep. */
    private static class StyledPaint extends TextPaint {
        /**
         * Set by the override below in place of the paint's own flag.
         */
        boolean fakeBold;

        StyledPaint(int style) {
            // The typeface style here is what the span compares the new typeface against.
            setTypeface(Typeface.defaultFromStyle(style));
        }

        @Override
        public void setFakeBoldText(boolean fakeBoldText) {
            fakeBold = fakeBoldText;
        }
    }

    @Test
    public void stylesTheNewTypefaceLacksAreFaked() {
        StyledPaint paint = new StyledPaint(Typeface.BOLD_ITALIC);
        new CustomTypefaceSpan("", Typeface.DEFAULT).updateDrawState(paint);
        assertTrue(paint.fakeBold);
        // A missing italic is faked with a text skew of -0.25.
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
        assertSame(Typeface.DEFAULT, paint.getTypeface());

        paint = new StyledPaint(Typeface.BOLD_ITALIC);
        new CustomTypefaceSpan("", Typeface.DEFAULT_BOLD).updateMeasureState(paint);
        // DEFAULT_BOLD already has bold, so only italic is faked.
        assertFalse(paint.fakeBold);
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);

        paint = new StyledPaint(Typeface.NORMAL);
        new CustomTypefaceSpan("", Typeface.DEFAULT_BOLD).updateDrawState(paint);
        // A NORMAL paint has no style to carry over, so nothing is faked.
        assertFalse(paint.fakeBold);
        assertEquals(0f, paint.getTextSkewX(), 0f);
    }
}
