/*
 * One row in the downloaded-videos list. The constructor inflates the row layout and finds its
 * parts, and initDownloadInfo binds a record and fills in its name, size in MB and thumbnail. The
 * left and right views and the parent are exposed so the caller can attach handlers and place the
 * row.
 */
package com.velronia.facebookvideodownloader.download.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.util.CapacityUtil;
import com.velronia.facebookvideodownloader.util.ImageLoader;
import com.velronia.facebookvideodownloader.util.VideoThumbnailUtil;

public class DownloadedView {

    private DownloadInfo downloadInfo;
    private View rootView;
    private ImageView videoThumbnail;
    private TextView videoName;
    private TextView videoSize;
    private ViewGroup parent;

    private Context context;
    private View leftView;
    private View rightView;

    public DownloadedView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        // Inflating with attach set to false applies the parent's layout params but leaves it to
        // the caller to add the row.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.downloaded_videos_view, parent, false);
        leftView = rootView.findViewById(R.id.left);
        rightView = rootView.findViewById(R.id.right);
        videoThumbnail = (ImageView) rootView.findViewById(R.id.video_image);
        videoName = (TextView) rootView.findViewById(R.id.videoName);
        videoSize = (TextView) rootView.findViewById(R.id.videoSize);
    }

    public void initDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        resetView();
    }

    /**
     * A null record leaves the views as they were. The thumbnail is looked up in ImageLoader's
     * memory cache, keyed by save name. On a miss it is built on the calling thread from the file
     * at getFilePath, as MICRO_KIND at the dimen size, and then cached, so binding the same name
     * again reuses it.
     */
    private void resetView() {
        if (downloadInfo != null) {
            videoName.setText(downloadInfo.getSaveName());
            videoSize.setText(CapacityUtil.parseCapacityToMB(downloadInfo.getTotalSize()));

            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.video_image_width);
            int height = context.getResources().getDimensionPixelSize(
                    R.dimen.video_image_height);

            Bitmap bitmap = ImageLoader.getInstance()
                    .getBitmapFromMemoryCache(downloadInfo.getSaveName());
            if (bitmap == null) {
                bitmap = VideoThumbnailUtil.getVideoThumbnail(
                        downloadInfo.getFilePath(), width, height,
                        Thumbnails.MICRO_KIND);
                ImageLoader.getInstance().addBitmapToMemoryCache(
                        downloadInfo.getSaveName(), bitmap);
            }
            videoThumbnail.setImageBitmap(bitmap);
        }
    }

    public ViewGroup getParent() {
        return parent;
    }

    public View getRootView() {
        return rootView;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

}
