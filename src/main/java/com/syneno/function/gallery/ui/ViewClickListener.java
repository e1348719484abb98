/*
 * Debounces clicks: onClick forwards to onDebouncedClick only if 500 ms or more have passed since
 * the last forwarded click.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
	private long lastClickTime = 0;

	@Override
	public synchronized void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Dropped clicks leave lastClickTime unchanged, so taps at 0, 300 and 600 ms forward the
		// first and third.
		if ((currentTime - lastClickTime) >= 500) {
			lastClickTime = currentTime;
			onDebouncedClick(v);
		}
	}

	public abstract void onDebouncedClick(View v);
}
