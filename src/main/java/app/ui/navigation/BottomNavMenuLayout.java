/*
 * Splits the bar's width among its item views and places them side by side. onMeasure fills a
 * per-child width array in one of two ways. When activeItemWider is set and n(j(), ...) holds, the
 * child at m() gets a wider share and the others split the rest. Otherwise all children share
 * equally up to a cap. onLayout then places the measured children edge to edge.
 */
package app.ui.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.f_2;
import androidx.core.view.x;

import com.google.android.material.navigation.d_2;

import net.serverdata.newmeeting.R;

public final class BottomNavMenuLayout extends d_2 {
    private final int activeItemMaxWidth;
    private final int activeItemMinWidth;
    private boolean activeItemWider;
    private int[] itemWidths;
    private final int itemMaxWidth;
    private final int itemMinWidth;

    public BottomNavMenuLayout(Context context) {
        super(context);
        // -2 is WRAP_CONTENT for both width and height, and gravity 17 is Gravity.CENTER, so a
        // FrameLayout parent centres the bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        setLayoutParams(layoutParams);
        Resources resources = getResources();
        this.itemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        this.itemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        this.activeItemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        this.activeItemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
        // One width slot per child index, filled by onMeasure; there are five slots.
        this.itemWidths = new int[5];
    }

    public final boolean getActiveItemWider() {
        return this.activeItemWider;
    }

    public final void setActiveItemWider(boolean activeItemWider) {
        this.activeItemWider = activeItemWider;
    }

    @Override
    protected final com.google.android.material.navigation.a_2 g(Context context) {
        return new BottomNavItemView(context);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int visibleChildCount = getChildCount();
        int width = r - l;
        int height = b - t;
        int used = 0;
        for (int i = 0; i < visibleChildCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                // When x.t(this) returns 1, children are placed from the right edge leftward. For
                // example, with width 300 a first child 100 wide spans 200 to 300, and the next
                // one ends at 200.
                if (x.t(this) == 1) {
                    child.layout((width - used) - child.getMeasuredWidth(), 0, width - used, height);
                } else {
                    child.layout(used, 0, child.getMeasuredWidth() + used, height);
                }
                used += child.getMeasuredWidth();
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        f_2 menu = k();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int visibleMenuItemCount = menu.r().size();
        int childCount = getChildCount();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY, so every item is measured at exactly the bar's
        // height.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, 1073741824);
        if (n(j(), visibleMenuItemCount) && this.activeItemWider) {
            View activeChild = getChildAt(m());
            int activeItemWidth = this.activeItemMinWidth;
            if (activeChild.getVisibility() != 8) {
                // Integer.MIN_VALUE is MeasureSpec.AT_MOST, which lets the active child ask for up
                // to activeItemMaxWidth; the line below then holds the result to at least
                // activeItemMinWidth.
                activeChild.measure(MeasureSpec.makeMeasureSpec(this.activeItemMaxWidth, Integer.MIN_VALUE), heightSpec);
                activeItemWidth = Math.max(activeItemWidth, activeChild.getMeasuredWidth());
            }
            // number of items besides the visible active one
            int visibleItemCount = visibleMenuItemCount - (activeChild.getVisibility() != 8 ? 1 : 0);
            // Caps the active width by activeItemMaxWidth and by what is left after each other
            // item takes itemMinWidth. Example with width 400, three others at 80, measured 120
            // and a cap of 168: min(160, 120) = 120, which leaves 280.
            int availableWidth = Math.min(width - this.itemMinWidth * visibleItemCount, Math.min(activeItemWidth, this.activeItemMaxWidth));
            int remainingWidth = width - availableWidth;
            // for inactive items
            int inactiveItemWidth = Math.min(remainingWidth / (visibleItemCount != 0 ? visibleItemCount : 1), this.itemMaxWidth);
            // Pixels lost to integer division, here 280 - 279 = 1, go one each to the first
            // visible children, active or not.
            int extra = remainingWidth - visibleItemCount * inactiveItemWidth;

            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != 8) {
                    this.itemWidths[i] = i == m() ? availableWidth : inactiveItemWidth;
                    if (extra > 0) {
                        int[] widths = this.itemWidths;
                        widths[i] = widths[i] + 1;
                        extra--;
                    }
                } else {
                    this.itemWidths[i] = 0;
                }
            }
        } else {
            // Equal split capped at activeItemMaxWidth. For example, width 362 with four items
            // gives 90 each and 2 left over, so the first two visible children get 91.
            int itemWidth = Math.min(width / (visibleMenuItemCount != 0 ? visibleMenuItemCount : 1), this.activeItemMaxWidth);
            int extra = width - visibleMenuItemCount * itemWidth;
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != 8) {
                    int[] widths = this.itemWidths;
                    widths[i] = itemWidth;
                    if (extra > 0) {
                        widths[i] = widths[i] + 1;
                        extra--;
                    }
                } else {
                    this.itemWidths[i] = 0;
                }
            }
        }
        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                child.measure(MeasureSpec.makeMeasureSpec(this.itemWidths[i], 1073741824), heightSpec);
                // Copies the measured width into the child's layout params so they match its slot.
                child.getLayoutParams().width = child.getMeasuredWidth();
                totalWidth += child.getMeasuredWidth();
            }
        }
        // The bar asks for exactly the sum of the child widths, which can be narrower than the
        // space offered; the height follows the parent's height spec.
        setMeasuredDimension(View.resolveSizeAndState(totalWidth, MeasureSpec.makeMeasureSpec(totalWidth, 1073741824), 0),
                View.resolveSizeAndState(height, heightMeasureSpec, 0));
    }
}
