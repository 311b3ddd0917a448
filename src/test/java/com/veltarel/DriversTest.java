/*
 * Exercises the drivers list and the driver form against the test server. openDrivers signs in,
 * taps the drawer's Drivers row and builds the list under an ActivityController, so tests can
 * pause, stop and resume it to make it fetch again. The photo tests answer the form's chooser,
 * camera and crop requests themselves through ShadowActivity, writing image bytes fetched from the
 * server into the files the app names. Helpers lay out the RecyclerView to find rows by their
 * text, and they read field errors in a fixed order.
 */
package com.veltarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.activities.DriverListActivity;
import com.veltarel.activities.DriverProfileActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.adapter.DriverAdapter;
import com.veltarel.model.Driver;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriversTest extends AppTestCase {
    @Test
    public void drawerOpensDriversListAndSearchFilters() throws Exception {
        ActivityController<DriverListActivity> controller = openDrivers();
        DriverListActivity list = controller.get();
        await(() -> rows(list) == 1);
        assertNotNull(row(list, "Ravi Kumar"));
        SearchView search = (SearchView) toolbar(list).getMenu().findItem(R.id.action_search).getActionView();
        // A query that matches no name empties the list; "RAV" then matches part of "Ravi Kumar"
        // regardless of case.
        search.setQuery("xyz", false);
        assertEquals(0, rows(list));
        search.setQuery("RAV", false);
        assertEquals(1, rows(list));

        // Back on the list after its last driver went, the refetch empties it.
        answerWith("{\"status\":1,\"drivers\":[]}");
        // answerWith points the app at a server that returns no drivers, so the fetch after resume
        // must replace the old row instead of keeping it.
        controller.pause().resume();
        awaitAnswers();
        assertEquals(0, rows(list));
    }

    @Test
    public void rowBoundAgainForDriverWithoutPhotoDropsThePhotoItShowed() {
        DriverListActivity list = openDrivers().get();
        await(() -> rows(list) == 1);
        row(list, "Ravi Kumar").performClick();
        // Tapping a row starts the profile screen with the whole Driver in the "driver" extra;
        // that object has a photo path.
        Driver ravi = (Driver) nextStarted(list).getSerializableExtra("driver");
        // The second driver is built from JSON holding only a name, so it has no photo.
        DriverAdapter adapter = new DriverAdapter(list, Arrays.asList(ravi, Util.convert("{\"name\":\"Anita Das\"}", Driver.class)));
        DriverAdapter.ViewHolder row = adapter.createViewHolder(list.recyclerView, 0);
        ImageView photo = row.itemView.findViewById(R.id.driver_profile_photo);
        // The photo loads asynchronously, so the test waits for a drawable before binding the same
        // holder to the photo-less driver. The rebind must clear the image instead of leaving the
        // previous one.
        adapter.bindViewHolder(row, 0);
        await(() -> photo.getDrawable() != null);
        adapter.bindViewHolder(row, 1);
        assertNull(photo.getDrawable());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void addDriverWithCroppedPhotoThenEditIt() throws Exception {
        ActivityController<DriverListActivity> controller = openDrivers();
        DriverListActivity list = controller.get();
        await(() -> rows(list) == 1);
        list.findViewById(R.id.floating_button).performClick();
        DriverProfileActivity form = open(DriverProfileActivity.class, nextStarted(list));
        type(form, R.id.txt_name, "Anita Das");
        type(form, R.id.txt_phone_no, "9000300001");
        type(form, R.id.txt_address, "4 Lake View, Bengaluru");
        type(form, R.id.txt_email, "anita@fleet.test");

        // The permissions are granted first so the photo tap leads straight to a
        // started-for-result chooser.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.driver_profile_photo).performClick();
        ShadowActivity shadow = shadowOf(form);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // A temporary file filled with a server image is returned as the chooser's data Uri.
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), fetch(baseUrl() + "img/drivers/ravi.png"));
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The form then asks for a crop of exactly the picked file and names an EXTRA_OUTPUT Uri.
        // The test writes different bytes there to play the cropper's part.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = fetch(baseUrl() + "img/support.png");
        Files.write(new File(cropped.getPath()).toPath(), photo);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        save(form);
        await(() -> "Driver added".equals(ShadowToast.getTextOfLatestToast()));
        // Stopping and restarting the list makes it load again, now with two drivers.
        controller.pause().stop().restart().start().resume();
        await(() -> rows(list) == 2);
        row(list, "Anita Das").performClick();
        Intent edit = nextStarted(list);
        Driver anita = (Driver) edit.getSerializableExtra("driver");
        // The photo the server holds for Anita matches the cropped bytes, not the picked file.
        assertArrayEquals(photo, fetch(Util.getBaseUrl(app()) + "/img/" + anita.getImage_path()));

        // The edit form opens prefilled from the extra, and saving a changed phone reports an
        // update instead of an add.
        DriverProfileActivity editForm = open(DriverProfileActivity.class, edit);
        assertEquals("anita@fleet.test", ((EditText) editForm.findViewById(R.id.txt_email)).getText().toString());
        type(editForm, R.id.txt_phone_no, "9000300009");
        save(editForm);
        await(() -> "Driver updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraPhotoIsCroppedWhenTheFormWasRecreatedMeanwhile() {
        // Only the stored session matters here; the started screen's intent is ignored.
        signIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DriverProfileActivity> form = Robolectric.buildActivity(DriverProfileActivity.class).setup();
        form.get().findViewById(R.id.driver_profile_photo).performClick();
        // The chooser carries the camera intent first in EXTRA_INITIAL_INTENTS, and its
        // EXTRA_OUTPUT is the file the camera would write.
        Intent camera = (Intent) shadowOf(form.get()).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate replaces the activity instance, so the new form must still know the camera's
        // output Uri.
        form.recreate();
        // The result for request code 1000 comes with no data intent, so the crop request can only
        // get its Uri from what the form kept. The assertion checks it is the camera's.
        shadowOf(form.get()).callOnActivityResult(1000, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(form.get()).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void formRequiresNameAddressPhoneAndChecksEmailAndSecondPhoneWhenGiven() {
        signIn();
        DriverProfileActivity form = open(DriverProfileActivity.class, new Intent());
        // The toast count is noted so the test can show that the rejected saves showed no toast.
        int toasts = ShadowToast.shownToastCount();
        save(form);
        // With every field empty, only name, phone and address are flagged; the list order follows
        // flagged's scan, not the order the errors were set.
        assertEquals(List.of(R.id.txt_name, R.id.txt_phone_no, R.id.txt_address), flagged(form));
        type(form, R.id.txt_name, "Anita Das");
        type(form, R.id.txt_phone_no, "9000300001");
        type(form, R.id.txt_address, "4 Lake View");
        type(form, R.id.txt_email, "anita@");
        type(form, R.id.txt_alternate_phone_no, "12ab");
        save(form);
        // A malformed email and a non-numeric second phone are flagged once required fields are
        // filled.
        assertEquals(List.of(R.id.txt_alternate_phone_no, R.id.txt_email), flagged(form));
        type(form, R.id.txt_email, "anita@fleet.test");
        // Clearing the second phone makes it valid again, so it is checked only when given.
        type(form, R.id.txt_alternate_phone_no, "");
        save(form);
        await(() -> "Driver added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private ActivityController<DriverListActivity> openDrivers() {
        MainActivity main = open(MainActivity.class, signIn());
        drawerItem(main, "Drivers");
        return Robolectric.buildActivity(DriverListActivity.class, nextStarted(main)).setup();
    }

    /**
     * Reads the whole response body from the URL into memory.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void save(Activity form) {
        // Runs the save menu action as if it were tapped.
        toolbar(form).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    /**
     * Returns the ids that carry an error, in the array's fixed order, so tests compare lists
     * exactly; optional fields are included.
     */
    private static List<Integer> flagged(Activity form) {
        List<Integer> ids = new ArrayList<>();
        for (int id : new int[]{R.id.txt_name, R.id.txt_employee_id, R.id.txt_driving_license, R.id.txt_phone_no,
                R.id.txt_alternate_phone_no, R.id.txt_email, R.id.txt_address, R.id.txt_emergency_contact})
            if (((EditText) form.findViewById(id)).getError() != null) ids.add(id);
        return ids;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Toolbar toolbar(Activity a) {
        // Idles the main looper before the lookup so work already posted to it has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.findViewById(R.id.toolbar);
    }

    private static int rows(DriverListActivity list) {
        RecyclerView.Adapter<?> a = list.recyclerView.getAdapter();
        // Returns zero while no adapter is set, so await can poll before the first load finishes.
        return a == null ? 0 : a.getItemCount();
    }

    /** The laid-out row of the list that shows the text. */
    private static View row(DriverListActivity list, String text) {
        RecyclerView rv = list.recyclerView;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Rows exist as children only after layout, so the list is measured and laid out at 600 by
        // 3000. A missing row yields null rather than an error.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 3000);
        for (int i = 0; i < rv.getChildCount(); i++) if (showsText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        return null;
    }

    /** Robolectric's legacy graphics cannot decode from a file descriptor (ImageView.setImageURI of a file); it reads the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and decodes it with a 16384-byte buffer; length is
            // ignored.
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }
}
