/*
 * Shows a horizontal list of filters for a collage image and, for the selected filter, an
 * intensity panel with a seek bar. Tapping a filter records it as selected and reports it to the
 * listener; the adapter's default click opens the panel for that filter. Seek bar changes set the
 * filter's intensity and queue a request on a background HandlerThread, whose handler calls
 * onFilterApplied and then messages the UI handler, which swaps the current bitmap.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.billing.BillingActivity;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.edit.ui.FilterAdapter;
import com.syneno.function.edit.ui.FilterCoverView;
import com.syneno.function.filter.FilterFactory;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.HorizontalListView;
import com.syneno.ui.view.SeekBarChangeListener;
import com.galtevik.scanner.function.billing.BillingManager;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CollageFilterBarView2 extends LinearLayout {
	private LinearLayout listLayout;
	private CollageFilterBarListener operationListener;

	// Bitmaps for processing.
	private Bitmap currentBitmap;
	private Bitmap sourceBitmap;
	private ArrayList<Bitmap> baseBitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();

	// Filter info.
	public GPUImageFilter filter;
	private String filterName = FilterFactory.originalName;
	/**
	 * Seek bar position restored when the panel opens; reset to 100 whenever a new filter is
	 * picked.
	 */
	private int intensity = 100;
	private long unusedTime = 0;
	/**
	 * lastIndex is the last tapped position and selectedIndex the last accepted selection; both
	 * start at defaultIndex (0), which resetFilter restores together with the original filter
	 * name.
	 */
	private final int defaultIndex;
	private int lastIndex;
	private int selectedIndex;

	// Filter list view and its adapter.
	private HorizontalListView filterListView;
	private FilterAdapter filterAdapter;
	// Intensity seek bar.
	private CollageSeekBar intensitySeekBar;

    private Context context;

	// Message worker for filter processing on background thread.
	private Handler workerHandler;
	// Message worker for UI redrawing.
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && getVisibility() == View.VISIBLE) {
				// Takes msg.obj as the current bitmap and recycles the previous one, unless it is
				// the source bitmap, which is never recycled here.
				Bitmap temp = currentBitmap;
				currentBitmap = (Bitmap) msg.obj;
				if (operationListener != null)
					operationListener.onPanelHidden();
				if (temp != null && temp != sourceBitmap && !temp.isRecycled())
					temp.recycle();
			}
		}
	};

	public interface CollageFilterBarListener {
		// Invoked when filter name is changed.
		void onFilterNameChanged(String name);
		void onFilterApplied(GPUImageFilter filter);
		void onPanelHidden();
		void onFilterClicked(AdapterView<?> adapter, View view, int position, long id, FilterBean bean);

	}

	public CollageFilterBarView2(final Context context) {
		this(context, null);
	}

	public CollageFilterBarView2(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollageFilterBarView2(final Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// A dedicated looper thread handles filter requests off the UI thread; it must be started
		// before getLooper, which waits until the looper exists, and release quits it.
		HandlerThread handlerThread = new HandlerThread(this.getClass().getSimpleName() + " HandlerThread");
		handlerThread.setPriority(Thread.NORM_PRIORITY);
		handlerThread.start();
        this.context = context;
		workerHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs the filter callback on the worker thread, then asks the UI handler to
				// update the bitmap.
				if (msg.what == 2) {
					FilterMessage obj = (FilterMessage) msg.obj;
					if (operationListener != null)
						operationListener.onFilterApplied(obj.filter);
					Message m = Message.obtain(uiHandler, 1);
					uiHandler.sendMessage(m);
				}
			}
		};
		defaultIndex = 0;
		lastIndex = defaultIndex;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		filterListView = findViewById(R.id.collage_filter_listview);
		listLayout = findViewById(R.id.list_layout);
		intensitySeekBar = findViewById(R.id.collage_border_seekbar);
		intensitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
				// Requires the public filter field to be set before the seek bar moves. The label
				// shows the 1 to 10 interpolation with one decimal, trimming "10.0" so the top
				// reads "+10".
				filter.setIntensity(FilterFactory.interpolate(progress, 0.0F, 1.0F));
				intensity = progress;
				String value = String.format("%.1f", FilterFactory.interpolate(progress, 1.0F, 10.0F));
				if ("10.0".equals(value)) {
					value = "10";
				}
				intensitySeekBar.setText("+" + value);
				requestFilterUpdate();
			}
		});
		initFilterList();
	}

	private void initFilterList() {
		filterAdapter = new FilterAdapter(getContext(), FilterFactory.getFilterList(getContext()),
				4);
		filterListView.setAdapter(filterAdapter);
		filterAdapter.setClickListener(new FilterCoverView.OnDefaultClickListener() {
			@Override
			public void onDefaultClick() {
				showFilterPanel(selectedIndex);
			}
		});
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only on a position different from the last tap; a locked filter opens the
				// billing screen when billing is enabled without a countdown, leaving the
				// selection unchanged.
				if(lastIndex != position) {
					FilterBean bean = filterAdapter.getFilterBean(position);
					if (bean == null) return;
					if (bean.getUnLock() == 0 && !BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
						BillingActivity.start(context, "filter-lock");
						return;
					}
					selectedIndex = position;
					intensity = 100;
					lastIndex = position;
					filterName = bean.getName();
					filterAdapter.selectFilter(position, view);
					if (operationListener != null) {
						operationListener.onFilterClicked(parent, view, position, id, bean);
					}
				}
				lastIndex = position;
			}
		});
	}

	/**
	 * Closes the intensity panel and shows the list again; returns true only when the panel was
	 * open.
	 */
	public boolean hideFilterList() {
		boolean isShowFilter = false;
		if (listLayout != null && listLayout.getVisibility() == View.VISIBLE) {
			isShowFilter = true;
			filterListView.setVisibility(VISIBLE);
			listLayout.setVisibility(GONE);
		}
		return isShowFilter;
	}

	private void showFilterPanel(int index) {
		// Opens the panel only for a non-default filter that is also the last tapped one.
		if (index == defaultIndex || lastIndex != index)
			return;

		filterListView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);

		intensitySeekBar.setProgress(intensity);
		resetPanel();
		if (operationListener != null)
			operationListener.onFilterNameChanged(filterName);
	}

	private void resetPanel() {
	}

	public void setBaseFilterBitmaps(ArrayList<Bitmap> bitmaps) {
		baseBitmaps = bitmaps;
	}

	public void applyVisibility(int visibility, Bitmap bitmap) {
		// Drops any queued filter request before switching the source bitmap. Hiding clears the
		// current bitmap and resets the selection; showing passes the bitmap to the adapter once
		// it exists.
		workerHandler.removeMessages(2);
		sourceBitmap = bitmap;
		if (visibility == View.GONE) {
			currentBitmap = null;
			resetFilter();
		} else {
			if(filterAdapter != null) {
				filterAdapter.setBitmap(bitmap);
			}
		}
		setVisibility(visibility);
	}

	public void resetFilter() {
		lastIndex = defaultIndex;
		filterName = FilterFactory.originalName;
		filterAdapter.setSelectedPosition(lastIndex);
		filterListView.setSelection(lastIndex);
		filterAdapter.notifyDataSetChanged();
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	public void requestFilterUpdate() {
		// Removing a pending message 2 first coalesces rapid seek bar changes, so only the latest
		// request reaches the worker.
		workerHandler.removeMessages(2);
		Message m = Message.obtain(workerHandler, 2);
		FilterMessage obj = new FilterMessage();
		obj.filter = filter;
		obj.bitmap = sourceBitmap;
		m.obj = obj;
		workerHandler.sendMessage(m);
	}

	/**
	 * Hides the view with no source bitmap, clears both queues and quits the worker looper;
	 * requests sent afterwards go to the quit looper and are dropped.
	 */
	public void release() {
		applyVisibility(View.GONE, null);
		workerHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		workerHandler.getLooper().quit();
	}

	public void setCollageFilterBarOperationListener(CollageFilterBarListener listener) {
		this.operationListener = listener;
	}

	private class FilterMessage {
		GPUImageFilter filter;
		Bitmap bitmap;
	}
}
