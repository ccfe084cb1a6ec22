// Stand-in for the ad service's manager (no registry serves that SDK, and an ad service is not rebuilt).
// It shows a plain placeholder banner in the container it is given: init starts it once the caller's code has run, startAds shows it and tells the listener,
// rotateRunnable shows it again every ROTATE_MS through rotateHandler, a tap on it calls onClose, reset removes it.
package net.uuapps.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdManager {
	public static final long ROTATE_MS = 30000;
	/** A standard phone banner's height. */
	public static final int BANNER_HEIGHT_DP = 50;
	private static AdManager instance;

	public String appKey;
	public boolean configLoaded;
	public Handler rotateHandler = new Handler(Looper.getMainLooper());
	public Runnable rotateRunnable = new Runnable() {
		public void run() {
			startAds();
		}
	};

	private Activity activity;
	private RelativeLayout container;
	private AdListener listener;
	private TextView banner;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(Context context, Activity activity, RelativeLayout container, FrameLayout frame) {
		this.activity = activity;
		this.container = container;
		configLoaded = true;
		rotateHandler.post(rotateRunnable);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void startAds() {
		if (container == null) {
			return;
		}
		if (banner == null || banner.getParent() != container) {
			banner = new TextView(activity);
			banner.setText("广告");
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.rgb(40, 60, 120));
			banner.setGravity(Gravity.CENTER);
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClose();
					}
				}
			});
			container.removeAllViews();
			int height = (int) (BANNER_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
			container.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		}
		if (listener != null) {
			listener.onAdShown();
		}
		rotateHandler.postDelayed(rotateRunnable, ROTATE_MS);
	}

	public String getCurrentType() {
		return banner != null && banner.getParent() != null ? "banner" : "none";
	}

	public void reset() {
		if (container != null && banner != null) {
			container.removeView(banner);
		}
		banner = null;
	}
}
