/*
 * Checks DataController's data rules under Robolectric, with each test starting from
 * TestSupport.reset and loaded Configs. One test writes version 1 and version 2 database files by
 * hand. It then checks that the controller reads their row and can store the newer fields. The
 * other tests add records through the add helper and compare the comma-joined titles from
 * getRecords for each sort method set in Configs and for each type filter index.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * DataController's rules: schema upgrades, sort orders and the type filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /** The records columns of schema version 1. */
    private static final String V1_RECORDS = "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "title varchar(40) NOT NULL, depoch int(11) NOT NULL, at_top boolean NOT NULL, "
            + "archived boolean NOT NULL, notified boolean NOT NULL, yearly boolean NOT NULL, "
            + "something varchar(240) NOT NULL, image varchar(200) NOT NULL, imgid int(8) NOT NULL, "
            + "type varchar(20) NOT NULL, count int(11) NOT NULL, created_at int(11) NOT NULL";

    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
        Configs.load(mContext);
    }

    /**
     * Stores a record with only the given fields set and returns it, so a test can change and edit
     * it later.
     */
    private Record add(String title, int depoch, int type, int createdAt, boolean atTop,
                       boolean archived) {
        final Record r = new Record();
        r.title = title;
        r.depoch = depoch;
        r.type = type;
        r.createdAt = createdAt;
        r.atTop = atTop;
        r.archived = archived;
        DataController.getInstance(mContext).addRecord(r);
        return r;
    }

    /**
     * Joins the item titles with commas, for example "m,b,c,a"; each item must be a RecordItem.
     */
    private static String titles(List<SListViewItem> items) {
        final StringBuilder sb = new StringBuilder();
        for (SListViewItem item : items)
            sb.append(sb.length() == 0 ? "" : ",").append(((RecordItem) item).record.title);
        return sb.toString();
    }

    @Test
    public void opensVersion1And2DatabasesAndReadsTheirRows() {
        for (int version = 1; version <= 2; version++) {
            // Each pass resets and deletes the database, so each version's file is built from
            // nothing.
            TestSupport.reset();
            mContext.deleteDatabase("slf.afterwards");
            final File file = mContext.getDatabasePath("slf.afterwards");
            assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
            final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version 2 adds method and updated_at to records and updated_at to types; version 1
            // has neither.
            final String v2Columns = ", method int(4) NULL DEFAULT 0, updated_at int(11) NULL DEFAULT 0";
            db.execSQL("CREATE TABLE records (" + V1_RECORDS + (version == 2 ? v2Columns : "") + ")");
            db.execSQL("CREATE TABLE types (name varchar(20) PRIMARY KEY NOT NULL, imgid int(8) NOT NULL"
                    + (version == 2 ? ", updated_at int(11) NULL DEFAULT 0" : "") + ")");
            db.execSQL("INSERT INTO types (name, imgid) VALUES ('__ALL', 0), ('__DEF', 1), ('Trip', 2)");
            // Booleans are stored as the text 'true' and 'false', and the type as the name 'Trip'.
            // The controller must turn that name back into a type index.
            db.execSQL("INSERT INTO records (title, depoch, at_top, archived, notified, yearly, "
                    + "something, image, imgid, type, count, created_at) VALUES ('v" + version
                    + "', 19000, 'true', 'false', 'false', 'true', 'note', '', 3, 'Trip', 5, 1700000000)");
            // The file's SQLite user_version marks which schema the controller finds on opening.
            db.setVersion(version);
            db.close();

            final DataController dc = DataController.getInstance(mContext);
            final List<Record> all = dc.getAllRecords(mContext);
            assertEquals("version " + version, 1, all.size());
            final Record r = all.get(0);
            assertEquals("v" + version, r.title);
            assertEquals(19000, r.depoch);
            assertTrue(r.atTop && r.yearly);
            // Rows from either version read back with the countdown method and an empty clipUri.
            assertEquals(Record.METHOD_COUNTDOWN, r.method);
            assertEquals("", r.clipUri);
            assertEquals("Trip", dc.getRecordType(r.type).rawName);
            assertEquals(5, r.count);

            final Record added = new Record();
            added.clipUri = "content://clip";
            added.method = Record.METHOD_COUNT_WEEK;
            // A new record keeps its clipUri and method, which needs those columns in the opened
            // table.
            dc.addRecord(added);
            assertEquals("content://clip", dc.getRecord(added.id).clipUri);
            assertEquals(Record.METHOD_COUNT_WEEK, dc.getRecord(added.id).method);
        }
    }

    @Test
    public void eachSortOrderListsPinnedRecordsFirst() {
        final int t = SDateTime.getDepoch(0);
        add("b", t + 1, 1, 300, false, false);
        add("c", t + 5, 1, 100, false, false);
        add("a", t + 9, 1, 200, false, false);
        final Record pinned = add("m", t + 7, 1, 250, true, false);
        add("x", t, 1, 0, false, true);
        final DataController dc = DataController.getInstance(mContext);

        // On this data, sorts 0 to 4 match, in turn: depoch ascending (b 1, c 5, a 9), title A to
        // Z, title Z to A, createdAt ascending (100, 200, 300) and createdAt descending. Each
        // order comes after the pinned m.
        final String[] expected = {"m,b,c,a", "m,a,b,c", "m,c,b,a", "m,c,a,b", "m,b,a,c"};
        assertEquals(expected.length, SortType.size());
        for (int sort = 0; sort < SortType.size(); sort++) {
            Configs.setSortMethod(sort);
            assertEquals("sort " + sort, expected[sort], titles(dc.getRecords(false)));
            assertEquals("m", dc.getRecentOngoingRecord().title);
        }
        // The archived x appears only in the archived list, never in the sorted ongoing lists.
        assertEquals("x", titles(dc.getRecords(true)));

        // The top ongoing record (widget, notification) follows the same orders.
        pinned.atTop = false;
        // With m unpinned, the first record for each sort is: b (depoch t+1), a, m (title Z to A),
        // c (createdAt 100), b (createdAt 300).
        dc.editRecord(pinned);
        final StringBuilder firsts = new StringBuilder();
        for (int sort = 0; sort < SortType.size(); sort++) {
            Configs.setSortMethod(sort);
            firsts.append(dc.getRecentOngoingRecord().title);
        }
        assertEquals("bamcb", firsts.toString());
    }

    @Test
    public void typeFilterShowsTheChosenTypeAndType0ShowsAll() {
        final int t = SDateTime.getDepoch(0);
        add("trip", t + 1, 2, 0, false, false);
        add("memorial", t + 2, 3, 0, false, false);
        add("default", t + 3, 1, 0, false, false);
        add("old trip", t - 1, 2, 0, false, true);
        final DataController dc = DataController.getInstance(mContext);

        // Index 2 keeps only type 2 records, in both the ongoing and the archived lists.
        dc.setCurTypeIndex(2);
        assertEquals("trip", titles(dc.getRecords(false)));
        assertEquals("old trip", titles(dc.getRecords(true)));
        dc.setCurTypeIndex(1);
        assertEquals("default", titles(dc.getRecords(false)));

        // Index 0 lists every ongoing type, here in depoch order t+1, t+2, t+3.
        dc.setCurTypeIndex(0);
        assertEquals("trip,memorial,default", titles(dc.getRecords(false)));
        dc.setCurTypeIndex(dc.getTypes().size());   // out of range: ignored
        // The ignored index leaves the previous value, 0, in place.
        assertEquals(0, dc.getCurTypeIndex());
    }
}
