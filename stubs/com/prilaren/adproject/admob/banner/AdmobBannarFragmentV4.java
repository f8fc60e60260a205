// Stand-in for the ad library's AdmobBannarFragmentV4 (com.prilaren.adproject.admob.banner): no
// ad service can be reached here, so it is a plain support Fragment and no banner is shown.
package com.prilaren.adproject.admob.banner;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment for screens that would carry a banner ad.
 */
public class AdmobBannarFragmentV4 extends Fragment {

    private View fragmentView;

    /**
     * Stores the fragment's root view, where a banner would be placed; none is added.
     */
    public void setFragmentView(View view) {
        this.fragmentView = view;
    }
}
