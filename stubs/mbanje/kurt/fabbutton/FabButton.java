/*
 * Shows the start icon centred over a plain ProgressBar, which stays hidden until
 * showProgress(true), on an oval background filled with the colour given to setColor.
 */
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Stand-in for the FabButton library (not served): a round button of one colour with an icon and
 * a progress ring that shows or hides.
 */
public class FabButton extends FrameLayout {

    private final GradientDrawable circle = new GradientDrawable();
    private final ImageView icon;
    private final ProgressBar progress;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setColor(int color) {
        circle.setColor(color);
    }

    /**
     * The stand-in shows the icon only; the end icon of the finished progress is not drawn.
     */
    public void setIcon(int iconResource, int endIconResource) {
        icon.setImageResource(iconResource);
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }
}
