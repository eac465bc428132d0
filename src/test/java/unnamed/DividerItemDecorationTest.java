/*
 * Robolectric tests that lay out a one-item list with a DividerItemDecoration, call its onDraw and
 * read its private divider drawable by reflection to check the bounds it was given. The expected
 * numbers follow from list padding 5, 6, 7, 8 and a 40 px item. A vertical divider starts at the
 * item's bottom and is inset on the left; a horizontal one starts at the item's right and is inset
 * top and bottom. The inset is PADDING_DP converted to pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DividerItemDecorationTest {

    private static final int PADDING_DP = 16;

    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays out a 300 x 300 px list of one 40 x 40 px item and draws the divider after it. */
    private Drawable drawnDivider(int orientation, DividerItemDecoration decoration) throws Exception {
        RecyclerView list = new RecyclerView(context);
        // Left 5, top 6, right 7, bottom 8, so each edge can be told apart in the expected bounds.
        list.setPadding(5, 6, 7, 8);
        list.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                // A fixed 40 × 40 size puts the item's bottom and right edges at padding + 40.
                item.setLayoutParams(new RecyclerView.LayoutParams(40, 40));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 300 × 300 places the child, so onDraw has an item to draw
        // after.
        list.layout(0, 0, 300, 300);
        // A bare Canvas is enough, since only the bounds set on the drawable are checked, not
        // pixels.
        decoration.onDraw(new Canvas(), list, new RecyclerView.State());
        // Looked up by its private name, so renaming the field makes these tests throw
        // NoSuchFieldException.
        Field divider = DividerItemDecoration.class.getDeclaredField("divider");
        divider.setAccessible(true);
        return (Drawable) divider.get(decoration);
    }

    private int paddingPx() {
        // 16 dp is 16 px at density 1 and 32 px at density 2.
        return Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Test
    public void verticalDividerRunsUnderEachRowInsetOnTheLeft() throws Exception {
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, PADDING_DP);
        Drawable divider = drawnDivider(LinearLayoutManager.VERTICAL, decoration);
        // Left 5 + inset; top 6 + 40 = 46 at the item's bottom; right 300 − 7 = 293 with no inset;
        // height is the drawable's own.
        assertEquals(new Rect(5 + paddingPx(), 46, 293, 46 + divider.getIntrinsicHeight()), divider.getBounds());
    }

    @Test
    public void horizontalDividerStandsBesideEachItemInsetTopAndBottom() throws Exception {
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL, PADDING_DP);
        Rect bounds = drawnDivider(LinearLayoutManager.HORIZONTAL, decoration).getBounds();
        // 5 + 40 = 45, the item's right edge.
        assertEquals(45, bounds.left);
        assertEquals(6 + paddingPx(), bounds.top);
        // 300 − 8 = 292, less the inset.
        assertEquals(292 - paddingPx(), bounds.bottom);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherOrientationThrows() {
        // 2 is neither HORIZONTAL (0) nor VERTICAL (1).
        new DividerItemDecoration(context, 2, PADDING_DP);
    }
}
