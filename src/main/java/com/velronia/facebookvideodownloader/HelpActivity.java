/*
 * Shows a four-page swipe guide with a row of four dot indicators. The pager adapter inflates each
 * page from one layout and fills in the background, title, description and image chosen by page
 * position. The page change listener moves the highlighted dot to the selected page. Each page
 * registers with LanguageManager so its texts can be rewritten after a language change, and its
 * close button opens MainActivity and ends this activity.
 */
package com.velronia.facebookvideodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.util.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {

    /**
     * This count must match the four dot views in imageViewList and the four cases in the lookup
     * methods. A larger count makes onShowPage throw IndexOutOfBoundsException once the fifth page
     * is selected.
     */
    public static final int PAGE_COUNT = 4;

    private List<ImageView> imageViewList;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initView();
    }

    private void initView() {
        imageViewList = new ArrayList<ImageView>();
        imageViewList.add((ImageView) findViewById(R.id.point1));
        imageViewList.add((ImageView) findViewById(R.id.point2));
        imageViewList.add((ImageView) findViewById(R.id.point3));
        imageViewList.add((ImageView) findViewById(R.id.point4));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new HelpPageAdaptor());
        viewPager.setOnPageChangeListener(new HelpPageChangeListener());
        // Highlights the first dot directly, because selecting a page through the listener happens
        // only after a swipe.
        onShowPage(0);
    }

    /**
     * Resets every dot to point_2 and then marks the current one with point_1; page must be
     * between 0 and 3.
     */
    private void onShowPage(int page) {
        for (ImageView iv : imageViewList) {
            iv.setImageResource(R.drawable.point_2);
        }
        imageViewList.get(page).setImageResource(R.drawable.point_1);
    }

    class HelpPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            onShowPage(page);
        }
    }

    private class HelpPageAdaptor extends PagerAdapter {

        @Override
        public int getCount() {
            return HelpActivity.PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is also its own key object, because instantiateItem returns the
            // inflated view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without being attached so that it can be added to the pager
            // container explicitly on the next line.
            final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_view, container, false);
            container.addView(view);

            initView(position, view);
            // getClass here is the adapter's class, so the keys are HelpPageAdaptor0 through
            // HelpPageAdaptor3. The listener rewrites this page view's title and description for
            // its position.
            LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName() + position, new LanguageManager.ReloadLanguageListenter() {
                @Override
                public void onReloadLanguage() {
                    ((TextView)view.findViewById(R.id.help_title)).setText(getTitle(position));
                    ((TextView)view.findViewById(R.id.help_des)).setText(getDes(position));
                }
            });

            return view;
        }

        private void initView(int position, View view) {
            view.setBackgroundResource(getBg(position));

            ((TextView)view.findViewById(R.id.help_title)).setText(getTitle(position));
            ((TextView)view.findViewById(R.id.help_des)).setText(getDes(position));
            ((ImageView)view.findViewById(R.id.help_image)).setImageResource(getImage(position));

            // The close button on every page starts MainActivity and finishes the guide.
            View close = view.findViewById(R.id.btn_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    HelpActivity.this.finish();
                }
            });
        }
    }

    /**
     * Position 0 and any value outside 1 to 3 fall through to the first background; for example,
     * getBg(2) gives help3_bg. getTitle, getDes and getImage follow the same mapping.
     */
    private int getBg(int position) {
        int ret = R.color.help1_bg;
        switch (position) {
            case 1:
                ret = R.color.help2_bg;
                break;
            case 2:
                ret = R.color.help3_bg;
                break;
            case 3:
                ret = R.color.help4_bg;
                break;
        }
        return ret;
    }

    private int getTitle(int position) {
        int ret = R.string.help_title1;
        switch (position) {
            case 1:
                ret = R.string.help_title2;
                break;
            case 2:
                ret = R.string.help_title3;
                break;
            case 3:
                ret = R.string.help_title4;
                break;
        }
        return ret;
    }

    private int getDes(int position) {
        int ret = R.string.help_des1;
        switch (position) {
            case 1:
                ret = R.string.help_des2;
                break;
            case 2:
                ret = R.string.help_des3;
                break;
            case 3:
                ret = R.string.help_des4;
                break;
        }
        return ret;
    }

    private int getImage(int position) {
        int ret = R.drawable.help1;
        switch (position) {
            case 1:
                ret = R.drawable.help2;
                break;
            case 2:
                ret = R.drawable.help3;
                break;
            case 3:
                ret = R.drawable.help4;
                break;
        }
        return ret;
    }
}
