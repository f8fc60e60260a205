/*
 * Shows the downloads screen: a swipe list whose adapter rows are finished downloads and whose
 * header rows are unfinished ones, plus an empty-state view and an ad layout. onCreateView builds
 * the list first and then starts a single-thread executor that polls the download store every
 * DELAY_SECONDS. Each poll writes back progress, moves finished downloads from header rows into
 * the adapter, and then creates or refreshes header rows. The polling thread never touches views
 * itself; every UI change is posted to mHandler. onDestroy stops the executor.
 */
package com.velronia.facebookvideodownloader.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prilaren.adproject.admob.banner.AdmobBannarFragmentV4;
import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.ad.FBADCellGetter;
import com.velronia.facebookvideodownloader.customui.SwipeListView;
import com.velronia.facebookvideodownloader.download.adapter.DownloadedSwipeAdapter;
import com.velronia.facebookvideodownloader.download.adapter.DownloadingViewManager;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.download.view.DownloadingView;
import com.velronia.facebookvideodownloader.util.GAManager;
import com.velronia.facebookvideodownloader.util.LanguageManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadListFragment extends AdmobBannarFragmentV4 implements LanguageManager.ReloadLanguageListenter {
	private static final String TAG = "DownloadListFragment";	
	public static final String ACTION_DOWNLOAD_FINISH = "com.velronia.facebookvideodownloader.videodownloadfinish";
	/**
	 * Seconds between the end of one poll and the start of the next, because the task is scheduled
	 * with a fixed delay, not a fixed rate.
	 */
	public static final int DELAY_SECONDS = 2;
	
	private DownloadedSwipeAdapter adapter;
	private SwipeListView swipeListView;
	/**
	 * Non-null only while polling; startThread and stopThread switch it while holding the
	 * fragment's lock.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private View notingView;
	private Handler mHandler = new Handler();
	private TextView notingText;
	private ViewGroup fbadLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.downloads_fragment, container, false);
		fbadLayout = (ViewGroup)view.findViewById(R.id.fb_ad_layout);
		swipeListView = (SwipeListView) view.findViewById(R.id.download_swipelist);
		notingView = view.findViewById(R.id.noting_view);
		notingText = (TextView)view.findViewById(R.id.noting_text);		
		// Must run before startThread: initSwipeListView hands swipeListView to
		// DownloadingViewManager, which needs it before any poll can add header rows, and the
		// first poll starts at once.
		initSwipeListView();
		startThread();
		
		LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(), this);
		
		setFragmentView(view);
		loadFBAd();
		return view;
	}
	

	
	
	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	private void loadFBAd(){		
		final View adView = FBADCellGetter.getAdView(0, null, fbadLayout);
		fbadLayout.addView(adView);
	}
	
	private void initSwipeListView() {
		adapter = new DownloadedSwipeAdapter(getActivity().getApplicationContext(), new DeleteVideo());
		swipeListView.setRightViewWidth(getResources().getDimensionPixelSize(R.dimen.video_delete_width));
		swipeListView.setAdapter(adapter);
		swipeListView.setHeaderViewCanSwipe(true);
		
		swipeListView.setOnItemClickListener(new PlayVideo());
		
		// Adds a header row for each download not yet successful, so unfinished downloads sit
		// above the finished rows.
		DownloadingViewManager.getInstance().initFromDb(getActivity().getApplicationContext(), swipeListView);
		
		// The check is posted to mHandler, so it runs after this setup returns rather than in the
		// middle of onCreateView.
		handleNothingView();
	}
	
	
	private class PlayVideo implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's positions count its header views (the downloading rows); the adapter's do not.
			DownloadInfo di = adapter.getAtPosition(position - swipeListView.getHeaderViewsCount());
			// Null when the computed index is at or past the end of the finished list.
			if (di != null) {
				Uri uri = Uri.fromFile(new File(di.getFilePath()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The type is always video/mp4, whatever the file holds, so any app that handles
				// that type may be offered to play it.
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
				GAManager.instance.sendEvent(GAManager.PLAY_DOWNLODS);
			}
		}
	}
	
	private class DeleteVideo implements DownloadedSwipeAdapter.IOnItemRightClickListener{
		@Override
		public void onRightClick(View v, int position) {
			// position comes from the adapter's getView, so it already excludes header rows and
			// needs no adjustment.
			adapter.deleteAtPosition(position);
			swipeListView.hiddenAll();
			// Deleting the last finished row can empty the list, so the empty-state view is
			// checked again.
			handleNothingView();
			GAManager.instance.sendEvent(GAManager.DELETE_DOWNLOADS);
		}
		
	}
	
	
	public synchronized void startThread() {
		// The null check means repeated calls start only one executor; the initial delay of 0 runs
		// the first poll immediately.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleWithFixedDelay(new Runnable_DownloadProgressMonitor(), 0, DELAY_SECONDS, TimeUnit.SECONDS );
		}
	}

	public synchronized void stopThread() {
		if (scheduledExecutorService != null) {
			// shutdown lets a poll already running finish but cancels later ones; clearing the
			// field lets startThread create a fresh executor.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}
	
	private class Runnable_DownloadProgressMonitor implements Runnable{
		@Override
		public void run() {
			// Catching Throwable matters, because an exception escaping a scheduleWithFixedDelay
			// task cancels all of its later runs.
			try {
				List<DownloadInfo>  unSuccessDownloadInfoList = VideoDownloadManager.getInstance().queryUnSuccessDownloadInfoList();
				// With no unfinished downloads the poll does nothing, so the empty view and header
				// rows stay as they are.
				if (unSuccessDownloadInfoList.size() > 0) {
					VideoDownloadManager.getInstance().writebackProgress(unSuccessDownloadInfoList);
					
					List<DownloadInfo> successDownloadInfoList = VideoDownloadManager.getInstance().getSuccessListAfterWriteback(unSuccessDownloadInfoList);
					if (successDownloadInfoList.size() > 0) {
						handlerDownloadSuccess(successDownloadInfoList);
					}
					// Runs a fresh query instead of reusing the list above, which
					// writebackProgress has just worked on.
					refreshDownloadingStatus();
					
					handleNothingView();
				}
			} catch (Throwable e) {
				Log.e(TAG, "Runnable_DownloadProgressMonitor erro !", e);
			}
		}
	}
	
	private void handlerDownloadSuccess(final List<DownloadInfo> successDownloadInfoList) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.reloadFinishedData();
				DownloadingViewManager.getInstance().removeDownloadingView(successDownloadInfoList);
				swipeListView.hiddenAll();
				// The fragment may have been detached by the time this message runs, so the
				// activity is checked first.
				if (DownloadListFragment.this.getActivity() != null)
					VideoDownloadManager.getInstance().refresh(DownloadListFragment.this.getActivity());
			}
		});
	}
	
	
	private void refreshDownloadingStatus() {
		List<DownloadInfo>  unSuccessDownloadInfoList = VideoDownloadManager.getInstance().queryUnSuccessDownloadInfoList();		
		for (DownloadInfo info : unSuccessDownloadInfoList) {
			DownloadingView view = DownloadingViewManager.getInstance().getDownloadingViewByInfo(info);
			// The lookup runs on the polling thread, but the view is added later on mHandler, so
			// two polls can both miss and both post a create; addDownloadingView's id check drops
			// the second.
			if (view == null) {
				createNewDownloadingView(info);
			} else {
				//update info
				refreshDownloadingStatus(view, info);
			}
		}
	}
	
	private void createNewDownloadingView(final DownloadInfo info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the activity is gone, nothing is registered, so a later poll still sees no
				// view and tries again.
				if (getActivity() == null)
					return;
				DownloadingView view = new DownloadingView(getActivity().getApplicationContext(), swipeListView);
				view.resetView(info);
				DownloadingViewManager.getInstance().addDownloadingView(view);
			}
		});
	}

	private void refreshDownloadingStatus(final DownloadingView view, final DownloadInfo info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				view.resetView(info);
			}
		});
	}
	
	private void handleNothingView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// getChildCount includes header rows, so unfinished downloads alone are enough to
				// hide the empty view and show the ad layout.
				if (swipeListView.getChildCount() == 0) {
					notingView.setVisibility(View.VISIBLE);
					fbadLayout.setVisibility(View.INVISIBLE);
				} else {
					notingView.setVisibility(View.INVISIBLE);
					fbadLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}



	@Override
	public void onReloadLanguage() {
		notingText.setText(R.string.no_downloads);
	}
	
	
	
}
