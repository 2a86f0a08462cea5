/*
 * Drives the picture-adding screen: the gallery pick of two pictures, then submit, checking the
 * grid's row count and the rows added to the backend's file table.
 */
package com.norvavel.kdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norvavel.kdb.KdbTestBase;
import com.norvavel.kdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AddPictureActivityTest extends KdbTestBase {

    /**
     * Writes an 8x8 bitmap as a JPEG into a new temp file in the activity's cache and returns its
     * file URI; each call gives a distinct file.
     */
    private static Uri picture(Activity a) throws Exception {
        File f = File.createTempFile("picture", ".jpg", a.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Nothing starts this screen. Two pictures picked in the gallery show in the grid and
     * are uploaded on submit; submit then posts cover_ids with no URL, which OkHttp refuses.
     */
    @Test
    public void pickedPicturesAreUploadedButSubmitHasNoUrl() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPictureActivity a = launch(AddPictureActivity.class, new Intent());
        // With nothing picked, the grid holds only the add cell.
        assertEquals(1, rows(a.findViewById(R.id.rv_image)));
        row(a.findViewById(R.id.rv_image), 0).performClick();
        popup().findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // Two items in one ClipData make up a multi-select gallery result: the first from
        // newRawUri, the second added after it.
        ClipData clip = ClipData.newRawUri("", picture(a));
        clip.addItem(new ClipData.Item(picture(a)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Hands the result to the pick request just recorded, as if the gallery had returned it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        // the two pictures and the add cell
        assertEquals(3, rows(a.findViewById(R.id.rv_image)));

        // Counted before submit, so the check below measures only this submit's uploads.
        int files = backend.store().table("kdb_files").size();
        a.findViewById(R.id.tv_ok).performClick();
        // The condition never holds, so waitFor keeps idling the main looper; it catches only what
        // the condition throws, so the exception raised while the callbacks run escapes to
        // assertThrows.
        NullPointerException noUrl = assertThrows(NullPointerException.class, () -> waitFor(() -> false));
        assertEquals("url == null", noUrl.getMessage());
        // One file row per picture was stored before the exception.
        assertEquals(files + 2, backend.store().table("kdb_files").size());
    }
}
