// Stand-in for the ad library's OnPopAdWindowAdClickListener (com.prilaren.adproject.popad): no
// ad service can be reached here, so no pop-up ad is shown and this is never called.
package com.prilaren.adproject.popad;

public interface OnPopAdWindowAdClickListener {

    /**
     * Called when the ad in a pop-up ad window is clicked.
     */
    void onPopAdWindowAdClick();
}
