/*
 * Drives the main screen's content area. It looks up its views under rootView, creates a browser
 * fragment and a download list fragment, and swaps them inside content_frame from two nav buttons,
 * so one of the two is visible at a time. The browser fragment's ad thread is started when that
 * fragment is shown and stopped when it is hidden, and start and stop tie the thread to the host's
 * resume and pause. The reload icon's visibility doubles as the record of which tab is active. The
 * class also registers with LanguageManager so its labels can be rewritten after a language
 * change.
 */
package com.velronia.facebookvideodownloader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.download.DownloadListFragment;
import com.velronia.facebookvideodownloader.facebook.FacebookBrowserFragment;
import com.velronia.facebookvideodownloader.util.LanguageManager;

public class ContentView implements LanguageManager.ReloadLanguageListenter {

    private FragmentActivity fragmentActivity;

    private ViewGroup rootView;

    private View btn_browser;

    private View btn_downloads;

    private ImageView reload_imageview;

    private ImageView newTaskFlag;

    private FacebookBrowserFragment facebookBrowserFragment;

    private DownloadListFragment downloadFragment;

    private View slideView;

    private View helpView;

    private TextView title;

    private ImageView browserImageView;

    private TextView browserTextView;

    private ImageView downloadImageView;

    private TextView downloadTextView;

    public ContentView(FragmentActivity fragmentActivity, ViewGroup rootView) {
        this.fragmentActivity = fragmentActivity;
        this.rootView = rootView;

        // initView must come first because it creates both fragments that showFragment and the
        // click handlers use.
        initView();

        // The browser tab is the starting tab; this first call adds the browser fragment to the
        // container and starts its ad thread.
        showFragment(facebookBrowserFragment, downloadFragment);

        btn_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(facebookBrowserFragment, downloadFragment);
                browserImageView.setImageResource(R.drawable.icon_browaer_selected);
                downloadImageView.setImageResource(R.drawable.icon_download_default);
                browserTextView.setTextColor(fragmentActivity.getResources().getColor(R.color.nav_btn_selected_color));
                downloadTextView.setTextColor(fragmentActivity.getResources().getColor(R.color.nav_btn_default_color));
                // The reload icon is visible only while the browser tab is active, and start
                // relies on that to decide whether to restart the ad thread.
                reload_imageview.setVisibility(View.VISIBLE);

            }
        });

        btn_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(downloadFragment, facebookBrowserFragment);
                browserImageView.setImageResource(R.drawable.icon_browaer_default);
                downloadImageView.setImageResource(R.drawable.icon_download_selected);
                browserTextView.setTextColor(fragmentActivity.getResources().getColor(R.color.nav_btn_default_color));
                downloadTextView.setTextColor(fragmentActivity.getResources().getColor(R.color.nav_btn_selected_color));
                // Opening the downloads tab clears the new-download marker set by showNewTaskFlag.
                newTaskFlag.setVisibility(View.INVISIBLE);
                reload_imageview.setVisibility(View.INVISIBLE);
            }
        });

        slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be a MainActivity; any other
                // FragmentActivity throws ClassCastException on tap.
                MainActivity mainActivity = (MainActivity) fragmentActivity;
                mainActivity.onClickSlideMenu();

            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentActivity.startActivity(new Intent(fragmentActivity, HelpActivity.class));
            }
        });

        reload_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookBrowserFragment.reloadPage();
            }
        });

        // The key is the simple class name, "ContentView".
        LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(), this);
    }

    /**
     * Restarts the ad thread on resume only when the browser tab is active, which is judged by the
     * reload icon being visible.
     */
    public void start() {
        if (reload_imageview.getVisibility() == View.VISIBLE) {
            facebookBrowserFragment.startAdThread();
        }
    }

    /**
     * Stops the ad thread whichever tab is showing; stopping it while the download tab is active
     * repeats the stop done at the tab switch.
     */
    public void stop() {
        facebookBrowserFragment.stopAdThread();
    }


    public void registReceive() {

    }

    public void unregistReceive() {

    }

    private void initView() {
        btn_browser = rootView.findViewById(R.id.btn_browser);
        btn_downloads = rootView.findViewById(R.id.btn_download);
        newTaskFlag = (ImageView) rootView.findViewById(R.id.new_download_flag);
        reload_imageview = (ImageView) rootView.findViewById(R.id.reload_imageview);
        slideView = rootView.findViewById(R.id.left_menu_imageview);
        helpView = rootView.findViewById(R.id.help_imageview);
        title = (TextView) rootView.findViewById(R.id.title);
        browserImageView = (ImageView) rootView.findViewById(R.id.browser_image);
        browserTextView = (TextView) rootView.findViewById(R.id.browser_text);
        downloadImageView = (ImageView) rootView.findViewById(R.id.downloads_image);
        downloadTextView = (TextView) rootView.findViewById(R.id.downloads_text);

        facebookBrowserFragment = new FacebookBrowserFragment();
        // Gives the browser fragment a back reference to this view.
        facebookBrowserFragment.setContentView(this);

        downloadFragment = new DownloadListFragment();

        newTaskFlag.setVisibility(View.INVISIBLE);
    }

    /**
     * A fragment is added to content_frame lazily the first time it is shown; later calls only
     * toggle hide and show. For example, the first tap on Downloads adds the download fragment,
     * hides the browser fragment, and then stops the browser ad thread.
     */
    private void showFragment(Fragment showFragment, Fragment hideFragment) {

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (!showFragment.isAdded()) {
            ft.add(R.id.content_frame, showFragment);
        }

        ft.hide(hideFragment);
        ft.show(showFragment);
        // commit schedules the transaction, so the ad thread calls below run before the fragments
        // actually change visibility.
        ft.commit();

        if (showFragment instanceof FacebookBrowserFragment) {
            ((FacebookBrowserFragment) showFragment).startAdThread();
        } else if (hideFragment instanceof FacebookBrowserFragment) {
            ((FacebookBrowserFragment) hideFragment).stopAdThread();
        }
    }

    /**
     * Rewrites the three labels from their resource IDs so they pick up the strings for the
     * current language.
     */
    @Override
    public void onReloadLanguage() {
        browserTextView.setText(R.string.btn_browser);
        downloadTextView.setText(R.string.download);
        title.setText(R.string.app_name);
    }

    /**
     * The marker stays visible until hideNewTaskFlag is called or the downloads tab is opened.
     */
    public void showNewTaskFlag() {
        newTaskFlag.setVisibility(View.VISIBLE);
    }

    public void hideNewTaskFlag() {
        newTaskFlag.setVisibility(View.INVISIBLE);
    }

    public void onShow() {
    }

    public void onHidden() {
    }

    public View getRootView() {
        return rootView;
    }
}
