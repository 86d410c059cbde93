package com.velsadex.slib.activity.tab;

/**
 * What STabsActivityBase shows for one tab page: header title and colour, tab name and icons,
 * title drawables and header buttons. A resource id of 0 means none.
 */
public class STabPageInfo {
    /** Header title; when null, titleResId is used. */
    public String title;
    public int titleResId;
    /** Colour resource of the header and of the current tab's name. */
    public int titleColorResId;
    public int tabNameResId;
    /** Tab icon while the page is current. */
    public int pageHiIconResId;
    /** Tab icon while the page is not current. */
    public int pageBgIconResId;
    public int titleDrawableLeftResId;
    public int titleDrawableRightResId;
    /** Right header button: an icon, or else an image URL. */
    public int pageTopBtnResId;
    public String pageTopBtnUrl;
    /** Left header button: an icon, or else an image URL. */
    public int pageTopBtnLeftResId;
    public String pageTopBtnLeftUrl;

    public STabPageInfo() {
    }
}
