/*
 * Reuses MontherList's list but, instead of returning a result, copies the picked line's raw clip
 * into the public Music folder and offers it through the system share chooser. The storage
 * permission check comes first. Without the permission, the tap only shows a dialog whose button
 * requests it, so the line must be tapped again to share.
 */
package com.norvafen.oubai.please;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists Monther's lines. Tapping line N copies clip itemN to shared storage and hands it to the
 * system share sheet, once the storage permission is granted.
 */
public class ShareActivity extends MontherList {

    @Override
    protected void onLinePicked(int index) {

        // The check only runs from API 23 on; below that, the permission is granted at install, so
        // the copy goes ahead directly.
        if (Build.VERSION.SDK_INT >= 23 && PermissionHelper.checkPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            new AlertDialog.Builder(this)
                    .setMessage("يرجى منك قبول طلب الوصول للذاكرة لمشاركة هذا الملف")
                    .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ShareActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1991);
                        }
                    }).show();
            return;
        }

        // Line N maps to the raw resource named itemN. For example, index 3 gives raw item3 and
        // the file Music/item3.wav. If no such resource exists, getIdentifier returns 0,
        // openRawResource then throws, and the catch reports it.
        String fileName = "item" + index;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File clip = new File(dir, fileName + ".wav");

        try {

            dir.mkdirs();
            InputStream in = getResources().openRawResource(getResources().getIdentifier(fileName, "raw", getPackageName()));
            OutputStream out = new FileOutputStream(clip);
            // Copies in 8 KB chunks until read reports the end of the stream; a file of the same
            // name already in the folder is overwritten.
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; )
                out.write(buffer, 0, count);
            in.close();
            out.close();

        } catch (Exception ex) {
            // Any exception from opening or copying shows a short toast and returns before the
            // share step, so no chooser opens for a clip that failed to copy.
            Toast.makeText(this, "Error02:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority is the package name plus ".fileprovider" and must match the provider's
        // declared authority. The read-grant flag lets the receiving app open the content Uri
        // without a storage permission of its own.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", clip);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("audio/wav")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

}
