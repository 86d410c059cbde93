/*
 * Hosts an activity whose content is a ViewPager of fragment pages, described by an STabPageInfo
 * array that the subclass returns from onFrameworkCreate. onCreate picks one of three layouts by
 * tabStyle, then init wires the pager, adapter, header, top buttons and tab bar, and finally
 * selects the starting page. Swipe callbacks drive the flow: scrollPage scales the current tab
 * during a drag, and onScrolledAtPage refreshes the title, top buttons and tab bar once the pager
 * settles, followed by a short pop-up animation. mCurPageIndex is the shared logical page index,
 * and every path that talks to the pager mirrors it (length - 1 - index) in right-to-left layouts.
 */
package com.velsadex.slib.activity.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This SActivity class is specifically designed for Activity with TAB pages.
 * It uses Fragments underneath.
 */
public abstract class STabsActivityBase extends SActivityBase {
    private static final String TAG = "STabsActivityBase";
    private static final boolean DEBUG = false;

    /**
     * TAB_PAGE_MAX sizes mTabIcons and stops the tab-bar loops for the all-top and center-top
     * styles at six tabs.
     */
    protected static final int TAB_PAGE_MIN = 2;
    protected static final int TAB_PAGE_MAX = 6;
    /**
     * Cap on ViewPager's offscreen page limit. init uses min(pages - 1, 2), so 5 pages keep 2
     * neighbours alive on each side and 2 pages keep 1.
     */
    private static final int BUFFERED_PAGE_MAX_SIZE = 2;

    private static final float OFFSET_SWITCH_CHECK_POINT = 0.5f;
    private static final float OFFSET_BOUND_CHECK_POINT = 0.1f;
    private static final float SCROLL_BASE_ALPHA = 0.5f;

    /**
     * Icon sizes for the all-top style: the current tab's icon is 36dp, the others are 24dp with a
     * 6dp top margin (see setupTabItems).
     */
    private static final int TOP_ICON_MAJOR_SIZE_IN_DP = 36;
    private static final int TOP_ICON_MINOR_SIZE_IN_DP = 24;
    private static final int TOP_ICON_MARGIN_SIZE_IN_DP = 6;

    /**
     * Top-button sizes. A resource icon fills 48dp with no margin, and a URL image is 34dp with
     * 7dp margins on each side, so both take 34 + 2 * 7 = 48dp.
     */
    private static final int ICON_HEIGHT_IN_DP = 48;
    private static final int URL_HEIGHT_IN_DP = 34;
    private static final int URL_MARGIN_IN_DP = 7;

    /**
     * NORMAL and BOTTOM_TAB share the value 0, so they are the same style. Any value other than 1
     * or 2 falls to the default layout in onCreate.
     */
    protected static final int TAB_STYLE_NORMAL      = 0;
    protected static final int TAB_STYLE_BOTTOM_TAB  = 0;
    protected static final int TAB_STYLE_ALL_TOP     = 1;
    protected static final int TAB_STYLE_CENTER_TOP  = 2;

    /**
     * Read in onCreate only after onFrameworkCreate returns, so a subclass must set it there for
     * it to choose the layout.
     */
    protected int tabStyle = TAB_STYLE_BOTTOM_TAB;

    protected boolean showTabIcons = true;
    protected boolean showHeader = true;
    protected boolean centerHeader = false;
    protected boolean gradientHeader = false;
    /**
     * Image for the bottom-tab center button. Zero hides both that button and nav child 3.
     */
    protected int centerButtonResId = 0;
    /**
     * Copied into mCurPageIndex after onFrameworkCreate, so it must be set there to choose the
     * first page.
     */
    protected int homePageIndex = 0;

    /**
     * Nominal icon width used only when placing the bottom-tab red dot next to a tab icon.
     */
    protected int tabIconWidthDp = 18;

    /**
     * Logical page whose tab gets the red dot in the bottom-tab style. A negative value means the
     * dot goes on a top button instead, as chosen by faqRedDotButtonIndex (0 is the left button,
     * anything else the right one).
     */
    protected int faqRedDotPageIndex = -1;
    protected int faqRedDotButtonIndex = -1;
    protected float faqRedDotButtonOffsetDpX = -16;
    protected float faqRedDotButtonOffsetDpY = 9;

    /**
     * Set while a pop-up or shrink animation runs. The shrink's end listener clears it, and
     * onPause cancels and clears it.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Page descriptions in logical order. Its length is the page count given to the adapter, and
     * it is indexed by logical page, never by pager position.
     */
    private STabPageInfo[] mTabPageInfoList;
    private ViewPager mViewPager;
    private View mRedDotHost;
    private View mRedDotHostParent;
    /**
     * Logical index of the settled page. It changes only in onScrolledAtPage (and by clamping in
     * updateTitle), so it lags behind the pager during a drag.
     */
    private int mCurPageIndex = 0;
    /**
     * Page to select when init finishes, or -1 for none.
     */
    private int mToSelectPageIndex = -1;
    /**
     * False while init builds the pager, so scroll callbacks triggered by setAdapter are ignored
     * and selectPage calls are deferred.
     */
    private boolean mUpdateFinished = false;
    /**
     * When true, pager position p shows logical page length - 1 - p.
     */
    private boolean mIsRtl;
    /**
     * Set by tab clicks and selectPage so scrollPage does not rescale the tab during a
     * programmatic jump. Cleared by scrollToPage and when a page settles.
     */
    private boolean mDoNotScroll = false;
    private View[] mTabIcons = new View[TAB_PAGE_MAX];

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which presumably reads it.
        passwordProtectLayResId = R.id.slib_avt_lay_password_protect;
        super.onCreate(savedInstanceState);

        log("onCreate");

        // The subclass sets style flags and homePageIndex here. Everything after this line reads
        // them.
        mTabPageInfoList = onFrameworkCreate(savedInstanceState);
        log("tabStyle " + tabStyle);
        int layResId = R.layout.slib_activity_tab;
        switch (tabStyle) {
            case TAB_STYLE_ALL_TOP:
                layResId = R.layout.slib_activity_tab_all_top;
                break;
            case TAB_STYLE_CENTER_TOP:
                layResId = R.layout.slib_activity_tab_center_top;
                break;
        }
        setContentView(layResId);

        // The red dot is repositioned or hidden whenever the manager reports a change.
        rdm.register(2, new SRedDotManager.EventHandler() {
            @Override
            public void onUpdate(boolean redDotVisibility) {
                log("SRedDotManager onUpdate " + redDotVisibility);
                updateRedDot(redDotVisibility);
            }
        });

        // Must come before init, which copies it into mToSelectPageIndex and uses it for the
        // title, buttons and tab highlight.
        mCurPageIndex = homePageIndex;
        mIsRtl = SScreen.isRTL();

        // init needs the content view, mTabPageInfoList, mCurPageIndex and mIsRtl, all set above.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so system-bar styling survives returning from other
        // activities.
        setupSystemBars(this, R.id.slib_avt_lay_status_bar, R.id.slib_avt_lay_navigation_bar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending navPopUp and nulls the handler. onPageScrolled creates a fresh one when
        // the next page settles.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAnimRunnable);
            mHandler = null;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only tabs whose initFinished() is true receive onRelease.
        for (int i = 0; i < getTabCount(); i++) {
            SPageFragmentBase tab = getTab(i);
            if (tab != null && tab.initFinished()) {
                tab.onRelease();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the page currently shown by the pager.
        SPageFragmentBase tab = getCurTab();
        if (tab != null)
            tab.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling: if disableBackKey is set, back is swallowed. Otherwise the current page
        // gets the first chance through onBackPressed. If the page does not consume it, the
        // activity default runs. The method returns false only when that default returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (disableBackKey)
                return true;
            SPageFragmentBase tab = getCurTab();
            if ((tab == null || !tab.onBackPressed()))
                if (!super.onKeyDown(keyCode, event))
                    return false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Supplies the pages in logical order. The returned array's length fixes the page count for
     * the adapter.
     */
    protected abstract STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState);

    /**
     * Adapter that turns a pager position into a logical page by mirroring in RTL, then asks the
     * activity to create it. For example, with 4 pages in RTL, position 0 becomes createPage(3).
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private int mPageSize;
        private STabsActivityBase mHost;

        TabPagerAdapter(STabsActivityBase host, FragmentManager fm, int pageSize) {
            super(fm);
            mHost = host;
            mPageSize = pageSize;
        }

        @Override
        public Fragment getItem(int pos) {
            log("getItem position " + pos);
            // Positions outside 0..pageSize-1 yield null instead of a page.
            if (pos >= 0 && pos < mPageSize) {
                log("getItem pos " + pos);
                int _pos = pos;
                if (mHost.mIsRtl)
                    _pos = mPageSize - 1 - _pos;
                log("getItem pos " + _pos);
                return mHost.createPage(_pos);
            }
            return null;
        }

        @Override
        public int getCount() {
            log("getCount");
            return mPageSize;
        }
    }

    private void init() {
        log("init");

        mUpdateFinished = false;
        // Defaults the first selection to the home page. A selectPage made before init ends
        // overwrites it.
        mToSelectPageIndex = mCurPageIndex;

        mViewPager = findViewById(R.id.slib_avt_vp_cont);
        int offscreenPageLimit = mTabPageInfoList.length - 1;
        // Keeps at most two neighbouring pages alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(offscreenPageLimit > BUFFERED_PAGE_MAX_SIZE ? BUFFERED_PAGE_MAX_SIZE : offscreenPageLimit);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float offset, int pixel) {
                log("onPageScrolled: " + index + "," + offset + "," + pixel);
                if (!mUpdateFinished)
                    return;
                // The pager reports pager positions. Mirroring turns them into logical pages, so
                // the comparison with mCurPageIndex below is in logical terms.
                if (mIsRtl)
                    index = mTabPageInfoList.length - 1 - index;
                // A nonzero offset means a drag or animated scroll is in progress. Zero means the
                // pager rests exactly on a page.
                if (offset != 0) {
                    if (!mDoNotScroll) {
                        scrollPage(index, offset);
                    }
                    // Posted so the page receives the offset after the current callback returns.
                    // It goes to whichever tab is current when the post runs.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            SPageFragmentBase curTab = getCurTab();
                            if (curTab != null)
                                curTab.onPageScroll(offset);
                        }
                    });
                } else {
                    // Only a settle on a different page triggers updates. Landing back on the same
                    // page changes nothing.
                    if (index != mCurPageIndex) {
                        log("onScrolledAtPage at " + index);
                        onScrolledAtPage(index);
                        if (mHandler == null)
                            mHandler = new Handler();
                        // The 30 ms delay lets onScrolledAtPage's nav refresh, which resets every
                        // tab's scale to 1, happen before the pop-up animation starts from 1.0.
                        mHandler.postDelayed(mAnimRunnable, 30);
                    }
                }
            }

            @Override
            public void onPageSelected(int index) {
                log("onPageSelected: " + index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log("onPageScrollStateChanged: " + state);
                if (!mUpdateFinished)
                    return;
                // Reaching idle resets the per-drag offset tracking.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    scrollPageReset();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        mViewPager.setAdapter(new TabPagerAdapter(this, fm, mTabPageInfoList.length));

        updateTitle();
        updateTopButton();
        setupNav();
        scrollPageReset();

        // From here on, scroll callbacks and selectPage act immediately.
        mUpdateFinished = true;

        // Replays the pending selection. With mUpdateFinished now true, selectPage also clears
        // mToSelectPageIndex.
        selectPage(mToSelectPageIndex);
    }

    private SPageFragmentBase getCurTab() {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        if (adapter == null)
            return null;
        int curItem = mViewPager.getCurrentItem();
        // For a FragmentPagerAdapter, instantiateItem returns the fragment already attached for
        // that position, creating it through getItem if needed. The cast requires createPage to
        // return SPageFragmentBase.
        return (SPageFragmentBase)adapter.instantiateItem(mViewPager, curItem);
    }

    private SPageFragmentBase getTab(int i) {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        // Out-of-range indexes and a missing adapter give null, so callers only need a null check.
        if (adapter == null || i < 0 || i >= adapter.getCount())
            return null;
        return (SPageFragmentBase)adapter.instantiateItem(mViewPager, i);
    }

    private int getTabCount() {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        if (adapter == null)
            return 0;
        return adapter.getCount();
    }

    /**
     * Builds the tab bar once: it sets each tab's icon, label, visibility and click listener for
     * the chosen style. updateNav later refreshes only the highlight.
     */
    private void setupNav() {
        if (mTabPageInfoList == null || mTabPageInfoList.length == 0)
            return;

        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        LinearLayout line = findViewById(R.id.slib_avt_lay_line);
        if (showTabIcons) {
            // Bottom-tab style only: the center button shows when centerButtonResId is set. Its
            // clicks report the current logical page to onCreatedCenterButtonClicked's hook,
            // onCenterButtonClicked.
            mRedDotHostParent = nav;
            nav.setVisibility(View.VISIBLE);
            if (line != null)
                line.setVisibility(View.VISIBLE);

            if (tabStyle == TAB_STYLE_BOTTOM_TAB) {
                ImageView centerBtn = findViewById(R.id.slib_avt_sib_center);
                if (centerButtonResId == 0)
                    centerBtn.setVisibility(View.GONE);
                else {
                    centerBtn.setImageResource(centerButtonResId);
                    centerBtn.setVisibility(View.VISIBLE);
                }
                centerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCenterButtonClicked(mCurPageIndex);
                    }
                });
            }

            // Center-top layout: two leading children, then three children per tab
            int start = 0;
            int step = 1;

            if (tabStyle == TAB_STYLE_CENTER_TOP) {
                start = 2;
                step = 3;
            }

            // Bottom-tab slot mapping: children 0..2 hold the first (n+1)/2 pages, child 3 is the
            // center slot, and children 4 and up hold the rest. With n = 5, children 0,1,2 show
            // pages 0,1,2 and children 4,5 show pages 3,4 (index = i + 3 - 4). With n = 4,
            // children 0,1 and 4,5 show pages 0,1 and 2,3.
            for (int i = 0; i < (nav.getChildCount() - start) / step; i++) {
                boolean visible = true;
                int index = i;
                switch (tabStyle) {
                    case TAB_STYLE_BOTTOM_TAB:
                        if (i == 3) {
                            if (centerButtonResId == 0) {
                                nav.getChildAt(i).setVisibility(View.GONE);
                            } else {
                                nav.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                            continue;
                        }
                        else if (i >= 3) {
                            visible = i <= mTabPageInfoList.length / 2 + 3;
                            index = i + (mTabPageInfoList.length + 1) / 2 - 4;
                        } else {
                            visible = i <= (mTabPageInfoList.length - 1) / 2;
                        }
                        break;
                    case TAB_STYLE_ALL_TOP:
                        // Returning ends setupNav entirely, so no child past the sixth tab is
                        // touched.
                        if (i >= TAB_PAGE_MAX)
                            return;
                        visible = i < mTabPageInfoList.length;
                        break;
                    case TAB_STYLE_CENTER_TOP:
                        if (i >= TAB_PAGE_MAX)
                            return;
                        visible = i < mTabPageInfoList.length;
                        break;
                    default:
                        visible = i < mTabPageInfoList.length;
                        break;
                }
                log("== i " + i);
                log("== index " + index);
                log("== visible " + visible);

                if (tabStyle == TAB_STYLE_CENTER_TOP) {
                    // Each center-top tab is a triple of background view, icon and label, starting
                    // at child 2. All three are shown or hidden together, and both the icon and
                    // the label switch pages.
                    View ibv = nav.getChildAt(start + i * step);
                    ImageView iv = (ImageView) nav.getChildAt(start + i * step + 1);
                    TextView tv = (TextView) nav.getChildAt(start + i * step + 2);
                    if (visible) {
                        setupTabItems(iv, tv, mTabPageInfoList[i], i);
                        ibv.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        final int pageIndex = i;
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTabItemClick(pageIndex);
                            }
                        });
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTabItemClick(pageIndex);
                            }
                        });
                    } else {
                        ibv.setVisibility(View.GONE);
                        iv.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    // Other styles expect each tab child to be a LinearLayout whose child 0 is the
                    // icon and child 1 the label.
                    LinearLayout ll = (LinearLayout) nav.getChildAt(i);
                    if (visible) {
                        setupTabItems((ImageView) ll.getChildAt(0), (TextView) ll.getChildAt(1), mTabPageInfoList[index], index);
                        ll.setVisibility(View.VISIBLE);
                        // Captures the logical page, not the slot, so the bottom-tab right side
                        // opens the right page.
                        final int index1 = index;
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTabItemClick(index1);
                            }
                        });
                    } else {
                        ll.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            nav.setVisibility(View.GONE);
            if (line != null)
                line.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a logical page to a pager position and jumps there. mDoNotScroll keeps the all-top
     * scale effect from animating during the jump.
     */
    private void onTabItemClick(int i) {
        mDoNotScroll = true;
        int index = i;
        if (mIsRtl)
            index = mTabPageInfoList.length - 1 - index;
        mViewPager.setCurrentItem(index);
    }

    private void updateTitle() {
        log("updateTitle: " + mCurPageIndex);

        View titleLay = findViewById(R.id.slib_avt_lay_title);
        if (titleLay == null)
            return;

        if (showHeader) {
            titleLay.setVisibility(View.VISIBLE);

            if (mTabPageInfoList == null || mTabPageInfoList.length == 0)
                return;

            // Clamps an out-of-range home or current page to the last page, so later lookups in
            // this class stay in bounds.
            if (mCurPageIndex >= mTabPageInfoList.length)
                mCurPageIndex = mTabPageInfoList.length - 1;

            STabPageInfo info = mTabPageInfoList[mCurPageIndex];
            STextView title = findViewById(R.id.slib_avt_stv_title);
            // A non-null title string wins over titleResId. With neither set, the title is empty.
            String str = "";
            if (info.title != null)
                str = info.title;
            else if (info.titleResId != 0)
                str = getString(info.titleResId);
            title.setText(str);
            // The listener looks up the current tab at click time, so it stays valid after page
            // changes.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPageFragmentBase tab = getCurTab();
                    if (tab != null)
                        tab.onTitleBtnClick();
                }
            });
            View left = findViewById(R.id.slib_avt_sib_button_left);
            View leftGap = findViewById(R.id.slib_avt_v_gap_left);
            if (left != null) {
                // INVISIBLE keeps the left button's space, so a centered title stays centered.
                // GONE collapses it. updateTopButton, called after this, shows the button again if
                // the page defines one.
                if (centerHeader) {
                    left.setVisibility(View.INVISIBLE);
                    leftGap.setVisibility(View.INVISIBLE);
                } else {
                    left.setVisibility(View.GONE);
                    leftGap.setVisibility(View.GONE);
                }
            }

            if (info.titleDrawableLeftResId == 0 && info.titleDrawableRightResId == 0)
                title.setDrawables(0, 0);
            else
                title.setDrawables(info.titleDrawableLeftResId, info.titleDrawableRightResId);

            View statusBar = findViewById(R.id.slib_avt_lay_status_bar);
            // The status bar and title bar share one background: either the gradient drawable or
            // the current page's title color.
            if (gradientHeader) {
                statusBar.setBackgroundResource(R.drawable.xml_tab_header_bg);
                titleLay.setBackgroundResource(R.drawable.xml_tab_header_bg);
            } else {
                int color = ContextCompat.getColor(this, info.titleColorResId);
                statusBar.setBackgroundColor(color);
                titleLay.setBackgroundColor(color);
            }
        } else {
            titleLay.setVisibility(View.GONE);
        }
    }

    public void setStatusBarColor(int color) {
        View statusBar = findViewById(R.id.slib_avt_lay_status_bar);
        statusBar.setBackgroundColor(color);
    }

    /**
     * Restores the status bar to what updateTitle would set for the current page, or to
     * transparent when there is no header.
     */
    public void clrStatusBarColor() {
        View statusBar = findViewById(R.id.slib_avt_lay_status_bar);
        if (showHeader) {
            if (gradientHeader)
                statusBar.setBackgroundResource(R.drawable.xml_tab_header_bg);
            else {
                int color = ContextCompat.getColor(this, mTabPageInfoList[mCurPageIndex].titleColorResId);
                statusBar.setBackgroundColor(color);
            }
        } else {
            statusBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Stores the text on any page, but redraws only when that page is current. Passing null falls
     * back to the page's titleResId.
     */
    public void setTitle(int i, String title) {
        if (showHeader && i >= 0 && i < mTabPageInfoList.length) {
            mTabPageInfoList[i].title = title;
            STextView sTitle = findViewById(R.id.slib_avt_stv_title);
            if (sTitle != null && i == mCurPageIndex) {
                String str = "";
                if (mTabPageInfoList[i].title != null)
                    str = mTabPageInfoList[i].title;
                else if (mTabPageInfoList[i].titleResId != 0)
                    str = getString(mTabPageInfoList[i].titleResId);
                sTitle.setText(str);
            }
        }
    }

    /**
     * Stores both top buttons for page i. A nonzero resource takes precedence over the URL when
     * shown. The buttons redraw immediately only for the current page.
     */
    public void setTopButton(int i, int resId, int leftResId, String url, String leftUrl) {
        if (i >= 0 && i < mTabPageInfoList.length) {
            mTabPageInfoList[i].pageTopBtnResId = resId;
            mTabPageInfoList[i].pageTopBtnUrl = url;
            mTabPageInfoList[i].pageTopBtnLeftResId = leftResId;
            mTabPageInfoList[i].pageTopBtnLeftUrl = leftUrl;
            if (i == mCurPageIndex)
                updateTopButton();
        }
    }

    private void updateTopButton() {
        STabPageInfo info = mTabPageInfoList[mCurPageIndex];
        // The right button is prepared first, then the left. Each gets a listener only when
        // prepareTopButton returns a view, meaning it has an icon or an image to show.
        ImageView iv = prepareTopButton(R.id.slib_avt_sib_button, info.pageTopBtnResId, info.pageTopBtnUrl);
        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPageFragmentBase tab = getCurTab();
                    if (tab != null)
                        tab.onTopBtnClick();
                }
            });
        }
        iv = prepareTopButton(R.id.slib_avt_sib_button_left, info.pageTopBtnLeftResId, info.pageTopBtnLeftUrl);
        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPageFragmentBase tab = getCurTab();
                    if (tab != null)
                        tab.onTopBtnLeftClick();
                }
            });
        }
    }

    /**
     * Chooses how a top button looks: a resource gives a 48dp CENTER icon, a non-empty URL gives a
     * 34dp image loaded by Glide with rounded corners, and neither hides the button and returns
     * null. A missing view is returned as null.
     */
    private ImageView prepareTopButton(int viewId, int resId, String url) {
        ImageView iv = findViewById(viewId);
        if (iv != null) {
            if (resId != 0) {
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(resId);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                lp.leftMargin = 0;
                lp.width = SScreen.dp2Px(ICON_HEIGHT_IN_DP);
                lp.height = SScreen.dp2Px(ICON_HEIGHT_IN_DP);
                iv.setLayoutParams(lp);
            } else if (url != null && !url.isEmpty()) {
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int margin = SScreen.dp2Px(URL_MARGIN_IN_DP);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                lp.topMargin = margin;
                lp.bottomMargin = margin;
                lp.rightMargin = margin;
                lp.leftMargin = margin;
                lp.width = SScreen.dp2Px(URL_HEIGHT_IN_DP);
                lp.height = SScreen.dp2Px(URL_HEIGHT_IN_DP);
                iv.setLayoutParams(lp);
                try {
                    // A radius of half the 34dp side rounds the square image into a circle.
                    int radius = SScreen.dp2Px(URL_HEIGHT_IN_DP) / 2;
                    Glide.with(this)
                            .load(url)
                            .apply(new RequestOptions()
                                    .transforms(new RoundedCorners(radius)))
                            .into(iv);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            } else {
                // Center-top headers and centered bottom-tab headers keep the empty slot
                // (INVISIBLE) so the title does not shift. Other layouts collapse it.
                if (tabStyle == TAB_STYLE_CENTER_TOP || (tabStyle == TAB_STYLE_BOTTOM_TAB && centerHeader))
                    iv.setVisibility(View.INVISIBLE);
                else
                    iv.setVisibility(View.GONE);
                // Clears the listener so a hidden button keeps no handler from an earlier page.
                iv.setOnClickListener(null);
                return null;
            }
        }
        return iv;
    }

    /**
     * Changes only the icon resource. Any stored URL stays and is used again if the resource is
     * later set to zero.
     */
    public void setTopButton(int i, int resId) {
        if (i >= 0 && i < mTabPageInfoList.length) {
            mTabPageInfoList[i].pageTopBtnResId = resId;
            if (i == mCurPageIndex)
                updateTopButton();
        }
    }

    void onRdmUpdate() {
        rdm.onResume();
    }

    /**
     * Places or hides the red dot. It uses a tab icon in the bottom-tab style when
     * faqRedDotPageIndex is set, otherwise one of the top buttons when faqRedDotButtonIndex is
     * set. Before the nav is measured it retries every 10 ms.
     */
    private void updateRedDot(final boolean redDotVisibility) {
        final View v = findViewById(R.id.slib_avt_iv_red_dot);
        if (v == null)
            return;

        if (!redDotVisibility) {
            v.setVisibility(View.INVISIBLE);
        } else {
            LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
            if (showTabIcons && tabStyle == TAB_STYLE_BOTTOM_TAB && faqRedDotPageIndex >= 0) {
                int index = faqRedDotPageIndex;
                // Inverse of setupNav's slot mapping. With n = 5 pages, page 3 is above (5 - 1) /
                // 2 = 2, so it maps to child 3 + 4 - 3 = 4.
                if (faqRedDotPageIndex > (mTabPageInfoList.length - 1) / 2)
                    index = faqRedDotPageIndex + 4 - (mTabPageInfoList.length + 1) / 2;

                if (index < 0 || index >= nav.getChildCount()) {
                    v.setVisibility(View.INVISIBLE);
                    return;
                }

                LinearLayout ll = (LinearLayout) nav.getChildAt(index);
                if (nav.getWidth() <= 0 || nav.getHeight() <= 0) {
                    // Layout not measured yet, retry shortly
                    v.setVisibility(View.INVISIBLE);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRedDot(redDotVisibility);
                        }
                    }, 10);
                } else {
                    v.setVisibility(View.VISIBLE);
                    float redNavX = nav.getX();
                    float redNavY = nav.getY();

                    float redLLX = ll.getX() + redNavX;
                    float redLLY = ll.getY() + redNavY;
                    float redIconX = redLLX + ll.getChildAt(0).getX();
                    float redIconY = redLLY + ll.getChildAt(0).getY();

                    // Puts the dot at the right edge of a nominal icon centered in the icon view.
                    // With an icon view 60px wide and 18dp = 36px, x = left + (60 + 36) / 2 = left
                    // + 48, the right edge of a 36px icon spanning 12..48.
                    float redX = redIconX + (ll.getChildAt(0).getWidth() + SScreen.dp2Px(tabIconWidthDp)) / 2.0f;
                    // Raises the dot by 30% of its own height, so it overlaps the icon's top edge.
                    float redY = redIconY - v.getHeight() * 0.3F;

                    v.setX(redX);
                    v.setY(redY);
                }
            } else if ((tabStyle != TAB_STYLE_BOTTOM_TAB && tabStyle != TAB_STYLE_CENTER_TOP) || faqRedDotButtonIndex < 0) {
                v.setVisibility(View.INVISIBLE);
            } else {
                if (nav.getWidth() <= 0 || nav.getHeight() <= 0) {
                    // Layout not measured yet, retry shortly
                    v.setVisibility(View.INVISIBLE);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRedDot(redDotVisibility);
                        }
                    }, 10);
                } else {
                    View redDotRefView;
                    if (faqRedDotButtonIndex == 0)
                        redDotRefView = findViewById(R.id.slib_avt_sib_button_left);
                    else
                        redDotRefView = findViewById(R.id.slib_avt_sib_button);

                    v.setVisibility(View.VISIBLE);
                    float redNavX = nav.getX();
                    float redNavY = nav.getY();

                    // Anchors at the reference button's right edge, adding the nav's offset, then
                    // applies the configurable dp offsets (by default 16dp left and 9dp down).
                    float redRefViewX = redDotRefView.getX() + redNavX + redDotRefView.getWidth();
                    float redRefViewY = redDotRefView.getY() + redNavY;

                    float redX = redRefViewX + SScreen.dpToPx(faqRedDotButtonOffsetDpX);
                    float redY = redRefViewY + SScreen.dpToPx(faqRedDotButtonOffsetDpY);

                    v.setX(redX);
                    v.setY(redY);
                }
            }
        }
    }

    /**
     * Refreshes the tab highlight after the current page changes. It uses the same slot mapping as
     * setupNav, but does not rebind listeners or change visibility outside the center-top style.
     */
    private void updateNav() {
        if (!showTabIcons || mTabPageInfoList == null || mTabPageInfoList.length == 0)
            return;

        log("updateNav: " + mCurPageIndex);

        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);

        for (int i = 0; i < (nav.getChildCount() - (tabStyle == TAB_STYLE_CENTER_TOP ? 2 : 0)) / (tabStyle == TAB_STYLE_CENTER_TOP ? 3 : 1); i ++) {
            boolean visible = true;
            int index = i;
            LinearLayout ll = null;
            if (tabStyle != TAB_STYLE_CENTER_TOP) {
                // Bottom-left pivot and unit scale undo any shrink scrollPage applied during the
                // drag. Every non-center-top child, including slot 3, is cast to LinearLayout
                // here.
                ll = (LinearLayout) nav.getChildAt(i);
                ll.setPivotX(0);
                ll.setPivotY(ll.getHeight());
                ll.setScaleX(1);
                ll.setScaleY(1);
            }
            switch (tabStyle) {
                case TAB_STYLE_BOTTOM_TAB:
                    if (i == 3) {
                        if (centerButtonResId == 0) {
                            nav.getChildAt(i).setVisibility(View.GONE);
                        } else {
                            nav.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        continue;
                    }
                    else if (i >= 3) {
                        visible = i <= mTabPageInfoList.length / 2 + 3;
                        index = i + (mTabPageInfoList.length + 1) / 2 - 4;
                    } else {
                        visible = i <= (mTabPageInfoList.length - 1) / 2;
                    }
                    break;
                case TAB_STYLE_ALL_TOP:
                    if (i >= TAB_PAGE_MAX)
                        return;
                    visible = i < mTabPageInfoList.length;
                    break;
                case TAB_STYLE_CENTER_TOP:
                    if (i >= TAB_PAGE_MAX)
                        return;
                    visible = i < mTabPageInfoList.length;
                    break;
                default:
                    visible = i < mTabPageInfoList.length;
                    break;
            }

            if (tabStyle == TAB_STYLE_CENTER_TOP) {
                View ibv = nav.getChildAt(2 + i * 3);
                ImageView iv = (ImageView) nav.getChildAt(2 + i * 3 + 1);
                TextView tv = (TextView) nav.getChildAt(2 + i * 3 + 2);
                if (visible) {
                    ibv.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    setupTabItems(iv, tv, mTabPageInfoList[i], i);
                } else {
                    ibv.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (visible)
                    setupTabItems((ImageView) ll.getChildAt(0), (TextView) ll.getChildAt(1), mTabPageInfoList[index], index);
            }

            log("-- i " + i);
            log("-- index " + index);
            log("-- visible " + visible);
        }
    }

    /**
     * Styles one tab as selected or not by comparing its logical index with mCurPageIndex. The
     * selected tab gets pageHiIconResId and the page's title color. The others get pageBgIconResId
     * and colorTabDimmed. An icon resource of zero hides the icon.
     */
    private void setupTabItems(ImageView icon, TextView title, STabPageInfo info, int i) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)icon.getLayoutParams();
        log("mCurPageIndex " + mCurPageIndex);
        log("mCurPageIndex i " + i);
        if (i == mCurPageIndex) {
            // All-top enlarges the selected icon and shows only its label. Center-top shows every
            // label, with 18dp text for the selected tab and 15dp for the rest.
            if (tabStyle == TAB_STYLE_ALL_TOP) {
                lp.width = SScreen.dp2Px(TOP_ICON_MAJOR_SIZE_IN_DP);
                lp.height = SScreen.dp2Px(TOP_ICON_MAJOR_SIZE_IN_DP);
                lp.topMargin = SScreen.dp2Px(0);
                title.setVisibility(View.VISIBLE);
            } else if (tabStyle == TAB_STYLE_CENTER_TOP) {
                title.setVisibility(View.VISIBLE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (info.pageHiIconResId == 0)
                icon.setVisibility(View.GONE);
            else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(info.pageHiIconResId);
            }
            title.setTextColor(ContextCompat.getColor(this, info.titleColorResId));
        } else {
            if (tabStyle == TAB_STYLE_ALL_TOP) {
                lp.width = SScreen.dp2Px(TOP_ICON_MINOR_SIZE_IN_DP);
                lp.height = SScreen.dp2Px(TOP_ICON_MINOR_SIZE_IN_DP);
                lp.topMargin = SScreen.dp2Px(TOP_ICON_MARGIN_SIZE_IN_DP);
                title.setVisibility(View.GONE);
            } else if (tabStyle == TAB_STYLE_CENTER_TOP) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                title.setVisibility(View.VISIBLE);
            }
            if (info.pageBgIconResId == 0)
                icon.setVisibility(View.GONE);
            else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(info.pageBgIconResId);
            }
            title.setTextColor(ContextCompat.getColor(this, R.color.colorTabDimmed));
        }
        // Only the all-top style edits sizes, so only it writes the layout params back.
        if (tabStyle == TAB_STYLE_ALL_TOP)
            icon.setLayoutParams(lp);
        // tabNameResId must name a string resource, since it is read unconditionally.
        title.setText(getString(info.tabNameResId));

        // Resets alpha so a tab never stays partly faded.
        icon.setAlpha(1.0f);
        title.setAlpha(1.0f);
    }

    /**
     * Hook for the bottom-tab center button. It receives the current logical page, and by default
     * does nothing visible.
     */
    protected void onCenterButtonClicked(int index) {
        log("onCenterButtonClicked " + index);
    }

    /**
     * Stores the title drawables on page i and applies them at once if that page is current.
     */
    public void setTitleDrawables(int i, int leftResId, int rightResId) {
        if (showHeader && i >= 0 && i < mTabPageInfoList.length) {
            STabPageInfo info = mTabPageInfoList[i];
            info.titleDrawableLeftResId = leftResId;
            info.titleDrawableRightResId = rightResId;
            if (i == mCurPageIndex) {
                STextView stv = findViewById(R.id.slib_avt_stv_title);
                if (info.titleDrawableLeftResId == 0 && info.titleDrawableRightResId == 0)
                    stv.setDrawables(0, 0);
                else
                    stv.setDrawables(info.titleDrawableLeftResId, info.titleDrawableRightResId);
            }
        }
    }

    public void setBgColor(int color) {
        View body = findViewById(R.id.slib_avt_lay_body);
        body.setBackgroundColor(color);
    }

    /**
     * Animated jump to a logical page. Unlike selectPage, it clears mDoNotScroll, so the all-top
     * scale follows the scroll. It does not defer before init finishes.
     */
    public void scrollToPage(int index) {
        if (mTabPageInfoList == null || index >= mTabPageInfoList.length)
            return;

        mDoNotScroll = false;

        int _index = index;
        if (mIsRtl)
            _index = mTabPageInfoList.length - 1 - _index;
        mViewPager.setCurrentItem(_index);
    }

    /**
     * Selects a logical page. Calls made before init finishes are stored and replayed at its end,
     * and calls with an out-of-range index are ignored.
     */
    public void selectPage(int index) {
        if (mTabPageInfoList == null || index < 0 || index >= mTabPageInfoList.length)
            return;

        log("selectPage out " + index);

        if (!mUpdateFinished) {
            mToSelectPageIndex = index;
            return;
        } else
            mToSelectPageIndex = -1;

        log("selectPage in " + index);

        mDoNotScroll = true;
        int _index = index;
        if (mIsRtl)
            _index = mTabPageInfoList.length - 1 - _index;
        mViewPager.setCurrentItem(_index);
    }

    /**
     * Runs once per settle on a new page. It commits the new current page, then refreshes the
     * header pieces and the tab bar. Only the bottom-tab style redraws the title here.
     */
    private void onScrolledAtPage(int index) {
        if (mTabPageInfoList == null || index >= mTabPageInfoList.length)
            return;

        log("onScrolledAtPage");

        mDoNotScroll = false;
        mCurPageIndex = index;
        if (tabStyle == TAB_STYLE_BOTTOM_TAB)
            updateTitle();
        updateTopButton();
        updateNav();
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    /**
     * All-top only: shrinks the current tab toward 0.7 as the drag moves away from it. Leaving
     * page 2 toward 3 gives index 2 and offset 0.4, so a = 0.6 and the scale is 0.7 + 0.3 * 0.6 =
     * 0.88. Dragging toward page 1 gives index 1, and a = offset falls from 1 toward 0.
     */
    private void scrollPage(int index, float offset) {
        if (tabStyle != TAB_STYLE_ALL_TOP)
            return;

        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        if (mCurPageIndex < 0 || mCurPageIndex >= nav.getChildCount())
            return;

        LinearLayout ll = (LinearLayout) nav.getChildAt(mCurPageIndex);
        float a = index == mCurPageIndex ? 1 - offset : offset;
        float mat = ALL_TOP_BASE_SCALE + (1 - ALL_TOP_BASE_SCALE) * a;
        ll.setScaleX(mat);
        ll.setScaleY(mat);
    }

    /**
     * Scale of the current all-top tab once a drag has fully left it.
     */
    private static final float ALL_TOP_BASE_SCALE = 0.7f;

    private static final float NAV_POP_UP_SCALE = 1.2f;
    private static final int NAV_ANIM_DURATION = 200;
    /**
     * Created lazily in onPageScrolled and dropped in onPause along with its pending pop-up.
     */
    private Handler mHandler;
    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            navPopUp();
        }
    };

    /**
     * ALL_TOP only. It grows the current tab from 1.0 to 1.2 over 200 ms, then navResume shrinks
     * it back. Any running set is cancelled first, without its end callback.
     */
    private void navPopUp() {
        if (tabStyle != TAB_STYLE_ALL_TOP)
            return;

        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        if (mCurPageIndex < 0 || mCurPageIndex >= nav.getChildCount())
            return;

        LinearLayout ll = (LinearLayout) nav.getChildAt(mCurPageIndex);

        if (mAnimatorSet != null) {
            // Without its listeners, the cancelled set starts no shrink that would fight this grow.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animations = new ArrayList<>();

        ObjectAnimator scaleX = new ObjectAnimator();
        scaleX.setTarget(ll);
        scaleX.setPropertyName("scaleX");
        scaleX.setFloatValues(1.0f, NAV_POP_UP_SCALE);
        animations.add(scaleX);

        ObjectAnimator scaleY = new ObjectAnimator();
        scaleY.setTarget(ll);
        scaleY.setPropertyName("scaleY");
        scaleY.setFloatValues(1.0f, NAV_POP_UP_SCALE);
        animations.add(scaleY);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(NAV_ANIM_DURATION);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chains into the shrink. mAnimatorSet still refers to this set here, so
                // navResume's null check passes.
                navResume();
            }
        });

        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    /**
     * Scales the current tab from 1.2 back to 1.0 in half the pop-up time (100 ms). It does
     * nothing when no animation set is recorded or the style is not all-top.
     */
    private void navResume() {
        if (mAnimatorSet == null || tabStyle != TAB_STYLE_ALL_TOP)
            return;

        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        if (mCurPageIndex < 0 || mCurPageIndex >= nav.getChildCount())
            return;

        LinearLayout ll = (LinearLayout) nav.getChildAt(mCurPageIndex);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animations = new ArrayList<>();

        ObjectAnimator scaleX = new ObjectAnimator();
        scaleX.setTarget(ll);
        scaleX.setPropertyName("scaleX");
        scaleX.setFloatValues(NAV_POP_UP_SCALE, 1.0f);
        animations.add(scaleX);

        ObjectAnimator scaleY = new ObjectAnimator();
        scaleY.setTarget(ll);
        scaleY.setPropertyName("scaleY");
        scaleY.setFloatValues(NAV_POP_UP_SCALE, 1.0f);
        animations.add(scaleY);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(NAV_ANIM_DURATION / 2);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the field marks that no animation is running, so the next navPopUp has
                // nothing to cancel.
                mAnimatorSet = null;
            }
        });

        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    private float mPrevOffset = 0;

    private void scrollPageAlpha(int index, float offset) {
        if (!showTabIcons)
            return;
    }

    /**
     * Called at the end of init and whenever the pager goes idle.
     */
    private void scrollPageReset() {
        mPrevOffset = 0;
    }

    /**
     * Receives a logical page index, already mirrored back from the pager position in RTL. The
     * result is what getCurTab and getTab cast and return.
     */
    protected abstract SPageFragmentBase createPage(int index);

    /**
     * Posted to run after the current message, so update() reaches whichever page is current at
     * that moment.
     */
    protected void updateCurrentPage() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SPageFragmentBase tab = getCurTab();
                if (tab != null)
                    tab.update();
            }
        });
    }

    /**
     * Discards its message, so every log call in this class produces no output.
     */
    private static void log(String msg) {
    }
}
