/*
 * Drives the download features through MainActivity's real views under Robolectric: the found
 * video's prompt and rename dialog, the downloads list with its polled progress, playing,
 * swipe-to-delete, cancel and restart, and the progress write-back. Downloads go to Robolectric's
 * shadowed DownloadManager, whose requests the tests give status and byte counts, while records
 * land in the DAO. The list picks both up from its own poll thread, so tests wait with await
 * rather than a single idle. Each test that starts the activity leaves controller set, so tearDown
 * can stop that thread.
 */
package com.velronia.facebookvideodownloader.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.AppState;
import com.velronia.facebookvideodownloader.MainActivity;
import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.customui.SwipeListView;
import com.velronia.facebookvideodownloader.download.adapter.DownloadingViewManager;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfo;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfoDao;
import com.velronia.facebookvideodownloader.download.manager.DownloadDbManager;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.facebook.FacebookBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download jobs J7-J11 and slips 3-4, driven through MainActivity's own views. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Only this URL is ever fed to the browser or downloaded; the rename box starts with "clip",
     * its last path segment without ".mp4".
     */
    private static final String VIDEO = "https://video.example.fbcdn.net/v/clip.mp4?x=1";

    private Application app;
    private DownloadManager dm;
    private DownloadInfoDao dao;
    /**
     * Null until start() runs, and again after a test destroys the activity itself, so tearDown
     * never destroys it twice.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        dm = app.getSystemService(DownloadManager.class);
        dao = DownloadDbManager.getInstance().getDownloadInfoDao();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy(); // stops the list's poll thread
        }
    }

    /** J7: the found video's prompt, the rename dialog and its checks, then a new download. */
    @Test
    public void foundVideoPromptsRenamesAndStartsOneDownloadPerName() {
        start();
        PopupWindow popup = findVideo();
        // The download button swaps the popup's content for the rename dialog in the same window,
        // so its name box is found in the popup afterwards.
        EditText name = click(popup, R.id.download_download).findViewById(R.id.name_input);
        assertEquals("clip", name.getText().toString());
        // Cancel brings back the prompt's own content without closing the popup.
        assertNotNull(click(popup, R.id.cancel).findViewById(R.id.download_download));
        assertTrue(popup.isShowing());
        click(popup, R.id.download_download);
        popup.dismiss(); // back, or a touch outside: the next video opens the prompt again
        popup = findVideo();
        name = click(popup, R.id.download_download).findViewById(R.id.name_input);

        name.setText("");
        click(popup, R.id.ok);
        assertEquals(app.getString(R.string.savename_is_null), ShadowToast.getTextOfLatestToast());
        // Builds a string of 200 'a' characters; 200 is already rejected, so names must be
        // shorter.
        name.setText(new String(new char[200]).replace('\0', 'a'));
        click(popup, R.id.ok);
        assertEquals("name length < 200", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());

        // Tabs, carriage returns and line feeds are dropped and .mp4 is appended:
        // "\tnew\r\nclip\r\n" becomes "newclip.mp4".
        name.setText("\tnew\r\nclip\r\n");
        click(popup, R.id.ok);
        assertFalse(popup.isShowing());
        DownloadInfo record = onlyRecord();
        assertEquals("newclip.mp4", record.getSaveName());
        // The record's id is the DownloadManager request id, and that request's URI is the found
        // video.
        assertEquals(Uri.parse(VIDEO), shadowOf(shadowOf(dm).getRequest(record.getId())).getUri());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_download_flag).getVisibility());

        popup = findVideo();
        ((EditText) click(popup, R.id.download_download).findViewById(R.id.name_input)).setText("newclip");
        click(popup, R.id.ok);
        assertEquals(app.getString(R.string.savename_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** J8: empty text, a polled downloading row with its progress, then the finished row. */
    @Test
    public void downloadsListShowsEmptyTextThenProgressThenFinishedRow() throws Exception {
        start();
        SwipeListView list = openDownloads();
        View nothing = activity.findViewById(R.id.noting_view);
        assertEquals(View.VISIBLE, nothing.getVisibility());

        long id = download("clip.mp4");
        // 524288 of 1048576 bytes, half of one megabyte, must show as "0.50M/1.00M".
        progress(id, DownloadManager.STATUS_RUNNING, 524288, 1048576);
        // The downloading row is a list header added after a poll, so the check waits; the empty
        // text turns INVISIBLE once a row exists.
        await(() -> header(list, "clip.mp4") != null
                && "0.50M/1.00M".equals(text(header(list, "clip.mp4"), R.id.videoSize))
                && nothing.getVisibility() == View.INVISIBLE);

        finish(id, 1048576);
        // On success the header goes away and the download becomes one of the adapter's finished
        // items.
        await(() -> list.getHeaderViewsCount() == 0 && finishedCount(list) == 1);
        View row = finishedRow(list, 0);
        assertEquals("clip.mp4", text(row, R.id.videoName));
        // The size comes from the DownloadManager's 1048576 bytes, not from the 16-byte file that
        // finish() writes.
        assertEquals("1.00M", text(row, R.id.videoSize));
    }

    /** J8: a downloading row polled just before the list closes is dropped, with no crash. */
    @Test
    public void rowPolledJustBeforeTheListClosesIsDropped() throws Exception {
        start();
        openDownloads();
        download("clip.mp4");
        // Waits at most 60 rounds of 100 ms while the main looper has nothing queued.
        for (int i = 0; i < 60 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100); // till the poll finds it and posts its new row
        }
        // The activity is destroyed before the posted row is handled; idle() then runs that task
        // against a list that is gone.
        controller.pause().stop().destroy();
        controller = null;
        idle();
        assertTrue(DownloadingViewManager.getInstance().getDownloadingViewList().isEmpty());
    }

    /** J9: a tap on a finished row plays its file as video/mp4. */
    @Test
    public void tapOnFinishedRowPlaysItsFile() throws Exception {
        // The download finishes before the activity starts, so the list's first poll finds one
        // finished row and no downloading one.
        finish(download("clip.mp4"), 1000);
        SwipeListView list = startOnDownloads(0, 1);
        tap(list, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(onlyRecord().getFilePath(), play.getData().getPath());
    }

    /** J10: a left swipe opens a finished row's delete view, whose tap removes record and row. */
    @Test
    public void leftSwipeOpensDeleteViewThatRemovesTheRow() throws Exception {
        finish(download("clip.mp4"), 1000);
        SwipeListView list = startOnDownloads(0, 1);
        View row = finishedRow(list, 0);

        // The gesture starts 20 px from the list's right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 20 px each, 20 ms apart in event time, carry the finger 200 px to the left.
        for (int dx = 20; dx <= 200; dx += 20) {
            touch(list, t + dx, MotionEvent.ACTION_MOVE, x - dx, y);
        }
        touch(list, t + 220, MotionEvent.ACTION_UP, x - 200, y);
        // After the release the row rests scrolled by exactly the delete view's width, so the
        // delete view is fully shown.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.video_delete_width), row.getScrollX());

        row.findViewById(R.id.right).performClick();
        idle();
        // One tap removes the stored record, the finished item and its child view.
        assertEquals(0, dao.count());
        assertEquals(0, finishedCount(list));
        assertEquals(0, list.getChildCount());
    }

    /** J11: a downloading row's delete view cancels it; a tap on a failed row restarts it. */
    @Test
    public void downloadingRowCancelsAndFailedRowRestarts() throws Exception {
        long running = download("a.mp4");
        long failed = download("b.mp4");
        // Only b's request is marked failed; a keeps the state the shadow gave it.
        progress(failed, DownloadManager.STATUS_FAILED, 0, 0);
        SwipeListView list = startOnDownloads(2, 0);
        // The failed status reaches the record only through the list's poll, so the test waits for
        // it before tapping.
        await(() -> dao.load(failed).getStatus() == DownloadManager.STATUS_FAILED); // polled

        // A downloading row's delete view cancels at once: request and record are gone and the
        // header is removed without waiting for a poll.
        header(list, "a.mp4").findViewById(R.id.right).performClick();
        assertNull(shadowOf(dm).getRequest(running));
        assertNull(dao.load(running));
        assertNull(header(list, "a.mp4"));

        // A tap on the failed row removes its request and starts a new download under the same
        // name with a new id; onlyRecord also proves a's record is gone and b's old one replaced.
        header(list, "b.mp4").performClick();
        assertNull(shadowOf(dm).getRequest(failed));
        DownloadInfo record = onlyRecord();
        assertEquals("b.mp4", record.getSaveName());
        assertNotEquals(failed, record.getId());
        assertNotNull(shadowOf(dm).getRequest(record.getId()));
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** Slip 3: below a downloading row, a tap on the first finished row plays that row's file. */
    @Test
    public void tapBelowDownloadingRowPlaysTheTappedRowsFile() throws Exception {
        finish(download("older.mp4"), 1000);
        finish(download("newer.mp4"), 1000);
        download("running.mp4");
        SwipeListView list = startOnDownloads(1, 2);
        // The name is read from the first finished row as laid out, whichever of older or newer
        // that is.
        String shown = text(finishedRow(list, 0), R.id.videoName);
        // Index 0 becomes list position 1 here, since the downloading row is a header and counts
        // in positions.
        tap(list, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(shown, new File(play.getData().getPath()).getName());
    }

    /**
     * Slip 4: writebackProgress writes each running download's own progress into its record,
     * also when the newest record's request is gone and the cursor has fewer rows than the list.
     */
    @Test
    public void writebackProgressKeepsEachDownloadsOwnProgress() {
        long a = download("a.mp4");
        long b = download("b.mp4");
        long gone = download("gone.mp4");
        // Read before the request is removed; the record must still hold this status afterwards.
        int goneStatus = dao.load(gone).getStatus();
        // With its request removed, the newest record has no cursor row, so the cursor has fewer
        // rows than the list.
        dm.remove(gone);
        progress(a, DownloadManager.STATUS_RUNNING, 100, 1000);
        progress(b, DownloadManager.STATUS_PAUSED, 300, 3000);

        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        manager.writebackProgress(manager.queryUnSuccessDownloadInfoList());
        // detachAll drops the DAO's cached entities, so the loads below read what
        // writebackProgress stored.
        dao.detachAll();
        assertRecord(a, DownloadManager.STATUS_RUNNING, 100, 1000);
        assertRecord(b, DownloadManager.STATUS_PAUSED, 300, 3000);
        // The record without a request keeps its status and stays at 0 of 0 bytes instead of
        // taking another download's numbers.
        assertRecord(gone, goneStatus, 0, 0);
    }

    private void start() {
        // setup() brings the activity up to visible; idle() then runs what it posted to the main
        // looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Returns the first added fragment of the given type, and fails the test if there is none.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the browser's web view client find the video, and returns the prompt it pops. */
    private PopupWindow findVideo() {
        // Calls the browser's WebViewClient.onLoadResource with VIDEO, as if the page had loaded
        // it, then runs the main looper so the prompt popup gets shown.
        FacebookBrowserFragment browser = fragment(FacebookBrowserFragment.class);
        shadowOf(browser.getFacebookWebView()).getWebViewClient()
                .onLoadResource(browser.getFacebookWebView(), VIDEO);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The latest popup must be the video prompt, known by its download button.
        assertNotNull(popup.getContentView().findViewById(R.id.download_download));
        return popup;
    }

    private SwipeListView openDownloads() {
        // The download button switches the main screen to DownloadListFragment, whose view holds
        // the list.
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        return fragment(DownloadListFragment.class).getView().findViewById(R.id.download_swipelist);
    }

    /** Starts the app on the Downloads tab and waits for the polled downloading/finished rows. */
    private SwipeListView startOnDownloads(int downloading, int finished) throws InterruptedException {
        start();
        SwipeListView list = openDownloads();
        // Downloading rows are header views and finished rows are the adapter items after them;
        // both counts must match before the list is used.
        await(() -> list.getHeaderViewsCount() == downloading && finishedCount(list) == finished);
        return list;
    }

    /** Clicks a button of the popup and returns the popup's content afterwards. */
    private static View click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        idle();
        return popup.getContentView();
    }

    private long download(String name) {
        // Returns the id that is both the DownloadManager request id and the DAO record key.
        return VideoDownloadManager.getInstance().startDownload(app, Uri.parse(VIDEO), name);
    }

    private void progress(long id, int status, long soFar, long total) {
        // Sets what the shadowed DownloadManager reports for this request on its next query.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(soFar);
        request.setTotalSize(total);
    }

    /** The request succeeds and, as nothing is fetched here, its file is written. */
    private void finish(long id, long size) throws Exception {
        progress(id, DownloadManager.STATUS_SUCCESSFUL, size, size);
        // The record already names its file path; its folders are made first because
        // FileOutputStream needs the parent directory.
        File file = new File(dao.load(id).getFilePath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
    }

    private DownloadInfo onlyRecord() {
        // Fails unless exactly one record exists, then returns it.
        List<DownloadInfo> all = dao.loadAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private void assertRecord(long id, int status, long soFar, long total) {
        DownloadInfo info = dao.load(id);
        assertEquals(status, info.getStatus());
        assertEquals(soFar, info.getDownloadedSize());
        assertEquals(total, info.getTotalSize());
    }

    private static int finishedCount(SwipeListView list) {
        // getCount counts the header rows too: 1 downloading and 2 finished give 3 - 1 = 2.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The downloading row (a list header) showing the given name, or null. */
    private static View header(SwipeListView list, String name) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            // For header positions the list's header-wrapping adapter returns the header view
            // itself, so the view found here is the one on screen and can be clicked.
            View header = list.getAdapter().getView(i, null, list);
            if (name.equals(text(header, R.id.videoName))) {
                return header;
            }
        }
        return null;
    }

    private static View finishedRow(SwipeListView list, int index) {
        idle();
        // Children exist only for visible positions, so the child index is headers plus index
        // minus the first visible position; idle() first lets layout finish.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static void tap(SwipeListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        // performItemClick gets the same position and id that a real tap on that row would pass.
        list.performItemClick(finishedRow(list, index), position, list.getItemIdAtPosition(position));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is polled every 2 s on its own thread: waits (up to 6 s) for what it posts, moving
     * the main looper's clock on so that the list is laid out too.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 6000 ms of wall-clock time; each round also sleeps 100 ms so the poll
        // thread gets to run.
        long end = System.currentTimeMillis() + 6000;
        for (; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Moves the main looper's clock on by 100 ms and runs the tasks due by then, layout
            // passes included, before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last idle before the final check, whose message names the timeout if it still fails.
        idle();
        assertTrue("not reached within 6 s", condition.getAsBoolean());
    }
}
