/*
 * Exercises the about-us screen: the version label, the mail link sent through a chooser, the
 * long-press menu that writes the QR image to external storage, and the link to the user
 * agreement. Saving needs mounted storage and the storage write permission. The tests set both on
 * the Robolectric shadows, or leave them out to reach the denial and write-failure paths. Native
 * graphics mode lets the image be drawn and encoded into real bytes, and the size check on the
 * saved file depends on that.
 */
package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.about.AboutUsActivity;
import com.quarinor.babylamp.model.about.UserAgreementActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * About us: version, mail, the QR image saved to the gallery, the user agreement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutUsTest {

    @Test
    public void aboutUsShowsVersionMailsAndSavesTheQrImage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v1.0.2", ((TextView) about.findViewById(R.id.text_version_name)).getText().toString());

        about.findViewById(R.id.tv_phone).performClick();
        // The click starts a chooser, and the mail intent itself rides inside it as EXTRA_INTENT;
        // getNextStartedActivity consumes each intent it returns, so the agreement check later
        // reads a fresh one.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:service@support.example", mail.getDataString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The long press opens an option dialog, and its flt_take_photo_upload entry is the one
        // that saves.
        about.findViewById(R.id.save_qrcode).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.flt_take_photo_upload).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one non-empty file in the qrcode folder shows that the image was written once
        // and has content.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "qrcode").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        about.findViewById(R.id.about_useragreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionNothingIsSaved() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // No permission is granted here, so the save has to ask for it; the test then answers that
        // request itself with request code 20 and a denial.
        about.findViewById(R.id.save_qrcode).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flt_take_photo_upload).performClick();
        about.onRequestPermissionsResult(20, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(about.getString(R.string.save_qrcode_tip_permission), ShadowToast.getTextOfLatestToast());
        // The denial gives only the permission tip, and the qrcode folder is never created.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "qrcode").exists());
        // a request the user leaves without answering has no results
        about.onRequestPermissionsResult(20, new String[0], new int[0]);
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a file named like the picture folder: the folder cannot be made
        assertTrue(new File(Environment.getExternalStorageDirectory(), "qrcode").createNewFile());
        about.findViewById(R.id.save_qrcode).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flt_take_photo_upload).performClick();
        // This literal is the failure toast, shown in place of the success text expected in the
        // first test.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
