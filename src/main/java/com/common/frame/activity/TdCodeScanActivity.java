/*
 * Takes a photo with the system camera and reads a QR code from it. doScan starts the camera and
 * tells it to write to a fixed file on external storage. onActivityResult, when the capture
 * succeeds, passes that same path to decodeQrCode and shows either the decoded text or a message.
 * decodeQrCode first reads only the image bounds to choose a power-of-two downscale factor. It
 * then decodes the smaller bitmap, copies its pixels, and runs ZXing's QR reader with the
 * TRY_HARDER and UTF-8 hints.
 */
package com.common.frame.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrotix.ebusiness.R;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：用系统相机拍照，识别照片中的二维码并显示其内容
 */
public class TdCodeScanActivity extends ParentActivity {

    /**
     * Request code that onActivityResult checks to recognise the camera's reply.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    /** 照片解码前缩小到的最大边长 */
    private static final int MAX_SIDE = 1280;

    @ViewInject(R.id.result)
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_td_code_scan);
    }

    @Override
    protected void setupView() {
        setupToolbar("二维码扫描", true);
    }

    /** 拍照保存的文件 */
    private File getPhotoFile() {
        // doScan and onActivityResult both call this, so the camera writes to the same path that
        // is later decoded. Each scan overwrites the previous photo.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/tdcode.jpg");
    }

    @OnClick(R.id.scan)
    public void doScan(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request code, leaves the previously shown result text
        // as it is.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            String text = decodeQrCode(getPhotoFile().getPath());
            if (text == null) {
                // Clears the earlier result so that a failed scan does not look like it produced
                // the old text.
                resultTv.setText("");
                uiHelper.showMsg("未识别到二维码");
            } else {
                resultTv.setText(text);
            }
        }
    }

    /**
     * 识别图片文件中的二维码
     *
     * @return 二维码内容，没有可识别的二维码时为null
     */
    public static String decodeQrCode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample until the longer side fits within MAX_SIDE. Example: for a 4000x3000
        // photo, 4000/1 and 4000/2=2000 both exceed 1280, 4000/4=1000 does not, so sample becomes
        // 4 and the bitmap decodes at about 1000x750. If the bounds could not be read, the sizes
        // are not positive and sample stays at 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Uses fresh options so inJustDecodeBounds is off and this second decode really loads the
        // pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null when the file is missing or is not a decodable image, and that
        // case is reported the same way as "no code found".
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Holds one ARGB int per pixel. For 1000x750 that is 750000 ints, about 3 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels have already been copied into the array, so the bitmap's memory can be freed
        // before the slower QR decoding runs.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer turns the luminance values into black and white using local
            // thresholds, which copes with uneven lighting in photos.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
