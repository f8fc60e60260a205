/*
 * Builds list rows that show a native ad from the Facebook ads SDK. getAdView reuses a recycled
 * row only when its tag is an FBADViewHolder and otherwise inflates a new one. It then asks
 * FbNativeAdManager for a cell and fills the row from a listener once that ad has loaded.
 */
package com.velronia.facebookvideodownloader.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.prilaren.adproject.fbnative.FbNativeAdCell;
import com.prilaren.adproject.fbnative.FbNativeAdListener;
import com.prilaren.adproject.fbnative.FbNativeAdManager;
import com.prilaren.common.init.UtilsInitiator;
import com.prilaren.common.res.InflateUtil;
import com.velronia.facebookvideodownloader.R;

public class FBADCellGetter {

	/**
	 * Keeps the row's child views in the row tag so that a recycled row skips the lookups;
	 * adChoicesView is set only after an ad loads, and it records the icon to remove when the row
	 * is reused.
	 */
	public static class FBADViewHolder {
		MediaView thumbnailV;
		TextView titleV;
		Button callToAction;
		AdChoicesView adChoicesView;
	}

	public static View getAdView(int position, View convertView, final ViewGroup parent) {
		final FBADViewHolder adHolder;
		// A recycled view with a different tag belongs to another row type, so it is not reused
		// and a new ad row is inflated.
		if (convertView==null || !(convertView.getTag() instanceof FBADViewHolder)) {
			LayoutInflater inflater = InflateUtil.instance.getLayoutInflater();
			convertView = inflater.inflate(R.layout.fragment_inner_listview_item_fbad, parent, false);
			adHolder = new FBADViewHolder();
			adHolder.thumbnailV = convertView.findViewById(R.id.thumbnail);
			adHolder.titleV = convertView.findViewById(R.id.title);
			adHolder.callToAction = convertView.findViewById(R.id.install);
			convertView.setTag(adHolder);
		}else {
			adHolder = (FBADViewHolder) convertView.getTag();
		}

		// Each call requests its own cell, and the listener below captures that cell and this
		// row's holder.
		final FbNativeAdCell cell = FbNativeAdManager.getInstance().loadNativeCell("FB_PLACEMENT_ID");
		final ViewGroup adView = (ViewGroup) convertView;
		final TextView nativeAdTitle = adHolder.titleV;
		final MediaView nativeAdMedia = adHolder.thumbnailV;
		// The row has no body text view, so null is passed through to setBaseInfo.
		final TextView nativeAdBody = null;
		final Button nativeAdCallToAction = adHolder.callToAction;
		FbNativeAdManager.getInstance().listenerAndLoadAd(cell, new FbNativeAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				// set ad base info
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Pins the AdChoices icon to the right edge of the relative layout.
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				//add the AdChoicesView
				RelativeLayout relativeLayout = adView.findViewById(R.id.relativeLayout);
				// A recycled row drops the AdChoices icon of the ad it showed before.
				relativeLayout.removeView(adHolder.adChoicesView);
				AdChoicesView adChoicesView = new AdChoicesView(
						UtilsInitiator.instance.getApplicationContext(), cell.getNativeAd(), true);
				adHolder.adChoicesView = adChoicesView;
				relativeLayout.addView(adChoicesView, lp);
				//set base info
				FbNativeAdManager.getInstance().setBaseInfo(cell, adView,
						nativeAdTitle, nativeAdCallToAction, nativeAdMedia, nativeAdBody);
				// The parent list is made visible only after an ad has loaded.
				parent.setVisibility(View.VISIBLE);
			}
		});
		// The row is returned before the ad loads, and its views are filled in later by the
		// listener.
		return convertView;
	}
}
