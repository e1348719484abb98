/*
 * Wraps RecyclerView with a LinearLayoutManager that scrolls horizontally by default, and adds
 * helpers for item spacing, scrolling to a position and click handling. A click listener set
 * before any adapter exists is kept in a field and handed over when setAdapter runs, so the
 * listener and the adapter can be set in either order. Both paths cast the adapter to
 * BaseListAdapter.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.ui.RecyclerClickHelper;
import com.syneno.ui.adapter.BaseListAdapter;

public class HorizontalRecyclerView extends RecyclerView {
  private RecyclerClickHelper itemClickListener;

  public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public HorizontalRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public HorizontalRecyclerView(final Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setOrientation(false);
  }

  /**
   * Each call installs a new LinearLayoutManager: true gives vertical scrolling and false gives
   * horizontal.
   */
  public void setOrientation(boolean isVerticalScroll) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(isVerticalScroll ? LinearLayoutManager.VERTICAL :
        LinearLayoutManager.HORIZONTAL);
    setLayoutManager(layoutManager);
  }

  /**
   * Each call adds another decoration, so calling it twice adds the gap twice. The gap is a
   * right-edge offset on every item except the one at position getItemCount() - 1.
   */
  public void setSpacing(final int spacing) {
    addItemDecoration(new ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        // no spacing after the last item
        outRect.set(0, 0, parent.getChildPosition(view) == getAdapter().getItemCount() - 1 ? 0 :
            spacing, 0);
      }
    });
  }

  public void setSelection(int position) {
    smoothScrollToPosition(position);
  }

  public void setSelectionNoAni(int position) {
    scrollToPosition(position);
  }

  public void setOnItemClickListener(RecyclerClickHelper itemClickListener) {
    BaseListAdapter adapter = (BaseListAdapter) getAdapter();
    if (adapter == null) {
      this.itemClickListener = itemClickListener;
    } else {
      adapter.setClickListener(itemClickListener);
    }
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
    // Hands over a listener that was stored before the adapter existed, then clears it so a later
    // setAdapter does not apply it again.
    if (itemClickListener != null) {
      ((BaseListAdapter) adapter).setClickListener(itemClickListener);
      itemClickListener = null;
    }
  }
}
