/*
 * Lets a screen take or pick a picture and turn it into a file to upload. A dialog offers camera
 * or gallery. The camera writes straight into the working file in the cache through a FileProvider
 * uri, while a gallery pick has to be copied in with copyFileFromUri from the activity's
 * onActivityResult. compressImage then reads that working file and writes a downscaled JPEG into
 * the cache directory. Camera, copy and compression share the one working file, so each new
 * picture replaces the last.
 */
package com.driver.jugnoopros.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery into one working file, and
 * makes a compressed copy of it to upload. The result comes back to the activity's
 * onActivityResult with the camera or gallery request code; a missing permission is asked for
 * with the permission codes and comes back to onRequestPermissionsResult.
 */
public class ImageUtils {
    /**
     * The compressed copy's longer side must not exceed this; decoding halves the image until it
     * fits.
     */
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    /**
     * The no-argument showImageChooser uses these defaults; whichever pair was passed last stays
     * in effect for startCamera and openGallery.
     */
    private int cameraRequestCode = 301, galleryRequestCode = 302;
    /**
     * These permission request codes reach the screen's onRequestPermissionsResult, so
     * setPermissionCodes lets them be set to match the screen's own handling.
     */
    private int permCamera = 2, permReadFile = 3, permOpenGallery = 4, permSaveBitmap = 5;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionCodes(int camera, int readFile, int openGallery, int saveBitmap) {
        permCamera = camera;
        permReadFile = readFile;
        permOpenGallery = openGallery;
        permSaveBitmap = saveBitmap;
    }

    public void showImageChooser() {
        showImageChooser(cameraRequestCode, galleryRequestCode);
    }

    public void showImageChooser(int cameraRequestCode, int galleryRequestCode) {
        // The codes are stored before the dialog opens, because the later startActivityForResult
        // calls read them from the fields.
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_image_text)
                .setItems(new String[]{activity.getString(R.string.camera_text), activity.getString(R.string.gallery_text)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the camera entry, and any other choice opens the
                                // gallery.
                                if (which == 0) startCamera();
                                else openGallery();
                            }
                        })
                .show();
    }

    public void startCamera() {
        // It goes on only when AppManager reports the permission as granted; otherwise nothing is
        // launched.
        if (!AppManager.getInstance().askUserToGrantPermission(activity, new String[]{Manifest.permission.CAMERA},
                activity.getString(R.string.permission_was_not_granted_text), permCamera)) return;
        // The camera app cannot write into the app's private cache, so it gets a content uri for
        // the working file. Its authority must match a FileProvider declared as the package name
        // plus .fileprovider.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", getWorkingFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The photo is written into the working file rather than returned in the result, so
        // onActivityResult only needs to compress it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    public void openGallery() {
        if (!AppManager.getInstance().askUserToGrantPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                activity.getString(R.string.permission_was_not_granted_text), permOpenGallery)) return;
        // This picks from the shared image store, and the chosen item's uri comes back in the
        // result's data for copyFileFromUri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Copies the picked image into the working file.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // A provider that gives no stream is reported as an IOException, the same way an
        // unreadable uri is.
        if (in == null) throw new IOException("Cannot open " + uri);
        // The working file is opened afresh, which overwrites any earlier picture.
        OutputStream out = new FileOutputStream(getWorkingFile());
        try {
            // It copies in 8 KB chunks until read reports no more bytes.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } finally {
            // Both streams are closed even when a read or write fails, and the exception still
            // reaches the caller.
            in.close();
            out.close();
        }
    }

    /**
     * A JPEG copy of the working file, at most MAX_SIDE pixels a side, in a file of its own; null
     * when the working file holds no image.
     */
    public String compressImage() {
        File source = getWorkingFile();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so a large photo is
        // measured without being loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // A missing file or one that is not an image leaves the bounds at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles until the longer side divided by it fits. A 4000x3000 photo is
        // still too large at 1 and 2 and fits at 4, so it decodes at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) return null;
        // Each call gets a new name from the current time, so earlier compressed copies stay
        // separate and none is deleted here.
        File target = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(target);
            // Quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This creates the images directory in the cache when it is absent and always returns the same
     * file, where the camera, the gallery copy and compression meet.
     */
    private File getWorkingFile() {
        File directory = new File(activity.getCacheDir(), "images");
        directory.mkdirs();
        return new File(directory, "picked_image.jpg");
    }
}
