package com.fenrovio.fox;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Download mode helper of FoxActivity_Core (not an Activity itself). It looks for the expansion
 * file main.<versionCode>.<package>.obb in the app's OBB folder and, while it is missing, shows
 * the download screen on the activity and follows Google Play's expansion-file downloader.
 */
public class OBBDLActivity implements IDownloaderClient {
	private static final String TAG = "OBBDL";

	private final Activity mActivity;
	private IStub mDownloaderClientStub;
	private TextView mStatusText;
	private ProgressBar mPB;
	private TextView mProgressFraction;
	private TextView mProgressPercent;

	public OBBDLActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The expansion file path, or null when the file is not in the OBB folder.
	 */
	private String[] GetXApkFilePaths() {
		try {
			String packageName = mActivity.getPackageName();
			int versionCode = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			File file = new File(mActivity.getObbDir(), "main." + versionCode + "." + packageName + ".obb");
			if (file.isFile())
				return new String[] {file.getAbsolutePath()};
		} catch (NameNotFoundException e) {
			Log.w(TAG, e);
		}
		return null;
	}

	/**
	 * Returns the expansion file path when the file is there. Otherwise returns null, and with
	 * bDownload set it first shows the download screen and asks the downloader for the file.
	 */
	public String[] onActCreate(boolean bDownload) {
		String[] paths = GetXApkFilePaths();
		if (paths != null || !bDownload)
			return paths;

		mActivity.setContentView(R.layout.obbdl);
		mStatusText = (TextView) mActivity.findViewById(R.id.statusText);
		mPB = (ProgressBar) mActivity.findViewById(R.id.progressBar);
		mProgressFraction = (TextView) mActivity.findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) mActivity.findViewById(R.id.progressAsPercentage);
		mActivity.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// The downloader is reached on resume (onActResume connects).
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this);
		return null;
	}

	/**
	 * If the file arrived while the app was away, the activity starts again and finds it (game
	 * mode). Otherwise the download screen reconnects to the downloader.
	 */
	public void onActResume() {
		if (GetXApkFilePaths() != null) {
			mActivity.startActivity(mActivity.getIntent());
			mActivity.finish();
			return;
		}
		mDownloaderClientStub.connect(mActivity);
	}

	public void onActStop() {
		mDownloaderClientStub.disconnect(mActivity);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		mStatusText.setText(GetStateStringId(newState));
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Bytes are shifted down so that large files fit the bar's int range.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressPercent.setText(progress.mOverallProgress * 100 / progress.mOverallTotal + "%");
		mProgressFraction.setText(String.format("%.2f MB / %.2f MB",
				progress.mOverallProgress / 1048576f, progress.mOverallTotal / 1048576f));
	}

	private static int GetStateStringId(int state) {
		switch (state) {
		case STATE_IDLE:
			return R.string.state_idle;
		case STATE_FETCHING_URL:
			return R.string.state_fetching_url;
		case STATE_CONNECTING:
			return R.string.state_connecting;
		case STATE_DOWNLOADING:
			return R.string.state_downloading;
		case STATE_COMPLETED:
			return R.string.state_completed;
		case STATE_PAUSED_NETWORK_UNAVAILABLE:
			return R.string.state_paused_network_unavailable;
		case STATE_PAUSED_BY_REQUEST:
			return R.string.state_paused_by_request;
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			return R.string.state_paused_need_cellular_permission;
		case STATE_PAUSED_WIFI_DISABLED:
		case STATE_PAUSED_NEED_WIFI:
			return R.string.state_paused_wifi_disabled;
		case STATE_PAUSED_ROAMING:
			return R.string.state_paused_roaming;
		case STATE_PAUSED_NETWORK_SETUP_FAILURE:
			return R.string.state_paused_network_setup_failure;
		case STATE_PAUSED_SDCARD_UNAVAILABLE:
			return R.string.state_paused_sdcard_unavailable;
		case STATE_FAILED_UNLICENSED:
			return R.string.state_failed_unlicensed;
		case STATE_FAILED_FETCHING_URL:
			return R.string.state_failed_fetching_url;
		case STATE_FAILED_SDCARD_FULL:
			return R.string.state_failed_sdcard_full;
		case STATE_FAILED_CANCELED:
			return R.string.state_failed_cancelled;
		case STATE_FAILED:
			return R.string.state_failed;
		default:
			return R.string.state_unknown;
		}
	}
}
