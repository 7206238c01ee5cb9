/*
 * Exercises the activity's photo picking and barcode scanning as a game would, using act and
 * gameGot from UnityPlayerActivitySdkBase. Each test starts a request and answers the permission
 * prompt or the started activity through Robolectric's shadows. It feeds back the intent and
 * request code the activity itself produced, then checks the message sent to the game, the written
 * file, the toast or the dialog. The request codes asserted here are the ones the activity's
 * result handling must keep recognising: 3 after TakePhoto's last argument 1, 2 after 0, and 100
 * for the scanner.
 */
package com.quadania.bob;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quadania.barcode.activity.BarcodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class UnityPlayerActivityCameraTest extends UnityPlayerActivitySdkBase {

    @Test
    public void takePhotoAsksForStorageThenScalesThePickedImageAndTellsTheGame() throws Exception {
        File dir = new File(act.getFilesDir(), "photo");
        // Without storage permission the call only requests it. The expected 200x150 output from a
        // 400x300 source shows the width is scaled to 200 with the 4:3 ratio kept, so 100 does not
        // bound the height.
        act.TakePhoto("0", 200, 100, dir.getPath(), 80, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Granting on the application first keeps later permission checks consistent with the
        // grant reported next.
        shadowOf(act.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Feeding back the same request code with two zeros, which is PERMISSION_GRANTED, makes
        // the activity go on to the gallery pick.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);

        // the gallery hands back its 400x300 picture
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into Robolectric's MediaStore yields a content URI whose DATA column is the
        // file path the activity resolves, so the PNG must be written to that path for decoding to
        // find it.
        Uri picked = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File file;
        try (Cursor c = act.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The DATA path's directory may not exist yet, so it is created before the 400x300 PNG is
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the pick's request code 3 with the picked URI as the result data.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The image is saved as image.jpg in the directory given to TakePhoto, and that path is
        // reported to Main Camera through SelectPhotoOK.
        File saved = new File(dir, "image.jpg");
        assertEquals(saved.getPath(), gameGot("Main Camera", "SelectPhotoOK"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the size without loading any pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(150, size.outHeight);
        // After saving, the activity starts UnityPlayerActivity again, which is how control
        // returns to the game.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropThatCannotStartReturnsToTheGame() {
        shadowOf(act.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Permissions are granted up front, so TakePhoto goes straight to the pick; with last
        // argument 0 the request code is 2.
        act.TakePhoto("0", 100, 100, act.getFilesDir().getPath(), 80, 0);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // follow-up launch fails and the activity must fall back to restarting itself.
        shadowOf(act.getApplication()).checkActivities(true);   // no crop app on this phone
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void barcodeScanAnswersTheGameWithTheText() throws Exception {
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        // With CAMERA already granted, StartBarcode launches BarcodeActivity for a result under
        // code 100 without asking.
        act.StartBarcode("1");
        ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(100, scan.requestCode);
        // The scanner answers with its own RESULT_BARCODE, not RESULT_OK, and puts the text in the
        // result extra alongside width and height.
        shadowOf(act).receiveResult(scan.intent, BarcodeActivity.RESULT_BARCODE,
                new Intent().putExtra("result", "https://qr.example/x").putExtra("width", 640).putExtra("height", 480));
        assertEquals("https://qr.example/x", gameGot("Main Camera", "BarcodeResult"));

        act.StartBarcode("1");   // no camera: the scanner answers without a text
        scan = shadowOf(act).getNextStartedActivityForResult();
        // A result without a result extra makes the activity show the failure toast instead of
        // messaging the game.
        shadowOf(act).receiveResult(scan.intent, BarcodeActivity.RESULT_BARCODE, new Intent().putExtra("width", 0));
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodeAsksForTheCameraAndExplainsADenial() {
        // denyPermissions makes the permission check fail, so StartBarcode requests CAMERA instead
        // of launching the scanner.
        shadowOf(act.getApplication()).denyPermissions(CAMERA);
        act.StartBarcode("1");
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied answer produces an explaining AlertDialog rather than returning silently.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限", shadowOf(dialog).getTitle().toString());
        assertEquals("需要使用相机才能扫描二维码", shadowOf(dialog).getMessage().toString());

        shadowOf(act.getApplication()).grantPermissions(CAMERA);   // granted in the settings, asked again
        // Repeating the callback with a grant starts the scanner, so the permission callback
        // itself resumes the scan without a new StartBarcode call.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeActivity.class.getName(),
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
