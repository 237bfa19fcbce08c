/*
 * Places a list of views in a grid. The grid is built from horizontal row LinearLayouts stacked in
 * this vertical layout. updateViews asks a ViewAdapter for a count and a view per index, reusing
 * existing views and trimming extras, while clearViews empties the list. Both end in relayout,
 * which also runs from onMeasure whenever the measured size changes. relayout picks rows and
 * columns from the view count and orientation, adds or drops row layouts, moves each view to row i
 * / columns at slot i % columns, and records the size of one cell in gridSize.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import net.serverdata.newmeeting.R;

public final class VideoGridLayout extends LinearLayout {

  private Size gridSize;
  private int rows;
  private int columns;
  /**
   * Width match_parent, height 0 with weight 1, so the rows share the height equally.
   */
  private final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);

  /**
   * Rebuilt by relayout: a fixed width of measuredWidth / columns when there are several columns,
   * otherwise match_parent with weight 1.
   */
  private LayoutParams cellParams;
  private final List<LinearLayout> rowLayouts;
  /**
   * Counts grid views, not the row layouts that are this layout's direct children.
   */
  private final int childCount() {
    return this.views.size();
  }

  private final List<View> views;

  /**
   * Size of one cell; 0x0 before the first relayout and whenever the grid has no rows or columns.
   */
  public final Size getGridSize() {
      return this.gridSize;
  }

  public final void clearViews(ViewAdapter adapter) {
    // Views are recycled only when an adapter is given; updateViews(null, null) then empties the
    // list, and relayout computes zero rows, which removes every row together with its views.
    for (View item : this.views) {
        if (adapter != null) {
            adapter.recycleView(item);
        }
    }
    this.updateViews(null, null);
  }

  public final void updateViews(ViewAdapter.AdapterScope scope, ViewAdapter adapter) {
    if (adapter != null) {
      int newSize = adapter.getCount(scope);
      for (int i = 0; i < newSize; ++i) {
        // When a view already exists at index i, the adapter's returned view is not stored; the
        // list keeps oldView.
        View oldView = CollectionsKt.getOrNull(views, i);
        View newView = adapter.getView(scope, R.layout.list_item_video_view, i, oldView, this);
        if (oldView == null) {
          views.add(newView);
        }
      }

      // Drop the views beyond the new count, starting from the last one
      for (Iterator iterator = RangesKt.downTo(views.size() - 1, adapter.getCount(scope)).iterator(); iterator.hasNext(); ) {
        // Removing from the highest index down keeps the lower indices valid; 5 views with a new
        // count of 3 removes index 4, then 3, and a count at or above the size gives an empty
        // range.
        int viewIndex = ((IntIterator) iterator).nextInt();
        View view = (View) views.get(viewIndex);
        views.remove(view);
        // The row holding a view is not tracked, so every row is asked to drop it.
        for (LinearLayout rowLayout : this.rowLayouts) {
          rowLayout.removeView(view);
        }
        adapter.recycleView(view);
      }
    } else {
      // Without an adapter the list is cleared without recycling; relayout then detaches the views
      // with their rows.
      views.clear();
    }
    this.relayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int oldHeight = getMeasuredHeight();
    int oldWidth = getMeasuredWidth();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Cell widths come from the measured width, so a size change reruns relayout and measures
    // again with the rebuilt children.
    if (oldHeight != getMeasuredHeight() || oldWidth != getMeasuredWidth()) {
      this.relayout();
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private final void relayout() {
    int totalCount = this.childCount();
    // For 5 views, cols = round(sqrt 5) = 2 and rows = ceil(5 / 2) = 3. Landscape swaps these to 2
    // rows of 3. Portrait with 3 or fewer views uses one column. For 0 views, both values come out
    // as 0.
    int cols = MathKt.roundToInt(Math.pow((double) totalCount, 0.5));
    int rows = (int) Math.ceil((double) totalCount / cols);
    if (getMeasuredHeight() < getMeasuredWidth()) {
      this.rows = cols;
      this.columns = rows;
    } else if (this.childCount() <= 3) {
      this.rows = this.childCount();
      this.columns = 1;
    } else {
      this.rows = rows;
      this.columns = cols;
    }

    if (this.columns > 1) {
        // For example, 1080 px across 2 columns gives cells 540 px wide that fill the row's
        // height.
        this.cellParams = new LayoutParams(getMeasuredWidth() / columns, -1);
    } else {
        this.cellParams = new LayoutParams(-1, -1, 1.0F);
    }
    j.a.a.a("Layout grid. Children size=" + this.childCount() + ", view=" + this.getMeasuredHeight() + 'x' + this.getMeasuredWidth() + ", rows=" + this.rows + ", columns=" + this.columns);
    // A negative delta adds rows; a positive one removes rows from the end, emptying each first.
    int delta = this.rowLayouts.size() - this.rows;
    int i;
    if (delta < 0) {
      i = -delta;

      int added = 0;
      while(added < i) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(17);
        // Each row gets its own copy of rowParams.
        addView(ll, new LayoutParams(this.rowParams));
        this.rowLayouts.add(ll);
        ++added;
      }
    } else {
      for (i = 0; i < delta; ++i) {
        LinearLayout ll = this.rowLayouts.remove(this.rowLayouts.size() - 1);
        ll.removeAllViews();
        removeView(ll);
      }
    }

    i = 0;
    Iterator<View> iterator = this.views.iterator();

    while(iterator.hasNext()) {
      View view = iterator.next();
      if (i < 0) {
        CollectionsKt.throwIndexOverflow();
      }

      // columns is at least 1 whenever a view exists, and rows * columns covers the count. For
      // example, with 2 columns, view 4 goes to row 2, slot 0.
      int rowNumber = i / this.columns;
      LinearLayout linearLayout = (LinearLayout) this.rowLayouts.get(rowNumber);
      // A view can have only one parent, so it is detached from any LinearLayout holding it before
      // it is added here.
      if (linearLayout.indexOfChild(view) < 0) {
        ViewParent viewParent = view.getParent();
        if (!(viewParent instanceof LinearLayout)) {
          viewParent = null;
        }

        LinearLayout parent = (LinearLayout) viewParent;
        if (parent != null) {
          parent.removeView(view);
        }

        linearLayout.addView(view, i % this.columns, new LayoutParams(this.cellParams));
      } else {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Params are replaced only when the width changed, which avoids a layout request for views
        // already sized correctly.
        if (lp == null || lp.width != this.cellParams.width) {
            view.setLayoutParams(new LayoutParams(this.cellParams));
        }
      }
      i += 1;
    }

    // For example, a 1080x1920 layout with 2 columns and 3 rows gives cells of 540x640.
    this.gridSize = (this.columns <= 0 || this.rows <= 0) ? new Size(0,0) : new Size(getMeasuredWidth() / this.columns, getMeasuredHeight() / this.rows);
  }

  public VideoGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.cellParams = new LayoutParams(-1, -1, 1.0F);
    this.rowLayouts = new ArrayList();
    this.views = new ArrayList();
    this.gridSize = new Size(0,0);

    // Vertical, so the row layouts stack top to bottom.
    setOrientation(VERTICAL);
  }
}
