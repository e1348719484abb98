/*
 * Lays out every adapter item side by side in one row and scrolls the row horizontally through
 * scrollX. The adapter's data set observer rebuilds all children in fillItems, which reuses an
 * earlier child only at the same position and only when its view type is unchanged. onMeasure
 * sizes each child, and onLayout places the children left to right, records the content width and
 * applies any pending selection. Drag and tap gestures use that width to clamp scrolling and to
 * find the tapped child.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays out every item of its adapter in one row and scrolls sideways. A tap on an item
 * goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Width of all children plus left and right padding, set in onLayout; until the first layout
     * it is 0, so clampScroll pins the scroll to 0.
     */
    private int contentWidth;
    /**
     * Position to bring into view at the next layout, or -1 for none.
     */
    private int pendingSelection = -1;
    /**
     * View type of each item as of the last fill, indexed by position, so fillItems can tell which
     * old children may be reused.
     */
    private int[] itemTypes = new int[0];
    private final GestureDetector gestures;

    /**
     * Registered only with the current adapter; a change and an invalidation both rebuild every
     * child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps for
                // the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving 30 px left
                // from scroll 100 asks for 130, which is then clamped.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds are in content coordinates, so the scroll is added to the touch x.
                // The child index is the adapter position, because fillItems adds one child per
                // item in order.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // With the children gone, fillItems finds nothing to reuse, so the new adapter never
        // receives views made by the old one.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        fillItems();
    }

    /** Rebinds every item; a row gets the view it had before when its view type is unchanged. */
    private void fillItems() {
        // A null adapter gives zero items and empties the row.
        int count = adapter != null ? adapter.getCount() : 0;
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        int[] oldTypes = itemTypes;
        itemTypes = new int[count];
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            itemTypes[i] = adapter.getItemViewType(i);
            // If item 2 had type 1 and still has it, the old child is passed in; a position that
            // had no child before gets null.
            boolean reuse = i < old.length && oldTypes[i] == itemTypes[i];
            View child = adapter.getView(i, reuse ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Views without params wrap their width and fill the row's height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked; setSelection only scrolls.
        return null;
    }

    /** Scrolls the row so that the item at position shows. */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    private int clampScroll(int x) {
        // Allowed range is 0 to contentWidth minus width, for example 0 to 200 for content 500 in
        // a 300 px view; narrower content stays at 0.
        return Math.max(0, Math.min(x, contentWidth - getWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly; any other width is left unbounded, so the child
            // takes its natural width.
            int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec;
            if (params.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else if (exactHeight && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(innerHeight, 0), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Otherwise the height is the tallest child plus padding, resolved against the spec.
        int height = exactHeight ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        int scroll = getScrollX();
        // Scrolls as little as possible: a child spanning 400 to 480 in a 300 px view at scroll 0
        // needs scroll 180, and a fully visible child keeps the current scroll.
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            View child = getChildAt(pendingSelection);
            if (child.getLeft() < scroll) {
                scroll = child.getLeft();
            } else if (child.getRight() > scroll + getWidth()) {
                scroll = child.getRight() - getWidth();
            }
        }
        // The request is cleared even when its position is out of range.
        pendingSelection = -1;
        // Clamping here also pulls the scroll back in when the content has shrunk.
        scrollTo(clampScroll(scroll), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector sees every event as well.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestures.onTouchEvent(ev) || handled;
    }
}
