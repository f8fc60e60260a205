/*
 * Wires the side menu's five rows to their actions and relabels them when the language changes.
 * The constructor finds each row and its label inside the given root, attaches the click handlers,
 * and then registers with LanguageManager so that onReloadLanguage can reset every label from
 * string resources. The recommend, share, rate and feedback clicks each also send an event through
 * GAManager, while the language row only opens LanguageActivity. The activity passed in is kept
 * for the object's lifetime and starts every screen.
 */
package com.velronia.facebookvideodownloader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.adproject.AdActivity;
import com.prilaren.common.share.ShareBuilder;
import com.prilaren.ui.feedback.FeedbackActivity;
import com.prilaren.ui.like.LikePopupWindow;
import com.velronia.facebookvideodownloader.util.GAManager;
import com.velronia.facebookvideodownloader.util.LanguageManager;
import com.velronia.facebookvideodownloader.util.ShareDataManager;

public class SlideMenuView implements LanguageManager.ReloadLanguageListenter{

    private Activity activity;
    private ViewGroup rootView;

    /**
     * Row containers that take the clicks; the matching TextViews below are only relabelled and
     * never clicked.
     */
    private View btn_Recommend, btn_share, btn_rateus, btn_feedback, btn_language;
    private TextView recommendText, shareText, rateusText, feedbackText, languageText;

    public SlideMenuView(Activity activity, ViewGroup root) {
        this.activity = activity;
        this.rootView = root;

        // All ten views must exist under root with these ids, because initView and
        // onReloadLanguage call methods on each field without a null check.
        btn_Recommend = root.findViewById(R.id.layout_recommend);
        btn_share = root.findViewById(R.id.layout_share);
        btn_rateus = root.findViewById(R.id.layout_rateus);
        btn_feedback = root.findViewById(R.id.layout_feedback);
        btn_language = root.findViewById(R.id.layout_language);

        recommendText = root.findViewById(R.id.recommend_text);
        shareText = root.findViewById(R.id.share_text);
        rateusText = root.findViewById(R.id.rateus_text);
        feedbackText = root.findViewById(R.id.feedback_text);
        languageText = root.findViewById(R.id.language_text);

        initView();

        // Registration uses the class's simple name as its key, so two instances of this class
        // share one key.
        LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(), this);
    }

    private void initView() {
        btn_Recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AdActivity.class));
                GAManager.instance.sendEvent(GAManager.RECOMMEND);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareBuilder(activity)
                        .buildShareText(R.string.share_context)
                        .share();

                GAManager.instance.sendEvent(GAManager.SHARE);
            }
        });

        btn_rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener only records that the user went on from the popup, through
                // setHasClickRateus(true); the popup itself is anchored to the clicked row.
                LikePopupWindow.OnMoveToGooglePlayListener listener = new LikePopupWindow.OnMoveToGooglePlayListener() {
                    @Override
                    public void onMoveToGooglePlay() {
                        ShareDataManager.getInstance().setHasClickRateus(true);
                    }
                };
                LikePopupWindow likePopupWindow = new LikePopupWindow();
                likePopupWindow.setOnMoveToGooglePlayListener(listener);
                likePopupWindow.show(v);

                // The event is sent on every click, whether or not the user goes on from the
                // popup.
                GAManager.instance.sendEvent(GAManager.GIVE_STAR);
            }
        });

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                GAManager.instance.sendEvent(GAManager.FEEDBACK);
            }
        });

        btn_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, LanguageActivity.class));
            }
        });
    }

    @Override
    public void onReloadLanguage() {
        recommendText.setText(R.string.recommend);
        shareText.setText(R.string.share);
        rateusText.setText(R.string.rateus);
        feedbackText.setText(R.string.feedback);
        languageText.setText(R.string.language);
    }

    public ViewGroup getRootView() {
        return rootView;
    }
}
