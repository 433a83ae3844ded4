/*
 * Bridges the device camera and gallery to the script layer. openCamera checks the camera
 * permission and either calls takePhoto or asks for the permission. takePhoto sends a capture
 * intent that writes to a timestamped PNG in the external storage root. openGallery sends a pick
 * intent. The host activity must forward its onActivityResult and onRequestPermissionsResult calls
 * here, where request codes 2000 (gallery), 2001 (camera), 2002 (permission) and 2003 (crop) are
 * matched. Gallery and camera results go to the scripts through NativeMgr.OnCallBackToJs as a
 * "PhotoGallery" event with a JSON object holding "imagePath". The static fields curActivity and
 * tempFile carry state between these calls.
 */
package org.cocos2dx.javascript.Camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class CameraMgr {
    private static String TAG = "CameraMgr";
    static String Uid = "";
    /**
     * Reassigned on every getInstance call, so getInstance must run before any static method here
     * that uses the activity.
     */
    public static AppActivity curActivity;
    private static CameraMgr mInstace;

    private static final int MAX_IMAGE_SIZE = 1024;

    private static Uri photoUri;
    /**
     * Set by takePhoto and read when the 2001 result arrives; being static, it keeps the same file
     * across the two calls.
     */
    private static File tempFile;
    private static Uri contentUri;

    /**
     * The instance is created lazily, but init runs on every call, so curActivity always follows
     * the current AppActivity.getInstance().
     */
    public static CameraMgr getInstance() {
        if (mInstace == null) {
            mInstace = new CameraMgr();
        }
        mInstace.init();
        return mInstace;
    }

   //切换到设置界面
    private void goToSetting () {
        Log.e(TAG, "转到设置界面");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", curActivity.getPackageName(), null));
        curActivity.startActivityForResult(intent, 2002);
    }

    //显示弹窗
    private void showDialog(){
        Log.e(TAG, "显示提示框");
        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        builder.setTitle("权限申请");
        builder.setMessage("请打开相关权限，否则无法正常运行！");


        builder.setPositiveButton("前去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSetting();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    private static boolean checkPermission(String permission){
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;//6.0才用动态权限
        int per = ContextCompat.checkSelfPermission(curActivity, permission);
        if(per != PackageManager.PERMISSION_GRANTED){
            //权限没有开启
            return false;
        }
        // 已经开启, 直接返回true
        return true;
    }

    private static void startRequestPermision(String permission){
        // The answer comes back through onRequestPermissionsResult with code 2002, which then
        // calls takePhoto or showDialog.
        ActivityCompat.requestPermissions(curActivity, new String[]{permission}, 2002);
    }


    public static void takePhoto() {
        // The name is the current time in milliseconds, for example 1234567890123.png, so each
        // capture gets a new file.
        tempFile =new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".png");

        //启动相机程序
        Log.e(TAG, "打开相机" + tempFile.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 如果在 Android7.0 以上,使用 FileProvider 获取 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String authorities = Cocos2dxActivity.getContext().getPackageName() + ".fileProvider";

            contentUri = FileProvider.getUriForFile(curActivity, authorities, tempFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
        }
        // The result arrives in onActivityResult under case 2001.
        curActivity.startActivityForResult(intent, 2001);
    }

    /**
     * Turns the picked content URI into a file path by reading the DATA column of the first row.
     * If that column is absent, it closes the cursor and returns without any callback.
     */
    public void Img2Js(Uri selectedImg) {
        if (selectedImg == null)  return;

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = AppActivity.getInstance().getContentResolver().query(selectedImg, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if(columnIndex < 0)  { cursor.close(); return; }

        String imgPath = cursor.getString(columnIndex);
        cursor.close();
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

        try {
            JSONObject jParam = new JSONObject();
            jParam.put("imagePath", imgPath);
            NativeMgr.OnCallBackToJs("PhotoGallery", jParam.toString());

        } catch (Exception e){
            Log.e("onResp Exception", e.toString());
        }
    }

    public void init() {
        curActivity = AppActivity.getInstance();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "执行intent获取结果data"   + data + " requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    // For a pick intent, the chosen image comes back as the data URI.
                    Uri selectedImg = data.getData();

                    Img2Js(selectedImg);
                }
                break;
            case 2001:
                Log.e(TAG, "获取拍照结果data" + data);
                if (resultCode == RESULT_OK) {
                    // Both branches send the path of tempFile rather than anything from data,
                    // because the capture intent was told to write to that file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String path = tempFile.getPath();

                        try {
                            JSONObject jParam = new JSONObject();
                            jParam.put("imagePath", path);
                            NativeMgr.OnCallBackToJs("PhotoGallery", jParam.toString());

                        } catch (Exception e){
                            Log.e("onResp Exception", e.toString());
                        }

                    } else {
                        String path = tempFile.getPath();
                        try {
                            JSONObject jParam = new JSONObject();
                            jParam.put("imagePath", path);
                            NativeMgr.OnCallBackToJs("PhotoGallery", jParam.toString());

                        } catch (Exception e){
                            Log.e("onResp Exception", e.toString());
                        }
                    }
                }
                break;
            // Reads the bitmap from extras "data" because startPhotoZoom asks for return-data. The
            // saved path is only logged. A cancelled crop can come back with no data.
            case 2003:
                Log.e(TAG, "获取裁剪结果data" + data);
                if (resultCode != RESULT_OK) break;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    String path = saveImage(photo);
                    if(path != null){
                        Log.e(TAG, "开始上传喽");
                    } else {
                        Log.e(TAG, "不能上传喽");
                    }
                }
                break;
            default:
                // Unknown request codes, including 2002 from the settings page, are ignored.
                return;
        }
    }

    public void onRequestPermissionsResult(int RequestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "申请权限回调");

        if(RequestCode == 2002){
            // Only one permission is requested, so grantResults[0] is its answer. An empty array,
            // as for an interrupted request, leads to the dialog.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takePhoto();
            }else{
                showDialog();
            }
        }
    }

    public void openCamera() {
        if(checkPermission(Manifest.permission.CAMERA)){
            //表示拥有权限
            Log.e(TAG, "相机权限已经开启");
            takePhoto();
        }else{
            //没有拥有权限，现在申请,有弹出框
            Log.e(TAG, "相机权限未开启，动态申请权限");
            startRequestPermision(Manifest.permission.CAMERA);
        }
    }

    public void openGallery() {
        // The result arrives in onActivityResult under case 2000, which hands the URI to Img2Js.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        curActivity.startActivityForResult(intent, 2000);
    }

    /**
     * Writes the bitmap as PNG to "<millis>a.png" in the external storage root and returns its
     * absolute path, or null after a stream error. The toast shows the path before the write is
     * tried. The quality value 100 has no effect on lossless PNG.
     */
    public String saveImage(Bitmap bm) {
        // 首先保存图片
        Log.e(TAG, "saveImage");
        File appDir = new File(Environment.getExternalStorageDirectory().getPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File file = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + "a.png");
        Log.e(TAG, file.getPath());

        Toast.makeText(curActivity, "保存到" + file.getPath(), Toast.LENGTH_LONG).show();

        // The try-with-resources closes the stream on both the success path and the error paths.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a system crop activity for the given URI with a 1:1 aspect and 300x300 output. It
     * asks for the bitmap to come back in the result extras, which case 2003 reads.
     */
    public void startPhotoZoom(Uri uri) {
        Log.e(TAG, "startPhotoZoom" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 设置数据
        Log.e(TAG, "裁剪图片的方法1");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // 设置宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // 设置返回格式
        intent.putExtra("return-data", true);
        Log.e(TAG, "裁剪图片的方法2");
        curActivity.startActivityForResult(intent, 2003);
        Log.e(TAG, "裁剪图片的方法5");
    }
}
