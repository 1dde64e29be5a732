/*
 * A Button subclass with only the layout constructor and no code of its own.
 */
package app.lorvetra.bijiland.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class Button_Poppins_Regular extends Button {

    public Button_Poppins_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
