/*
 * Draws the theme's list divider drawable after each visible child of a RecyclerView: below each
 * child in vertical mode, or to its right in horizontal mode. The constructor reads the drawable
 * and checks the orientation through setOrientation. getItemOffsets then reserves a gap equal to
 * the drawable's intrinsic height or width, and onDraw paints the divider into that gap. The
 * padding is given in dp and converted to pixels on each draw. It insets the divider from the left
 * in vertical mode, or from both top and bottom in horizontal mode.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds a single attribute, so the constructor reads the drawable at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;
    /**
     * Inset in dp, not pixels; dpToPx converts it every time a divider is drawn.
     */
    private int padding;
    private Context context;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation, int padding) {
        this.context = context;
        this.padding = padding;
        // The TypedArray is recycled right after the drawable is taken out, because the array is
        // not kept.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    private int dpToPx(int dp) {
        Resources r = context.getResources();
        // Scales dp by the screen density and rounds, e.g. 16 dp at density 2.0 gives 32 px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Sets the orientation for this divider.
     *
     * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected, so onDraw and
        // getItemOffsets only ever see one of those two values.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom (or right) edge gets space, and this applies to every item including
            // the last, so the divider drawn in onDraw lands inside this gap.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin, which is where getItemOffsets placed the
            // reserved gap.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            // Only the left edge is inset by the padding; the right edge stays at the parent's
            // inner right bound.
            divider.setBounds(dpToPx(padding) + left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            // Both the top and the bottom are inset by the same padding, so the divider is centred
            // vertically inside the parent's padded height.
            divider.setBounds(left, top + dpToPx(padding), right, bottom - dpToPx(padding));
            divider.draw(c);
        }
    }
}
