/*
 * Shows the current, non-archived records with an add button and an empty-list placeholder, using
 * the same flag scheme as PageArchived but mirrored: a type change here flags the archive page.
 * update runs its work 10 ms later through SHandler. There it refreshes the storage permission;
 * when DataController has a pending notify record it opens that record in ViewActivity, and
 * otherwise it rebuilds the list. Edits and additions come back through EditActivity result codes:
 * 4 and 5 reload the items and swap them into the existing view, 6 deletes. Pin changes and
 * deletions also refresh the service notification and widgets.
 */
package com.velsadex.afterwards;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PageToday extends SPageFragmentBase {
    private static final String TAG = "PageToday";

    private static final boolean DEBUG = false;

    private DataController mDc;
    private STextButton mStbTypeSel;
    private List<SListViewItem> mItemList;
    /**
     * Placeholder shown while the list is empty; tapping it starts adding a record.
     */
    private View mEmptyView;
    private int mMenuOpenedAt = -1;
    private Record mCurRecord;

    public PageToday() {
        super(R.layout.page_today);
    }

    @Override
    protected void init() {
        log("init");
        MainActivity myHost = (MainActivity) getHost();
        if (myHost != null) {
            // This page's red dot goes in the first slot, PageArchived's in the second.
            myHost.rdmRegister(findViewById(R.id.lay_main_red_dot), null);
        }

        mDc = DataController.getInstance(getContext());

        findViewById(R.id.sib_main_settings).setOnClickListener(v -> {
            if (myHost != null) {
                Intent intent = new Intent(myHost, SettingsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.sib_main_add).setOnClickListener(v -> {
            addNewRecord();
        });

        mStbTypeSel = findViewById(R.id.stb_main_types);
        mStbTypeSel.setOnClickListener(v -> {
            TypeSelDialog.showDialog(myHost, type -> {
                mStbTypeSel.setText(type.name);
                updateList();
                mDc.setListUpdatedFlag(DataController.PAGE_ARCHIVE);
            });
        });
        STextButton stb = findViewById(R.id.stb_main_indicator);
        stb.setOnClickListener(v -> {
            if (myHost != null) {
                // Page 1 is the archive page.
                myHost.scrollToPage(1);
            }
        });
        mEmptyView = findViewById(R.id.lay_main_empty);
        mEmptyView.setOnClickListener(v -> addNewRecord());

        mDc.setListUpdatedFlag(DataController.PAGE_TODAY);
    }

    @Override
    public void update() {
        // The body runs as a later message, 10 ms after update returns, so the host is fetched
        // again inside it.
        new SHandler().postDelayed(() -> {
            MainActivity host = (MainActivity) getHost();
            if (host != null) {
                host.setBgColor(0xFFFFFFFF);

                // The permission is rechecked on every update here, while PageArchived checks it
                // only in init.
                boolean oriPermission = Record.hasStoragePermission();
                Record.setHasStoragePermission(host.hasStoragePermission());
                if (oriPermission != Record.hasStoragePermission()) {
                    mDc.setListUpdatedFlag();
                }
            }

            log("update " + mDc.isListUpdated(DataController.PAGE_TODAY));
            tryCloseOptionMenu();
            List<?> types = mDc.getTypes();
            mStbTypeSel.setText(((RecordType) types.get(mDc.getCurTypeIndex())).name);

            // For a pending notify record the page calls notify, opens the record and returns,
            // skipping the empty-view step; the list is rebuilt only if ViewActivity reports 1.
            Record notifyRecord = mDc.getNotifyRecord();
            if (notifyRecord != null) {
                mDc.notify(notifyRecord);
                if (host != null) {
                    mCurRecord = notifyRecord;
                    ViewActivity.startActivityForResult(host, null, notifyRecord.id, mCurRecord.method, (resultCode, data) -> {
                        if (resultCode == 1) {
                            updateList();
                        }
                    });
                    return;
                } else {
                    updateList();
                }
            } else {
                // Unlike PageArchived, the list is rebuilt on every update; this page's flag is
                // only logged, never cleared here.
                updateList();
            }

            // mItemList stays null while updateList has always returned early for lack of a host.
            if (mItemList != null) {
                if (mItemList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }, 10);
    }

    @Override
    public void onPause() {
        super.onPause();
        tryCloseOptionMenu();
    }

    @Override
    public boolean onBackPressed() {
        return tryCloseOptionMenu() || super.onBackPressed();
    }

    private boolean tryCloseOptionMenu() {
        // The -1 short-circuit keeps mItemList unread before the first updateList; the upper bound
        // drops an index from a longer, older list.
        if (mMenuOpenedAt >= 0 && mMenuOpenedAt < mItemList.size()) {
            RecordItem item = (RecordItem) mItemList.get(mMenuOpenedAt);
            item.closeOptionMenu();
            mMenuOpenedAt = -1;
            return true;
        }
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
            // false selects the non-archived records; handlers are attached before the view
            // receives them.
            mItemList = mDc.getRecords(false);

            LocalImagesTask.getInstance(host).check(mItemList);

            setupEventHandler();
        }

        SListView list = findViewById(R.id.slv_main_list);
        list.init(mItemList, RecordItem.getLayoutResMap());
        list.setEnterAnim(1);

        // The placeholder follows the size of the new list.
        if (mItemList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Blank taps and scroll starts close any open menu.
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
                    // A click with a menu open only closes it; otherwise it opens this item's menu
                    // and stores its position.
                    if (!tryCloseOptionMenu()) {
                        item.openOptionMenu();
                        mMenuOpenedAt = item.position;
                    }
                }

                @Override
                public void onOptionClick(RecordItem item, int index, View view) {
                    switch (index) {
                        case RecordItem.OPT_INDEX_TOP:
                            // Pinning changes order, so after saving and rebuilding, the service
                            // notification and widgets are refreshed too.
                            item.setAtTop(!item.record.atTop);
                            mDc.editRecord(item.record);
                            updateList();
                            DataController.updateServiceNotification(host);
                            DataController.updateWidgets(host);
                            break;
                        case RecordItem.OPT_INDEX_EDIT:
                            mCurRecord = item.record;
                            EditActivity.startActivityForResult(host, mCurRecord.id, (resultCode, data) -> {
                                // Code 5 with data reloads the records and reattaches handlers
                                // before swapping them in with setItemList, instead of re-initing
                                // the view.
                                if (resultCode == 5) {
                                    if (data != null) {
                                        mItemList = mDc.getRecords(false);
                                        SListView list = findViewById(R.id.slv_main_list);
                                        setupEventHandler();
                                        list.setItemList(mItemList);
                                    }
                                } else if (resultCode == 6) {
                                    // Code 6 deletes the record held in mCurRecord, rebuilds, then
                                    // refreshes the notification and widgets.
                                    mDc.delRecord(mCurRecord);
                                    updateList();
                                    DataController.updateServiceNotification(host);
                                    DataController.updateWidgets(host);
                                }
                            });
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

    private void addNewRecord() {
        MainActivity host = (MainActivity) getHost();
        if (host == null) return;
        // The placeholder is hidden before the editor opens.
        findViewById(R.id.lay_main_empty).setVisibility(View.GONE);
        // The editor is started with -1 as the record id.
        EditActivity.startActivityForResult(host, -1, (resultCode, data) -> {
            if (resultCode == 4) {
                log("RESULT_CODE_ADDED");
                if (data != null) {
                    mItemList = mDc.getRecords(false);
                    SListView listView = findViewById(R.id.slv_main_list);
                    setupEventHandler();
                    listView.setItemList(mItemList);

                    // The new record is found by EXTRA_RESULT_ID. If it is missing, the loop ends
                    // with i equal to size and no scroll happens. Example: three items with the id
                    // at index 1 gives a scroll to position 1.
                    int id = data.getIntExtra(EditActivity.EXTRA_RESULT_ID, -1);
                    log("id " + id);
                    int i;
                    for (i = 0; i < mItemList.size(); i++) {
                        RecordItem rdi = (RecordItem) mItemList.get(i);
                        if (rdi.record.id == id) break;
                    }

                    log("position " + i);
                    if (i < mItemList.size()) {
                        listView.scrollToPosition(i);
                    }
                }
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
