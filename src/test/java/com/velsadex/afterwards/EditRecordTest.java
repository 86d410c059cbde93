/*
 * Drives EditActivity and the gallery under Robolectric as a user would, and checks what is stored
 * and what comes back. Each test starts from TestSupport.reset. Results are fed back to
 * MainActivity through receiveResult, so the tests also check how its list reacts to result codes
 * 4 after an add, 5 after an edit and 6 after a delete. Two tests put pictures in the media store
 * and walk the gallery's pick, clip and folder list screens.
 */
package com.velsadex.afterwards;

import static com.velsadex.afterwards.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding, editing and deleting a record in EditActivity, started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EditRecordTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static String text(EditActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the editor through create, start and resume, and idle() runs before the views
     * are read.
     */
    private static EditActivity startEdit(Intent intent) {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    @Test
    public void addsARecordFromTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The add button starts EditActivity for a result. Its recorded intent is replayed below
        // into a real EditActivity, whose title reads add-new.
        main.findViewById(R.id.sib_main_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditActivity edit = startEdit(started.intent);
        assertEquals(edit.getString(com.velsadex.slib.R.string.slib_add_new), text(edit, R.id.tv_edit_title));

        typeText(edit, edit.findViewById(R.id.lay_edit_cont_title), "Trip");
        assertEquals("Trip", text(edit, R.id.tv_edit_cont_title));
        // The saved depoch below is today's depoch plus 10.
        pickDate(edit, 10);

        // Count method: weeks hides the yearly switch, the countdown shows it again.
        edit.findViewById(R.id.lay_edit_cont_method).performClick();
        // Option 2 selects weeks and option 0 selects countdown, which is the method that ends up
        // saved.
        Dialog methods = dialog(edit, "CountMethodDialog");
        methods.findViewById(R.id.scm_dlg_tv_2).performClick();
        assertEquals(edit.getString(R.string.method_count_week), text(edit, R.id.tv_edit_cont_method));
        assertEquals(View.GONE, edit.findViewById(R.id.sis_edit_yearly).getVisibility());
        methods.findViewById(R.id.scm_dlg_tv_0).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.sis_edit_yearly).getVisibility());

        edit.findViewById(R.id.lay_edit_cont_type).performClick();
        dialog(edit, "TypeListDialog").findViewById(R.id.tpl_dlg_lay_3).performClick();
        assertEquals(edit.getString(R.string.type_memorial), text(edit, R.id.tv_edit_cont_type));

        // One click on each switch is enough for the saved record to have both yearly and atTop
        // true.
        edit.findViewById(R.id.sis_edit_yearly).performClick();
        edit.findViewById(R.id.sis_edit_top).performClick();
        // Steps to the next background first. Once a picture is picked, imageId is saved as -1
        // anyway.
        edit.findViewById(R.id.sib_edit_next).performClick();

        edit.findViewById(R.id.sib_edit_gallery).performClick();
        Intent picked = new Intent()
                .putStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST, new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg")))
                .putExtra(SGalleryActivity.EXTRA_RESULT_CLIP, "/data/clip_s.png");
        // The intent answered for request code 1 is the one that started SGalleryActivity.
        Intent gallery = answer(edit, 1, picked);
        assertEquals(SGalleryActivity.class.getName(), gallery.getComponent().getClassName());

        edit.findViewById(R.id.stb_edit_save).performClick();
        assertTrue(edit.isFinishing());
        // 4 is the result code for an added record, and the result intent carries the new record's
        // id.
        assertEquals(4, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        Record saved = dc().getRecord(result.getIntExtra(EditActivity.EXTRA_RESULT_ID, -1));
        assertEquals("Trip", saved.title);
        assertEquals(SDateTime.getDepoch(0) + 10, saved.depoch);
        assertEquals(Record.METHOD_COUNTDOWN, saved.method);
        assertEquals(3, saved.type);
        assertTrue(saved.yearly);
        assertTrue(saved.atTop);
        assertEquals(-1, saved.imageId);
        assertEquals("/sdcard/DCIM/a.jpg", saved.imageUri);
        assertEquals("/data/clip_s.png", saved.clipUri);

        // The main screen's list takes the new record.
        shadowOf(main).receiveResult(started.intent, 4, result);
        idle();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.slv_main_list)).getAdapter().getItemCount());
        // With one row in the list, the empty view is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lay_main_empty).getVisibility());
    }

    @Test
    public void refusesToSaveWithoutTitleOrDate() {
        EditActivity edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        edit.findViewById(R.id.stb_edit_save).performClick();
        // The title is checked before the date: the first save names the missing title, the second
        // the missing date.
        assertEquals(edit.getString(R.string.input_title), text(edit, R.id.ttv_edit_save_tip));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ttv_edit_save_tip).getVisibility());

        typeText(edit, edit.findViewById(R.id.lay_edit_cont_title), "No date");
        edit.findViewById(R.id.stb_edit_save).performClick();
        assertEquals(edit.getString(R.string.set_date), text(edit, R.id.ttv_edit_save_tip));
        // A refused save leaves the editor open and stores nothing.
        assertFalse(edit.isFinishing());
        assertEquals(0, dc().getRecordTotal());
    }

    @Test
    public void newRecordTakesTheFilterType() {
        // With the last type index as filter, a new record starts with that type, shown as
        // type_appoint, and saves it.
        dc().setCurTypeIndex(dc().getTypes().size() - 1);
        EditActivity edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        assertEquals(edit.getString(R.string.type_appoint), text(edit, R.id.tv_edit_cont_type));
        typeText(edit, edit.findViewById(R.id.lay_edit_cont_title), "Meeting");
        pickDate(edit, 1);
        edit.findViewById(R.id.stb_edit_save).performClick();
        int id = shadowOf(edit).getResultIntent().getIntExtra(EditActivity.EXTRA_RESULT_ID, -1);
        assertEquals(dc().getTypes().size() - 1, dc().getRecord(id).type);

        // With filter 0, which lists every type in the data tests, a new record starts with the
        // default type.
        dc().setCurTypeIndex(0);
        edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        assertEquals(edit.getString(R.string.type_def), text(edit, R.id.tv_edit_cont_type));
    }

    @Test
    public void showsAPicturePickedAfterTheFirstGrant() {
        // A controller is used instead of startEdit, so the editor can be paused and resumed
        // around the gallery result.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("EXTRA_ID", -1)).setup();
        EditActivity edit = controller.get();
        // Pictures are allowed in the gallery, while the editor is in the background.
        shadowOf(edit.getApplication()).grantPermissions(SActivityBase.getStoragePermission());
        edit.findViewById(R.id.sib_edit_gallery).performClick();
        controller.pause();
        // The result arrives while the editor is paused, and the image check runs only after
        // resume.
        answer(edit, 1, new Intent()
                .putStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST, new ArrayList<>(Arrays.asList("/sdcard/DCIM/b.jpg")))
                .putExtra(SGalleryActivity.EXTRA_RESULT_CLIP, "/data/clip_b.png"));
        controller.resume();
        // The background's Glide request names what it shows.
        Object request = edit.findViewById(R.id.iv_edit_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request's string doubles as the failure message, showing what was loaded instead.
        assertTrue(String.valueOf(request), String.valueOf(request).contains("/sdcard/DCIM/b.jpg"));
    }

    @Test
    public void editsThenDeletesThroughTheListCaller() {
        Record r = record("Draft", 5, false);
        // Background 0 with no picture, so next and prev step through the built-in backgrounds.
        r.imageId = 0;
        r.imageUri = "";
        dc().editRecord(r);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(main.findViewById(R.id.slv_main_list), 0);
        // Clicking the row shows its options, and opt2 starts the editor for this record.
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        EditActivity edit = startEdit(started.intent);
        // An existing record's editor shows the delete button.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.sib_edit_del).getVisibility());
        assertEquals("Draft", text(edit, R.id.tv_edit_cont_title));
        typeText(edit, edit.findViewById(R.id.lay_edit_cont_title), "Final");
        // Background 0 without a picture: next gives 1, two steps back wrap to the last one.
        edit.findViewById(R.id.sib_edit_next).performClick();
        edit.findViewById(R.id.sib_edit_prev).performClick();
        edit.findViewById(R.id.sib_edit_prev).performClick();
        edit.findViewById(R.id.stb_edit_save).performClick();
        // 5 marks an edit. The new title and background 18, the one reached by wrapping back, are
        // already stored.
        assertEquals(5, shadowOf(edit).getResultCode());
        assertEquals("Final", dc().getRecord(r.id).title);
        assertEquals(18, dc().getRecord(r.id).imageId);
        // Once the result comes back, the row shows the edited title.
        shadowOf(main).receiveResult(started.intent, 5, shadowOf(edit).getResultIntent());
        row = row(main.findViewById(R.id.slv_main_list), 0);
        assertEquals("Final", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());

        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        edit = startEdit(started.intent);
        edit.findViewById(R.id.sib_edit_del).performClick();
        // Deleting needs the prompt's first button as confirmation, and the editor then finishes
        // with result code 6.
        edit.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button1).performClick();
        assertEquals(6, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // The record is still stored when the editor finishes. It is gone only after MainActivity
        // receives result 6, and then the empty view shows.
        assertEquals(1, dc().getRecordTotal());
        shadowOf(main).receiveResult(started.intent, 6, null);
        idle();
        assertEquals(0, dc().getRecordTotal());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_main_empty).getVisibility());
    }

    /**
     * Native graphics makes Bitmap compress and decode work on real pixels, which the clip size
     * check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksAndClipsAPictureInTheGallery() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SActivityBase.getStoragePermission());
        // Three PNGs in the media store, the newest last; the store names their files.
        List<String> files = new ArrayList<>();
        // The rows get DATE_TAKEN values of 0, 1000 and 2000 ms. The DATA column read back gives
        // each row's file path, where a 514 by 400 PNG is then written.
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
            values.put(MediaStore.Images.Media.DATE_TAKEN, i * 1000L);
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                files.add(c.getString(0));
            }
            new File(files.get(i)).getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(files.get(i))) {
                Bitmap.createBitmap(514, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        EditActivity edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        edit.findViewById(R.id.sib_edit_gallery).performClick();
        SGalleryActivity gallery = Robolectric.buildActivity(SGalleryActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The grid gets its adapter once the media store is loaded, newest first: row 1 is pic1.
        RecyclerView grid = gallery.findViewById(R.id.smv_photo);
        // Rows are touched only after the grid has its adapter.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        row(grid, 1).performClick();
        // The review's confirm opens the clip, whose confirm saves it.
        for (int step = 0; step < 2; step++) {
            idle();
            gallery.getSupportFragmentManager().findFragmentById(R.id.slib_aga_frame_container)
                    .requireView().findViewById(R.id.sib_confirm).performClick();
        }

        // Result code 1 marks a confirmed pick, and only the picked file, pic1, is in the path
        // list.
        assertEquals(1, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(files.get(1)), result.getStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST));
        // The clip is a PNG of the clip window's 1028:540 at the picture's width.
        BitmapFactory.Options clip = new BitmapFactory.Options();
        // Bounds-only decoding reads the size and MIME type without loading the pixels.
        clip.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra(SGalleryActivity.EXTRA_RESULT_CLIP), clip);
        assertEquals("image/png", clip.outMimeType);
        assertEquals(514, clip.outWidth);
        // 270 = 514 * 540 / 1028, so the clip keeps the picture's width at the window's ratio.
        assertEquals(270, clip.outHeight);
    }

    @Test
    public void backFromAnExistingRecordLeavesTheNewDraftEmpty() {
        Record r = record("Wedding", 30, false);
        EditActivity edit = startEdit(new Intent().putExtra("EXTRA_ID", r.id));
        // Leaving an existing record by back must not carry its title into the next new record,
        // whose editor shows no_title.
        edit.onBackPressed();
        edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        assertEquals(edit.getString(R.string.no_title), text(edit, R.id.tv_edit_cont_title));
    }

    @Test
    public void theGalleryTitleFollowsTheGridBackToAllPicturesOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SActivityBase.getStoragePermission());
        // A single picture is enough to give the folder list a second row after "all".
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.png");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        EditActivity edit = startEdit(new Intent().putExtra("EXTRA_ID", -1));
        edit.findViewById(R.id.sib_edit_gallery).performClick();
        ActivityController<SGalleryActivity> controller = Robolectric.buildActivity(SGalleryActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup();
        SGalleryActivity gallery = controller.get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.smv_photo);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // The folder list under the title: "all", then the picture's folder.
        TextView title = gallery.findViewById(R.id.stb_title);
        title.performClick();
        View folder = row(gallery.findViewById(R.id.slv_folder), 1);
        String folderName = ((TextView) folder.findViewById(R.id.slib_aga_tv_folder_name)).getText().toString();
        folder.findViewById(R.id.item_lay_item).performClick();
        // Choosing the folder row sets the title to that folder's name.
        assertEquals(folderName, title.getText().toString());

        // Back in the gallery, the grid reloads all pictures, and the title says so.
        controller.pause().resume();
        // After pause and resume the title must read all_pic, not the folder chosen before.
        idle();
        assertEquals(app.getString(R.string.slib_aga_all_pic), title.getText().toString());
    }
}
