/*
 * A TextView subclass with only the layout constructor and no code of its own.
 */
package app.lorvetra.bijiland.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView_Poppins_Medium extends TextView {

    public MyTextView_Poppins_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
