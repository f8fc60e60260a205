// Stand-in for the ad library's OnPopAdWindowCloseListener (com.prilaren.adproject.popad): no ad
// service can be reached here, so no pop-up ad is shown and this is never called.
package com.prilaren.adproject.popad;

public interface OnPopAdWindowCloseListener {

    /**
     * Called when a pop-up ad window closes.
     */
    void onPopAdWindowClose();
}
