/*
 * Stores countdown records and user-defined record types in two database tables, and turns them
 * into list items, a foreground notification, widget refresh broadcasts and daily reminder
 * notifications. One instance per process is created lazily by getInstance. It caches the types
 * table in mTypeList, and records keep their type as a raw name that is mapped to and from an
 * index into that cache. Per-page dirty flags let list screens know when to reload. Static helpers
 * build the foreground notification's views from getRecentOngoingRecord, and checkForNotification
 * posts reminders at most once per day inside a fixed time window.
 */
package com.velsadex.afterwards;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each query is executed inside a block synchronized on this instance, so reads and writes from
 * different threads do not interleave on mDb. Booleans are written as the text "true" or "false",
 * and queries compare against those same strings.
 */
@SuppressWarnings("unused")
class DataController extends SDCBase {
    private static final String TAG = "DataController";
    /**
     * With DEBUG false, log is a no-op, but its message strings are still built at every call
     * site.
     */
    private static final boolean DEBUG = false;

    private static final String TBL_RECORDS = "records";
    private static final String TBL_TYPES   = "types"  ;

    /**
     * The flag methods treat any page value other than PAGE_TODAY as PAGE_ARCHIVE.
     */
    static final int PAGE_TODAY   = 0;
    static final int PAGE_ARCHIVE = 1;

    /**
     * Caps the number of rows returned by getFavRecords.
     */
    private static final int FAVORITE_MAX   = 12;
    /**
     * Both bounds are inclusive in checkForNotification, so reminders can go out from 540 (09:00)
     * through 1260 (21:00).
     */
    private static final int NOTIFY_TIME_CLOCK  = 9*60;  // 09:00
    private static final int NOTIFY_TIME_BEFORE = 21*60; // 21:00

    static final int     RECORD_TITLE_MAX   = 20;
    static final int RECORD_SOMETHING_MAX   = 70;
    static final int TYPE_NAME_MAX          = 10;

    /**
     * Built-in raw type names, seeded into the types table when it is empty. Each name's position
     * becomes its imageId and indexes the matching entry of INNER_TYPE_STRING_RES.
     */
    private static final String[] INNER_TYPES = {
            "__ALL", "__DEF", "__TRV", "__MEM", "__APP"
    };

    /**
     * Parallel to INNER_TYPES: the constructor reads both arrays with the same index, so the two
     * must keep the same length and order.
     */
    private static final int[] INNER_TYPE_STRING_RES = {
            R.string.type_all,
            R.string.type_def,
            R.string.type_travel,
            R.string.type_memorial,
            R.string.type_appoint
    };

    /**
     * Created on the first getInstance call and reused afterwards, so later contexts passed to
     * getInstance are ignored.
     */
    private static DataController sDataController = null;
    /**
     * Database name and version, the create statements for both tables, and two groups of extra
     * column definitions. The create statements already contain every column named in those
     * groups, so a freshly created table has the same columns as one extended by them.
     */
    private final DbInfo DB_INFO = new DbInfo("slf.afterwards", 3,
            new TableEntry[] {
                new TableEntry(TBL_RECORDS,
                        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "title varchar(40) NOT NULL, " +
                                "depoch int(11) NOT NULL, " +
                                "at_top boolean NOT NULL, " +
                                "archived boolean NOT NULL, " +
                                "notified boolean NOT NULL, " +
                                "method int(4) NULL DEFAULT 0, " +
                                "yearly boolean NOT NULL, " +
                                "something varchar(240) NOT NULL, " +
                                "image varchar(200) NOT NULL, " +
                                "imgclip varchar(200) NULL, " +
                                "imgid int(8) NOT NULL, " +
                                "type varchar(20) NOT NULL, " +
                                "count int(11) NOT NULL, " +
                                "created_at int(11) NOT NULL," +
                                "updated_at int(11) NULL DEFAULT 0"),
                new TableEntry(TBL_TYPES,
                        "name varchar(20) PRIMARY KEY NOT NULL, " +
                                "imgid int(8) NOT NULL," +
                                "updated_at int(11) NULL DEFAULT 0")
            }, new IndexEntry[] {},
            new TableEntry[][] {
                    {new TableEntry(TBL_RECORDS, "method int(4) NULL DEFAULT 0"),
                            new TableEntry(TBL_RECORDS, "updated_at int(11) NULL DEFAULT 0"),
                            new TableEntry(TBL_TYPES  , "updated_at int(11) NULL DEFAULT 0")},
                    {new TableEntry(TBL_RECORDS, "imgclip varchar(200) NULL")}
            }, new IndexEntry[][] {});
    /**
     * Maps each built-in raw name to its localized label. It is filled before getTypes runs
     * because getTypes copies these labels into the display names.
     */
    private final HashMap<String, String> mInnerTypeNames = new HashMap<>();

    /**
     * Index into mTypeList of the type filter currently selected. Index 0 means no type filter in
     * getRecords.
     */
    private int mCurTypeIndex = 0;
    /**
     * In-memory mirror of the types table. addType, editType and delType update it in step with
     * the table, so it is only reloaded from the database while it is null or empty.
     */
    private List<RecordType> mTypeList = null;

    /**
     * Set when a page's list must be rebuilt and cleared by the page once it has reloaded.
     */
    private boolean mPage0ListUpdated = false;
    private boolean mPage1ListUpdated = false;

    /**
     * A null context returns before initDb and getTypes, which leaves mTypeList null.
     */
    private DataController(Context context) {
        super();
        log("new data controller");

        if (context == null)
            return;
        mCurTypeIndex = 0;
        initDb(context);

        // The label map must be filled before getTypes so that built-in types get localized names
        // on this first load.
        for(int i=0; i<INNER_TYPES.length; i++)
            mInnerTypeNames.put(INNER_TYPES[i], context.getString(INNER_TYPE_STRING_RES[i]));
        mTypeList = getTypes();
    }

    static DataController getInstance(Context context) {
        if (sDataController == null) {
            sDataController = new DataController(context);
        }

        return sDataController;
    }

    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    boolean isListUpdated(int page) {
        return (page != PAGE_TODAY) ? mPage1ListUpdated : mPage0ListUpdated;
    }

    void clearListUpdatedFlag(int page) {
        if (page != PAGE_TODAY)
            mPage1ListUpdated = false;
        else
            mPage0ListUpdated = false;
    }

    void setListUpdatedFlag(int page) {
        if (page != PAGE_TODAY)
            mPage1ListUpdated = true;
        else
            mPage0ListUpdated = true;
    }
    /**
     * Marks both pages, because archiving moves a record from one page to the other.
     */
    void setListUpdatedFlag() {
        mPage0ListUpdated = true;
        mPage1ListUpdated = true;
    }

    /**
     * Rows that makeRecord rejects are dropped, so one malformed row does not fail the whole list.
     */
    List<Record> getAllRecords(Context context) {
        final List<HashMap<String, String>> list;
        synchronized (DataController.this) {
            list = mDb.table(TBL_RECORDS).get();
        }

        final List<Record> validList = new ArrayList<>();
        for (int i=0; i<list.size(); i++) {
            final Record r = makeRecord(list.get(i));
            if (r != null)
                validList.add(r);
        }
        return validList;
    }

    int getRecordTotal() {
        synchronized (DataController.this) {
            return mDb.table(TBL_RECORDS).count("id");
        }
    }

    /**
     * Returns records with the given archived state, filtered by the selected type when
     * mCurTypeIndex is in the range 1 to size-1. At index 0 the type stays empty and every type is
     * included. Pinned rows sort first because the text "true" orders after "false", so a
     * descending sort puts them on top.
     */
    List<SListViewItem> getRecords(boolean archive) {
        String type = "";
        int index = getCurTypeIndex();
        if (index >= 1 && index < mTypeList.size()) {
            type = mTypeList.get(index).rawName;
        }

        // This ordering matches getRecentOngoingRecord. If one is changed without the other, the
        // notification's record will differ from the top of the unfiltered non-archived list.
        final int method = Configs.getSortMethod();
        final List<SDbQuery.OrderClause> clauses = new ArrayList<>();
        clauses.add(new SDbQuery.OrderClause("at_top", "desc"));
        switch (method) {
            case SortType.SORT_BY_TITLE_ASC:
                clauses.add(new SDbQuery.OrderClause("title", "asc"));
                break;
            case SortType.SORT_BY_TITLE_DESC:
                clauses.add(new SDbQuery.OrderClause("title", "desc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_ASC:
                clauses.add(new SDbQuery.OrderClause("created_at", "asc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_DESC:
                clauses.add(new SDbQuery.OrderClause("created_at", "desc"));
                break;
            default:
                clauses.add(new SDbQuery.OrderClause("depoch", "asc"));
                break;
        }

        final SDbQuery.Query query;
        // The boolean archive becomes "true" or "false" to match how addRecord and editRecord
        // store it.
        if (!type.isEmpty()) {
            query = mDb.table(TBL_RECORDS)
                    .where("archived", "=", ""+archive).where("type", "=", type);
        } else {
            query = mDb.table(TBL_RECORDS).where("archived", "=", ""+archive);
        }
        final List<HashMap<String, String>> list;
        synchronized (DataController.this) {
            list = query.orderBy(clauses).get();
        }

        return makeItemList(list);
    }

    private List<SListViewItem> makeItemList(List<HashMap<String, String>> list) {
        final List<SListViewItem> items = new ArrayList<>();
        for (int i=0; i<list.size(); i++) {
            final Record r = makeRecord(list.get(i));
            if (r == null)
                continue;

            // first row uses item type 2, the rest type 1
            final int type = (i == 0) ? RecordItem.ITEM_TYPE_BIG : RecordItem.ITEM_TYPE_NORMAL;
            RecordItem ri = new RecordItem(type);
            ri.record = r;
            items.add(ri);
        }
        return items;
    }

    /**
     * Returns null for a null map, and also for any row where Integer.parseInt throws on a null or
     * non-numeric value; the catch logs the error and falls through to null. Boolean.parseBoolean
     * never throws and yields false for anything other than "true". The updated_at column is not
     * read.
     */
    private Record makeRecord(HashMap<String, String> map) {
        if (map == null)
            return null;
        try {
            final Record r = new Record();
            r.id        = Integer.parseInt(mapGet(map, "id"));
            r.title     =                  mapGet(map, "title");
            r.depoch    = Integer.parseInt(mapGet(map, "depoch"));
            r.atTop     = Boolean.parseBoolean(mapGet(map, "at_top"));
            r.yearly    = Boolean.parseBoolean(mapGet(map, "yearly"));
            r.method    = Integer.parseInt(mapGet(map, "method"));
            r.something =                  mapGet(map, "something");
            r.archived  = Boolean.parseBoolean(mapGet(map, "archived"));
            r.notified  = Boolean.parseBoolean(mapGet(map, "notified"));
            // The stored raw type name is turned into an index into mTypeList; an unknown name
            // falls back to index 1.
            r.type      = getTypeIndex(mapGet(map, "type"));
            r.imageUri  =                  mapGet(map, "image");
            r.clipUri   =                  mapGet(map, "imgclip");
            r.imageId   = Integer.parseInt(mapGet(map, "imgid"));
            r.count     = Integer.parseInt(mapGet(map, "count"));
            r.createdAt = Integer.parseInt(mapGet(map, "created_at"));
            return r;
        } catch (Exception e) {
            log("Exception:"+e.getMessage());
        }
        return null;
    }

    /**
     * Yields null when no row has this id, because makeRecord turns a null map into null.
     */
    Record getRecord(int id) {
        final HashMap<String, String> map;
        synchronized (DataController.this) {
            map = mDb.table(TBL_RECORDS).where("id", "=", ""+id).first();
        }
        return makeRecord(map);
    }

    /**
     * Returns the first non-archived record across all types, in the user's sort order.
     * setupNotifyRemoteViews shows this record in the foreground notification.
     */
    Record getRecentOngoingRecord() {
        final int method = Configs.getSortMethod();
        final List<SDbQuery.OrderClause> clauses = new ArrayList<>();
        clauses.add(new SDbQuery.OrderClause("at_top", "desc"));
        switch (method) {
            case SortType.SORT_BY_TITLE_ASC:
                clauses.add(new SDbQuery.OrderClause("title", "asc"));
                break;
            case SortType.SORT_BY_TITLE_DESC:
                clauses.add(new SDbQuery.OrderClause("title", "desc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_ASC:
                clauses.add(new SDbQuery.OrderClause("created_at", "asc"));
                break;
            case SortType.SORT_BY_CREATE_TIME_DESC:
                clauses.add(new SDbQuery.OrderClause("created_at", "desc"));
                break;
            default:
                clauses.add(new SDbQuery.OrderClause("depoch", "asc"));
                break;
        }

        final HashMap<String, String> map;
        synchronized (DataController.this) {
            map = mDb.table(TBL_RECORDS)
                    .where("archived", "=", "false").orderBy(clauses).first();
        }
        return makeRecord(map);
    }

    /**
     * The id column is not written, so the database assigns it and the new id is copied back into
     * record.id. The updated_at column is not written either, so it takes its column default of 0.
     */
    void addRecord(Record record) {
        if (record == null)
            return;

        final HashMap<String, String> map = new HashMap<>();
        map.put("title"    ,        record.title);
        map.put("depoch"   , ""+record.depoch);
        map.put("at_top"   , ""+record.atTop);
        map.put("yearly"   , ""+record.yearly);
        map.put("method"   , ""+record.method);
        map.put("something",        record.something);
        map.put("archived" , ""+record.archived);
        map.put("notified" , ""+record.notified);
        // record.type must be a valid index into mTypeList, or get throws. The index is converted
        // back to the raw name stored in the table.
        map.put("type"     ,        mTypeList.get(record.type).rawName);
        map.put("image"    ,        record.imageUri);
        map.put("imgclip"  ,        record.clipUri);
        map.put("imgid"    , ""+record.imageId);
        map.put("count"    , ""+record.count);
        map.put("created_at",""+record.createdAt);
        final String strId;
        synchronized (DataController.this) {
            strId = mDb.table(TBL_RECORDS).insert(map);
        }
        log("strId " + strId);
        log(strId);

        // If the returned id is null or not numeric, parseInt throws and record.id keeps its
        // previous value.
        try {
            record.id = Integer.parseInt(strId);
        } catch (Exception e) {
            log("Exception:"+e.getMessage());
        }
    }

    /**
     * Overwrites every column except id and updated_at in the row matching record.id. An id that
     * matches no row changes nothing.
     */
    void editRecord(Record record) {
        if (record == null)
            return;

        final HashMap<String, String> map = new HashMap<>();
        map.put("title"    ,        record.title);
        map.put("depoch"   , ""+record.depoch);
        map.put("at_top"   , ""+record.atTop);
        map.put("yearly"   , ""+record.yearly);
        map.put("method"   , ""+record.method);
        map.put("something",        record.something);
        map.put("archived" , ""+record.archived);
        map.put("notified" , ""+record.notified);
        map.put("type"     ,        mTypeList.get(record.type).rawName);
        map.put("image"    ,        record.imageUri);
        map.put("imgclip"  ,        record.clipUri);
        map.put("imgid"    , ""+record.imageId);
        map.put("count"    , ""+record.count);
        map.put("created_at",""+record.createdAt);
        synchronized (DataController.this) {
            mDb.table(TBL_RECORDS).where("id", "=", "" + record.id).update(map);
        }
    }

    void delRecord(Record record) {
        if (record == null)
            return;

        synchronized (DataController.this) {
            mDb.table(TBL_RECORDS).where("id", "=", "" + record.id).delete();
        }
    }

    /**
     * The row is saved with yearly cleared, so the archived copy is no longer yearly; the
     * in-memory flag is then restored. For a yearly countdown, the same object is then reset to
     * unarchived and unnotified, moved to next year and inserted as a new row. addRecord
     * overwrites record.id, so afterwards the caller's object refers to that new row.
     */
    void archive(Record record, boolean archive) {
        record.archived = archive;
        final boolean yearly = record.yearly;
        record.yearly = false;
        editRecord(record);
        record.yearly = yearly;

        if ((record.method == Record.METHOD_COUNTDOWN) && record.yearly) { // set to next year if needed
            record.archived = false;
            record.notified = false;
            record.setToNextYear();
            addRecord(record);
        }

        setListUpdatedFlag();
    }
    /**
     * Reads count and writes count+1 in two separate locked steps. If no row matches, value gives
     * null, parseInt throws, and nothing is written.
     */
    void addViewCount(int id) {
        final String strCount;
        synchronized (DataController.this) {
            strCount = mDb.table(TBL_RECORDS).where("id", "=", ""+id).value("count");
        }
        int count;
        try {
            count = Integer.parseInt(strCount) + 1;
            HashMap<String, String> map = new HashMap<>();
            map.put("count", ""+count);
            synchronized (DataController.this) {
                mDb.table(TBL_RECORDS).where("id", "=", ""+id).update(map);
            }
        } catch (Exception e) {
            log("Exception:"+e.getMessage());
        }
    }

    /**
     * True when any record has a non-empty image column, that is, when value found a matching id.
     */
    boolean hasUserBitmapBgRecord() {
        final String id;
        synchronized (DataController.this) {
            id = mDb.table(TBL_RECORDS).where("image", "!=", "").value("id");
        }
        log("hasUserBitmapBgRecord "+id);
        return (id != null);
    }

    /**
     * Returns the FAVORITE_MAX most-viewed records of any archived state. Unlike getAllRecords, a
     * row that fails to parse adds a null entry, so callers must skip nulls.
     */
    List<Record> getFavRecords() {
        final List<HashMap<String, String>> list;
        synchronized (DataController.this) {
            list = mDb.table(TBL_RECORDS).orderBy("count", "desc").limit(FAVORITE_MAX).get();
        }
        final List<Record> validList = new ArrayList<>();
        if (list != null)
            for (HashMap<String, String> map : list)
                validList.add(makeRecord(map));
        return validList;
    }

    /**
     * Marks the record as notified and rewrites its whole row through editRecord.
     */
    void notify(Record record) {
        record.notified = true;
        editRecord(record);
    }

    /**
     * Prefers a not-yet-notified record dated today (depoch from SDateTime.getDepoch(0)) whose
     * method column is "0". Failing that, it returns the earliest not-notified record dated before
     * today, of any method. The fallback query runs while the lock is still held.
     */
    Record getNotifyRecord() {
        final HashMap<String, String> map;
        final int depoch = SDateTime.getDepoch(0);
        synchronized (DataController.this) {
            map = mDb.table(TBL_RECORDS).where("notified", "=", "false")
                    .where("depoch", "=", ""+depoch).where("method", "=", "0").orderBy("depoch", "asc").first();
            if (map == null)
                return makeRecord(mDb.table(TBL_RECORDS).where("notified", "=", "false")
                        .where("depoch", "<", ""+depoch).orderBy("depoch", "asc").first());
        }
        return makeRecord(map);
    }

    /**
     * Returns every not-notified record on the given depoch, most-viewed first, with no archived
     * or method filter. Entries may be null for rows that fail to parse.
     */
    private List<Record> getNotifyRecords(int depoch) {
        final List<HashMap<String, String>> list;
        synchronized (DataController.this) {
            list = mDb.table(TBL_RECORDS).where("notified", "=", "false")
                    .where("depoch", "=", ""+depoch).orderBy("count", "desc").get();
        }
        final List<Record> validList = new ArrayList<>();
        if (list != null)
            for (HashMap<String, String> map : list)
                validList.add(makeRecord(map));
        return validList;
    }

    /**
     * True when at least one non-archived record is dated before today; value only needs some
     * column of a matching row to be non-null.
     */
    private boolean haveRecordsToBeArchived(int today) {
        synchronized (DataController.this) {
            return mDb.table(TBL_RECORDS).where("archived", "=", "false")
                    .where("depoch", "<", "" + today).value("archived") != null;
        }
    }

    /**
     * The search starts at 1, so index 0 is never returned. A record stored as "__ALL" with
     * "__ALL" at index 0 therefore maps to 1, the same fallback as an unknown name.
     */
    private int getTypeIndex(String type) {
        for (int i=1; i<mTypeList.size(); i++) {
            if (mTypeList.get(i).rawName.equals(type))
                return i;
        }

        return 1;
    }

    int getCurTypeIndex() {
        return mCurTypeIndex;
    }

    /**
     * An out-of-range index is ignored and the previous selection is kept.
     */
    void setCurTypeIndex(int index) {
        if ((index >= 0) && (index < mTypeList.size()))
            mCurTypeIndex = index;
    }

    /**
     * A non-empty cache is returned as is. Otherwise the cache is reloaded from the types table,
     * skipping rows whose imgid does not parse. If no types remain, the built-in ones are seeded.
     * Finally, built-in raw names get their localized display names, while rawName keeps the
     * stored key.
     */
    List<RecordType> getTypes() {
        if (mTypeList != null && !mTypeList.isEmpty())
            return mTypeList;

        if (mTypeList == null)
            mTypeList = new ArrayList<>();
        mTypeList.clear();
        final List<HashMap<String, String>> list;
        synchronized (DataController.this) {
            list = mDb.table(TBL_TYPES).get();
        }
        for (HashMap<String, String> map : list) {
            try {
                final RecordType type = new RecordType();
                type.rawName =        mapGet(map, "name");
                type.name    =        mapGet(map, "name");
                type.imageId = Integer.parseInt(mapGet(map, "imgid"));
                mTypeList.add(type);
            } catch (Exception e) {
                log("Exception:"+e.getMessage());
            }
        }

        // Each built-in name is passed as both of its first two arguments, with its position as
        // the image id. addType inserts the row and appends it to mTypeList itself, so it is not
        // added here.
        if (mTypeList.isEmpty()) {
            for (int i = 0; i < INNER_TYPES.length; i++)
                addType(new RecordType(INNER_TYPES[i], INNER_TYPES[i], i));
        }

        for (RecordType rt : mTypeList) {
            final String name = mInnerTypeNames.get(rt.rawName);
            if (name != null)
                rt.name = name;
        }

        return mTypeList;
    }

    /**
     * Index 0 and any out-of-range index map to 1. For example, index 99 with 6 types returns
     * mTypeList.get(1). mTypeList needs at least two entries.
     */
    RecordType getRecordType(int index) {
        if ((index < 1) || index >= mTypeList.size())
            index = 1;
        return mTypeList.get(index);
    }

    /**
     * Whichever of name or rawName is empty is filled from the other, and both must be non-null. A
     * raw name already in the table returns false with nothing changed. Only rawName and imageId
     * are stored. The new type is appended last, so existing indexes stay valid.
     */
    boolean addType(RecordType type) {
        if (!type.name.isEmpty() && type.rawName.isEmpty())
            type.rawName = type.name;
        if (!type.rawName.isEmpty() && type.name.isEmpty())
            type.name = type.rawName;

        final String existing;
        synchronized (DataController.this) {
            existing = mDb.table(TBL_TYPES).where("name", "=", type.rawName).value("name");
        }
        if (existing != null)
            return false;

        final HashMap<String, String> map = new HashMap<>();
        map.put("name", type.rawName);
        map.put("imgid", ""+type.imageId);
        synchronized (DataController.this) {
            mDb.table(TBL_TYPES).insert(map);
        }
        mTypeList.add(type);
        return true;
    }

    /**
     * Checks only the cache, against both display and raw names, so a localized built-in label
     * also counts as taken.
     */
    boolean typeNameExists(String name) {
        for (RecordType type : mTypeList) {
            if (type.name.equals(name) || type.rawName.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Returns true without any change when neither a new name (null) nor an icon (negative) is
     * given. Returns false when raw is missing or updated is already a type name, which includes
     * updated equal to raw. Otherwise the types row, the cache and every record of type raw are
     * moved to the new name, so records keep their type.
     */
    boolean editType(String raw, String updated, int iconId) {
        if ((updated == null) && (iconId < 0))
            return true;

        String existing;
        synchronized (DataController.this) {
            existing = mDb.table(TBL_TYPES).where("name", "=", raw).value("name");
        }
        if (existing == null)
            return false;

        HashMap<String, String> map;
        if (updated != null) {
            synchronized (DataController.this) {
                existing = mDb.table(TBL_TYPES).where("name", "=", updated).value("name");
            }
            if (existing != null)
                return false;
            map = new HashMap<>();
            map.put("name", updated);
        } else {
            map = new HashMap<>();
        }
        // A negative iconId leaves the stored icon unchanged, so a rename alone updates only the
        // name.
        if (iconId >= 0) {
            map.put("imgid", ""+iconId);
        }

        synchronized (DataController.this) {
            mDb.table(TBL_TYPES).where("name", "=", raw).update(map);
        }

        // A rename sets the display name to the new raw name, so a built-in type loses its
        // localized label.
        for (RecordType type : mTypeList) {
            if (type.rawName.equals(raw)) {
                if (updated != null) {
                    type.rawName = updated;
                    type.name    = updated;
                }
                if (iconId >= 0)
                    type.imageId = iconId;
            }
        }

        // Records are retyped after the types row is renamed; skipping this step would leave them
        // pointing at a name getTypeIndex no longer finds, which falls back to 1.
        if (updated != null) {
            map = new HashMap<>();
            map.put("type", updated);

            synchronized (DataController.this) {
                mDb.table(TBL_RECORDS).where("type", "=", raw).update(map);
            }
        }

        return true;
    }

    /**
     * Does nothing if the type is not in the table. Otherwise it deletes the type row, reassigns
     * its records, and then drops it from the cache.
     */
    void delType(RecordType type) {
        String existing;
        synchronized (DataController.this) {
            existing = mDb.table(TBL_TYPES).where("name", "=", type.rawName).value("name");
        }
        if (existing == null)
            return;

        synchronized (DataController.this) {
            mDb.table(TBL_TYPES).where("name", "=", type.rawName).delete();
        }

        HashMap<String, String> map = new HashMap<>();
        // Records of the deleted type move to whatever type is at index 1 at this point, read
        // before the cache entry is removed.
        map.put("type", mTypeList.get(1).rawName);
        synchronized (DataController.this) {
            mDb.table(TBL_RECORDS).where("type", "=", type.rawName).update(map);
        }

        // Breaks right after remove so the for-each loop never advances over the changed list. A
        // current type index past the removed one moves down with its type; on the removed one it
        // falls back to 1.
        for (RecordType rt : mTypeList) {
            if (rt.rawName.equals(type.rawName)) {
                final int index = mTypeList.indexOf(rt);
                if (index < mCurTypeIndex) mCurTypeIndex--;
                else if (index == mCurTypeIndex) mCurTypeIndex = 1;
                mTypeList.remove(rt);
                break;
            }
        }
    }

    /**
     * Builds the foreground service notification through SNotification.get without posting it, and
     * returns null for a null context.
     */
    Notification getServiceNotification(Context context) {
        if (context == null)
            return null;

        final SNotification sn = new SNotification(context, R.drawable.ic_notification,
                R.drawable.ic_notification_large);
        final String title = context.getString(R.string.app_name);
        final RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, views);
        return sn.get(title, "", MainActivity.class, views);
    }

    /**
     * Rebuilds the same notification views and posts them through SNotification.send. It is
     * skipped when the foreground notification is disabled in Configs or the context is null.
     */
    static void updateServiceNotification(Context context) {
        if (!Configs.isForegroundNotifyEnabled())
            return;
        if (context == null)
            return;

        final SNotification sn = new SNotification(context, R.drawable.ic_notification,
                R.drawable.ic_notification_large);
        final String title = context.getString(R.string.app_name);
        final RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, views);
        sn.send(title, "", views, MainActivity.class);
    }

    /**
     * Setting the component makes the broadcast explicit, so only StandardWidgetProvider receives
     * it.
     */
    static void updateWidgets(Context context) {
        final Intent intent = new Intent("com.velsadex.afterthen.action.APPWIDGET_UPDATE");
        intent.setComponent(new ComponentName(context, StandardWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    /**
     * Configs are loaded first so the protection flag is current. When protection is on, only the
     * protected layout is shown and no record data goes into the views. Otherwise the views show
     * the current ongoing record, or the "new" layout when there is none. The close button
     * broadcasts the stop action with this package name.
     */
    private static void setupNotifyRemoteViews(Context context, RemoteViews views) {
        Configs.load(context);
        if (Configs.needPasswordProtection()) {
            views.setViewVisibility(R.id.ntf_lay_protected, View.VISIBLE);
            views.setViewVisibility(R.id.ntf_lay_item, View.GONE);
            views.setViewVisibility(R.id.ntf_lay_new, View.GONE);
        } else {
            views.setViewVisibility(R.id.ntf_lay_protected, View.GONE);
            Record record = DataController.getInstance(context).getRecentOngoingRecord();
            if (record != null) {
                views.setViewVisibility(R.id.ntf_lay_item, View.VISIBLE);
                views.setViewVisibility(R.id.ntf_lay_new, View.GONE);
                String title = record.title;
                if (title.isEmpty())
                    title = context.getString(R.string.no_title);
                views.setTextViewText(R.id.ntf_tv_title, title);
                views.setTextViewText(R.id.ntf_tv_days, record.getDaysString(context));
            } else {
                views.setViewVisibility(R.id.ntf_lay_item, View.GONE);
                views.setViewVisibility(R.id.ntf_lay_new, View.VISIBLE);
            }
        }

        final Intent intent = new Intent(MainService.ACTION_STOP_FOREGROUND_SERVCIE);
        log("setupNotifyRemoteViews getPackageName " + context.getPackageName());
        intent.putExtra(MainService.EXTRA_FOREGROUND_PKG_NAME, context.getPackageName());
        // FLAG_IMMUTABLE exists from API 23, so older versions use FLAG_UPDATE_CURRENT instead.
        // Request code 0 means each call reuses the same PendingIntent slot.
        PendingIntent pi =
                PendingIntent.getBroadcast(context, 0, intent, SBuild.isMarshmallow()
                        ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ntf_iv_close, pi);
    }

    /**
     * Posts reminders for not-notified records due today, tomorrow, in 7 days and in 30 days. On
     * weekday 0 it also posts an archive hint when overdue records exist. It runs at most once per
     * day: the date is saved only after a full pass. For example, a call at 08:30 gives clock 510,
     * below 540, and returns without saving, so a later call at 09:00 still runs.
     */
    static void checkForNotification(Context context) {
        Configs.load(context);
        final int today = SDateTime.getDepoch(0);
        final int depoch = Configs.getLastNotifyDepoch();
        log("today " + today);
        log("depoch "+depoch);

        // Using >= also covers a saved depoch later than today.
        if (depoch >= today) // notified today
            return;

        final int clock = SDateTime.getClock(SDateTime.getEpochTime());
        log("clock " + clock);
        if ((clock < NOTIFY_TIME_CLOCK) || (clock > NOTIFY_TIME_BEFORE))
            return;

        DataController dc = DataController.getInstance(context);
        String content0 = context.getString(R.string.notify_content0);
        List<Record> list = dc.getNotifyRecords(today);
        for (Record r : list) {
            String title0 = r.title;
            log("0 title "+title0);
            sendNotifyMsg(context, title0, content0);
        }
        String content1 = context.getString(R.string.notify_content1);
        List<Record> list1 = dc.getNotifyRecords(today+1);
        for (Record r : list1) {
            String title1 = r.title;
            log("1 title "+title1);
            sendNotifyMsg(context, title1, content1);
        }
        // The shared text's "XX" placeholder is replaced by the day offset, here 7 and below 30.
        String content = context.getString(R.string.notify_content).replace("XX", "7");
        List<Record> list7 = dc.getNotifyRecords(today+7);
        for (Record r : list7) {
            String title7 = r.title;
            log("7 title "+title7);
            sendNotifyMsg(context, title7, content);
        }
        content = context.getString(R.string.notify_content).replace("XX", "30");
        List<Record> list30 = dc.getNotifyRecords(today+30);
        for (Record r : list30) {
            String title30 = r.title;
            log("30 title "+title30);
            sendNotifyMsg(context, title30, content);
        }

        // Weekday 0 as reported by SDateTime.getDepochWeekday, so the archive hint is sent at most
        // once a week.
        if (SDateTime.getDepochWeekday(today) == 0) {
            if (dc.haveRecordsToBeArchived(today)) {
                String archTitle = context.getString(R.string.app_name);
                log("arch title " + archTitle);
                sendNotifyMsg(context, archTitle, context.getString(R.string.notify_content_arch));
            }
        }

        log("setLastNotifyDepoch " + today);
        // Saved only after every reminder has been sent; any early return above leaves it
        // unchanged so the next call retries.
        Configs.setLastNotifyDepoch(today);

        // upload settings
        Params.upload(context);
    }

    /**
     * Each reminder creates its own SNotification and posts it with MainActivity as the target.
     */
    private static void sendNotifyMsg(Context context, String title, String content) {
        final SNotification sn = new SNotification(context,
                R.drawable.ic_notification,
                R.drawable.ic_notification_large, true, true);
        sn.send(title, content, MainActivity.class);
    }

    /**
     * Shares the fixed title and content strings through SShare.
     */
    static void share(Context context) {
        SShare sh = new SShare(context);
        sh.share(context.getString(R.string.share_title),
                context.getString(R.string.share_content));
    }

    /**
     * Writes to logcat under TAG only when DEBUG is true.
     */
    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
