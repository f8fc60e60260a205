/*
 * Wraps the Google Analytics helper library in one eagerly created instance. init loads the
 * tracker setup from the app_tracker XML resource, and sendEvent passes an event label straight to
 * the library. The final string constants are click labels to send; Click_Category_Format is a
 * non-final format whose %s takes a category name.
 */
package com.velronia.facebookvideodownloader.util;

import android.content.Context;

import com.prilaren.googleanalysis.GaManager;
import com.velronia.facebookvideodownloader.R;

public class GAManager {

    // 普通事件统计
    public static String Click_Category_Format = "Click_Category_%s";
    public static final String DOWNLOD = "click download";
    public static final String PLAY = "click Play";
    public static final String GIVE_STAR = "click give star";
    public static final String FEEDBACK = "click feedback";
    public static final String RECOMMEND = "click recommend";
    public static final String SHARE="click share";
    public static final String PLAY_DOWNLODS="click play download";
    public static final String DELETE_DOWNLOADS="click delete download";
    /**
     * The constructor is private, so this field is the only instance.
     */
    public static final GAManager instance = new GAManager();

    private GAManager() {

    }

    public void init(Context context){

        GaManager.initAppTracker(context, R.xml.app_tracker);

    }

    public void sendEvent(String event){
        GaManager.sendEvent(event);
    }

}
