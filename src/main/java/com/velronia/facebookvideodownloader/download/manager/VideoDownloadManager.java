/*
 * Tracks video downloads handed to Android's DownloadManager and mirrors each one as a
 * DownloadInfo row in the local database. startDownload enqueues a request into the
 * Movies/VIDEOS_SAVEPATH folder, then reads the new entry's status and sizes back and stores them.
 * writebackProgress later refreshes those fields for unfinished rows, and
 * getSuccessListAfterWriteback picks out the ones that finished. init must run after
 * DownloadDbManager.init, since it takes the DAO from there, and before any other call that uses
 * the stored context, DAO, status map or thumbnail pool.
 */
package com.velronia.facebookvideodownloader.download.manager;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.config.ApplicationConfig;
import com.velronia.facebookvideodownloader.download.adapter.DownloadingViewManager;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfoDao;
import com.velronia.facebookvideodownloader.util.VideoThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadManager {

    /**
     * Eager singleton whose fields all stay null until init is called.
     */
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private VideoDownloadManager() {

    }

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    private Context context;
    private DownloadInfoDao downloadInfoDao;
    private Map<Integer, String> statusMap;

    /**
     * The context kept here is the one that cancelDownload, writebackProgress, getThumbnail and
     * delete use later. The folder is created up front so every download has a destination.
     */
    public void init(Context context) {
        this.context = context;
        createDir();
        downloadInfoDao = DownloadDbManager.getInstance().getDownloadInfoDao();

        // Maps DownloadManager status codes to the labels that getStatusDescription returns.
        statusMap = new HashMap<Integer, String>();
        statusMap.put(DownloadManager.STATUS_PENDING, "waiting");
        statusMap.put(DownloadManager.STATUS_RUNNING, "loading");
        statusMap.put(DownloadManager.STATUS_PAUSED, "paused");
        statusMap.put(DownloadManager.STATUS_SUCCESSFUL, "successful");
        statusMap.put(DownloadManager.STATUS_FAILED, "failed");

        startThumbnailThread();
    }

    private ExecutorService thumbnailThread;

    /**
     * Synchronized with a null check so that calling init again keeps the same pool. A cached pool
     * starts a thread for each concurrent thumbnail request and reuses idle ones.
     */
    private synchronized void startThumbnailThread() {
        if (thumbnailThread == null) {
            thumbnailThread = Executors.newCachedThreadPool();
        }
    }

    public void createDir() {
        File file = getDir();
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * This is the same folder that startDownload passes to setDestinationInExternalPublicDir, so
     * paths from getFilePath match where DownloadManager writes.
     */
    private File getDir() {
        // Since Android 10 DownloadManager saves only under a standard public folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ApplicationConfig.VIDEOS_SAVEPATH);
    }

    /**
     * Asks the media scanner to index the download folder, with no MIME types and no completion
     * callback.
     */
    public void refresh(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{getDir().getAbsolutePath()}, null, null);

    }

    /**
     * Checks the database, not the disk: returns true when at least one row has this save name,
     * whatever its status. A null or empty result counts as absent.
     */
    public boolean existFile(String saveName) {
        List<DownloadInfo> downloadInfoList = downloadInfoDao.queryBuilder()
                .where(DownloadInfoDao.Properties.SaveName.eq(saveName)).list();
        return !(downloadInfoList == null || downloadInfoList.size() == 0);
    }

    /**
     * Only builds the path and does not check the file. For example, "a.mp4" becomes
     * <Movies>/VIDEOS_SAVEPATH/a.mp4.
     */
    public String getFilePath(String saveName) {
        File dir = getDir();
        File desFile = new File(dir, saveName);
        return desFile.getAbsolutePath();
    }

    @SuppressLint("NewApi")
    public long startDownload(Context context, Uri uri, String saveName) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(getDownloadTitle(saveName));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setDescription(getDownloadDescription());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES,
                ApplicationConfig.VIDEOS_SAVEPATH + "/" + saveName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The record can only be written after enqueue, because its id comes from this call.
        long downloadId = downloadManager.enqueue(request);
        afterStartDownload(context, downloadId, saveName, uri);
        return downloadId;
    }

    /**
     * Removes the download from DownloadManager by id, then deletes the row. The record is wrapped
     * in a one-element list because removeDownloadingView takes a list.
     */
    public void cancelDownload(DownloadInfo downloadInfo) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadInfo.getId());
        downloadInfoDao.delete(downloadInfo);
        List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
        downloadInfoList.add(downloadInfo);
        DownloadingViewManager.getInstance().removeDownloadingView(
                downloadInfoList);
    }

    /**
     * Repeats cancelDownload's steps, then enqueues a fresh download from the stored uri and save
     * name, which gets a new id. Any exception is caught and printed, and steps already done are
     * not undone.
     */
    public void restartDownload(Context context, DownloadInfo downloadInfo) {
        try {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloadInfo.getId());
            downloadInfoDao.delete(downloadInfo);
            List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
            downloadInfoList.add(downloadInfo);
            DownloadingViewManager.getInstance().removeDownloadingView(
                    downloadInfoList);
            startDownload(context, Uri.parse(downloadInfo.getUri()),
                    downloadInfo.getSaveName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * insertOrReplace overwrites any row that already has this id. No row is written when
     * DownloadManager has no entry for the id.
     */
    private void afterStartDownload(Context context, long id, String saveName,
            Uri uri) {
        DownloadInfo downloadInfo = createDownloadInfo(context, id, saveName,
                uri);
        if (downloadInfo != null) {
            downloadInfoDao.insertOrReplace(downloadInfo);
        }

    }

    /**
     * Fills a DownloadInfo from the arguments plus the current status and byte counts that
     * DownloadManager reports. Returns null when the query finds no row. The cursor is closed on
     * both branches.
     */
    private DownloadInfo createDownloadInfo(Context context, long id,
            String saveName, Uri uri) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setId(id);
        downloadInfo.setSaveName(saveName);
        downloadInfo.setFilePath(getFilePath(saveName));
        downloadInfo.setUri(uri.toString());
        downloadInfo.setStartDownloadDate(new Date());
        if (cursor.moveToFirst()) {
            resetDownloadInfoFromCursor(downloadInfo, cursor);
            cursor.close();
        } else {
            cursor.close();
            downloadInfo = null;
        }
        return downloadInfo;
    }

    /**
     * Every row whose status is not STATUS_SUCCESSFUL, including paused and failed ones, with the
     * newest start date first.
     */
    public List<DownloadInfo> queryUnSuccessDownloadInfoList() {
        return downloadInfoDao.queryBuilder()
                .where(DownloadInfoDao.Properties.Status.notEq(DownloadManager.STATUS_SUCCESSFUL))
                .orderDesc(DownloadInfoDao.Properties.StartDownloadDate)
                .list();
    }

    /**
     * Drops successful records whose file is no longer a regular file. Each one is removed through
     * the iterator, so the list can change during the loop, and its row is deleted, which also
     * triggers a media rescan.
     */
    public List<DownloadInfo> querySuccessDownloadAndFileExistList() {
        List<DownloadInfo> l = querySuccessDownloadInfoList();
        Iterator<DownloadInfo> it = l.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (!fileExist(info.getFilePath())) {
                it.remove();
                delete(info);
            }
        }

        return l;
    }

    private List<DownloadInfo> querySuccessDownloadInfoList() {
        List<DownloadInfo> downloadInfoList = downloadInfoDao.queryBuilder()
                .where(DownloadInfoDao.Properties.Status.eq(DownloadManager.STATUS_SUCCESSFUL))
                .orderDesc(DownloadInfoDao.Properties.StartDownloadDate)
                .list();

        return downloadInfoList;
    }

    /**
     * The cursor must already be positioned on a row. Status, total size and downloaded bytes are
     * copied from that row into the record.
     */
    private void resetDownloadInfoFromCursor(DownloadInfo downloadInfo,
            Cursor cursor) {
        int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int totalBytesIdx = cursor
                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int downloadBytesIdx = cursor
                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        downloadInfo.setStatus(cursor.getInt(statusIdx));
        downloadInfo.setTotalSize(cursor.getLong(totalBytesIdx));
        downloadInfo.setDownloadedSize(cursor.getLong(downloadBytesIdx));
    }

    /**
     * Any code missing from statusMap falls back to "waiting". statusMap exists only after init.
     */
    public String getStatusDescription(int status) {
        String description = statusMap.get(status);
        if (description == null) {
            description = "waiting";
        }
        return description;
    }

    public interface OnGetThumbnails {
        void onGetThumbnails(Bitmap bitmap);
    }

    /**
     * Builds the thumbnail on a pool thread and calls back on that same thread, so callers must
     * move UI work to the main thread. No callback happens when the bitmap is null.
     */
    public void getThumbnail(final Uri uri,
            final OnGetThumbnails onGetThumbnails) {
        thumbnailThread.execute(new Runnable() {
            @Override
            public void run() {

                int width = context.getResources().getDimensionPixelSize(
                        R.dimen.video_image_width);
                int height = context.getResources().getDimensionPixelSize(
                        R.dimen.video_image_height);

                Bitmap bitmap = VideoThumbnailUtil.createVideoThumbnail(
                        uri.toString(), width, height);
                if (onGetThumbnails != null && bitmap != null) {
                    onGetThumbnails.onGetThumbnails(bitmap);
                }
            }
        });
    }

    /**
     * Deletes only the database row, leaving the file in place, and then rescans the folder.
     */
    public void delete(DownloadInfo downloadInfo) {
        downloadInfoDao.delete(downloadInfo);
        refresh(context);
    }

    /**
     * True only for an existing regular file; a directory or a missing path gives false.
     */
    public boolean fileExist(String path) {
        File file = new File(path);
        return file.isFile() && file.exists();
    }

    private String getDownloadTitle(String saveName) {
        return "downloading " + saveName;
    }

    private String getDownloadDescription() {
        return "downloading description";
    }

    /**
     * Refreshes the given records in place from a single DownloadManager query over all their ids,
     * then writes them back in one transaction. A null or empty list returns before any query
     * runs.
     */
    public void writebackProgress(List<DownloadInfo> unSuccessDownloadInfoList) {
        if (unSuccessDownloadInfoList == null
                || unSuccessDownloadInfoList.size() == 0) {
            return;
        }

        long[] ids = new long[unSuccessDownloadInfoList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = unSuccessDownloadInfoList.get(i).getId();
        }

        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(ids);
        Cursor cursor = downloadManager.query(query);

        // cursor rows come in DownloadManager's order, so each is matched to the list by its id
        int idIdx = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
        // Ids are unique, so each cursor row matches at most one record. Records that
        // DownloadManager no longer knows keep their old values but are still written back.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idIdx);
            for (DownloadInfo info : unSuccessDownloadInfoList) {
                if (info.getId() == id) {
                    resetDownloadInfoFromCursor(info, cursor);
                }
            }
        }

        cursor.close();
        downloadInfoDao.updateInTx(unSuccessDownloadInfoList);
    }

    /**
     * Reads the statuses that writebackProgress just set, so call it after writebackProgress on
     * the same list.
     */
    public List<DownloadInfo> getSuccessListAfterWriteback(
            List<DownloadInfo> unSuccessDownloadInfoList) {
        List<DownloadInfo> successList = new ArrayList<DownloadInfo>();

        for (DownloadInfo info : unSuccessDownloadInfoList) {
            if (info.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                successList.add(info);
            }
        }

        return successList;
    }

}
