/*
 * Builds scaled video thumbnails. getVideoThumbnail takes a frame of the given kind from
 * ThumbnailUtils and fits it to width×height. createVideoThumbnail reads a frame with
 * MediaMetadataRetriever and scales it the same way, returning null when the source cannot be
 * read.
 */
package com.velronia.facebookvideodownloader.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;

public class VideoThumbnailUtil {
    public static Bitmap getVideoThumbnail(String url, int width, int height, int kind){
        Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(url,kind);
        // extractThumbnail center-crops and scales the frame; OPTIONS_RECYCLE_INPUT recycles the
        // source bitmap, so only the returned bitmap may be used.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }



    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String url, int width, int height){
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                // From this API level on, the overload that takes a header map is used, here with
                // an empty map; older versions fall back to the plain path form.
                retriever.setDataSource(url, new HashMap<String, String>());
            }else{
                retriever.setDataSource(url);
            }
            // With no time argument, the platform chooses which frame to return.
            bitmap = retriever.getFrameAtTime();
        }catch(IllegalArgumentException e){
            Log.e("VideoThumbnailUtil", "createVideoThumbnail error!", e);
        }catch(RuntimeException e){
            Log.e("VideoThumbnailUtil", "createVideoThumbnail error!", e);
        }finally{
            try{
                // Release runs in finally so the retriever is freed even when reading fails; any
                // error from release is ignored.
                retriever.release();
            }catch(Exception e){

            }
        }

        // kind is always MICRO_KIND here, so in effect only the null check decides whether the
        // frame gets scaled.
        if(kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return bitmap;
    }
}
