/*
 * Runs a two-step download dialog in one PopupWindow: a prompt with download and cancel buttons,
 * then a rename form whose OK button starts the download. Both content views are inflated once,
 * and the window switches between them with setContentView and resizes from dimension resources.
 * showVideoOptionsWindow stores the video Uri and rebuilds the window on the prompt. The rename
 * step fills in a name taken from that Uri; on OK it cleans and checks the name, asks
 * VideoDownloadManager to download, and reports the id through StartDownloadCallback.
 */
package com.velronia.facebookvideodownloader.customui;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.config.ApplicationConfig;
import com.velronia.facebookvideodownloader.download.manager.VideoDownloadManager;
import com.velronia.facebookvideodownloader.util.GAManager;
import com.velronia.facebookvideodownloader.util.LanguageManager;

public class DownloadPopWindow implements LanguageManager.ReloadLanguageListenter{

    private TextView downloadTitle, renameTitle;
    private Button downloadBtn, cancelBtn, renameCancel, renameOk;

    private Context context;
    
    private View rootView;
    
    private PopupWindow popWindow;
    
    private View parent;
    
    /**
     * Video address for the current dialog; showVideoOptionsWindow sets it, and it is read for the
     * default name and for the download.
     */
    private Uri uri;

    private View renameView;
    private EditText editText;

    public DownloadPopWindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;

        initView();
        initEvent();
    }

    private void initView() {
        // Both views are inflated with a null parent because they are shown as popup content and
        // not added to a layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.download_pop, null);
        downloadBtn = (Button) rootView.findViewById(R.id.download_download);
        cancelBtn = (Button) rootView.findViewById(R.id.download_cancel);

        renameView = LayoutInflater.from(context).inflate(R.layout.download_rename_pop, null);

        renameCancel = (Button) renameView.findViewById(R.id.cancel);
        renameOk = (Button) renameView.findViewById(R.id.ok);
        editText = renameView.findViewById(R.id.name_input);

        downloadTitle = rootView.findViewById(R.id.download_msg);

        renameTitle = renameView.findViewById(R.id.title_rename);

        initPopWindow();

        LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(),this);
    }

    private void initPopWindow(){
        // A window is built only when none exists, so callers set popWindow to null first to get a
        // new one on the prompt view.
        if(null==popWindow){
            int width = context.getResources().getDimensionPixelSize(R.dimen.download_pop_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.download_pop_height);

            popWindow = new PopupWindow(rootView, width, height);
            // The window is focusable so the rename EditText can take keyboard input, and with
            // outside touch enabled a tap outside dismisses it.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void initEvent() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVideoOptionsWindow();
                // Dropping the window makes the next showVideoOptionsWindow build a new one.
                popWindow = null;
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVideoOptionsWindow();

                // The same window is reused: it is dismissed, given the rename view and the rename
                // size, and then shown again in the centre.
                popWindow.setContentView(renameView);
                int width = context.getResources().getDimensionPixelSize(R.dimen.rename_pop_width);
                int height = context.getResources().getDimensionPixelSize(R.dimen.rename_pop_height);
                popWindow.setWidth(width);
                popWindow.setHeight(height);
                // The field is filled only when a name could be derived; otherwise it keeps
                // whatever text it held before.
                String name = getDefaultName();
                if(null!=name) {
                    editText.setText(name);
                }
                show();
            }
        });
        renameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVideoOptionsWindow();

                popWindow.setContentView(rootView);
                int width = context.getResources().getDimensionPixelSize(R.dimen.download_pop_width);
                int height = context.getResources().getDimensionPixelSize(R.dimen.download_pop_height);
                popWindow.setWidth(width);
                popWindow.setHeight(height);
                show();
            }
        });
        renameOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveName = getSaveName();
                // Empty names and names of 200 or more characters are rejected with a toast, and
                // the rename form stays open.
                if(null==saveName || 0==saveName.length()){
                    Toast.makeText(context, R.string.savename_is_null, Toast.LENGTH_LONG).show();
                }else if(saveName.length()>=200){
                    Toast.makeText(context, "name length < 200", Toast.LENGTH_LONG).show();
                } else {
                    // The 200 limit is checked before this cleanup, so a 199-character name
                    // without the suffix is saved as 203 characters. A name typed as clip with a
                    // trailing newline becomes clip.mp4, and a.mp4 is left as it is.
                    saveName = saveName.replace("\r", "");
                    saveName = saveName.replace("\n", "");
                    saveName = saveName.replace("\t", "");
                    if(!saveName.endsWith(ApplicationConfig.VIDEO_FORMAT)) {
                        saveName += ApplicationConfig.VIDEO_FORMAT;     // add the format .mp4
                    }

                    // The existence check uses the final name with its suffix, and a name that
                    // already exists keeps the form open.
                    if(VideoDownloadManager.getInstance().existFile(saveName)){
                        Toast.makeText(context, R.string.savename_exist, Toast.LENGTH_LONG).show();
                    }else{
                        // The download uses the stored Uri, and the returned id goes to the
                        // callback together with the final name.
                        long downloadId = VideoDownloadManager.getInstance().startDownload(context, getUri(), saveName);
                        dismissVideoOptionsWindow();

                        if (null!=startDownloadCallback){
                            startDownloadCallback.onStartDownload(downloadId, saveName);
                        }
                        GAManager.instance.sendEvent(GAManager.DOWNLOD);
                        popWindow = null;
                    }
                }
            }
        });
    }
    
    public void showVideoOptionsWindow(Uri uri) {
    	this.uri = uri;

        // A window left on the rename dialog by back or an outside touch is dropped, so every
        // video starts from the prompt.
        dismissVideoOptionsWindow();
        popWindow = null;
        initPopWindow();

        show();
    }
    
    public void dismissVideoOptionsWindow() {
        if(null != popWindow){
			popWindow.dismiss();
        }
    }

    private void show(){

        // A window that is already showing is dismissed first, so showAtLocation only ever runs on
        // a hidden window.
        if(popWindow.isShowing()){
            dismissVideoOptionsWindow();
        }

	    popWindow.setFocusable(true);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public Uri getUri() {
		return uri;
	}

	private String getDefaultName(){
        if(null!=uri){
            // Example: a Uri ending in /v/abc.mp4?x=1 is split on slashes; its last piece,
            // abc.mp4?x=1, loses the query to become abc.mp4, and dropping the suffix gives abc.
            String[] urlSplits = uri.toString().split("\\/");
            // A string made only of slashes splits to an empty array, and the method then returns
            // null.
            if(urlSplits.length>0){
                String videoName = urlSplits[urlSplits.length-1].split("\\?")[0];
                if (videoName.endsWith(ApplicationConfig.VIDEO_FORMAT)){
                    // remove the format .mp4
                    videoName = videoName.substring(0, videoName.length() - ApplicationConfig.VIDEO_FORMAT.length());
                }
                return videoName;
            }
        }
        return null;
    }

    private String getSaveName(){
        return editText.getText().toString();
    }

    public DownloadPopWindow setOnPlayClick(View.OnClickListener onPlayClickListener) {
        return this;
    }

    /**
     * This replaces the built-in rename OK handler entirely, so the name checks and the download
     * start run only if the new listener does them.
     */
    public void setOnRenameOk(View.OnClickListener onRenameOkListener){
        renameOk.setOnClickListener(onRenameOkListener);
    }

    public static interface StartDownloadCallback{
        void onStartDownload(long downloadId, String file);
    }
    /**
     * This callback is optional; when it is null the download still starts, but no one receives
     * its id.
     */
    private StartDownloadCallback startDownloadCallback;
    public void setStartDownloadCallback(StartDownloadCallback startDownloadCallback) {
        this.startDownloadCallback = startDownloadCallback;
    }

    @Override
    public void onReloadLanguage() {
        downloadTitle.setText(R.string.download_msg);
        downloadBtn.setText(R.string.download);
        cancelBtn.setText(R.string.cancel);

        renameTitle.setText(R.string.rename);
        renameCancel.setText(R.string.cancel);
        renameOk.setText(R.string.ok);

    }
}
