/*
 * Resolves the image URIs of records through the base image task, using one shared instance built
 * from the first context that asks for it. Each check variant runs parse on a record's imageUri. A
 * non-empty result replaces the URI in place; otherwise the original URI is collected and handed
 * to start. When nothing is left to fetch, the list variants call onResult at once, which fires
 * the handler stored by checkAll. check(Record) never calls onResult directly.
 */
package com.velsadex.afterwards;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class LocalImagesTask extends SLocalImagesTaskBase {
    private static final String TAG = "LocalImagesTask";
    private static final boolean DEBUG = false;

    private static LocalImagesTask sLocalImagesTask;

    private EventHandler mEventHandler;

    private LocalImagesTask(SActivityBase context, DataController dc) {
        super(context, dc);
    }

    /**
     * Not synchronized; once the instance exists, later contexts are ignored.
     */
    static LocalImagesTask getInstance(SActivityBase context) {
        if (sLocalImagesTask == null) {
            sLocalImagesTask = new LocalImagesTask(context, DataController.getInstance(context));
        }
        return sLocalImagesTask;
    }

    void checkAll(SActivityBase context, EventHandler eventHandler) {
        List<Record> recordSet = DataController.getInstance(context).getAllRecords(context);
        // Replaces any earlier handler, so checkAll(context, null) silences onDone for the checks
        // that follow.
        mEventHandler = eventHandler;
        checkRecords(recordSet);
    }

    void check(List<SListViewItem> items) {
        if (items != null && items.size() > 0) {
            List<String> result = new ArrayList<>();
            for (SListViewItem item : items) {
                // Every item must be a RecordItem, since the cast throws for any other type; null
                // items and items without a record are skipped.
                RecordItem recordItem = (RecordItem) item;
                if (recordItem != null) {
                    Record record = recordItem.record;
                    if (record != null) {
                        String path = parse(record.imageUri);
                        if (path == null || path.isEmpty()) {
                            result.add(record.imageUri);
                        } else {
                            recordItem.record.imageUri = path;
                        }
                    }
                }
            }

            // With every URI resolved the list is empty, so onResult runs synchronously with size
            // 0 instead of starting the base task.
            if (result.size() <= 0) {
                onResult(result);
                return;
            }

            start(result);
        }
    }

    void checkRecords(List<Record> records) {
        if (records != null && records.size() > 0) {
            List<String> result = new ArrayList<>();
            for (Record record : records) {
                if (record != null) {
                    String path = parse(record.imageUri);
                    if (path == null || path.isEmpty()) {
                        result.add(record.imageUri);
                    } else {
                        record.imageUri = path;
                    }
                }
            }

            if (result.size() <= 0) {
                onResult(result);
                return;
            }

            start(result);
        }
    }

    void check(Record record) {
        // Unlike the list variants, a null or empty URI is skipped before parse is tried.
        if (record != null && record.imageUri != null && !record.imageUri.isEmpty()) {
            log("check " + record.imageUri);
            String path = parse(record.imageUri);
            log("check path " + path);
            if (path == null || path.isEmpty()) {
                List<String> images = new ArrayList<>();
                images.add(record.imageUri);
                super.start(images);
            } else {
                record.imageUri = path;
            }
        }
    }

    @Override
    protected void onResult(List<String> result) {
        log("onResult " + result.size());

        if (mEventHandler != null) mEventHandler.onDone();
    }

    public interface EventHandler {
        void onDone();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
