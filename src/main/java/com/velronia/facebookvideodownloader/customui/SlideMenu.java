/*
 * Places the menu and content children by hand on every layout, using the sizes FrameLayout
 * measured. menuOpen is the only state and sets one horizontal offset applied to both children.
 * openMenu and closeMenu change it and relayout at once; calling either when already in that state
 * does nothing.
 */
package com.velronia.facebookvideodownloader.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root layout holding two children in order: child 0 is the side menu, child 1 the main content.
 * Closed, the content fills the view and the menu lies just off the left edge. Open, the content
 * is moved right by the menu's width and the menu occupies 0..menuWidth.
 */
public class SlideMenu extends FrameLayout {

    /**
     * Starts closed, so the first layout puts the menu off-screen.
     */
    private boolean menuOpen = false;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True while the menu is closed and the content fills the screen. */
    public boolean isMainScreenShowing() {
        return !menuOpen;
    }

    public void openMenu() {
        if (!menuOpen) {
            menuOpen = true;
            applyState();
        }
    }

    public void closeMenu() {
        if (menuOpen) {
            menuOpen = false;
            applyState();
        }
    }

    private void applyState() {
        // Moves the children right away when already laid out, and asks for a layout pass too.
        if (getWidth() > 0 || getHeight() > 0) {
            layoutChildren(getWidth(), getHeight());
            invalidate();
        }
        // Requested even when nothing was moved, so a menu toggled before the first layout is
        // placed correctly once that layout runs.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(right - left, bottom - top);
    }

    private void layoutChildren(int width, int height) {
        View menu = getChildCount() > 0 ? getChildAt(0) : null;
        View content = getChildCount() > 1 ? getChildAt(1) : null;

        int menuWidth = menu == null ? 0 : menu.getMeasuredWidth();
        // Worked example with a 240 px menu in a 1080 px view: closed, offset 0 puts the menu at
        // -240..0 and the content at 0..1080; open, offset 240 puts the menu at 0..240 and the
        // content at 240..1320, so the content's right part lies beyond the view's edge.
        int offset = menuOpen ? menuWidth : 0;

        if (menu != null) {
            // A child not yet measured reports 0, and then the container's own height (or width
            // for content) is used, so a layout run before measuring still gives the children a
            // size.
            int menuHeight = menu.getMeasuredHeight() > 0 ? menu.getMeasuredHeight() : height;
            menu.layout(offset - menuWidth, 0, offset, menuHeight);
        }
        if (content != null) {
            int contentWidth = content.getMeasuredWidth() > 0 ? content.getMeasuredWidth() : width;
            int contentHeight = content.getMeasuredHeight() > 0 ? content.getMeasuredHeight() : height;
            content.layout(offset, 0, offset + contentWidth, contentHeight);
        }
    }
}
