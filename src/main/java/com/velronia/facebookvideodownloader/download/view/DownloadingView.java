/*
 * One row for an unfinished download, refreshed each time resetView receives a new DownloadInfo
 * snapshot. It keeps the previous snapshot and byte count to work out speed, and loads the
 * thumbnail only on the first call. It also tracks the status so that tapping a failed row
 * restarts the download through VideoDownloadManager, while the delete view cancels it. The
 * Handler is bound to the thread that built the view, and the thumbnail result is posted back to
 * it.
 */
package com.velronia.facebookvideodownloader.download.view;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.download.DownloadListFragment;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.util.CapacityUtil;

public class DownloadingView {

	private static final String SPEED_FORMAT = "%sKB/S";

	private static final String TAG = "DownloadingView";

	private DownloadInfo preDownloadInfo;
	private View rootView;
	private ImageView videoImageView;
	private ImageView statusImageView;
	private TextView videoName;
	private TextView videoSize;
	private TextView downloadSpeed;
	private ProgressBar progressBar;
	private Context context;

	private View deleteView;

	/**
	 * Bytes reported at the previous resetView. It is 0 before the first call, so the first speed
	 * is all bytes downloaded so far divided by DELAY_SECONDS.
	 */
	private long preDownloadedBytes = 0;

	private Handler mHandler;

	/**
	 * The last status shown. initView starts it at RUNNING, so a tap restarts nothing until a
	 * snapshot arrives.
	 */
	private int status;

	public DownloadingView(Context context, ViewGroup parent) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.downloading_videos_view, parent, false);
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		videoImageView = (ImageView) rootView.findViewById(R.id.video_image);
		statusImageView = (ImageView) rootView
				.findViewById(R.id.statusImageView);
		videoName = (TextView) rootView.findViewById(R.id.videoName);
		videoSize = (TextView) rootView.findViewById(R.id.videoSize);
		downloadSpeed = (TextView) rootView
				.findViewById(R.id.video_downloading_speed);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.downloading_progressbar);
		deleteView = rootView.findViewById(R.id.right);

		setStatusImageView(DownloadManager.STATUS_RUNNING);

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a row whose last snapshot had failed reacts to a tap. preDownloadInfo is
				// null until the first resetView.
				if(status == DownloadManager.STATUS_FAILED){
					
					if(preDownloadInfo != null){
					   VideoDownloadManager.getInstance().restartDownload(context,
						        preDownloadInfo);
					    Log.d(TAG, "restart");
					}
				}
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (preDownloadInfo != null) {
					VideoDownloadManager.getInstance().cancelDownload(
							preDownloadInfo);
				}
			}
		});
	}

	/**
	 * The thumbnail request is sent only on the first call, while preDownloadInfo is null. Any
	 * exception from it is printed, and binding continues.
	 */
	public void resetView(DownloadInfo currentDownloadInfo) {
		if (preDownloadInfo == null) {
			try{
				VideoDownloadManager.getInstance().getThumbnail( Uri.parse(currentDownloadInfo.getUri()),
						new VideoDownloadManager.OnGetThumbnails() {
							
							@Override
							public void onGetThumbnails(final Bitmap bitmap) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										videoImageView.setImageBitmap(bitmap);
									}
								});
							}
						});
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		videoName.setText(currentDownloadInfo.getSaveName());
		// Progress counts in units of 1000 bytes so the values fit in an int. For example,
		// 52,000,000 total bytes gives a max of 52,000, and 13,000,000 downloaded gives 13,000, a
		// quarter of the bar.
		progressBar.setMax((int) (currentDownloadInfo.getTotalSize() / 1000));

		videoSize.setText(getVideoSize(currentDownloadInfo));

		// Speed is the number of bytes gained since the last snapshot divided by DELAY_SECONDS.
		// For example, 4,000,000 then 4,600,000 bytes with a DELAY_SECONDS of 2 gives 300,000
		// bytes per second before KB formatting.
		long speed = (currentDownloadInfo.getDownloadedSize() - preDownloadedBytes) / DownloadListFragment.DELAY_SECONDS;
		downloadSpeed.setText(String.format(SPEED_FORMAT,
				CapacityUtil.parseCapacityToKB(speed)));
		progressBar.setProgress((int) (currentDownloadInfo.getDownloadedSize() / 1000));
		setStatusImageView(currentDownloadInfo.getStatus());
		// The snapshot and its byte count are stored only after drawing, so the next call measures
		// against them.
		preDownloadInfo = currentDownloadInfo;
		preDownloadedBytes = currentDownloadInfo.getDownloadedSize();
	}

	/**
	 * The stored status is what the click handler and getStatus read. Failed rows show the stop
	 * icon, and every other code shows the download icon.
	 */
	private void setStatusImageView(int status) {
		this.status = status;
		if (status == DownloadManager.STATUS_FAILED) {
			statusImageView.setImageResource(R.drawable.stop);

		} else {
			statusImageView.setImageResource(R.drawable.download);
		}
	}

	private String getVideoSize(DownloadInfo currentDownloadInfo) {
		String downloadSoFar = CapacityUtil
				.parseCapacityToMB(currentDownloadInfo.getDownloadedSize());
		String totalSize = CapacityUtil.parseCapacityToMB(currentDownloadInfo
				.getTotalSize());
		return String.format("%s/%s", downloadSoFar, totalSize);
	}

	public View getRootView() {
		return rootView;
	}

	public DownloadInfo getDownloadInfo() {
		return preDownloadInfo;
	}

	public int getStatus() {
		return status;
	}

}
