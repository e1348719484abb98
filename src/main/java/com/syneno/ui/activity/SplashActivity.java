/*
 * Launch screen. It initializes AppState, shows the splash layout, bumps the stored launch count,
 * and after two seconds routes to the next screen. goToNextScreen opens billing first when
 * AppState reports launch count 1 and billing has no countdown. Otherwise it opens the gallery
 * directly, then finishes the splash with a custom exit animation.
 */
package com.syneno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.absbase.utils.executor.MainThreadExecutor;
import com.syneno.R;
import com.syneno.app.AppState;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.storage.StoragePaths;
import com.galtevik.scanner.function.billing.BillingManager;

public class SplashActivity extends Activity {

	private boolean firstLaunch = true;
	private RelativeLayout splashLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.instance.init();
		setContentView(R.layout.activity_splash);
		// Read, increment, write back. For example, a stored 4 becomes 5 on this launch.
		int launchCount = StoragePaths.readLaunchCount();
		launchCount++;
		StoragePaths.writeLaunchCount(launchCount);
		inflateSplash();
	}

	private void inflateSplash() {
		ViewStub stub = findViewById(R.id.viewstub_splash);
		// The stub's inflate call swaps the stub for its layout, so this can run only once per
		// stub.
		splashLayout = (RelativeLayout) stub.inflate();
		ImageView imageView = splashLayout.findViewById(R.id.iv_background);
		splashLayout.findViewById(R.id.icon);
		splashLayout.findViewById(R.id.title);
		if (imageView != null) imageView.setVisibility(View.GONE);
		// The Runnable is posted to the main thread and calls goToNextScreen after 2000 ms.
		MainThreadExecutor.postDelayed(new Runnable() {
			@Override
			public void run() {
				goToNextScreen();
			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void goToNextScreen() {
		// Both conditions must hold for the billing route. Any other launch count, or an active
		// countdown, goes straight to the gallery.
		if (AppState.instance.getLaunchCount() == 1 &&
				!BillingManager.INSTANCE.hasCountdown()) {
			BillingActivity.start(this, "splash", GalleryActivity.class);
		} else {
			GalleryActivity.startForSelectCollage(this, "main", false);
		}

		// overridePendingTransition must follow the start call to affect this transition. finish
		// then removes the splash from the back stack.
		overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_exit);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
