/*
 * Drives the help screen under Robolectric: it checks the page count, that the current page's
 * indicator dot uses a different drawable from the others, the last page's text, and that its
 * close button starts the main screen and finishes the help screen.
 */
package com.velronia.facebookvideodownloader;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Indicator dot ids in page order, so index i belongs to page i.
     */
    private static final int[] DOTS = {R.id.point1, R.id.point2, R.id.point3, R.id.point4};

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private static void assertCurrentDot(HelpActivity help, int page) {
        for (int i = 0; i < DOTS.length; i++) {
            ImageView dot = help.findViewById(DOTS[i]);
            // The shadow reports which drawable resource the dot's image was built from: the
            // current page shows point_1, every other page point_2.
            assertEquals(i == page ? R.drawable.point_1 : R.drawable.point_2,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    /** J17: four pages whose dot follows the page; close opens MainActivity. */
    @Test
    public void fourPagesWithTheirDotsAndCloseOpensTheMainScreen() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertCurrentDot(help, 0);

        // The false argument switches without smooth scrolling, so the change happens at once with
        // no animation to wait for.
        pager.setCurrentItem(3, false);
        assertCurrentDot(help, 3);
        View page = findPage(pager, help.getString(R.string.help_title4));
        assertEquals(help.getString(R.string.help_des4), ((TextView) page.findViewById(R.id.help_des)).getText().toString());

        page.findViewById(R.id.btn_close).performClick();
        Intent main = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    /**
     * Searches the attached pages by title because a ViewPager's child index does not follow page
     * position; throws AssertionError when no attached page has that title.
     */
    private static View findPage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.help_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no page titled " + title);
    }
}
