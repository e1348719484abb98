/*
 * Process-wide singleton that holds the current theme index, stores it in the "theme.pref"
 * preferences, and maps each theme attribute to a per-theme resource id read from array resources.
 * Theme changes reach listeners through a ThemeDispatcher, which defaults to WeakThemeDispatcher
 * with weak references. initialize must run before the instance methods, because setup supplies
 * the context, dispatcher and theme count they use.
 */
package com.syneno.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.syneno.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The manager for theme
 */
public class ThemeManager {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private volatile static ThemeManager instance;

	public static class ThemeEvent {
		public final int theme;

		public ThemeEvent(int theme) {
			this.theme = theme;
		}
	}

	public interface ThemeListener {
		void onThemeChanged(ThemeEvent event);
	}

	public interface ThemeDispatcher {
		void addListener(ThemeListener listener);

		void removeListener(ThemeListener listener);

		void dispatch(int theme);
	}

	/**
	 * Holds listeners weakly so registration does not keep them alive. Each call prunes cleared
	 * references, iterating backwards so index removal skips no entry.
	 */
	public static class WeakThemeDispatcher implements ThemeDispatcher {
		ArrayList<WeakReference<ThemeListener>> listeners = new ArrayList<>();

		@Override
		public void addListener(ThemeListener listener) {
			// Registration is by identity: adding a listener already present is a no-op.
			boolean register = false;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				WeakReference<ThemeListener> listenerWeakReference = listeners.get(i);
				if (listenerWeakReference.get() == null) {
					listeners.remove(i);
				} else {
					if (listenerWeakReference.get() == listener) {
						register = true;
					}
				}
			}

			if (!register) {
				listeners.add(new WeakReference<>(listener));
			}
		}

		@Override
		public void removeListener(ThemeListener listener) {
			for (int i = listeners.size() - 1; i >= 0; --i) {
				WeakReference<ThemeListener> listenerWeakReference = listeners.get(i);
				// Also drops any cleared references encountered on the way.
				if (listenerWeakReference.get() == null || listenerWeakReference.get() == listener) {
					listeners.remove(i);
				}
			}
		}

		@Override
		public void dispatch(int theme) {
			ThemeEvent event = new ThemeEvent(theme);
			// Listeners are notified in reverse registration order, newest first.
			for (int i = listeners.size() - 1; i >= 0; --i) {
				WeakReference<ThemeListener> listenerWeakReference = listeners.get(i);
				if (listenerWeakReference.get() == null) {
					listeners.remove(i);
				} else {
					listenerWeakReference.get().onThemeChanged(event);
				}
			}
		}
	}

	private Context context;
	private int themeCount;
	private int currentTheme;
	private SparseArray<int[]> attrCache = new SparseArray<>();
	private ThemeDispatcher dispatcher;

	/**
	 * Returns the resource id in the first ThemableView attribute, or 0 when it is unset; the
	 * TypedArray is recycled before returning.
	 */
	public static int resolveThemeAttr(Context context, AttributeSet attrs, int defStyleAttr,
									   int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemableView,
				defStyleAttr, defStyleRes);
		int themeAttrId = a.getResourceId(0, 0);

		a.recycle();

		return themeAttrId;
	}

	public static void initialize(Context context, int themeCount, int defTheme, ThemeDispatcher dispatcher) {
		getInstance().setup(context, themeCount, defTheme, dispatcher);
	}

	public static ThemeManager getInstance() {
		if (instance == null) {
			synchronized (ThemeManager.class) {
				if (instance == null) {
					instance = new ThemeManager();
				}
			}
		}
		return instance;
	}

	protected void setup(Context context, int themeCount, final int defTheme, final ThemeDispatcher dispatcher) {
		this.context = context;
		// A null dispatcher gets the weak-reference default.
		this.dispatcher = dispatcher == null ? new WeakThemeDispatcher() : dispatcher;
		this.themeCount = themeCount;
		this.currentTheme = getPrefs().getInt("theme", defTheme);
		// A saved index outside the configured count is reset through setTheme. Example:
		// themeCount 2 and saved 3 reset to defTheme, persisting it when run on the main thread
		// and defTheme differs from 3.
		if (this.currentTheme >= this.themeCount)
			setTheme(defTheme);
	}

	/**
	 * Entry i becomes theme i's resource id, and non-resource entries become 0.
	 */
	private int[] readResourceIds(Context context, int res) {
		TypedArray array = context.getResources().obtainTypedArray(res);
		final int[] resList = new int[array.length()];
		for (int i = 0; i < resList.length; ++i) {
			resList[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return resList;
	}

	private int[] getThemeIds(int resId) {
		int[] ids = attrCache.get(resId);
		// Arrays are read once per resource id and cached for the manager's lifetime.
		if (ids == null) {
			ids = readResourceIds(context, resId);
			attrCache.put(resId, ids);
		}
		return ids;
	}

	private SharedPreferences getPrefs() {
		return this.context.getSharedPreferences("theme.pref", Context.MODE_PRIVATE);
	}

	private void dispatchTheme(int theme) {
		dispatcher.dispatch(theme);
	}

	/**
	 * Set the theme
	 *
	 * @param theme theme to use
	 * @return true if theme successfully changed
	 */
	@SuppressLint("CommitPrefEdits")
	public boolean setTheme(int theme) {
		boolean successful = false;
		// Changes apply only on the main thread and only when the value differs; otherwise returns
		// false. commit writes synchronously, so the choice is persisted before listeners run.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			if (currentTheme != theme) {
				currentTheme = theme;
				getPrefs().edit().putInt("theme", currentTheme).commit();
				dispatchTheme(currentTheme);
				successful = true;
			}
		}
		return successful;
	}

	/**
	 * get the resource belonging to current theme with given attribute
	 *
	 * @param attr attribute
	 * @return resource id
	 */
	public int getCurrentResource(int attr) {
		return getResource(attr, currentTheme);
	}

	/**
	 * get the resource belonging to given theme with given attribute
	 *
	 * @param attr  attribute
	 * @param theme theme
	 * @return resource id
	 */
	public int getResource(int attr, int theme) {
		// attr is an array resource indexed by theme. Example: for an array of two colors, theme 1
		// returns the second, and a theme past the array's length throws
		// ArrayIndexOutOfBoundsException.
		return getThemeIds(attr)[theme];
	}

	/**
	 * register a theme listener
	 *
	 * @param listener the listener to register
	 */
	public void addListener(ThemeListener listener) {
		dispatcher.addListener(listener);
	}

	/**
	 * remove a theme listener
	 *
	 * @param listener the listener to remove
	 */
	public void removeListener(ThemeListener listener) {
		dispatcher.removeListener(listener);
	}
}
