// Stand-in for androidx.percentlayout:percentlayout (not served here): a RelativeLayout that sizes its
// children by app:layout_widthPercent and app:layout_heightPercent (fractions of this layout's size, e.g.
// "60%"), declared in res/values/attrs_percent.xml.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Reads only layout_widthPercent and layout_heightPercent, while the androidx class also takes the
 * percent margins and layout_aspectRatio.
 */
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * The percent sizes written into the children's params stay there after measuring; the
     * androidx class restores the original params in onLayout and measures again when a child
     * comes out too small.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof LayoutParams))
                continue;
            LayoutParams lp = (LayoutParams) params;
            if (lp.widthPercent >= 0)
                lp.width = Math.round(width * lp.widthPercent);
            if (lp.heightPercent >= 0)
                lp.height = Math.round(height * lp.heightPercent);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        float widthPercent = -1;
        float heightPercent = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The attrs come with the app's resources: look them up by name, in ascending id order.
            String pkg = context.getPackageName();
            int widthAttr = context.getResources().getIdentifier("layout_widthPercent", "attr", pkg);
            int heightAttr = context.getResources().getIdentifier("layout_heightPercent", "attr", pkg);
            if (widthAttr == 0 || heightAttr == 0)
                return;
            boolean widthFirst = widthAttr < heightAttr;
            TypedArray a = context.obtainStyledAttributes(attrs,
                    widthFirst ? new int[] {widthAttr, heightAttr} : new int[] {heightAttr, widthAttr});
            widthPercent = a.getFraction(widthFirst ? 0 : 1, 1, 1, -1f);
            heightPercent = a.getFraction(widthFirst ? 1 : 0, 1, 1, -1f);
            a.recycle();
        }
    }
}
