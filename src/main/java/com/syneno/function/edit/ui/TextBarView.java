/*
 * Bottom panel for styling overlay text, with a font tab, a background-color tab and a style
 * toggle button; it reports choices through TextBarListener. init must run after inflation,
 * because it finds the child views and builds the adapters that reset, applyState and the click
 * handlers use. showTextInput puts a full-screen editing window on top through WindowManager; its
 * confirm and cancel buttons report to the listener and then remove that window. Color picks and
 * style-button presses combine selectedColor and styleMode into a text color and a background
 * color. Fonts are applied at once when built in or installed, unzipped when only downloaded, and
 * downloaded first when neither.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.analytics.Log2;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.function.effect.EffectHelper;
import com.syneno.function.download.DownloadCallback;
import com.syneno.function.download.DownloadManager;
import com.syneno.function.download.TaskInfo;
import com.syneno.ui.RecyclerClickHelper;
import com.syneno.ui.font.ColorListAdapter;
import com.syneno.ui.font.FontListAdapter;
import com.syneno.ui.font.FontListItem;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.HorizontalRecyclerView;
import com.syneno.ui.view.MultiToggleImageButton;
import com.syneno.utils.FileUtils2;
import com.syneno.utils.KeyboardUtils;
import com.syneno.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class TextBarView extends RelativeLayout implements View.OnClickListener, RecyclerClickHelper.OnItemClickListener {
	private static final String TAG = TextBarView.class.getSimpleName();
	public CustomEditText editText;
	private Context context;
	private BottomTabView tabView;
	private HorizontalRecyclerView colorListView;
	private ColorListAdapter colorAdapter;
	private HorizontalRecyclerView fontListView;
	private FontListAdapter fontAdapter;
	private BottomTabView.TabItem fontTab;
	private BottomTabView.TabItem backgroundTab;
	private MultiToggleImageButton styleButton;
	private ArrayList<BottomTabView.TabItem> tabs;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private RelativeLayout shadeLayout;
	private View cancelButton;
	private View confirmButton;
	
	private TextBarListener listener;
	/**
	 * Ranges over 0 to 3; onClick steps through the modes and reset sets it back to 0.
	 */
	private int styleMode = 0;
	private int accentColor;
	/**
	 * Stays white until a color is picked, or until reset or applyState sets it from the color
	 * list.
	 */
	private int selectedColor = Color.WHITE;
	
	
	/**
	 * Downloads are saved under fontDownloadDir; a finished download is unzipped into fontDir, and
	 * the archive named by the file name there is unzipped into fontUnzipDir.
	 */
	private String fontDownloadDir = AppPaths.FONT_DOWNLOAD_DIR;
	private String fontDir = AppPaths.FONT_DIR;
	private String fontUnzipDir = AppPaths.FONT_UNZIP_DIR;
	
	public TextBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TextBarView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Must be called before reset, applyState or any click, since those use adapters and views
	 * that only setupViews creates.
	 */
	public void init() {
		setupViews();
	}
	
	private void setupViews() {
		accentColor = getResources().getColor(R.color.accent_color);
		tabView = findViewById(R.id.tab_layout);
		tabView.setItemLayoutId(R.layout.item_bottom_tab);
		tabView.setImageViewHighlight(true);
		tabView.setDividerVisibility(View.GONE);
		tabView.setOnItemClickListener(new BottomTabView.OnTabSelectListener() {
			@Override
			public void onTabSelected(int position, BottomTabView.TabItem item) {
				updateTabVisibility(item);
			}
		});
		
		tabs = new ArrayList<BottomTabView.TabItem>();
		fontTab = new BottomTabView.TabItem(R.drawable.gird_icon_fonts);
		tabs.add(fontTab);
		
		backgroundTab = new BottomTabView.TabItem(R.drawable.gird_icon_background);
		tabs.add(backgroundTab);
		
		tabView.setData(tabs);
		tabView.setChecked(0);
		
		colorListView = findViewById(R.id.graffito_popup_brushes_colors);
		colorAdapter = new ColorListAdapter();
		// Colors come from a resource array; an item's index in this list is the colorIndex sent
		// to onStyleChanged and taken by applyState.
		int[] colors = getResources().getIntArray(R.array.colors);
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		for (int i : colors) {
			colorList.add(i);
		}
		colorAdapter.setData2(colorList);
		colorListView.setAdapter(colorAdapter);
		// The helper sends item clicks from the adapter to onItemClick here, so the adapter's
		// listener is the helper and the helper's listener is this view.
		RecyclerClickHelper colorClickHelper = new RecyclerClickHelper(colorListView, colorAdapter);
		colorClickHelper.setClickListener(this);
		colorAdapter.setClickListener(colorClickHelper);
		
		fontListView = findViewById(R.id.fontlistview);
		fontAdapter = new FontListAdapter();
		fontAdapter.setData2(EffectHelper.getInstance().getEffects());
		fontListView.setAdapter(fontAdapter);
		RecyclerClickHelper fontClickHelper = new RecyclerClickHelper(fontListView, fontAdapter);
		fontClickHelper.setClickListener(this);
		fontAdapter.setClickListener(fontClickHelper);
		
		styleButton = findViewById(R.id.text_style);
		// Four colors, one for each style mode that the button steps through.
		styleButton.setColors(new int[]{R.color.edit_font_bg_color_1, R.color.edit_font_bg_color_2, R.color.edit_font_bg_color_3, R.color.edit_font_bg_color_4});
		styleButton.setOnClickListener(this);
		
		// Shows the font list first, matching tab 0 checked above.
		updateTabVisibility(tabs.get(0));
	}
	
	/**
	 * Any item other than the two known tabs leaves both lists as they are.
	 */
	private void updateTabVisibility(BottomTabView.TabItem item) {
		if (item == backgroundTab) {
			colorListView.setVisibility(View.VISIBLE);
			fontListView.setVisibility(View.GONE);
		} else if (item == fontTab) {
			colorListView.setVisibility(View.GONE);
			fontListView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showTextInput(String oriText) {
		// The window manager, overlay and window params are made once and reused, so later calls
		// only reset the text and attach the overlay again if it was removed.
		if (windowManager == null) {
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		if (shadeLayout == null) {
			shadeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picture_text_shade_layout, null, false);
			cancelButton = shadeLayout.findViewById(R.id.cancel);
			confirmButton = shadeLayout.findViewById(R.id.confirm);
			editText = shadeLayout.findViewById(R.id.edit_text);
			
			editText.requestFocus();
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.cancel) {
						if (listener != null) {
							listener.onCancel();
						}
						// Cancel hides the keyboard only while the overlay is attached; confirm
						// hides it whether or not the overlay is attached.
						if (shadeLayout.getParent() != null) {
							KeyboardUtils.hideKeyboard(AppContext.getInstance(), editText);
							dismissTextInput();
						}
					} else if (v.getId() == R.id.confirm) {
						if (listener != null) {
							listener.onConfirm(editText.getText()
									.toString());
						}
						KeyboardUtils.hideKeyboard(AppContext.getInstance(), editText);
						if (shadeLayout.getParent() != null) {
							dismissTextInput();
						}
					}
				}
			};
			
			cancelButton.setOnClickListener(onClickListener);
			confirmButton.setOnClickListener(onClickListener);
			shadeLayout.setOnClickListener(onClickListener);
		}
		
		
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			layoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCH_MODAL sends touches outside this window's bounds to the windows
			// behind it.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			layoutParams.alpha = 1f;
			// The keyboard starts hidden and is shown by the explicit call at the end;
			// ADJUST_RESIZE shrinks the window to make room for it.
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		}
		if (oriText == null) {
			oriText = "";
		}
		editText.setText(oriText);
		// Puts the cursor after the last character, e.g. at 5 for "Hello".
		editText.setSelection(oriText.length());
		
		// Adding a view that is already attached throws, so it is added only when it has no
		// parent.
		if (shadeLayout.getParent() == null) {
			windowManager.addView(shadeLayout, layoutParams);
		}
		KeyboardUtils.showKeyboard(AppContext.getInstance(), editText);
	}
	
	private void dismissTextInput() {
		// Removal runs 200 ms later on the UI thread; if a second dismiss is queued before then,
		// its removeView throws on the detached view and the catch drops the error.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					windowManager.removeView(shadeLayout);
				} catch (Exception e) {
				}
			}
		}, 200);
	}
	
	// Style modes: 0 plain text, 1 text on the selected color, 2 gray background, 3 black background
	private void notifyStyleChanged(int selectedIndex) {
		// Example: mode 1 with white chosen gives black text on a white background, and with any
		// other color gives white text on that color. A mode outside 0 to 3 leaves both values 0.
		int color = 0;
		int bgColor = 0;
		switch (styleMode) {
			case 0:
				color = selectedColor;
				bgColor = Color.TRANSPARENT;
				break;
			case 1:
				if (selectedColor == Color.WHITE) {
					color = Color.BLACK;
					bgColor = selectedColor;
				} else {
					color = Color.WHITE;
					bgColor = selectedColor;
				}
				break;
			case 2:
				color = selectedColor;
				bgColor = AppContext.getInstance().getResources().getColor(R.color.text_bg_color_gray);
				break;
			case 3:
				color = selectedColor;
				bgColor = AppContext.getInstance().getResources().getColor(R.color.text_bg_color_black);
				break;
		}
		if (listener != null) {
			listener.onStyleChanged(color, bgColor, selectedIndex, styleMode);
		}
	}
	
	public void setTextBarListener(TextBarListener textBarListener) {
		this.listener = textBarListener;
	}
	
	/**
	 * Goes back to plain style, the first color and the first font without telling the listener;
	 * the color list must not be empty.
	 */
	public void reset() {
		styleMode = 0;
		if (styleButton != null) {
			styleButton.setState(styleMode);
		}
		colorAdapter.selectPosition(0);
		selectedColor = colorAdapter.getData().get(0);
		findViewById(R.id.graffito_popup_brushes_colors).setScrollX(0);
		fontListView.setSelectionNoAni(0);
		fontAdapter.selectAt(0, null);
	}
	
	/**
	 * Restores a saved state without telling the listener. A colorIndex out of range keeps the
	 * current color, an unknown fontId picks font 0, and an empty fontId leaves the font as it is.
	 */
	public void applyState(int colorIndex, int styleMode, String fontId) {
		this.styleMode = styleMode;
		if (styleButton != null) {
			styleButton.setState(this.styleMode);
		}
		if (colorIndex >= 0 && colorIndex < colorAdapter.getData().size()) {
			colorAdapter.selectPosition(colorIndex);
			selectedColor = colorAdapter.getData().get(colorIndex);
		}
		if (!TextUtils.isEmpty(fontId)) {
			List<EffectBean> effects = fontAdapter.getData();
			int selectedIndex = 0;
			for (int i = 0; i < effects.size(); i++) {
				// fontId is matched against package names, the same value applyFont sends as the
				// font ID.
				if (fontId.equals(effects.get(i)
						.getPkgName())) {
					selectedIndex = i;
					break;
				}
			}
			fontListView.setSelectionNoAni(selectedIndex);
			fontAdapter.selectAt(selectedIndex, null);
		}
	}
	
	@Override
	public void onItemClick(RecyclerView parent, View view, int position, long id) {
		if (parent == fontListView) {
			EffectBean item = fontAdapter.getData()
					.get(position);
			
			if (item != null) {
				if (item.isBuildin()) {
					applyFont(position, view, item);
				} else {
					Log2.debugWithDetails("", "", item.getPkgName());
					final EffectBean bean = item;
					// Fonts that are not installed are extracted if already downloaded, otherwise downloaded first
					if (EffectHelper.isInstalled(item)) {
						applyFont(position, view, item);
					} else {
						// The local archive name is built from the download URL, so the download
						// step and the unzip step use the same file.
						final String fileName = StoreManager.getInstance()
								.getFileName(FileUtils2.getFileNameFromUrl(item.getDownloadUrl()));
						// Downloaded but not yet installed: the archive in fontDir is unzipped
						// before applying; if that fails, the error is printed and the selection
						// stays as it was.
						if (EffectHelper.isDownloaded(item)) {
							try {
								FileUtils2.unzipFile(fontDir + File.separator + fileName, fontUnzipDir);
								applyFont(position, view, bean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							final String downloadUrl = item.getDownloadUrl();
							// The callbacks hold the list position, not a view, so each update
							// looks up whatever cell is on screen at that position and skips the
							// update when none is.
							DownloadManager.getInstance()
									.enqueue(new TaskInfo(downloadUrl, fontDownloadDir, fileName), new DownloadCallback() {
										@Override
										public void onStart() {
										}
										
										@Override
										public void onTotalLength(long length) {
										}
										
										@Override
										public void onProgress(long progress, long length) {
											// Percent done, e.g. 512 of 2048 bytes gives 25.0 and
											// shows 25.
											float i = progress * 100f / length;
											FontListItem item = findFontItem(position);
											if (item != null) {
												item.updateProgress((int) i);
											}
										}
										
										@Override
										public void onCancel(TaskInfo info) {
										
										}
										
										@Override
										public void onComplete(TaskInfo info) {
											// The downloaded file is unzipped into fontDir, then
											// the inner archive into fontUnzipDir. The font is
											// applied with the cell found at that moment, which
											// can be null.
											if (info != null) {
												try {
													unzipFont(info, fontDir);
													FileUtils2.unzipFile(fontDir + File.separator + info.getFileName(), fontUnzipDir);
													applyFont(position, findFontItem(position), bean);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										
										@Override
										public void onError(Exception e) {
											FontListItem item = findFontItem(position);
											if (item != null) {
												// Progress -1 marks the cell as failed; only a
												// timeout also shows the network-error toast.
												item.updateProgress(-1);
											}
											if (e instanceof TimeoutException) {
												ToastUtils.show(AppContext.getInstance().getString(R.string.tips_network_error));
											}
										}
									}, true);
						}
					}
				}
			}
		} else if (parent == colorListView) {
			// The color is stored before notifying, because notifyStyleChanged reads
			// selectedColor.
			selectedColor = colorAdapter.getData()
					.get(position);
			colorAdapter.selectAt(position, view);
			notifyStyleChanged(position);
		}
	}
	
	private void unzipFont(TaskInfo info, String fontDir) throws IOException {
		if (info != null) {
			FileUtils2.unzipFile(info.getFilePath(), fontDir);
		}
	}
	
	private FontListItem findFontItem(int position) {
		// Gives null when there is no layout manager, the position is not laid out, or its view is
		// not a FontListItem.
		RecyclerView.LayoutManager lm = fontListView.getLayoutManager();
		View v = lm != null ? lm.findViewByPosition(position) : null;
		return v instanceof FontListItem ? (FontListItem) v : null;
	}
	
	private void applyFont(int position, View view, EffectBean bean) {
		// The listener gets the typeface with the package name as its ID, and the adapter then
		// moves the selection to this position.
		Typeface font = EffectHelper.getTypeface(bean);
		if (listener != null) {
			listener.onFontSelected(font, bean.getPkgName());
		}
		fontAdapter.selectAt(position, view);
	}
	
	@Override
	public void onClick(View v) {
		if (v == styleButton) {
			// Steps 0, 1, 2, 3 and back to 0; the index -1 tells the listener that no color was
			// picked.
			styleMode = (styleMode + 1) % 4;
			styleButton.setState(styleMode);
			notifyStyleChanged(-1);
		}
	}
	
	/**
	 * Callbacks from the panel; onStyleChanged gets colorIndex -1 when the style button, not a
	 * color pick, caused the change.
	 */
	public interface TextBarListener {
		void onFontSelected(Typeface font, String fontID);
		
		void onStyleChanged(int color, int bgColor, int colorIndex, int styleMode);
		
		void onConfirm(String text);
		
		void onCancel();
	}
}
