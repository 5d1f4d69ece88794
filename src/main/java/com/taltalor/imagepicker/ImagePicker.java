package com.taltalor.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

/**
 * Takes, picks and crops an image for an activity. Results come back to the activity's
 * onActivityResult: 3022 after the camera, 3023 after the gallery (the image Uri is the result
 * data), 3021 after cropping (the image is in getTempFile()).
 */
public class ImagePicker {

    public static final int REQUEST_CROP = 3021;

    public static final int REQUEST_CAMERA = 3022;

    public static final int REQUEST_GALLERY = 3023;

    /** Longest side of the image shown by processPhotoUpdate. */
    private static final int SHOW_SIZE = 400;

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker createInstance(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * The one file every step writes to and reads from, the same for every instance.
     */
    public File getTempFile() {
        return new File(Environment.getExternalStorageDirectory(), "image_picker_temp.jpg");
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * @param localOnly only images already on the device
     */
    public void chooseImageFromGallery(boolean localOnly) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Crops the photo in the temp file to a square. */
    public void cropImage() {
        cropImage(Uri.fromFile(getTempFile()));
    }

    /** Crops the image to a 300 x 300 square. */
    public void cropImage(Uri uri) {
        cropImage(uri, 1, 1, 300, 300);
    }

    public void cropImage(int aspectX, int aspectY, int outputX, int outputY) {
        cropImage(Uri.fromFile(getTempFile()), aspectX, aspectY, outputX, outputY);
    }

    public void cropImage(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Shows the image file in the view, decoded at a power-of-two scale no larger than needed.
     */
    public void processPhotoUpdate(File file, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SHOW_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
    }

}
