/*
 * Shows the archived records on a tab page and keeps them in step with DataController through
 * per-page "list updated" flags. init raises this page's flag, and update rebuilds only while the
 * flag is set, then clears it. Picking a record type here rebuilds this list at once and flags the
 * today page, so that page rebuilds on its next update. Each rebuild replaces mItemList, attaches
 * a handler to every item and re-inits the SListView. Pinning, confirmed deletes and a full-screen
 * view that returns code 1 each end in another rebuild.
 */
package com.velsadex.afterwards;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab page for the records that getRecords(true) returns. At most one item's option menu is open
 * at a time, and its index is held in mMenuOpenedAt.
 */
public class PageArchived extends SPageFragmentBase {
    private static final String TAG = "PageArchived";

    private static final boolean DEBUG = false;

    private DataController mDc;
    private STextButton mStbTypeSel;
    private List<SListViewItem> mItemList;
    /**
     * -1 means no menu is open; tryCloseOptionMenu treats any index outside 0..size-1 the same
     * way.
     */
    private int mMenuOpenedAt = -1;
    /**
     * Set when an option is picked, so that callbacks that run later, such as the delete
     * confirmation in checkDel, know which record to act on.
     */
    private Record mCurRecord;

    public PageArchived() {
        super(R.layout.page_archived);
    }

    @Override
    protected void init() {
        log("init");
        MainActivity myHost = (MainActivity) getHost();
        if (myHost != null) {
            // The red-dot layout is passed in the second slot; PageToday passes its own in the
            // first.
            myHost.rdmRegister(null, findViewById(R.id.lay_arch_red_dot));
        }

        mDc = DataController.getInstance(getContext());
        if (myHost != null) {
            // Record caches the storage permission in a static. The no-argument setListUpdatedFlag
            // is called only when the host's answer differs from the cached one, for example
            // cached false and host true.
            boolean oriPermission = Record.hasStoragePermission();
            Record.setHasStoragePermission(myHost.hasStoragePermission());
            if (oriPermission != Record.hasStoragePermission()) {
                mDc.setListUpdatedFlag();
            }
        }

        findViewById(R.id.sib_arch_settings).setOnClickListener(v -> {
            if (myHost != null) {
                Intent intent = new Intent(myHost, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // The favorites button starts hidden; updateList shows it once getRecordTotal is above
        // zero.
        findViewById(R.id.sib_arch_like).setVisibility(View.INVISIBLE);
        findViewById(R.id.sib_arch_like).setOnClickListener(v -> {
            FavoriteActivity.startActivityForResult(myHost);
        });

        mStbTypeSel = findViewById(R.id.stb_arch_types);
        mStbTypeSel.setOnClickListener(v -> {
            TypeSelDialog.showDialog(myHost, type -> {
                mStbTypeSel.setText(type.name);
                updateList();
                mDc.setListUpdatedFlag(DataController.PAGE_TODAY);
            });
        });
        STextButton stb = findViewById(R.id.stb_arch_indicator);
        stb.setOnClickListener(v -> {
            if (myHost != null) {
                // Page 0 is the today page, which uses the mirror call with index 1.
                myHost.scrollToPage(0);
            }
        });

        // Raised here so the first update call builds the list.
        mDc.setListUpdatedFlag(DataController.PAGE_ARCHIVE);
    }

    @Override
    public void update() {
        MainActivity host = (MainActivity) getHost();
        if (host != null) {
            // Dark background for this page; PageToday sets white.
            host.setBgColor(0xFF333333);
        }
        log("update " + mDc.isListUpdated(DataController.PAGE_ARCHIVE));
        tryCloseOptionMenu();
        List<?> types = mDc.getTypes();
        // getCurTypeIndex has to be a valid index into getTypes, and the element is cast to
        // RecordType.
        RecordType curType = (RecordType) types.get(mDc.getCurTypeIndex());
        mStbTypeSel.setText(curType.name);
        // Rebuilding only while flagged lets repeated tab switches reuse the current list.
        if (mDc.isListUpdated(DataController.PAGE_ARCHIVE)) {
            updateList();
            mDc.clearListUpdatedFlag(DataController.PAGE_ARCHIVE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        tryCloseOptionMenu();
    }

    @Override
    public boolean onBackPressed() {
        // A back press first closes an open menu and is consumed; the base class sees it only when
        // no menu was open.
        return tryCloseOptionMenu() || super.onBackPressed();
    }

    private boolean tryCloseOptionMenu() {
        // With the index at -1 the size check is skipped, so mItemList is not read before
        // updateList has set it. The upper bound catches an index left over from a longer list.
        if (mMenuOpenedAt >= 0 && mMenuOpenedAt < mItemList.size()) {
            RecordItem item = (RecordItem) mItemList.get(mMenuOpenedAt);
            item.closeOptionMenu();
            mMenuOpenedAt = -1;
            return true;
        }
        // Reset even when out of range, so a stale index is dropped; false tells callers nothing
        // was closed.
        mMenuOpenedAt = -1;
        return false;
    }

    private void updateList() {
        MainActivity host = (MainActivity) getHost();
        if (host == null) {
            return;
        }
        if (mDc == null) {
            mItemList = new ArrayList<>();
        } else {
            // true selects the archived records. Images are checked and handlers attached before
            // the list view is given the items.
            mItemList = mDc.getRecords(true);

            LocalImagesTask.getInstance(host).check(mItemList);

            setupEventHandler();
        }

        if (mDc.getRecordTotal() > 0) {
            findViewById(R.id.sib_arch_like).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sib_arch_like).setVisibility(View.INVISIBLE);
        }
        SListView list = findViewById(R.id.slv_arch_list);
        // Each rebuild re-inits the view with the new list; taps on blank space and the start of a
        // scroll close any open menu.
        list.init(mItemList, RecordItem.getLayoutResMap());
        list.setEnterAnim(1);
        list.setOnBlankClickListener(v -> tryCloseOptionMenu());
        list.setScrollHandler(new SListView.ScrollHandler() {
            @Override
            public void onStartScroll(SListView v) {
                tryCloseOptionMenu();
            }

            @Override
            public void onScrolled(SListView v, int dx, int dy) {
            }

            @Override
            public void onEndScroll(SListView v) {
            }
        });

    }

    private void setupEventHandler() {
        MainActivity host = (MainActivity) getHost();
        for (SListViewItem item : mItemList) {
            RecordItem recordItem = (RecordItem) item;
            recordItem.setEventHandler(new RecordItem.EventHandler() {
                @Override
                public void onOptionMenuClosed() {
                    tryCloseOptionMenu();
                }

                @Override
                public void onClick(RecordItem item) {
                    // A click while a menu is open only closes it; otherwise this item's menu
                    // opens and its position is stored.
                    if (!tryCloseOptionMenu()) {
                        item.openOptionMenu();
                        mMenuOpenedAt = item.position;
                    }
                }

                @Override
                public void onOptionClick(RecordItem item, int index, View view) {
                    switch (index) {
                        case RecordItem.OPT_INDEX_TOP:
                            // Toggles pinning, saves the record and rebuilds so the order reflects
                            // the change.
                            item.setAtTop(!item.record.atTop);
                            mDc.editRecord(item.record);
                            updateList();
                            break;
                        case RecordItem.OPT_INDEX_DEL:
                            // Deletion goes through a confirmation window rather than happening
                            // here.
                            mCurRecord = item.record;
                            checkDel();
                            break;
                        case RecordItem.OPT_INDEX_FULLSCREEN:
                            mCurRecord = item.record;
                            ViewActivity.startActivityForResult(host, view, mCurRecord.id, mCurRecord.method, (resultCode, data) -> {
                                if (resultCode == 1) {
                                    updateList();
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    private void checkDel() {
        MainActivity host = (MainActivity) getHost();
        if (host == null) return;
        SPromptWindow win = new SPromptWindow(host);
        win.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
        win.setOnWindowClosed(result -> {
            // Only a result of 1 deletes the record held in mCurRecord and rebuilds.
            if (result == 1) {
                mDc.delRecord(mCurRecord);
                updateList();
            }
        });
        win.open(0, getString(R.string.del_question), null);
    }

    private static void log(String msg) {
        // DEBUG is false, so this is a no-op unless that constant is changed.
        if (DEBUG) Log.d(TAG, msg);
    }
}
