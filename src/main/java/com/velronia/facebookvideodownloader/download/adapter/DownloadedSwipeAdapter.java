/*
 * Adapter for finished downloads in the swipe list. It caches the store's list of successful
 * downloads whose file still exists and queries it again after each delete or reloadFinishedData
 * call. Each row is a DownloadedView kept in the row view's tag, and a click on its right view
 * reports the row's adapter position to the listener.
 */
package com.velronia.facebookvideodownloader.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.download.view.DownloadedView;

import java.util.List;

public class DownloadedSwipeAdapter extends BaseAdapter
{

	private Context mContext = null;
	private IOnItemRightClickListener mListener = null;

	private List<DownloadInfo> downloadInfoList;

	public DownloadedSwipeAdapter(Context ctx, IOnItemRightClickListener l)
	{
		mContext = ctx;
		mListener = l;
		reloadFinishedData();
	}

	public void reloadFinishedData() {
		downloadInfoList = VideoDownloadManager.getInstance().querySuccessDownloadAndFileExistList();
		notifyDataSetChanged();
	}

	public void deleteAtPosition(int position) {
		// Out-of-range positions are ignored; the row is deleted through the manager and the list
		// is re-read rather than edited in place.
		if (downloadInfoList.size() > position) {
			DownloadInfo info = downloadInfoList.get(position);
			VideoDownloadManager.getInstance().delete(info);
			reloadFinishedData();
		}
	}

	public DownloadInfo getAtPosition(int position) {
		// Returns null for any position at or past the end of the cached list.
		return (downloadInfoList.size() > position) ? downloadInfoList.get(position) : null;
	}

	@Override
	public int getCount()
	{
		return downloadInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
DownloadedView downloadedView;
		
		if(convertView==null)
		{
			downloadedView = new DownloadedView(mContext, parent);
			convertView = downloadedView.getRootView();
			// The tag lets a recycled row reuse its DownloadedView instead of building a new one.
			convertView.setTag(downloadedView);
		}
		else
		{
			downloadedView = (DownloadedView) convertView.getTag();
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		downloadedView.getLeftView().setLayoutParams(params);

		if(position<downloadInfoList.size()) {
			DownloadInfo info = downloadInfoList.get(position);
			downloadedView.initDownloadInfo(info);
		}
		
		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one from its first use.
		downloadedView.getRightView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mListener!=null)
				{
					mListener.onRightClick(v, position);
				}
			}
		});

		return convertView;
	}

	public interface IOnItemRightClickListener
	{
		void onRightClick(View v, int position);
	}
}
