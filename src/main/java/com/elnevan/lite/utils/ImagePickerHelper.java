package com.elnevan.lite.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.widget.DialogView;

import java.io.File;

/**
 * Lets the user take a photo or choose one from the gallery; the activity gets the result under
 * request code 1984 (camera, the photo at getCameraUri) or 8964 (gallery, the Uri in the data).
 */
public class ImagePickerHelper {
    private static final int REQUEST_CAMERA = 1984;
    private static final int REQUEST_GALLERY = 8964;

    private final Activity activity;
    private Uri cameraUri;
    private DialogView dialog;

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
    }

    /** Asks camera or gallery, then opens the one chosen. */
    public void pickImage() {
        dialog = DialogManager.showTakePhotoDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.take_phone_rb) {
                    openCamera();
                } else if (v.getId() == R.id.choose_phone_rb) {
                    openGallery();
                }
            }
        });
    }

    private void openCamera() {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Where the last photo taken with the camera is. */
    public Uri getCameraUri() {
        return cameraUri;
    }
}
