/*
 * Exercises record types through the main screen's TypeSelDialog and the editor's TypeListDialog.
 * Both open EditTypeDialog, where typeText sets the name through the text-input activity. A
 * non-empty name on an added type creates the type and then renames it. An empty name asks before
 * deleting, and the library dialog's first button confirms. Every check reads DataController
 * through dc(); setUp clears it, so each test starts with the five default types at indices 0 to
 * 4.
 */
package com.velsadex.afterwards;

import static com.velsadex.afterwards.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Adding, renaming, moving and deleting a record type through the main screen's type dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TypesTest {
    @Before
    public void setUp() {
        // Runs before any activity is built, so dc() creates a new controller over this test's
        // empty data dir.
        TestSupport.reset();
    }

    /** Long-presses the type at layId in the shown type dialog, clears its name and confirms the deletion. */
    private static void deleteType(FragmentActivity activity, Dialog types, int layId) {
        // A long press opens EditTypeDialog for an existing type; dialog() idles first so the
        // fragment is already shown when it is looked up.
        types.findViewById(layId).performLongClick();
        Dialog edit = dialog(activity, "EditTypeDialog");
        // The empty name only asks; button1 confirms the deletion, and the final idle lets the
        // dialogs close.
        typeText(activity, edit.findViewById(R.id.edt_dlg_lay_name), "");
        edit.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button1).performClick();
        idle();
    }

    @Test
    public void addsRenamesMovesAndDeletesAType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.stb_main_types).performClick();
        Dialog types = dialog(main, "TypeSelDialog");

        // Add: the new type takes the first free place (icon 5).
        types.findViewById(R.id.tps_dlg_sib_add).performClick();
        Dialog edit = dialog(main, "EditTypeDialog");
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "Work");
        // With five defaults at indices 0 to 4, the added type lands at index 5; its icon takes
        // place 5, the first free one.
        RecordType work = dc().getTypes().get(5);
        assertEquals("Work", work.rawName);
        assertEquals(5, work.imageId);
        edit.findViewById(R.id.edt_dlg_sib_close).performClick();
        idle();
        // After the edit dialog closes, slot 5 of the type dialog shows the new name.
        assertEquals("Work", ((TextView) types.findViewById(R.id.tps_dlg_tv_5)).getText().toString());

        Record r = new Record();
        r.title = "Report";
        r.depoch = com.velsadex.slib.utils.SDateTime.getDepoch(0) + 2;
        r.type = 5;
        // Added directly with type 5, so the rename and the delete can be checked from the
        // record's side.
        dc().addRecord(r);

        // Rename: the record follows the type.
        types.findViewById(R.id.tps_dlg_lay_5).performLongClick();
        edit = dialog(main, "EditTypeDialog");
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "Job");
        assertEquals("Job", dc().getTypes().get(5).rawName);
        // The record keeps index 5 because renaming changes the name in place;
        // typeNameExists("Work") being false shows the old name is gone.
        assertEquals(5, dc().getRecord(r.id).type);
        assertFalse(dc().typeNameExists("Work"));

        // Move: a tap on a free place moves the type's icon there.
        edit.findViewById(R.id.edt_dlg_iv_8).performClick();
        // Only the icon place changes, from 5 to 8; the type keeps index 5.
        assertEquals(8, dc().getTypes().get(5).imageId);

        // Delete: an empty name asks, and OK removes the type; its record falls back to type 1.
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "");
        edit.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button1).performClick();
        idle();
        // After the deletion the list is back to five, the record falls back to type 1, and the
        // EditTypeDialog fragment is removed.
        assertEquals(5, dc().getTypes().size());
        assertFalse(dc().typeNameExists("Job"));
        assertEquals(1, dc().getRecord(r.id).type);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("EditTypeDialog") == null);
    }

    @Test
    public void aSecondNameInTheAddDialogRenamesTheNewType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.stb_main_types).performClick();
        dialog(main, "TypeSelDialog").findViewById(R.id.tps_dlg_sib_add).performClick();
        Dialog edit = dialog(main, "EditTypeDialog");
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "Family");
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "Trips");
        // The second name renames the type added by the first, so there are six types, not seven.
        assertEquals(6, dc().getTypes().size());
        assertEquals("Trips", dc().getTypes().get(5).rawName);
    }

    /**
     * Saves a new record from the editor after picking the type at pickLayId in its type list and
     * deleting the one at deleteLayId there; returns the stored record.
     */
    private static Record saveAfterDeletingInTheEditor(int pickLayId, int deleteLayId) {
        // An EXTRA_ID of -1 opens the editor for a new record; the id of the stored record comes
        // back in the result intent after saving.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("EXTRA_ID", -1)).setup().get();
        typeText(edit, edit.findViewById(R.id.lay_edit_cont_title), "Visit");
        edit.findViewById(R.id.lay_edit_cont_type).performClick();
        Dialog types = dialog(edit, "TypeListDialog");
        types.findViewById(pickLayId).performClick();
        deleteType(edit, types, deleteLayId);

        pickDate(edit, 1);
        edit.findViewById(R.id.stb_edit_save).performClick();
        int id = shadowOf(edit).getResultIntent().getIntExtra(EditActivity.EXTRA_RESULT_ID, -1);
        return dc().getRecord(id);
    }

    @Test
    public void deletingTheTypePickedInTheEditorSavesTheDefaultType() {
        // Adds a sixth type at index 5, so the editor's slot 5 exists to be picked and then
        // deleted.
        dc().addType(new RecordType("Trips", "Trips", 5));
        assertEquals(1, saveAfterDeletingInTheEditor(R.id.tpl_dlg_lay_5, R.id.tpl_dlg_lay_5).type);
    }

    @Test
    public void deletingATypeBeforeTheOnePickedInTheEditorKeepsThePick() {
        // Deleting index 3 shifts the picked type at index 4 down by one; the check goes by name,
        // so it only passes if the saved index follows that shift.
        Record saved = saveAfterDeletingInTheEditor(R.id.tpl_dlg_lay_4, R.id.tpl_dlg_lay_3);
        assertEquals("__APP", dc().getTypes().get(saved.type).rawName);
    }

    @Test
    public void renamingTheSelectedTypeKeepsItSelected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.stb_main_types).performClick();
        Dialog types = dialog(main, "TypeSelDialog");
        // The tap first makes index 3 the selected type, so the rename acts on the selected one;
        // after it the selection must stay at index 3, with the title showing the new name.
        types.findViewById(R.id.tps_dlg_lay_3).performClick();
        types.findViewById(R.id.tps_dlg_lay_3).performLongClick();
        Dialog edit = dialog(main, "EditTypeDialog");
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "Dates");
        edit.findViewById(R.id.edt_dlg_sib_close).performClick();
        idle();
        assertEquals(3, dc().getCurTypeIndex());
        assertEquals("Dates", ((TextView) main.findViewById(R.id.stb_main_types)).getText().toString());
    }

    @Test
    public void deletingATypeBeforeTheSelectedOneKeepsTheSelection() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.findViewById(R.id.stb_main_types).performClick();
        Dialog types = dialog(main, "TypeSelDialog");
        // Selects index 4 and then deletes index 3, so the current index has to move down to keep
        // naming the same type.
        types.findViewById(R.id.tps_dlg_lay_4).performClick();
        deleteType(main, types, R.id.tps_dlg_lay_3);
        assertEquals("__APP", dc().getTypes().get(dc().getCurTypeIndex()).rawName);
        // The pages read the selected type again when the main screen comes back.
        controller.pause().resume();
        idle();
        // The title shows the type_appoint string only after pause and resume.
        assertEquals(main.getString(R.string.type_appoint), ((TextView) main.findViewById(R.id.stb_main_types)).getText().toString());
    }

    @Test
    public void clearingTheNameOfAMovedTypeStillShowsItsName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.stb_main_types).performClick();
        dialog(main, "TypeSelDialog").findViewById(R.id.tps_dlg_lay_2).performLongClick();
        Dialog edit = dialog(main, "EditTypeDialog");
        // The icon is moved to place 8 first; clearing the name afterwards must still show the
        // type's built-in name, type_travel.
        edit.findViewById(R.id.edt_dlg_iv_8).performClick();
        // An empty name asks before deleting; meanwhile the type's name is shown again.
        typeText(main, edit.findViewById(R.id.edt_dlg_lay_name), "");
        assertEquals(main.getString(R.string.type_travel), ((TextView) edit.findViewById(R.id.edt_dlg_tv_name)).getText().toString());
    }
}
