/*
 * Process-wide registry of in-progress download rows, kept in step with the header views of one
 * SwipeListView. initFromDb must run first: it stores the list view that the add and remove
 * methods write to, then adds a row for each unfinished download. Rows are matched by DownloadInfo
 * id, and add skips an id that is already held, so each id has at most one row.
 */
package com.velronia.facebookvideodownloader.download.adapter;

import android.content.Context;

import com.velronia.facebookvideodownloader.customui.SwipeListView;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.download.view.DownloadingView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingViewManager {
	private static final DownloadingViewManager INSTANCE = new DownloadingViewManager();
	
	private DownloadingViewManager() {}
	public static DownloadingViewManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Lives as long as the static instance, so rows outlast any one fragment.
	 */
	private List<DownloadingView> downloadingList = new ArrayList<DownloadingView>(); 
	private SwipeListView swipeListView;
	
	public void initFromDb(Context context, SwipeListView swipeListView) {
		this.swipeListView = swipeListView;		
		List<DownloadInfo>  unSuccessDownloadInfoList = VideoDownloadManager.getInstance().queryUnSuccessDownloadInfoList();
		
		for (DownloadInfo downloadInfo : unSuccessDownloadInfoList) {
			DownloadingView downloadingView = new DownloadingView(context, swipeListView);
			downloadingView.resetView(downloadInfo);
			addDownloadingView(downloadingView);
		}
	}
	
	public synchronized DownloadingView getDownloadingViewByInfo(DownloadInfo downloadInfo) {
		for (DownloadingView view : downloadingList) {
			DownloadInfo info = view.getDownloadInfo();
			// Rows whose info is null are skipped and never match.
			if(info != null && info.getId() == downloadInfo.getId()) {
				return view;
			}
		}
		return null;
	}
	
	public synchronized void removeDownloadingView(List<DownloadInfo> successDownloadInfoList) {
		for (DownloadInfo successInfo : successDownloadInfoList) {
			removeDownloadingView(successInfo);
		}
	}
	
	/**
	 * Called only from the synchronized list overload, which already holds the lock; it stops at
	 * the first match and relies on ids being unique.
	 */
	private void removeDownloadingView(DownloadInfo downloadInfo) {
		
		for (DownloadingView view : downloadingList) {
			DownloadInfo info = view.getDownloadInfo();
			if(info != null && info.getId() == downloadInfo.getId()) {
				removeDownloadingView(view);
				return;
			}
		}
	}
	
	public synchronized void addDownloadingView(DownloadingView view) {
		if (!containsView(view)) {
			downloadingList.add(view);
			swipeListView.addHeaderView(view.getRootView());
		}
	}
	
	public synchronized void removeDownloadingView(DownloadingView view) {
		downloadingList.remove(view);
		swipeListView.removeHeaderView(view.getRootView());
	}
	
	public synchronized List<DownloadingView> getDownloadingViewList() {
		// Returns the internal list itself, not a copy.
		return this.downloadingList;
	}
	
	private boolean containsView(DownloadingView view) {
		for (DownloadingView dv : downloadingList) {
			// Unlike the lookups above, there is no null check here, so both the new row and every
			// held row must return non-null info.
			if (view.getDownloadInfo().getId() == dv.getDownloadInfo().getId()) {
				return true;
			}
		}
		return false;
	}
}
