/*
 * Stand-in for the animated-dots text view library, which no registry serves. The splash only
 * places it in its layout; it shows its text without the dot animation.
 */
package dots.animation.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextAndAnimationView extends TextView {
    public TextAndAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
