/*
 * A circular view whose fill colour shows one of two states. create makes it square and surrounds
 * it with half-size margins for use in a LinearLayout.
 */
package indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One round indicator dot, in the selected colour while active.
 */
public class IndicatorDot extends View {

    public final GradientDrawable shape = new GradientDrawable();
    public final int selectedColor;
    public final int unselectedColor;
    public boolean active;

    public IndicatorDot(Context context, int selectedColor, int unselectedColor) {
        super(context);
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
        // Starts inactive, so the unselected colour is set before the first draw.
        setActive(false);
    }

    public static IndicatorDot create(Context context, int selectedColor, int unselectedColor, int size) {
        IndicatorDot dot = new IndicatorDot(context, selectedColor, unselectedColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Each side gets a margin of size / 2, so neighbouring dots sit about one full size apart:
        // size 10 gives margins of 5 and a 10 px gap. With integer division, size 9 gives margins
        // of 4.
        params.setMargins(size / 2, size / 2, size / 2, size / 2);
        dot.setLayoutParams(params);
        return dot;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        shape.setColor(active ? selectedColor : unselectedColor);
    }
}
