/*
 * Lets the user pick photos from the device's media store and returns them to the calling
 * activity. It opens in folder mode (mode 2), where a background task lists image folders into a
 * grid. A folder tap arrives through folderListener and switches to mode 3. loadFolder then
 * fetches or reuses that folder's thumbnails, and buildSections and fillSection split them into
 * date headers and rows of columnCount photos for a list adapter. The mode field, the folders
 * list, currentDate and both adapters are shared between these paths. The next button either opens
 * billing or returns the adapter's clicked thumbnails as the result.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.android.absbase.ui.widget.RippleTextView;
import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateGroup;
import com.syneno.bean.DayDate;
import com.syneno.bean.FolderBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.adapter.pick.PickFolderListAdapter;
import com.syneno.function.gallery.ui.adapter.pick.PickListGridAdapter;
import com.syneno.function.view.MediaQueries;
import com.syneno.glide.ImageLoader;
import com.syneno.storage.StoragePaths;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FontUtils;
import com.syneno.utils.ToastUtils;
import com.galtevik.scanner.function.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片选择界面
 */
public class PickGalleryActivity extends Base2Activity implements OnClickListener {
    /**
     * Resolved once, when the class is loaded, through the application context. They follow the
     * locale in effect at that moment, and the instance text fields below copy them as header
     * texts.
     */
    public static String todayLabel = AppContext.getContext().getString(R.string.today);
    public static String yesterdayLabel = AppContext.getContext().getString(R.string.yesterday);
    public static String thisMonthLabel = AppContext.getContext().getString(R.string.this_month);
    /**
     * 2 shows the folder grid and 3 shows one folder's photos as a dated list. loadForMode,
     * onBackPressed and onClick branch on it, and any other value makes loadForMode do nothing.
     */
    private int mode = 2;
    /**
     * Index into folders of the folder opened in mode 3. folderListener sets it, and resets it to
     * -1 when it returns to mode 2.
     */
    private int selectedFolderIndex = -1;
    private ImageView backView;
    private TextView cancelView;
    private TextView titleView;
    private View gridContainer;
    private View listContainer;
    private GridView gridView;
    private ListView listView;
    private View emptyView;
    private HorizontalScrollView selectedScroll;
    private LinearLayout selectedContainer;
    private PickFolderListAdapter folderAdapter;
    /**
     * Alias of this, used inside the anonymous tasks and adapters as their context.
     */
    private PickGalleryActivity activity;
    private RippleRelativeLayout nextContainer;
    private RippleTextView countBadge;
    private TextView nextButton;
    private List<GalleryActivity.SelectedItem> selectedItems;
    private PickListGridAdapter gridAdapter;
    /**
     * Photos per row in the dated list; fillSection starts a new row after this many.
     */
    private final int columnCount = 4;
    private String todayText = todayLabel;
    private String yesterdayText = yesterdayLabel;
    private String thisMonthText = thisMonthLabel;
    /**
     * Shared by both loadFolder paths. buildSections resets its time to now, and that time is
     * passed to the adapter with every new set of sections.
     */
    private DayDate currentDate;
    /**
     * Half of it becomes the left margin between tiles in the selected strip.
     */
    private float spacing;
    private ArrayList<FolderBean> folders;
    /**
     * Whether the selected strip is currently shown. It starts true, so the first updateNextButton
     * call, with nothing selected, runs the hide branch and gives the button its unselected look.
     */
    private boolean hasSelection = true;
    public int maxSelection = 30;
    /**
     * Filled by addSelectedImage and emptied by each tile's remove handler; its size drives
     * updateNextButton.
     */
    private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();

    private ArrayList<ThumbnailBean> thumbnailBeans = new ArrayList<>();

    /**
     * Handed to both adapters as their selection listener. Every callback here has an empty body,
     * so selection events reported through it change nothing in this activity.
     */
    private GalleryHost gridListener = new GalleryHost() {
        @Override
        public void setSelectedState(boolean isSelected, int selectIndex) {
        }

        @Override
        public void setSelectedState(boolean isSelected) {
        }

        @Override
        public void setCheckedState(boolean isSelected, int checkIndex) {
        }

        @Override
        public void setCheckedState(boolean isSelected) {
        }
    };

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent("intent_action_change_image_to_collage");
        intent.setComponent(new ComponentName(activity, PickGalleryActivity.class));
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_gallery);
        // Must run first: resetToFolders, updateNextButton and the click handlers all use the
        // views it looks up.
        initViews();
        mode = 2;
        // Must be set before loadForMode, whose background queries and adapters use it.
        activity = this;
        // Inflates the grid stub now so gridView exists when the folder task finishes; showFolders
        // only sets its adapter on a non-null gridView.
        setGridVisible(true);
        loadForMode();
        // Nothing is selected yet and hasSelection starts true, so this hides the selected strip
        // and sets the unselected button background.
        updateNextButton();
    }

    private void initViews() {
        backView = findViewById(R.id.top_back);
        cancelView = findViewById(R.id.cancel);
        selectedScroll = findViewById(R.id.scrollView);
        selectedContainer = findViewById(R.id.scrollView_layout);
        nextButton = findViewById(R.id.select_next);
        nextContainer = findViewById(R.id.rl_btn_next_container);
        titleView = findViewById(R.id.top_title);
        int filterColor = getResources().getColor(R.color.default_btn_color_filter);
        backView.setColorFilter(filterColor);

        nextContainer.setOnClickListener(this);
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        FontUtils.applyBoldFont(nextButton);
        // This is the condition under which onClick skips the billing screen; when it holds, the
        // button's compound drawables are cleared.
        if (BillingManager.INSTANCE.hasCountdown() || !BillingManager.INSTANCE.isEnabled()) {
            nextButton.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Inflates the grid ViewStub on first use only, since a ViewStub can be inflated just once;
     * later calls only toggle the container's visibility.
     */
    private void setGridVisible(boolean visible) {
        if (visible) {
            if (gridContainer == null) {
                ViewStub viewStub = findViewById(R.id.photo_grid_viewstub_id);
                gridContainer = viewStub.inflate();
                gridView = gridContainer.findViewById(R.id.folder_gridview);
            }
            gridContainer.setVisibility(View.VISIBLE);
        } else {
            if (gridContainer != null) {
                gridContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a flat list for the adapter in which each DateGroup header is followed by one or more
     * row lists of at most columnCount photos. For each group key, headerPositions receives the
     * photo count that fillSection reports. A second key, formed with "_" and adKey, always gets
     * 0. The stages run today, yesterday, single days within 7 days of now, then months, and each
     * later stage starts where the previous one stopped. Empty paths return an empty list and
     * leave date and headerPositions untouched.
     */
    public ArrayList<Object> buildSections(ArrayList<ThumbnailBean> paths, HashMap<String, Integer> headerPositions, DayDate date, int columnCount) {
        ArrayList<Object> sections = new ArrayList<>();
        int count = paths.size();
        if (count != 0) {
            // The first photo opens the first group, and its date picks the stage the walk starts
            // in.
            ThumbnailBean photo = paths.get(0);
            DayDate dayDate = new DayDate(photo.getDate());
            int rowCount = 0;
            // the passed date becomes "now" and is handed back to the adapter
            date.setTimeMillis(System.currentTimeMillis());
            // Yesterday is 24 hours (86400000 ms) before now; a photo counts as yesterday's when
            // isSameOrAfter holds against this date.
            DayDate yesterday = new DayDate(date.getTimeMillis() - 86400000L);
            boolean hasYesterday = false;
            boolean todayExhausted = false;
            boolean hasWeek;
            boolean hasToday;
            // Checked in order: on or after now's day gives the today header, and within 7 days
            // gives a month-day header. The same month gives the this-month header, and anything
            // else a year-month header. hasWeek and hasToday record which stage the first group
            // belongs to.
            if (dayDate.isSameOrAfter(date)) {
                sections.add(new DateGroup(todayText, GalleryActivity.todayLabel));
                hasWeek = false;
                hasToday = true;
            } else if (dayDate.isWithinDaysOf(date, 7)) {
                sections.add(new DateGroup(dayDate.formatMonthDay()));
                hasWeek = true;
                hasToday = false;
            } else if (dayDate.isSameMonth(date)) {
                sections.add(new DateGroup(thisMonthText, GalleryActivity.thisMonthLabel));
                hasWeek = false;
                hasToday = false;
            } else {
                sections.add(new DateGroup(dayDate.formatYearMonth()));
                hasWeek = false;
                hasToday = false;
            }
            // The head photo is placed before fillSection runs, which is why fillSection starts
            // its column and size counters at 1.
            ArrayList<ThumbnailBean> rowPaths = new ArrayList<>();
            sections.add(rowPaths);
            rowPaths.add(photo);
            // itemIndex is the next photo to place; posIndex counts the group headers added so
            // far.
            int itemIndex = 1;
            int posIndex = 1;

            if (hasToday) {
                // Mode 1 fills by day. The returned array holds the next unplaced index, the
                // group's photo count, rowCount unchanged, and 0.
                int[] result = fillSection(paths, headerPositions, dayDate, columnCount, sections, 1, 1, 0, 1);
                itemIndex = result[0];
                rowCount = result[2];
                headerPositions.put(GalleryActivity.todayLabel, result[1]);
                headerPositions.put(GalleryActivity.todayLabel + "_" + GalleryActivity.adKey, result[3]);
                // Photos remain, so the next photo's date chooses the following header. Being on
                // or after yesterday sends it to the yesterday stage; otherwise the week, month
                // and year-month checks apply as for the first photo.
                if (itemIndex < count) {
                    dayDate = new DayDate(paths.get(itemIndex).getDate());
                    if (dayDate.isSameOrAfter(yesterday)) {
                        hasYesterday = true;
                        sections.add(new DateGroup(yesterdayText, GalleryActivity.yesterdayLabel));
                    } else if (dayDate.isWithinDaysOf(date, 7)) {
                        hasWeek = true;
                        sections.add(new DateGroup(dayDate.formatMonthDay()));
                    } else if (dayDate.isSameMonth(date)) {
                        sections.add(new DateGroup(thisMonthText, GalleryActivity.thisMonthLabel));
                    } else {
                        sections.add(new DateGroup(dayDate.formatYearMonth()));
                    }
                    ArrayList<ThumbnailBean> row = new ArrayList<>();
                    sections.add(row);
                    row.add(paths.get(itemIndex));
                    itemIndex++;
                    posIndex = 2;
                } else {
                    // With no photos left, todayExhausted skips the month stage. hasYesterday and
                    // hasWeek are both still false, so the yesterday and week stages are skipped
                    // too.
                    todayExhausted = true;
                }
            }
            boolean yesterdayExhausted;
            // Runs only when the today stage handed over a yesterday photo.
            if (hasYesterday) {
                int[] result = fillSection(paths, headerPositions, dayDate, columnCount, sections, posIndex, itemIndex, rowCount, 1);
                itemIndex = result[0];
                rowCount = result[2];
                headerPositions.put(GalleryActivity.yesterdayLabel, result[1]);
                headerPositions.put(GalleryActivity.yesterdayLabel + "_" + GalleryActivity.adKey, result[3]);
                if (itemIndex < count) {
                    dayDate = new DayDate(paths.get(itemIndex).getDate());
                    // No yesterday check here: the following photo goes to a day within the week,
                    // the current month, or a year-month group.
                    if (dayDate.isWithinDaysOf(date, 7)) {
                        hasWeek = true;
                        sections.add(new DateGroup(dayDate.formatMonthDay()));
                    } else if (dayDate.isSameMonth(date)) {
                        sections.add(new DateGroup(thisMonthText, GalleryActivity.thisMonthLabel));
                    } else {
                        sections.add(new DateGroup(dayDate.formatYearMonth()));
                    }
                    ArrayList<ThumbnailBean> row = new ArrayList<>();
                    sections.add(row);
                    row.add(paths.get(itemIndex));
                    itemIndex++;
                    posIndex++;
                    yesterdayExhausted = false;
                } else {
                    yesterdayExhausted = true;
                }
            } else {
                // Without a yesterday stage nothing was used up, so the week and month stages may
                // still run.
                yesterdayExhausted = false;
            }
            boolean weekExhausted;
            weekLoop:
            {
                // Each pass fills one day's group, records it under its month-day text, and opens
                // the next group. A next photo still within 7 days opens another day and loops.
                // One outside the week opens a this-month or year-month group and jumps out with
                // weekExhausted false, handing that group to the month stage.
                if (!yesterdayExhausted && hasWeek) {
                    int nextIndex;
                    for (; itemIndex < count; itemIndex = nextIndex + 1) {
                        int[] result = fillSection(paths, headerPositions, dayDate, columnCount, sections, posIndex, itemIndex, rowCount, 1);
                        nextIndex = result[0];
                        rowCount = result[2];
                        headerPositions.put(dayDate.formatMonthDay(), result[1]);
                        headerPositions.put(dayDate.formatMonthDay() + "_" + GalleryActivity.adKey, result[3]);
                        if (nextIndex < count) {
                            dayDate = new DayDate(paths.get(nextIndex).getDate());
                            if (!dayDate.isWithinDaysOf(date, 7)) {
                                if (dayDate.isSameMonth(date)) {
                                    sections.add(new DateGroup(thisMonthText, GalleryActivity.thisMonthLabel));
                                    ArrayList<ThumbnailBean> row = new ArrayList<>();
                                    sections.add(row);
                                    row.add(paths.get(nextIndex));
                                    itemIndex = nextIndex + 1;
                                    weekExhausted = false;
                                    posIndex++;
                                    break weekLoop;
                                }
                                sections.add(new DateGroup(dayDate.formatYearMonth()));
                                ArrayList<ThumbnailBean> row = new ArrayList<>();
                                sections.add(row);
                                row.add(paths.get(nextIndex));
                                itemIndex = nextIndex + 1;
                                weekExhausted = false;
                                posIndex++;
                                break weekLoop;
                            }
                            sections.add(new DateGroup(dayDate.formatMonthDay()));
                            ArrayList<ThumbnailBean> row = new ArrayList<>();
                            sections.add(row);
                            row.add(paths.get(nextIndex));
                            posIndex++;
                        }
                    }
                    // Reached when the photos run out inside the week stage, so the month stage
                    // below is skipped.
                    weekExhausted = true;
                } else {
                    weekExhausted = false;
                }
            }
            // Month stage: each pass fills a whole month with mode 2. It keys the group by the
            // this-month label when it is the current month, and otherwise by its year-month text.
            if (!todayExhausted && !yesterdayExhausted && !weekExhausted) {
                int nextIndex;
                for (; itemIndex < count; itemIndex = nextIndex + 1) {
                    int[] result = fillSection(paths, headerPositions, dayDate, columnCount, sections, posIndex, itemIndex, rowCount, 2);
                    nextIndex = result[0];
                    rowCount = result[2];
                    String headerKey;
                    if (dayDate.isSameMonth(date)) {
                        headerKey = GalleryActivity.thisMonthLabel;
                    } else {
                        headerKey = dayDate.formatYearMonth();
                    }
                    headerPositions.put(headerKey, result[1]);
                    headerPositions.put(headerKey + "_" + GalleryActivity.adKey, result[3]);
                    // Places the head of the next month group here; fillSection fills the rest of
                    // it on the next pass.
                    if (nextIndex < count) {
                        dayDate = new DayDate(paths.get(nextIndex).getDate());
                        sections.add(new DateGroup(dayDate.formatYearMonth()));
                        ArrayList<ThumbnailBean> row = new ArrayList<>();
                        sections.add(row);
                        row.add(paths.get(nextIndex));
                        posIndex++;
                    }
                }
                // itemIndex equals count only when the last group holds just its head photo and was
                // never filled; otherwise its count is already mapped.
                if (itemIndex == count && dayDate.isSameMonth(date)) {
                    headerPositions.put(GalleryActivity.thisMonthLabel, 1);
                } else if (itemIndex == count) {
                    headerPositions.put(dayDate.formatYearMonth(), 1);
                }
            }
        }
        return sections;
    }

    /**
     * Appends photos from itemIndex to the group whose head photo sits in the last row list of
     * sections, as long as each photo matches dayDate. Mode 1 matches by isSameOrAfter and mode 2
     * by isSameMonth. It stops at the first photo that does not match, or at the end of paths. It
     * returns the next unplaced index, the photos in the group, rowCount as passed, and 0.
     */
    private int[] fillSection(ArrayList<ThumbnailBean> paths, HashMap<String, Integer> headerPositions, DayDate dayDate, int columnCount, ArrayList<Object> sections, int posIndex, int itemIndex, int rowCount, int mode) {
        // Callers always add the head photo's row as the last element before calling, so this
        // picks up that row.
        ArrayList<ThumbnailBean> row = sections.get(sections.size() - 1) instanceof ArrayList ? (ArrayList) sections.get(sections.size() - 1) : new ArrayList();
        // Both start at 1 to count the head photo. Example with columnCount 4 and six matching
        // photos after the head: three join the head's row (innerIndex 2, 3, 4). The fourth sees
        // innerIndex 4, opens a new row, and resets innerIndex to 0 then 1; the last two follow.
        // This gives rows of 4 and 3 and a sectionSize of 7.
        int innerIndex = 1;
        int sectionSize = 1;
        // count is fixed at the list size; the loop ends at the end of paths or at the break
        // below.
        for (int count = paths.size(); itemIndex < count; count = count) {
            DayDate photoDay = new DayDate(paths.get(itemIndex).getDate());
            // Stops unless mode is 1 and the photo is on or after dayDate, or mode is 2 and the
            // photo is in dayDate's month. Any other mode stops at once, leaving a count of 1.
            if ((mode != 1 || !photoDay.isSameOrAfter(dayDate)) && (mode != 2 || !photoDay.isSameMonth(dayDate))) {
                break;
            }
            if (innerIndex < columnCount) {
                row.add(paths.get(itemIndex));
            } else {
                row = new ArrayList<>();
                innerIndex = 0;
                sections.add(row);
                row.add(paths.get(itemIndex));
            }
            innerIndex++;
            itemIndex++;
            sectionSize++;
        }
        return new int[]{itemIndex, sectionSize, rowCount, 0};
    }

    /**
     * Shows the photos of folders[position] in the list. Thumbnails the folder already holds, and
     * that are not marked dirty, are regrouped at once. Otherwise the adapter is cleared first,
     * the thumbnails are queried in the background, stored on the folder, and grouped when the
     * task finishes. position must be a valid index into folders, and nothing happens while
     * folders is null.
     */
    public void loadFolder(int position) {
        if (folders == null) {
            return;
        }
        FolderBean imageFolder = folders.get(position);
        if (imageFolder.getThumbnails() != null && imageFolder.getThumbnails().size() != 0 && !imageFolder.isDirty()) {
            // Access order false keeps insertion order, so the adapter sees the group keys in the
            // order buildSections adds them.
            LinkedHashMap<String, Integer> headerPositions = new LinkedHashMap<>(5, 1.0f, false);
            if (currentDate == null) {
                currentDate = new DayDate();
            }
            ArrayList<Object> sections = buildSections(imageFolder.getThumbnails(), headerPositions, currentDate, columnCount);
            if (gridAdapter == null) {
                // The adapter is made once and then refilled with setItems, each time with the
                // time buildSections just wrote into currentDate.
                gridAdapter = new PickListGridAdapter(sections, headerPositions, columnCount, activity, currentDate.getTimeMillis());
                gridAdapter.setGridPosition(1);
                gridAdapter.setSelectionListener(gridListener);
            } else {
                gridAdapter.setItems(sections, headerPositions, currentDate.getTimeMillis());
            }
            // listView exists only after setListVisible(true) has inflated its stub;
            // folderListener does that before calling here.
            if (listView != null) {
                listView.setAdapter(gridAdapter);
            }
        } else {
            // Empties the list straight away, so the previous folder's photos are not shown while
            // the query runs. currentDate gets a fresh time, which buildSections overwrites again
            // when the query returns.
            if (gridAdapter != null) {
                String base = StoragePaths.getAppDir();
                if (imageFolder.getPath().startsWith(base)) {
                }
                LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<>(5, 1.0f, false);
                ArrayList<Object> dataList = new ArrayList<>();
                currentDate = new DayDate(System.currentTimeMillis());
                gridAdapter.setItems(dataList, linkedHashMap, currentDate.getTimeMillis());
            }
            AsyncTask task = new AsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    showImages((ArrayList) o);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    String[] arr = (String[]) params;
                    return queryImages(arr);
                }

                // Picks the MediaQueries call by the code in params[0], for the folder's bucket
                // id; loadFolder always passes "0", the image thumbnail query. A code outside 0 to
                // 4 leaves null, which showImages treats like an empty result, and a non-numeric
                // code makes parseInt throw.
                protected ArrayList<ThumbnailBean> queryImages(String... params) {
                    ArrayList<ThumbnailBean> images = null;
                    int cameraCheck = Integer.parseInt(params[0]);
                    if (cameraCheck == 0) {
                        images = MediaQueries.queryImageThumbnails(activity, imageFolder.getBucketId());
                    } else {
                        if (cameraCheck == 1) {
                            images = MediaQueries.queryVideoThumbnails(activity, imageFolder.getBucketId());
                        } else {
                            if (cameraCheck == 2) {
                                images = MediaQueries.queryThumbnails(activity, imageFolder.getBucketId());
                            } else {
                                if (cameraCheck == 3) {
                                    images = MediaQueries.queryThumbnailsByPath(activity, imageFolder.getBucketId(), imageFolder.getPath());
                                } else {
                                    if (cameraCheck == 4) {
                                        images = MediaQueries.queryThumbnailsFiltered(activity, imageFolder.getBucketId(), false);
                                    }
                                }
                            }
                        }
                    }
                    return images;
                }

                protected void showImages(ArrayList<ThumbnailBean> images) {
                    if (images != null && images.size() != 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Caches the result on the folder, so the next open of the same folder
                        // takes the fast path unless it is marked dirty. It also brings the
                        // folder's stored count in line with what was found.
                        imageFolder.setThumbnails(images);
                        if (imageFolder.getCount() != images.size()) {
                            imageFolder.setCount(images.size());
                        }
                        LinkedHashMap<String, Integer> headerPositions = new LinkedHashMap<>(5, 1.0f, false);
                        if (currentDate == null) {
                            currentDate = new DayDate();
                        }
                        ArrayList<Object> sections = buildSections(images, headerPositions, currentDate, columnCount);
                        if (gridAdapter == null) {
                            gridAdapter = new PickListGridAdapter(sections, headerPositions, columnCount, activity, currentDate.getTimeMillis());
                            gridAdapter.setGridPosition(1);
                            gridAdapter.setSelectionListener(gridListener);
                        } else {
                            gridAdapter.setItems(sections, headerPositions, currentDate.getTimeMillis());
                        }
                        if (listView != null) {
                            listView.setAdapter(gridAdapter);
                        }
                    } else {
                        // Nothing found, so the empty view is shown. The list stays as it was
                        // before the query, which is emptied when an adapter already existed.
                        getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
            };
            String num = String.valueOf(0);
            task.executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR, new String[]{num});
        }
    }

    /**
     * Unlike setGridVisible, this never inflates anything; it only toggles a container that
     * already exists.
     */
    private void setFolderVisible(boolean visible) {
        if (gridContainer != null) {
            if (visible) {
                gridContainer.setVisibility(View.VISIBLE);
            } else {
                gridContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the list stub once, the first time mode 3 is entered; listView is non-null only
     * after this.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            if (listContainer == null) {
                ViewStub viewStub = findViewById(R.id.photo_list_viewstub_id);
                listContainer = viewStub.inflate();
                listView = listContainer.findViewById(R.id.list);
            }
            listContainer.setVisibility(View.VISIBLE);
        } else if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 2 always shows the fixed selection title. Any other mode shows the name of
     * folders[folderIndex], falling back to the fixed title while folders is still null.
     */
    private void updateTitle(int mode, int folderIndex) {
        if (mode == 2) {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        } else if (folders != null) {
            titleView.setText(folders.get(folderIndex).getName());
        } else {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        }
    }

    /**
     * Mode 2 reloads the folder list in the background each time. Mode 3 reopens the current
     * folder through loadFolder, which may reuse cached thumbnails.
     */
    public void loadForMode() {
        if (mode == 2) {
            AsyncTask task = createFolderLoadTask();
            task.executeOnExecutor(AsyncTask.BACKUP_POOL_EXECUTOR, new String[]{String.valueOf(0)});
        } else if (mode == 3) {
            loadFolder(selectedFolderIndex);
        }
    }

    /**
     * Creates a new one-shot task for each load; its parameter code is read the same way as in
     * queryImages.
     */
    public AsyncTask<String, Integer, ArrayList<FolderBean>> createFolderLoadTask() {
        return new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                showFolders((ArrayList) o);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String[] arr = (String[]) params;
                return queryFolders(arr);
            }

            protected ArrayList<FolderBean> queryFolders(String... params) {
                ArrayList<FolderBean> folders = null;
                // Same code switch as queryImages. loadForMode always passes "0", so image
                // folders are listed.
                int cameraCheck = Integer.parseInt(params[0]);
                if (cameraCheck == 0) {
                    folders = MediaQueries.queryImageFolders(activity);
                } else {
                    if (cameraCheck == 1) {
                        folders = MediaQueries.queryVideoFolders(activity);
                    } else {
                        if (cameraCheck == 2) {
                            folders = MediaQueries.queryFolders(activity);
                        } else {
                            if (cameraCheck == 3) {
                                folders = MediaQueries.queryImageFolders(activity);
                            } else {
                                if (cameraCheck == 4) {
                                    folders = MediaQueries.queryFoldersFiltered(activity, false);
                                }
                            }
                        }
                    }
                }
                return folders;
            }

            // Replaces the activity's folder list with the result. The adapter is built once, with
            // folderListener as its item click handler so taps switch to mode 3, and later
            // refreshed with setFolders. A null or empty result shows the empty view and keeps the
            // old folder list.
            protected void showFolders(ArrayList<FolderBean> folders) {
                if (folders != null && folders.size() != 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    PickGalleryActivity.this.folders = folders;
                    if (folderAdapter == null) {
                        folderAdapter = new PickFolderListAdapter(activity, PickGalleryActivity.this.folders, columnCount, 3);
                        folderAdapter.setSelectionListener(gridListener);
                        folderAdapter.setItemClickListener(folderListener);
                    } else {
                        folderAdapter.setFolders(PickGalleryActivity.this.folders);
                    }
                    if (gridView != null) {
                        gridView.setAdapter(folderAdapter);
                    }
                } else {
                    getEmptyView().setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Receives folder taps from the folder adapter. A request for the current mode is ignored;
     * mode 2 returns to the grid and reloads it, and mode 3 opens folder positionTotal. The title
     * is updated first, so for mode 3 positionTotal must be a valid folder index.
     */
    public GalleryModeListener folderListener = new GalleryModeListener() {
        @Override
        public void onPageChanged(int mode, int positionTotal) {
            if (mode == PickGalleryActivity.this.mode) {
                return;
            }
            PickGalleryActivity.this.mode = mode;
            updateTitle(PickGalleryActivity.this.mode, positionTotal);
            if (PickGalleryActivity.this.mode == 2) {
                selectedFolderIndex = -1;
                setListVisible(false);
                setFolderVisible(true);
                loadForMode();
            } else {
                if (PickGalleryActivity.this.mode == 3) {
                    selectedFolderIndex = positionTotal;
                    setListVisible(true);
                    setFolderVisible(false);
                    loadFolder(positionTotal);
                }
            }
        }
    };

    /**
     * Inflates the empty-view stub the first time it is needed, and falls back to looking up the
     * layout by its id when the stub is not found. The view is cached in emptyView and filled with
     * the gallery-empty texts.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            ViewStub viewStub = findViewById(R.id.empty_gallery_viewstub_id);
            if (viewStub != null) {
                emptyView = viewStub.inflate();
            } else {
                emptyView = findViewById(R.id.empty_gallery_layout_id);
            }
            if (emptyView != null) {
                TextView emptyTitle = emptyView.findViewById(R.id.empty_title);
                TextView emptyContent = emptyView.findViewById(R.id.empty_content);
                View emptyBt = emptyView.findViewById(R.id.empty_bt);
                emptyTitle.setText(R.string.gallery_empty_title);
                emptyContent.setText(R.string.gallery_empty_content);
                emptyBt.setVisibility(View.VISIBLE);
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                emptyBt.setOnClickListener(listener);
            }
        }
        return emptyView;
    }

    @Override
    public void onBackPressed() {
        // In a folder's photo list, back returns to the folder grid instead of leaving the
        // activity.
        if (mode == 3) {
            resetToFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same rule as onBackPressed: leave mode 3 first, otherwise finish without a result.
        if (id == R.id.top_back) {
            if (mode == 3) {
                resetToFolders();
            } else {
                finish();
            }
        } else if (id == R.id.cancel) {
            // Finishes without setting a result, so the caller receives RESULT_CANCELED.
            finish();
        } else if (id == R.id.rl_btn_next_container) {
            // While billing is enabled and no countdown is running, the next button opens the
            // billing screen instead of returning photos.
            if (!BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
                BillingActivity.launch(this, "pa-photo-import");
                return;
            }
            if (gridAdapter != null
                    && gridAdapter.getClickedThumbnails() != null
                    && gridAdapter.getClickedThumbnails().size() > 0) {
                // The result carries every clicked thumbnail under "pick_data", and the first
                // one's path as the intent data. ThumbnailBean must be Parcelable to pass through
                // putParcelableArrayList.
                ArrayList<ThumbnailBean> thumbnails = gridAdapter.getClickedThumbnails();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("pick_data", thumbnails);
                intent.putExtras(bundle);
                intent.setData(Uri.parse(thumbnails.get(0).getPath()));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.show(R.string.at_least_one_photo);
            }
        }
    }

    /**
     * Goes back to the folder grid without reloading the folder list or clearing
     * selectedFolderIndex; the loaded adapter stays on gridView. Because mode becomes 2,
     * folderListener no longer ignores a later request for mode 3.
     */
    private void resetToFolders() {
        mode = 2;
        setGridVisible(true);
        setListVisible(false);
        titleView.setText(getString(R.string.album_select_secret_vault_select));
    }

    /**
     * Acts only when hasSelection changes. The first selection slides the strip in and gives the
     * button the selected background, and removing the last one does the reverse. The count badge,
     * when present and visible (0 is View.VISIBLE), is hidden below two selections.
     */
    private void updateNextButton() {
        if (selectedBitmaps != null) {
            if (selectedBitmaps.size() < 2 && countBadge != null && countBadge.getVisibility() == 0) {
                countBadge.setVisibility(View.GONE);
            }
            if (selectedBitmaps.size() > 0) {
                if (!hasSelection) {
                    hasSelection = true;
                    selectedScroll.setVisibility(View.VISIBLE);
                    int resId = R.drawable.default_button_bg;
                    nextContainer.setBackgroundResource(resId);
                    Animation slideIn = getSlideAnimation(true);
                    selectedScroll.startAnimation(slideIn);
                }
            } else {
                if (hasSelection) {
                    hasSelection = false;
                    int resId2 = R.drawable.default_button_notselect_bg;
                    nextContainer.setBackgroundResource(resId2);
                    Animation slideOut = getSlideAnimation(false);
                    selectedScroll.startAnimation(slideOut);
                    selectedScroll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Index 0 holds the slide-in animation and index 1 the slide-out; each is loaded only once.
     */
    private Animation[] slideAnimations;

    public Animation getSlideAnimation(boolean showIn) {
        if (slideAnimations == null) {
            slideAnimations = new Animation[]{null, null};
        }
        Animation animation = null;
        if (showIn) {
            if (slideAnimations[0] == null) {
                slideAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            } else {
                // A reused Animation is reset so it plays from the start again.
                slideAnimations[0].reset();
            }
            animation = slideAnimations[0];
        } else {
            if (slideAnimations[1] == null) {
                slideAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            } else {
                slideAnimations[1].reset();
            }
            animation = slideAnimations[1];
        }
        return animation;
    }

    /**
     * Adds one photo to the selected strip. A BitmapBean copied from the thumbnail goes into
     * selectedBitmaps; with checkDuplicate set, an equal bean already there shows a toast and
     * nothing is added. Otherwise a tile is built holding the given bitmap, or a loaded image when
     * bitmap is null, plus a remove icon. Tapping either one undoes the selection.
     */
    public void addSelectedImage(ThumbnailBean thumbnail, boolean checkDuplicate, int selectIndex, Bitmap bitmap) {
        BitmapBean bitmapBean = new BitmapBean();
        bitmapBean.uri = thumbnail.getUri();
        bitmapBean.degree = thumbnail.getDegree();
        bitmapBean.path = thumbnail.getPath();
        bitmapBean.type = thumbnail.getType();
        bitmapBean.mimeType = thumbnail.getMimeType();
        // contains relies on BitmapBean's equals, so what counts as a duplicate depends on that
        // class.
        if (checkDuplicate && selectedBitmaps.contains(bitmapBean)) {
            ToastUtils.show(R.string.slecet_duplicate_picture);
        } else {
            selectedBitmaps.add(bitmapBean);
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            GalleryActivity.SelectedItem selectedItem = new GalleryActivity.SelectedItem(bitmapBean, thumbnail, selectIndex);
            selectedItems.add(selectedItem);
            RelativeLayout container = new RelativeLayout(this);
            container.setTag(selectedItem);
            int normalSize = getResources().getDimensionPixelSize(R.dimen.album_select_bitmap_size);
            int closeSize = getResources().getDimensionPixelSize(R.dimen.album_select_close_size);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(normalSize, normalSize);
            ImageView imageView = new ImageView(this);
            ScaleType scaleType = ScaleType.CENTER_CROP;
            imageView.setScaleType(scaleType);
            // The image is offset by half the close icon's size, so the icon, pinned to the tile's
            // top right, overlaps its corner.
            params.topMargin = closeSize / 2;
            params.rightMargin = closeSize / 2;
            container.addView(imageView, params);
            if (bitmap == null) {
                ImageLoader.load(this, bitmapBean.uri.toString(), R.drawable.album_icon_default, imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            ImageView removeView = new ImageView(this);
            removeView.setTag("close");
            removeView.setImageResource(R.drawable.album_icon_cancel);
            RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            // 10 and 11 are RelativeLayout.ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT, and -1 is
            // RelativeLayout.TRUE.
            removeParams.addRule(10, -1);
            removeParams.addRule(11, -1);
            container.addView(removeView, removeParams);
            OnClickListener removeClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tile's tag holds the SelectedItem, so either tapped view leads back to
                    // the bean and thumbnail to drop.
                    RelativeLayout parent = (RelativeLayout) (RelativeLayout) view.getParent();
                    GalleryActivity.SelectedItem item = (GalleryActivity.SelectedItem) parent.getTag();
                    selectedBitmaps.remove(item.bitmap);
                    selectedContainer.removeView(parent);
                    // Undoes the selection in the adapter as well: the thumbnail leaves the
                    // clicked list and its selected count drops by one before the redraw.
                    gridAdapter.getClickedThumbnails().remove(item.thumbnail);
                    item.thumbnail.setSelectedCount(item.thumbnail.getSelectedCount() - 1);
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                    updateNextButton();
                }
            };
            imageView.setOnClickListener(removeClickListener);
            removeView.setOnClickListener(removeClickListener);
            // The tile size adds half the close icon to the image size, matching the margins
            // above. Tiles after the first get half of spacing as a left gap.
            int width = closeSize / 2 + normalSize;
            int height = normalSize + closeSize / 2;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
            if (selectedContainer.getChildCount() != 0) {
                linearParams.leftMargin = (int) spacing / 2;
            }
            selectedContainer.addView(container, linearParams);
            // 66 is View.FOCUS_RIGHT. The scroll is posted so it runs after the new tile is laid
            // out, and so reaches the end of the strip.
            final int direction = 66;
            selectedContainer.post(new Runnable() {
                @Override
                public void run() {
                    selectedScroll.fullScroll(direction);
                }
            });
            updateNextButton();
        }
    }
}
