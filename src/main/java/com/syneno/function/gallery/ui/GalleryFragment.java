/*
 * Shows media thumbnails in a sectioned grid list and lets the user select, share or delete them.
 * A load runs as an AsyncTask on BACKUP_POOL_EXECUTOR: queryMedia picks a MediaQueries call by the
 * activity's query type. showResult has the activity build sections, with ad flow items mixed in,
 * and passes them to one ListGridAdapter that is created once and then reused. The viewReady and
 * needsLoad flags gate clearSelection, so a load starts only after the view exists and a load was
 * asked for. Deletion runs as a second task behind a progress dialog, then rebuilds sections from
 * the thumbnails that remain.
 */
package com.syneno.function.gallery.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syneno.R;
import com.syneno.app.BaseFragment;
import com.syneno.bean.DayDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.ad.GalleryAdFlow;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.view.MediaQueries;
import com.syneno.media.MediaCallback;
import com.syneno.ui.flow.feed.FlowItem;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FileListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The host activity must be a GalleryActivity, since onCreate casts to it; the sharing, deleting
 * and section-building calls all go through that activity.
 */
public class GalleryFragment extends BaseFragment {

	private GalleryActivity activity;
	private View rootView;
	private AlertDialog deleteDialog;
	private ProgressDialog progressDialog;
	/**
	 * Section list most recently built by showResult, mixing thumbnails and flow items; the
	 * adapter renders it.
	 */
	private ArrayList<Object> displayItems;
	private ListView thumbnailListView;
	/**
	 * Holds the last non-empty query result; finishDelete removes deleted beans from it before
	 * rebuilding sections.
	 */
	private ArrayList<ThumbnailBean> thumbnails;
	/**
	 * Created on first use and kept, so every rebuild passes the same getTimeMillis value to the
	 * adapter.
	 */
	private DayDate displayConfig;
	private ListGridAdapter gridAdapter;
	private View emptyLayout;
	private GalleryAdFlow flowAdHolder;
	/**
	 * Starts as an empty list so section building gets a list even when no ads load; loadFlowAd
	 * may replace it.
	 */
	private List<FlowItem> flowItems = new ArrayList<FlowItem>();
	private View shareLayout;
	private GridView shareGridView;
	private View shadeView;
	private ShareAdapter shareAdapter;

	/**
	 * galleryCallback is null when built with the no-argument constructor, so every call on it is
	 * guarded.
	 */
	public GalleryFragment(GalleryHost galleryHost,
			GalleryCallback galleryCallback) {
		this.galleryHost = galleryHost;
		this.galleryCallback = galleryCallback;
	}

	public GalleryFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (GalleryActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The list and shade views are looked up now; the share panel and empty view are inflated
		// from ViewStubs only when first needed.
		rootView = inflater.inflate(R.layout.fragment_gallery, container,
				false);
		bindViews(rootView);
		// Setting viewReady and needsLoad lets the next clearSelection pass its guard and start a
		// load.
		viewReady = true;
		setNeedsLoad(true);
		loadFlowAd();
		if (galleryCallback != null) {
			galleryCallback.onLoaded(0);
		}
		return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open share panel, then leaves selection mode; returning false in
		// every other case lets the host handle the key.
		if (isAdded()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (shareLayout != null
						&& shareLayout.getVisibility() == View.VISIBLE) {
					shareLayout.setVisibility(View.GONE);
					shadeView.setVisibility(View.GONE);
					return true;
				}
				if (gridAdapter != null) {
					if (gridAdapter.isSelectionMode()) {
						activity.clearAdapterChecked(gridAdapter);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// need_refresh 1 only reloads; 4 and 5 also call onRefresh(1); any other value, or a null
		// intent, leaves the gallery as it is.
		if (requestCode == 101) {
			if (data != null) {
				int needRefresh = data.getIntExtra("need_refresh", 0);
				if (needRefresh == 1) {
					// needsLoad must be true before clearSelection, or an existing adapter
					// blocks the reload.
					setNeedsLoad(true);
					clearSelection();
				} else if (needRefresh == 5) {
					setNeedsLoad(true);
					clearSelection();
					if (galleryCallback != null) {
						galleryCallback.onRefresh(1);
					}
				} else if (needRefresh == 4) {
					setNeedsLoad(true);
					clearSelection();
					if (galleryCallback != null) {
						galleryCallback.onRefresh(1);
					}
				}
			}
		}
	}

	/**
	 * Only the list and shade are bound here; other views are found lazily by showShareLayer and
	 * showEmptyView.
	 */
	private void bindViews(View root) {
		rootView = root;
		thumbnailListView = root.findViewById(R.id.list);
		shadeView = root.findViewById(R.id.shade);
	}

	private void showShareLayer() {
		// The panel is built once; later calls only make it and the shade visible again.
		if (shareLayout == null) {
			ViewStub viewStub = (ViewStub) rootView
					.findViewById(R.id.share_iamge_viewstub_id);
			// If the stub was already inflated it is gone from the tree, so the inflated layout is
			// looked up by its own id.
			if (viewStub == null) {
				shareLayout = rootView.findViewById(R.id.share_iamge_layout_id);
			} else {
				shareLayout = viewStub.inflate();
			}
			shareGridView = (GridView) shareLayout
					.findViewById(R.id.share_gridview);
			LinearLayout.LayoutParams shareGridParams = (LinearLayout.LayoutParams) shareGridView
					.getLayoutParams();
			// The grid takes two thirds of the screen height minus the share label height; for
			// example a 1920 px screen with a 144 px label gives 1280 − 144 = 1136 px.
			shareGridParams.height = MediaQueries.screenHeight
					* 2
					/ 3
					- activity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.share_textview_height);
			shareGridView.setLayoutParams(shareGridParams);
			shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
					// Only ShareImageItem rows act; the target app's package and class come from
					// the row's data.
					if (view instanceof ShareImageItem) {
						ShareImageItem item = (ShareImageItem) view;
						ShareImageItem.ShareItemData itemData = item.getItemData();
						if(ShareHelper.isAppInstalled(activity,itemData.getPackageName())){
							// After a share attempt the adapter leaves selection mode and the
							// panel closes, whether or not the share reported success.
							boolean success = ShareHelper.shareToApp(
									activity,
									itemData.getPackageName(),
									itemData.getClassName(),
									collectShareUris(),
									activity.getSelectedSegmentCount(),
									activity.getSelectedBaseCount());
							gridAdapter.setSelectionMode(false);
							shareLayout.setVisibility(View.GONE);
							shadeView.setVisibility(View.GONE);
							if(!success){
								Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
						}
						item.getItemData().getClassName();
					}
				}
			});
			// Any touch on the shade closes the panel and consumes the event, so the list beneath
			// gets no touches while it is open.
			shadeView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					shareLayout.setVisibility(View.GONE);
					shadeView.setVisibility(View.GONE);
					return true;
				}
			});
		}
		shareLayout.setVisibility(View.VISIBLE);
		shadeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs shareGridView, which only showShareLayer creates, so onDoubleClick calls that first;
	 * later calls swap the items and notify instead of building a new adapter.
	 */
	private void refreshShareGrid(int segmentCount, int baseCount) {
		if (shareAdapter == null) {
			shareAdapter = new ShareAdapter(activity,
					ShareHelper.getShareItems(activity, segmentCount, baseCount));
			shareGridView.setAdapter(shareAdapter);
		} else {
			shareAdapter.setItems(ShareHelper.getShareItems(activity,
					segmentCount, baseCount));
			shareAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns each selected thumbnail into its Uri, in the order the adapter returns them; an empty
	 * selection gives an empty list.
	 */
	private ArrayList<Uri> collectShareUris() {
		ArrayList<ThumbnailBean> selectedThumbnails = gridAdapter
				.getSelectedThumbnails();
		int selectionSize = selectedThumbnails.size();
		ArrayList<Uri> shareUris = new ArrayList<Uri>(selectionSize);
		for (int i = 0; i < selectionSize; i++) {
			ThumbnailBean bean = selectedThumbnails.get(i);
			shareUris.add(bean.getUri());
		}
		return shareUris;
	}

	@Override
	public void setNeedsLoad(boolean needsLoad) {
		this.needsLoad = needsLoad;
	}

	@Override
	public void clearSelection() {
		// Once the adapter exists, needsLoad is reset so repeated calls don't start a second
		// load until re-armed.
		if (gridAdapter == null || needsLoad) {
			if(viewReady){
				setNeedsLoad(false);
				// params[0] is null and params[1] is the activity's media type string, as
				// queryMedia reads them.
				newLoadTask().executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR,
						new String[] { null, activity.getMediaQueryType() });
			}
		}
	}

	@Override
	public void onSelectionChanged() {
		// Unlike clearSelection, this reloads whenever the activity is set, ignoring viewReady and
		// the current needsLoad value.
		if (activity != null) {
			setNeedsLoad(false);
			newLoadTask().executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR,
					new String[] { null, activity.getMediaQueryType() });
		}
	}

	public AsyncTask<String, Integer, ArrayList<ThumbnailBean>> newLoadTask() {
		return new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {

			@Override
			protected void onPostExecute(ArrayList<ThumbnailBean> result) {
				showResult(result);
			}

			@Override
			protected ArrayList<ThumbnailBean> doInBackground(String... params) {
				return queryMedia(params);
			}

			protected ArrayList<ThumbnailBean> queryMedia(String... params) {
				ArrayList<ThumbnailBean> queryResult = null;

				// Types 0 to 4 each choose one MediaQueries call; any other value leaves the
				// result null, and showResult treats that as empty.
				int mediaType = Integer.parseInt(params[1]);
				if (mediaType == 0) {
					queryResult = MediaQueries.queryThumbnails(activity, params[0]);
				} else if (mediaType == 1) {
					queryResult = MediaQueries.queryImageThumbnails(activity, params[0]);
				} else if (mediaType == 2) {
					queryResult = MediaQueries.queryVideoThumbnails(activity, params[0]);
				} else if (mediaType == 3) {
					queryResult = MediaQueries.queryThumbnailsByPath(activity, params[0], null);
				} else if (mediaType == 4) {
					queryResult = MediaQueries.queryThumbnailsFiltered(activity, params[0], false);
				}
				return queryResult;
			}

			protected void showResult(ArrayList<ThumbnailBean> thumbnailBeans) {
				// On an empty or null result only the empty view is shown; thumbnails and the
				// adapter's items stay as they were.
				if (thumbnailBeans == null || thumbnailBeans.size() == 0) {
					View empty = showEmptyView();
					empty.setVisibility(View.VISIBLE);
				} else {
					if (emptyLayout != null) {
						emptyLayout.setVisibility(View.GONE);
					}
					thumbnails = thumbnailBeans;
					// Capacity 5, load factor 1 and insertion order, so counts stay in the order
					// the sections are built.
					LinkedHashMap<String, Integer> countMap = new LinkedHashMap<String, Integer>(
							5, 1, false);
					if (displayConfig == null) {
						displayConfig = new DayDate();
					}
					displayItems = activity.buildSectionsWithFlow(thumbnailBeans,
							countMap, displayConfig,
							4, flowItems);
					// The adapter is created once; later loads replace its items and keep its
					// listener and grid position.
					if (gridAdapter == null) {
						gridAdapter = new ListGridAdapter(displayItems,
								countMap,
								4, activity,
								displayConfig.getTimeMillis());
						gridAdapter.setGridPosition(0);
						gridAdapter.setSelectionListener(galleryHost);
					} else {
						gridAdapter.setItems(displayItems, countMap,
								displayConfig.getTimeMillis());
					}
					// Setting the adapter again each time ensures the list shows it after the
					// first load.
					if (thumbnailListView != null) {
						thumbnailListView.setAdapter(gridAdapter);
					}
				}
			}
		};
	}

	public void showDeleteDialog() {
		// The dialog is built once and reused; back cancels it but touching outside does not, and
		// confirm deletes before dismissing.
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.gallery_delete_dialog_message);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelected();
							deleteDialog.dismiss();
						}
					});
			deleteDialog = builder.create();
			deleteDialog.setCancelable(true);
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.show();
		} else {
			deleteDialog.show();
		}
	}

	/**
	 * Async delete selected media
	 */
	private void deleteSelected() {
		final ArrayList<ThumbnailBean> selected = gridAdapter
				.getSelectedThumbnails();
		final int deletedCount = selected.size();
		// An empty selection returns at once, so no progress dialog or task is started.
		if (deletedCount == 0) {
			return;
		}
		new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The first delete builds the dialog; later ones dismiss the old one and reset
				// title, max and progress before showing it again.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity,
							ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMax(selected.size());
					progressDialog.setTitle(R.string.doing_delete);
					progressDialog.setProgress(0);
					progressDialog.show();
				} else {
					dismissProgress();
					progressDialog.setTitle(R.string.doing_delete);
					progressDialog.setMax(selected.size());
					progressDialog.show();
					progressDialog.setProgress(0);
				}
			}

			protected void updateProgress(Integer... values) {
				// Each update adds its value to the current progress, so with one per item the bar
				// counts processed items up to the selected count.
				progressDialog.setProgress(progressDialog.getProgress()
						+ values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				updateProgress(values);
			}

			@Override
			protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
				return deleteInBackground(params);
			}

			protected ArrayList<ThumbnailBean> deleteInBackground(
					Void... params) {
				final ArrayList<ThumbnailBean> deletedBeans = new ArrayList<ThumbnailBean>();
				MediaQueries.deleteMedia(
						activity,
						FileListUtils.toList(selected),
						new MediaCallback<ThumbnailBean>() {

							@Override
							public void onItemProcessed(
									ThumbnailBean recyleBin, boolean result) {
								// Progress moves once for every processed item, failed or not,
								// while only items reported as deleted are returned.
								publishProgress(1);
								if (result) {
									deletedBeans.add(recyleBin);
								}
							}

							@Override
							public void onFinished(boolean deleted) {
							}
						}, true);
				return deletedBeans;
			}

			@Override
			protected void onPostExecute(ArrayList<ThumbnailBean> result) {
				finishDelete(result);
				super.onPostExecute(result);
			}

			protected void finishDelete(ArrayList<ThumbnailBean> result) {
				dismissProgress();
				int deleteNum = result.size();
				// Success needs every selected item deleted; for example 3 selected with 2 deleted
				// gives 2 ≠ 3 and the failure toast.
				if (deleteNum == deletedCount) {
					Toast.makeText(activity,
							R.string.delete_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							R.string.delete_fail,
							Toast.LENGTH_SHORT).show();
				}

				if (galleryCallback != null) {
					galleryCallback.onRefresh(1);
				}

				// Removes the deleted beans from the loaded list; if none remain the empty view is
				// shown but the adapter is still rebuilt with no items.
				thumbnails.removeAll(result);
				if (thumbnails.size() == 0) {
					View empty = showEmptyView();
					empty.setVisibility(View.VISIBLE);
				}

				gridAdapter.clearSelection();
				LinkedHashMap<String, Integer> countMap = new LinkedHashMap<String, Integer>(
						5, 1, false);
				if (displayConfig == null) {
					displayConfig = new DayDate();
				}
				// This rebuild uses buildSections, so flow items are not mixed back into the list
				// after a delete.
				ArrayList<Object> newItems = activity.buildSections(thumbnails,
						countMap, displayConfig,
						4);
				gridAdapter.setItems(newItems, countMap,
						displayConfig.getTimeMillis());
				// Selection is cleared and the mode left only after the new items are set, so the
				// adapter never shows a selection over the old items.
				gridAdapter.setSelectionMode(false);
			}
		}.executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR);
	}

	@Override
	public void onThumbnailClick(ThumbnailBean info, int simpleStartIndex) {
	}


	@Override
	public ListGridAdapter getGridAdapter(){
		return this.gridAdapter;
	}

	@Override
	public void refresh() {
		// Skips the reload when the fragment is not attached, since clearSelection needs the
		// activity.
		if(!isAdded()){
			return ;
		}
		clearSelection();
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onCancelClick(View v) {

		// Cancel closes an open share panel, then either leaves selection mode or, when none is
		// active or no adapter exists yet, finishes the activity.
		if (shareLayout != null
				&& shareLayout.getVisibility() == View.VISIBLE) {
			shareLayout.setVisibility(View.GONE);
			shadeView.setVisibility(View.GONE);
		}

		if (gridAdapter != null) {
			if (gridAdapter.isSelectionMode()) {
				activity.clearAdapterChecked(gridAdapter);
			} else {
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	@Override
	public void onDoubleClick(View v) {
		// The panel must be shown first because it creates the grid that refreshShareGrid fills.
		showShareLayer();
		refreshShareGrid(activity.getSelectedSegmentCount(),
				activity.getSelectedBaseCount());
	}

	@Override
	public void onDeleteClick(View v) {
		showDeleteDialog();
	}

	@Override
	public int getSelectionCount() {
		// Returns how many thumbnails are loaded, not how many are selected.
		return thumbnails.size();
	}

	/**
	 * Lazily creates the view shown when the gallery has no thumbnails.
	 */
	private View showEmptyView() {
		if (emptyLayout == null) {
			ViewStub viewStub = (ViewStub) rootView
					.findViewById(R.id.empty_gallery_viewstub_id);
			// A null stub means it was inflated before, so the layout is found by its own id
			// instead.
			if (viewStub != null) {
				emptyLayout = viewStub.inflate();
			} else {
				emptyLayout = rootView
						.findViewById(R.id.empty_gallery_layout_id);
			}

			if (emptyLayout != null) {
				TextView title = (TextView) emptyLayout
						.findViewById(R.id.empty_title);
				TextView content = (TextView) emptyLayout
						.findViewById(R.id.empty_content);
				View bottomBtn = emptyLayout.findViewById(R.id.empty_bt);

				title.setText(R.string.gallery_empty_title);
				content.setText(R.string.gallery_empty_content);
				bottomBtn.setVisibility(View.VISIBLE);
				bottomBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}
		return emptyLayout;
	}
	

	public void hideShareLayer(){
		// Acts only while the shade is visible; both views are hidden together.
		if(shadeView != null && shadeView.getVisibility() == View.VISIBLE) {
			if(shareLayout != null){
				shareLayout.setVisibility(View.GONE);
			}
			if(shadeView != null){
				shadeView.setVisibility(View.GONE);
			}
		}
	}
	

	private void dismissProgress() {
		// Any error from checking or dismissing the dialog is swallowed, so callers never see it.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases ad pages when the fragment is destroyed so flow items do not outlive it.
		releaseFlowAd();
	}

	/**
	 * ad flow
	 */
	private void loadFlowAd() {
		// The holder is created once per fragment; flowItems is replaced only when the holder can
		// load ads, otherwise the current list is kept.
		if (flowAdHolder == null) {
			flowAdHolder = GalleryAdFlow.create("galleryflow",
					"ad4", "", 0);
		}
		if (flowAdHolder.canLoadAds()) {
			flowItems = flowAdHolder.getAdItems();
		}
	}

	private void releaseFlowAd() {
		// Removes each item's page, then empties the list; the list object itself stays, so later
		// section builds still get a list.
		if (flowItems != null) {
			for (FlowItem flowItem : flowItems) {
				flowItem.removePage();
			}
			flowItems.clear();
		}
		if (flowAdHolder != null) {
			flowAdHolder.release();
			// Nulling the holder makes a later loadFlowAd create a fresh one.
			flowAdHolder = null;
		}
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // activity is null until onCreate runs, and this hint can arrive before that, so the panel
        // is shown only once the fragment has its activity.
        if (isVisibleToUser && activity != null) {
        	activity.setSelectPanelVisibility(View.VISIBLE);
        }
    }

}
