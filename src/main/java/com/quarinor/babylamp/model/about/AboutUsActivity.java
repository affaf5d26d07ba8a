/*
 * Shows the About screen and saves a QR code image on request. onInitView sets up the title bar,
 * the version text and underlined links, and wires a mail chooser to the phone text and a
 * long-press handler to the QR image. The long press opens a dialog whose take-photo hook checks
 * the storage-write permission. When the permission is already granted, saveQrCode runs at once;
 * otherwise it is requested with code 20 and runs from onRequestPermissionsResult. Saving turns
 * the QR resource into PNG bytes, writes them to a timestamped file, registers the file with the
 * media store, scans it with MediaScanHelper and shows a toast.
 */
package com.quarinor.babylamp.model.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.PickPhotoDialog;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutUsActivity extends BaseActivity implements View.OnLongClickListener{
 private TextView versionText;
 private ImageView saveQrcodeView;
 private TextView agreementText;

  /**
     * 将字节数据写入指定路径的文件
     *
     * @param bitmap 图片的字节数据
     * @param path   保存路径
     * @return 写入的文件
     */
    public static File writeBytesToFile(byte[] bitmap, String path) {
        // Null when the file could not be opened, written or closed.
        File file = null;
        // bos is declared outside the try so the finally block can close it; if the
        // FileOutputStream constructor throws, bos stays null and nothing is closed.
        BufferedOutputStream bos = null;
        try {
            file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            // Closing the buffered stream flushes its pending bytes and also closes the underlying
            // file stream, so a failure here means the data may be incomplete, and the method
            // reports null.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }


  /**
   * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
   */
  private void sendEmail() {
        Uri uri = Uri.parse("mailto:service@support.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }


     /**
     * Bitmap to byte[]
     *
     * @param bitmap 位图
     * @return byte[] 二进流文件
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        // Compresses fully in memory; PNG is lossless, so the quality value 100 has no effect.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

      /**
       * Request code 20 here must match the check in onRequestPermissionsResult, where saving
       * resumes once the user grants the permission.
       */
      private void checkPermissionAndSave() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //判断当前是否授予app使用写入权限
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            //no permission->request permission，20为申请权限的请求码
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, 20);
        } else {
            //第一次进入App授权成功，可以储存照片
            Logger.log("tag", "第一次进入App授权成功，可以储存照片");
            saveQrCode();
        }
    }

     /**
     * 将二维码保存到sd卡上
     */
    private void saveQrCode() {
        //创建SDCard目录下的一张图片保存文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //将二维码资源转成bitmap，再转成PNG字节数据
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.qrocde_wxkf);
            // Reached only when external storage is mounted; otherwise saveQrCode returns without
            // writing anything and without a toast.
            byte[] bytes = bitmapToPng(mBitmap);

            // The qrcode folder sits directly under the external storage root and is created on
            // first use; mkdir makes only that one level.
            File fileDir = new File(Environment.getExternalStorageDirectory(), "qrcode");
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }

            // A millisecond timestamp name gives each save its own file instead of overwriting the
            // previous one.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(fileDir, fileName);

            String qrcodeUrl = file.getAbsolutePath();
            // A null result means the write failed, so the method stops before the media store or
            // the scanner see the path.
            if (writeBytesToFile(bytes, qrcodeUrl) == null) {
                ScreenUtils.showToast(this, "保存失败");
                return;
            }

            //刷新图库
            try {
                // Adds the saved file to the media store's images so galleries can list it; a
                // FileNotFoundException is only printed.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                        fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            //通知刷新图库
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type for the scan is looked up from the png extension, matching the PNG
            // bytes that were written.
            String ext = "png";
            // The helper connects asynchronously and disconnects itself once this single path has
            // been scanned.
            new MediaScanHelper(this).scanFiles(new String[]{qrcodeUrl},
                    new String[]{mime.getMimeTypeFromExtension(ext)});

            // The toast is shown even when the insert failed, because that failure is only printed.
            ScreenUtils.showToast(this, "保存成功");

        }

    }

     @Override
    protected int getLayoutViewId() {
        return R.layout.activity_about_us;
    }
    @Override
    protected void onInitView() {
        // mTitleBar is inherited from BaseActivity, and it is configured only after
        // super.onInitView() has run.
        super.onInitView();
        mTitleBar.setTitle(R.string.personal_center_about_we);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftImageResource(R.mipmap.title_back);
        versionText = (TextView) findViewById(R.id.text_version_name);
        // Overwritten below, where the same view (textVersionName) is set to "v1.0.2".
        versionText.setText("1.0.2");
        TextView tv = (TextView) findViewById(R.id.text_web);
        //给TextView的文字添加下划线
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView textVersionName = (TextView) findViewById(R.id.text_version_name);
        textVersionName.setText("v1.0.2");
        // Tapping the phone text opens the mail chooser, not a dialer.
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        saveQrcodeView = (ImageView) findViewById(R.id.save_qrcode);
        // The activity itself handles the long press; see onLongClick.
        saveQrcodeView.setOnLongClickListener(this);
        agreementText = (TextView)findViewById(R.id.about_useragreement);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
 /**
  * Returns true to consume the long press. The dialog's take-photo hook is routed to the
  * permission check rather than to a camera.
  */
 @Override
    public boolean onLongClick(View v) {
        new PickPhotoDialog(this) {
            @Override
            public void onTakePhoto() {
                checkPermissionAndSave();
            }
        }.show();
        return true;
    }
     @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 20, the one used by checkPermissionAndSave, is handled; other codes go only to
        // super.
        if (requestCode == 20) {
            // A single permission was requested with code 20; an interrupted request has no results.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.log("tag", "用户手动改变权限后，再次授权成功，可以储存照片");
                saveQrCode();
            } else {
                // When the permission is denied, a toast explains why and no file is written.
                Logger.log("tag", "缺少权限，无法保存图片");
                ScreenUtils.showToast(this, R.string.save_qrcode_tip_permission);

            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the user agreement screen.
     */
    public void toUserAgreement(View view){
         Intent intent = new Intent(this, UserAgreementActivity.class);
         startActivity(intent);
    }
}
