/*
 * Checks public helpers one at a time under Robolectric: size formatting, the launch-ad rule, the
 * stored launch and download counters, and video thumbnails with and without a readable frame.
 */
package com.velronia.facebookvideodownloader;

import android.graphics.Bitmap;

import com.velronia.facebookvideodownloader.ad.AdController;
import com.velronia.facebookvideodownloader.util.CapacityUtil;
import com.velronia.facebookvideodownloader.util.ShareDataManager;
import com.velronia.facebookvideodownloader.util.VideoThumbnailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J19: the public helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** Sizes show whole units and two digits of true hundredths. */
    @Test
    public void capacitiesShowTwoDigitsOfHundredths() {
        // 1099776 / 1048576 is about 1.0488, shown as 1.04, so hundredths are cut rather than
        // rounded to 1.05.
        assertEquals("1.04M", CapacityUtil.parseCapacityToMB(1099776));
        // 1047552 / 1048576 is about 0.999, which stays 0.99 instead of rounding up to 1.00.
        assertEquals("0.99M", CapacityUtil.parseCapacityToMB(1047552));
        assertEquals("1.50M", CapacityUtil.parseCapacityToMB(1572864));
        // The KB form has no unit letter; 1074 / 1024 is about 1.0488, again cut to 1.04.
        assertEquals("1.04", CapacityUtil.parseCapacityToKB(1074));
        assertEquals("0.00", CapacityUtil.parseCapacityToKB(0));
    }

    /** The launch ad comes only on the day's first launch, and never on the very first one. */
    @Test
    public void launchAdOnlyOnTheDaysFirstLaunchAfterTheFirstEver() {
        // With 1 as first argument there is no ad even when the second is 0; with 5, only a second
        // argument of 0 gives one.
        assertFalse(AdController.needPopAdWhenLuanchApp(1, 0));
        assertTrue(AdController.needPopAdWhenLuanchApp(5, 0));
        assertFalse(AdController.needPopAdWhenLuanchApp(5, 1));
    }

    /** The launch and download counters count from 1 and are stored. */
    @Test
    public void countersIncreaseByOneAndPersist() {
        ShareDataManager data = ShareDataManager.getInstance();
        // Starts at 0; the increasing getter returns the value after adding one, while the other
        // only reads it.
        assertEquals(0, data.getLuanchTimesWithoutIncr());
        assertEquals(1, data.getLuanchTimesAndIncrease());
        assertEquals(2, data.getLuanchTimesAndIncrease());
        assertEquals(2, data.getLuanchTimesWithoutIncr());
        assertEquals(1, data.getDownloadTimesAndIncrease());
        // Read straight from shared preferences, the launch count is stored in the file
        // RateDataManager under the key luanchTime.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("RateDataManager", 0)
                .getLong("luanchTime", 0));
    }

    /** A file with no video frame gives no thumbnail, and no exception. */
    @Test
    public void aFileWithoutVideoGivesNoThumbnail() throws Exception {
        File notVideo = File.createTempFile("clip", ".mp4");
        try (FileWriter writer = new FileWriter(notVideo)) {
            writer.write("not a video");
        }
        assertNull(VideoThumbnailUtil.createVideoThumbnail(notVideo.getPath(), 96, 64));
        assertNull(VideoThumbnailUtil.getVideoThumbnail(notVideo.getPath(), 96, 64, 3));
    }

    /** A video's frame comes back scaled to the asked size. */
    @Test
    public void aVideoFrameIsScaledToTheAskedSize() {
        // Registers a 640x360 frame at time 1 for the path "clip.mp4", so the shadowed retriever
        // has a frame to return.
        ShadowMediaMetadataRetriever.addFrame("clip.mp4", new HashMap<String, String>(), 1,
                Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        Bitmap thumbnail = VideoThumbnailUtil.createVideoThumbnail("clip.mp4", 96, 64);
        // The 640x360 frame comes back as exactly 96x64, so its aspect ratio is not kept.
        assertEquals(96, thumbnail.getWidth());
        assertEquals(64, thumbnail.getHeight());
    }
}
