/*
 * Exercises the library's SMediaLibraryLoader and SMediaLibView against images inserted into
 * Robolectric's MediaStore. The picture helper adds one image row under a Pictures subfolder and
 * reads back the directory the store gave it, which the grid tests pass as the folder to show.
 * Loads finish off the calling path, so each test polls with TestSupport.waitFor until a library
 * is delivered or the grid has an adapter.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.mz.media.SMediaLibrary;
import com.velsadex.slib.mz.media.SMediaLibraryLoader;
import com.velsadex.slib.mz.widget.medialib.SMediaLibView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The gallery's media grid and its loader, over pictures put in Robolectric's media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    /** A bare screen to own the grid's loader. */
    public static class Host extends SActivityBase {
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Puts a picture in folder (under Pictures) of the media store; returns its folder's path. */
    private static String picture(String folder) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
        // The insert returns the new row's uri; its DATA column holds the absolute file path the
        // store assigned, whose parent is the folder path the grid expects.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0)).getParent();
        }
    }

    @Test
    public void aStartAfterAStopGivesTheKeptLibraryAtOnce() {
        picture("Camera");
        SMediaLibraryLoader loader = new SMediaLibraryLoader(RuntimeEnvironment.getApplication(),
                SMediaLibraryLoader.LOAD_IMAGES_ONLY);
        List<SMediaLibrary> delivered = new ArrayList<>();
        // The listener keeps each library delivered, so the number of calls and their identity can
        // be checked.
        loader.registerListener(0, (l, library) -> delivered.add(library));
        loader.startLoading();
        TestSupport.waitFor(() -> delivered.size() == 1);

        // As when the gallery goes to the background and comes back.
        loader.stopLoading();
        // After stop and start, a second delivery is already there with no waiting and is the very
        // same library object as the first.
        loader.startLoading();
        assertEquals(2, delivered.size());
        assertSame(delivered.get(0), delivered.get(1));
    }

    @Test
    public void theGridShowsTheFolderItIsGiven() {
        String camera = picture("Camera");
        // A second folder holds another picture, so a count of 1 shows the grid limits itself to
        // the Camera folder.
        picture("Download");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SMediaLibView grid = new SMediaLibView(host);
        grid.initLoader(host, camera, SMediaLibraryLoader.LOAD_IMAGES_ONLY, null);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void theGridReloadsWhenRestartedBeforeItsFirstLoadEnds() {
        picture("Camera");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SMediaLibView grid = new SMediaLibView(host);
        grid.initLoader(host, "", SMediaLibraryLoader.LOAD_IMAGES_ONLY, null);
        // The restart comes straight after init, before the first load can finish, and the grid
        // must still end up with the one picture.
        grid.restartLoader("", SMediaLibraryLoader.LOAD_IMAGES_ONLY);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
