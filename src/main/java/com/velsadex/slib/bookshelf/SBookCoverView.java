/*
 * Fragment for one book cover on the shelf. It inflates a given layout and tints the cover's mask
 * with one of five translucent colours chosen at random with equal weights. Tapping the view
 * returned by setupViews opens the book content activity. The click packs the mask colour and
 * title into intent extras and builds a scene transition that pairs the title, background image
 * and mask views with named transitions, so the content page can animate into matching views.
 * Subclasses supply those views through the view getters, and any of them may return null to leave
 * that element out.
 */
package com.velsadex.slib.bookshelf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SProbability;

import java.util.ArrayList;
import java.util.List;

public class SBookCoverView extends Fragment {
    private static final String TAG = "SBookCoverView";
    private static final boolean DEBUG = false;

    /**
     * Palette indexed by the value mProb.elect() returns.
     */
    private static final int[] MASK_COLORS = {
            R.color.slib_colorTransOrange, R.color.slib_colorTransGreen,
            R.color.slib_colorTransBlue, R.color.slib_colorTransRed,
            R.color.slib_colorTransPurple
    };

    private int mLayoutId;
    private SProbability mProb;
    private int mMaskColor;

    protected SBookCoverView(int layoutId) {
        mLayoutId = layoutId;

        // One weight of 1 per colour, so every colour is equally likely.
        List<Integer> probSource = new ArrayList<>();
        for (int i = 0; i < MASK_COLORS.length; i ++) {
            probSource.add(1);
        }
        mProb = new SProbability(probSource);
    }

    /**
     * Subclasses must return the clickable view, because onCreateView sets a click listener on the
     * result directly.
     */
    protected View setupViews(View view) {
        return null;
    }

    protected View getTitleView(View view) {
        return null;
    }

    protected View getBgImageView(View view) {
        return null;
    }

    protected View getBgMaskView(View view) {
        return null;
    }

    /**
     * mMaskColor is set in onCreateView before any click can reach this. A missing title view
     * sends an empty title.
     */
    protected void setupExtra(View view, Intent intent) {
        intent.putExtra(SBookContActivityBase.EXTRA_MASK_COLOR, mMaskColor);
        TextView titleView = (TextView) getTitleView(view);
        intent.putExtra(SBookContActivityBase.EXTRA_TITLE_TEXT, (titleView != null) ? titleView.getText().toString() : "");
    }

    /**
     * Inserts pairs at the front in the order title, background image, mask, ahead of any entries
     * already in pairList, and skips null views. The transition names come from string resources,
     * which the content layout has to share for the animation to match.
     */
    protected ActivityOptions setupTransitionOption(Activity activity, View view, ArrayList<Pair> pairList) {
        int idx = 0;

        View viewTitle = getTitleView(view);
        if (viewTitle != null) pairList.add(idx ++, Pair.create(viewTitle, getString(R.string.s_transition_title)));
        View viewBgImg = getBgImageView(view);
        if (viewBgImg != null) pairList.add(idx ++, Pair.create(viewBgImg, getString(R.string.s_transition_bg_img)));
        View viewBgMask = getBgMaskView(view);
        if (viewBgMask != null) pairList.add(idx, Pair.create(viewBgMask, getString(R.string.s_transition_bg_mask)));

        return ActivityOptions.makeSceneTransitionAnimation(activity, pairList.toArray(new Pair[0]));
    }

    protected Class<?> getBookContActivityClass() {
        return SBookContActivityBase.class;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(mLayoutId, container, false);
        setupViews(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                Intent intent = new Intent(activity, getBookContActivityClass());

                setupExtra(view, intent);

                ArrayList<Pair> pairList = new ArrayList<>();
                ActivityOptions transitionActivityOptions =
                        setupTransitionOption(activity, view, pairList);
                // Request code 10201 marks the result as coming from a book cover.
                activity.startActivityForResult(intent, 10201, transitionActivityOptions.toBundle());
            }
        });

        // A colour is picked each time the view is created, so a recreated cover can change
        // colour.
        int maskId = mProb.elect();
        mMaskColor = ContextCompat.getColor(view.getContext(), MASK_COLORS[maskId]);
        View viewMask = getBgMaskView(view);
        if (viewMask != null) viewMask.setBackgroundColor(mMaskColor);

        return view;
    }

    private static void log(String content) {}
}
