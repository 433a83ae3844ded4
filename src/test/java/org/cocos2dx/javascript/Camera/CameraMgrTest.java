/*
 * Robolectric tests of CameraMgr, driven through the launched AppActivity, which forwards results
 * and permission answers to it. Each test calls a CameraMgr entry point and pops the intent it
 * started for result. It checks the request code (2000 gallery, 2001 camera, 2002 permission and
 * settings, 2003 crop) and the extras. It then feeds results back through the activity's shadow
 * and checks what reached JS or what landed in external storage.
 */
package org.cocos2dx.javascript.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.cocos2dx.javascript.AppActivityTest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launched activity holds each test's state; CameraMgr.getInstance() is shared across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMgrTest {
    /** A gallery whose rows hold one column, named by the Uri's last segment. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getLastPathSegment()});
            // Exactly one row with a fixed path, which is the path the pick test expects JS to
            // receive.
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Activity activity;

    @Before
    public void start() throws Exception {
        // FileProvider caches its roots, while each test gets a new external storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Launching anew gives each test a fresh AppActivity, and with it the target that
        // CameraMgr's started activities report back to.
        activity = AppActivityTest.launch();
    }

    /**
     * Takes the next activity started for result and asserts its request code. If nothing was
     * started, started is null and the field access throws.
     */
    private Intent startedFor(int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Builds the expected line with JSONObject, so its escaping matches the JSON that eventsToJs
     * reads back.
     */
    private static String photoEvent(String path) throws Exception {
        return "PhotoGallery " + new JSONObject().put("imagePath", path);
    }

    @Test
    public void galleryPickSendsThePathToJs() throws Exception {
        // Registers Gallery under the authority "gallery", which the picked Uris below name.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        CameraMgr.getInstance().openGallery();
        Intent pick = startedFor(2000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick is ignored even when it carries a Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://gallery/_data")));
        // An OK result without a Uri sends nothing.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // An OK result whose cursor has no _data column sends nothing either, so all three results
        // leave JS with no event.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/_id")));
        assertEquals(Collections.emptyList(), AppActivityTest.eventsToJs());

        // Only an OK pick whose cursor has the _data column sends that row's path as "imagePath".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/_data")));
        assertEquals(Collections.singletonList(photoEvent("/sdcard/DCIM/picked.png")), AppActivityTest.eventsToJs());
    }

    @Test
    public void cameraWritesANewFileAtTheStorageRootAndSendsItsPath() throws Exception {
        // With the permission already granted, openCamera starts the capture straight away instead
        // of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraMgr.getInstance().openCamera();
        Intent capture = startedFor(2001);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is a FileProvider Uri under the app's own authority, which is why start()
        // clears FileProvider's cache.
        assertEquals("com.pelbs.book1016.fileProvider", output.getAuthority());

        // The capture result carries no data either way, so the only difference is the result
        // code; a cancel sends nothing.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), AppActivityTest.eventsToJs());

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The expected path is the storage root plus the Uri's last segment. The photo file must
        // therefore be named before the capture starts and kept until the result, since the result
        // itself holds no path.
        String path = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()).getPath();
        assertEquals(Collections.singletonList(photoEvent(path)), AppActivityTest.eventsToJs());
    }

    @Test
    public void cameraPermissionIsRequestedAndAGrantStartsTheCamera() {
        // Without the permission granted, openCamera asks for CAMERA under request code 2002
        // instead of starting the capture.
        CameraMgr.getInstance().openCamera();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2002, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The permission request is itself recorded as a started activity; popping it lets
        // startedFor(2001) see the capture intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission page

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer goes through AppActivity, which passes it to CameraMgr; a grant then starts
        // the capture as openCamera would.
        activity.onRequestPermissionsResult(2002, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedFor(2001).getAction());
    }

    @Test
    public void deniedPermissionOffersTheSettingsPage() throws Exception {
        String[] camera = {Manifest.permission.CAMERA};
        // Only the permission answer is fed in here, with no openCamera before it.
        activity.onRequestPermissionsResult(2002, camera, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the app's system settings page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the dialog's click posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        // The settings page is started for result under the permission's own code, 2002.
        Intent settings = startedFor(2002);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.pelbs.book1016"), settings.getData());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // Coming back from settings sends nothing to JS and starts nothing new.
        assertEquals(Collections.emptyList(), AppActivityTest.eventsToJs());

        // An interrupted request comes back empty and is taken as a denial.
        activity.onRequestPermissionsResult(2002, camera, new int[0]);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button only closes the dialog; the next two checks show it is dismissed and
        // no activity was started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cropAsksForASquareInlineResultAndSavesIt() {
        // startPhotoZoom takes any Uri; this one is shaped like a FileProvider Uri from the camera
        // step.
        Uri photo = Uri.parse("content://com.pelbs.book1016.fileProvider/external/1.png");
        CameraMgr.getInstance().startPhotoZoom(photo);
        Intent crop = startedFor(2003);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        assertEquals("image/*", crop.getType());
        // "crop" is a String extra, not a boolean, so getStringExtra is used to read it.
        assertEquals("true", crop.getStringExtra("crop"));
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(300, crop.getIntExtra("outputY", 0));
        // return-data asks the cropper to put the Bitmap itself in the result under "data", which
        // the OK result below supplies.
        assertTrue(crop.getBooleanExtra("return-data", false));

        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop writes nothing; the storage root starts empty because each test gets a
        // new folder.
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles().length);

        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File[] saved = Environment.getExternalStorageDirectory().listFiles();
        assertEquals(1, saved.length);
        // An OK crop saves exactly one file through saveImage, whose toast names the saved path.
        assertEquals("保存到" + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageWritesAPngAtTheStorageRoot() throws Exception {
        // saveImage returns the path it wrote, or null when it could not write, as the next test
        // shows.
        String path = CameraMgr.getInstance().saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File file = new File(path);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), file.getParent());
        // Only the name's ending is fixed; whatever comes before "a.png" is not checked here.
        assertTrue(file.getName().endsWith("a.png"));
        byte[] head = Files.readAllBytes(file.toPath());
        // Bytes 1 to 3 of any PNG file spell "PNG", so this shows the bitmap was encoded as PNG.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertEquals("保存到" + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageGivesNullWhereItCannotWrite() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The fresh storage folder is empty, so it can be deleted and replaced by a plain file of
        // the same name. Writing under it then fails.
        Files.delete(root.toPath());
        assertTrue(root.createNewFile());
        // The write failure comes back as null rather than as a thrown exception.
        assertNull(CameraMgr.getInstance().saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
