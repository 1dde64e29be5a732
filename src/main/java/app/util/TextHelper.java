/*
 * Small static helpers that join strings or append values to a StringBuilder and return its text.
 */
package app.util;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * Linear map: x=5, in_min=2, in_scale=10 and out_min=1 give 3*10+1=31.
     */
    public static float mapRange(float x, float in_min, float in_scale, float out_min) {
        return (x - in_min) * in_scale + out_min;
    }
    /**
     * Mutates the caller's builder as well as returning its full text, so any earlier contents
     * appear in the result.
     */
    public static String appendScrollState(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.getScrollState());
        return builder.toString();
    }

    public static String concatInt(String a, int b) {
        return a + b;
    }
    /**
     * Uses the fragment's toString, and a null fragment becomes the text "null".
     */
    public static String concatWithObject(String a, Fragment b, String c) {
        return a + b + c;
    }
    public static String concat(String a, String b) {
        return a + b;
    }
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
    public static String appendPositionDescription(XmlPullParser parser,StringBuilder builder, String b) {
        builder.append(parser.getPositionDescription());
        builder.append(b);
        return builder.toString();
    }

    public static StringBuilder newStringBuilder(String input) {
        return new StringBuilder().append(input);
    }
}
