/*
 * Robolectric tests that drive the demo screens end to end against local servers. Each test starts
 * DemoServers on a free port, points the activities' static URLs at it, and stops it afterwards.
 * The test plays the camera, gallery, cropper and recorder: asked reads the intent started for a
 * result, photo or Files.write puts a file at its EXTRA_OUTPUT, and answer returns RESULT_OK.
 * Asynchronous results are awaited with waitFor, and toasts, dialogs and logs are checked through
 * Robolectric's shadows.
 */
package com.common.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.activity.ImagePreviewActivity;
import com.common.frame.activity.TdCodeScanActivity;
import com.common.frame.demo.Demo1Activity;
import com.common.frame.demo.Demo2Activity;
import com.common.frame.demo.Demo3Activity;
import com.common.frame.demo.Demo3NextActivity;
import com.common.frame.demo.Demo3ResultActivity;
import com.common.frame.demo.Demo3TravelInfoActivity;
import com.common.frame.demo.DemoActivity;
import com.common.frame.demo.NextActivity;
import com.common.frame.demo.StickyActivity;
import com.common.frame.demo.UploadFileManager;
import com.common.frame.demo.VideoRecordActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubdevice.MediaScanner;
import stubserver.DemoServers;

/** Demo menu, 2-D code scan, ID card OCR, video/voice certification, identity verification. */
public class DemoJobsTest extends AppTestBase {
    /**
     * Label colours that result expects: green for verified answers, red for failed, unknown or
     * malformed ones.
     */
    private static final int GREEN = Color.parseColor("#30d395"), RED = Color.parseColor("#ff0000");
    private DemoServers demo;

    @Before
    public void startDemoServers() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        demo = DemoServers.start(0);
        String base = "http://127.0.0.1:" + demo.port();
        // Set before any activity starts, so every request in this test reaches this run's server.
        Demo1Activity.ocrUrl = Demo3ResultActivity.validateUrl = base + DemoServers.VALIDATE_PATH;
        UploadFileManager.uploadUrl = base + DemoServers.UPLOAD_PATH;
        // Registers MediaScanner under the MediaStore authority, so resolver calls on that
        // authority reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopDemoServers() {
        demo.stop();
    }

    @Test
    public void demoMenuOpensEachSampleAndToastsMenuClick() {
        DemoActivity d = start(DemoActivity.class);
        // demo1 opens StickyActivity, whose own demo1 button opens NextActivity.
        click(d, R.id.demo1);
        StickyActivity s = next(d, StickyActivity.class);
        click(s, R.id.demo1);
        next(s, NextActivity.class);
        click(d, R.id.demo2);
        next(d, TdCodeScanActivity.class);
        // Set before the click that opens the preview, which opens on the second of three pages,
        // index 1.
        DemoActivity.imageHost = "http://shop-server.example:7182/img";
        click(d, R.id.demo3);
        ImagePreviewActivity preview = next(d, ImagePreviewActivity.class);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        Toolbar bar = (Toolbar) d.findViewById(R.id.toolbar);
        assertEquals("示例商城", bar.getTitle().toString());
        // Fires the search item's action without showing the menu.
        bar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals("menu click", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeScanShowsTheDecodedTextAndSaysWhenThereIsNone() throws Exception {
        TdCodeScanActivity a = start(TdCodeScanActivity.class);
        click(a, R.id.scan);
        Intent camera = asked(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The QR photo goes where the camera intent asked for it.
        photo(output(camera), "二维码：示例商城", "png");
        answer(a, camera, null);
        assertEquals("二维码：示例商城", text(a, R.id.result));
        click(a, R.id.scan);
        camera = asked(a);
        // A grey card without a code gives a toast and an empty result.
        photo(output(camera), null, "png");
        answer(a, camera, null);
        assertEquals("未识别到二维码", toast());
        assertEquals("", text(a, R.id.result));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void idCardDemoLocatesAndRecognisesAPhotoOrFails() throws Exception {
        locatedIn(31.19, 121.43, "上海市", "上海市徐汇区漕溪北路88号");
        Demo1Activity a = start(Demo1Activity.class);
        // The address arrives asynchronously, so the label is polled.
        waitFor(() -> text(a, R.id.location).equals("位置信息：上海市徐汇区漕溪北路88号"));
        click(a, R.id.submit);
        // Submitting without a photo is refused first.
        assertEquals("请先选取身份证照片", toast());
        // 拍照, then the cropper's result.
        click(a, R.id.pic);
        dialogClick(R.id.takePhoto);
        Intent camera = asked(a);
        photo(output(camera), null, "jpg");
        answer(a, camera, null);
        // Answering the camera makes the screen ask for a crop, and the cropped file is the one
        // displayed.
        Intent crop = asked(a);
        photo(output(crop), null, "jpg");
        answer(a, crop, null);
        assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
        click(a, R.id.submit);
        // Waits until the label leaves its initial text, then checks the parsed reply line by
        // line.
        waitFor(() -> !text(a, R.id.content).equals("识别结果"));
        assertEquals("姓名：王小明\n性别：男\n民族：汉\n地址：上海市徐汇区漕溪北路88号\n身份证号：310104198805122030",
                text(a, R.id.content));
        // An error reply without msgBody (the shop server's, at a wrong address) fails as well.
        String ocr = Demo1Activity.ocrUrl;
        Demo1Activity.ocrUrl = NetUtils.baseUrl;
        click(a, R.id.submit);
        waitFor(() -> text(a, R.id.content).equals("识别失败"));
        // Restored so the gallery case below reaches the recognition server again.
        Demo1Activity.ocrUrl = ocr;
        // 从相册选择 a file that is no photo: the server cannot read it.
        click(a, R.id.pic);
        dialogClick(R.id.choosePhoto);
        Intent gallery = asked(a);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File doc = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(doc.toPath(), "not a card".getBytes(StandardCharsets.UTF_8));
        answer(a, gallery, new Intent().setData(Uri.fromFile(doc)));
        crop = asked(a);
        // The crop request carries the picked file's Uri.
        assertEquals(Uri.fromFile(doc), crop.getData());
        // The cropper's output is the text file itself, so the server gets bytes it cannot read as
        // an image.
        Files.copy(doc.toPath(), output(crop).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        answer(a, crop, null);
        click(a, R.id.submit);
        waitFor(() -> text(a, R.id.content).equals("识别失败"));
    }

    @Test
    public void certificationDemoUploadsRecordsAndTakesDictation() throws Exception {
        Demo2Activity a = start(Demo2Activity.class);
        // A copy that fails (a folder in the video's place) uploads nothing; the next tap uploads once.
        File ext = Environment.getExternalStorageDirectory();
        new File(ext, "video.mp4").mkdirs();
        click(a, R.id.certificate);
        // Removing the folder lets the second tap write the real video file.
        new File(ext, "video.mp4").delete();
        click(a, R.id.certificate);
        waitFor(() -> uploadReply() != null && !ShadowLog.getLogsForTag("UploadFileManager").isEmpty());
        // Only one log line, so the first tap uploaded nothing.
        assertEquals(1, ShadowLog.getLogsForTag("UploadFileManager").size()); // "upload response"
        JSONObject reply = new JSONObject(uploadReply());
        assertEquals("0", reply.getString("rescode"));
        // The server echoes the byte count of each uploaded file, and both must match the files on
        // disk.
        assertEquals(new File(ext, "image.png").length(), reply.getLong("image"));
        assertEquals(new File(ext, "video.mp4").length(), reply.getLong("video"));
        assertTrue(reply.getLong("video") > 0);
        // Two uploads close together each send their own fields.
        SparseArray<String> replies = new SparseArray<String>();
        // Collects replies by arg1, the tag passed to sendFile, so arrival order does not matter.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                replies.put(m.arg1, (String) m.obj);
            }
        };
        // i serves as both the tag and the field n, so each reply must echo its own n.
        for (int i = 1; i <= 2; i++)
            UploadFileManager.sendFile("", Collections.<String, Object>singletonMap("n", "" + i), h, i,
                    new File(ext, "image.png"), new File(ext, "video.mp4"));
        waitFor(() -> replies.size() == 2);
        assertEquals("1", new JSONObject(replies.get(1)).getString("n"));
        assertEquals("2", new JSONObject(replies.get(2)).getString("n"));
        // 录像: the recorder's file reaches this screen with its size.
        click(a, R.id.video);
        VideoRecordActivity v = next(a, VideoRecordActivity.class);
        Intent rec = asked(v);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.getAction());
        // 3000 zero bytes serve as the recording.
        Files.write(output(rec).toPath(), new byte[3000]);
        answer(v, rec, null);
        assertTrue(v.isFinishing());
        assertEquals("拍摄完成", toast());
        // 3000 / 1024 is 2.9296875, shown with one decimal as 2.9 KB ahead of the path.
        assertEquals("【2.9 KB】" + output(rec).getPath(), text(a, R.id.videoInfo));
        Locale l = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        // Must be exactly 2.93 even where the locale writes a decimal comma, so the result must
        // not depend on the default locale.
        assertEquals(2.93, UploadFileManager.getFileSize(output(rec)), 0);
        // Restores the locale for later tests.
        Locale.setDefault(l);
        // 语音: saying nothing is reported, then the words land in the field.
        click(a, R.id.recorder);
        assertEquals("开始说话", toast());
        speak("");
        // Confirming an empty input reports the error with its code.
        assertEquals("您好像没有说话哦(错误码:10118)", toast());
        click(a, R.id.recorder);
        speak("310104198805122030");
        // The spoken digits are written into the ID card field.
        assertEquals("310104198805122030", text(a, R.id.idCard));
    }

    private static String uploadReply() {
        // The first MyLogger message with a "video" key is taken as the server's upload reply; the
        // result is null until it arrives.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MyLogger"))
            if (l.msg.contains("\"video\"")) return l.msg;
        return null;
    }

    private static void speak(String words) {
        // Types the words into the latest dialog's input and confirms, in place of spoken input.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.input)).setText(words);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void identityDemoChecksEachItemAndColoursTheAnswers() {
        Demo3Activity a = start(Demo3Activity.class);
        // With every field empty, the mobile number is the first check.
        click(a, R.id.next);
        assertEquals("请输入手机号", toast());
        type(a, R.id.mobile, "13900001111"); // valid, but not this person's
        type(a, R.id.name, "王小明");
        type(a, R.id.idCard, "310104198805122030");
        type(a, R.id.bankCard, "6222021000123456781");
        click(a, R.id.next);
        Demo3NextActivity n = next(a, Demo3NextActivity.class);
        type(n, R.id.bankCard1, "6217003000456789016");
        type(n, R.id.bankCard2, "12345"); // not a card number
        click(n, R.id.next);
        // Two bank cards are not enough extended information, so education and travel are added
        // next.
        assertEquals("请输入三项以上的扩展信息", toast());
        assertEquals("学历（如本科）", ((EditText) n.findViewById(R.id.xueli)).getHint().toString());
        type(n, R.id.xueli, "本科"); // as the hint asks, and 王小明's
        click(n, R.id.hanglv);
        Demo3TravelInfoActivity t = next(n, Demo3TravelInfoActivity.class);
        type(t, R.id.orgCityName, "上海");
        type(t, R.id.desCityName, "北京市");
        click(t, R.id.next);
        assertEquals("请选择开始时间", toast());
        // The month is zero-based, so 2 is the third month, shown as 03 in the travel label.
        pickDate(t, R.id.beginDate, 2024, 2, 1);
        pickDate(t, R.id.endDate, 2024, 2, 31);
        click(t, R.id.next);
        // A complete trip closes the travel screen and writes its summary into the hanglv field.
        assertTrue(t.isFinishing());
        assertEquals("上海->北京市【20240301~20240331】", text(n, R.id.hanglv));
        click(n, R.id.next);
        Demo3ResultActivity r = next(n, Demo3ResultActivity.class);
        // Waits until the first and last labels leave the pending text.
        waitFor(() -> !text(r, R.id.result1).equals("验证中") && !text(r, R.id.result8).equals("验证中"));
        result(r, R.id.result1, "验证成功", GREEN);
        result(r, R.id.result2, "验证失败", RED);
        result(r, R.id.result3, "验证成功", GREEN);
        result(r, R.id.result4, "验证成功", GREEN);
        result(r, R.id.result5, "格式错误", RED);
        result(r, R.id.result7, "验证成功", GREEN);
        result(r, R.id.result8, "验证成功", GREEN);
        // The third area stays hidden for this input.
        assertEquals(View.GONE, r.findViewById(R.id.area3).getVisibility());
        // A well-formed ID the server does not know cannot be checked, nor can its trip.
        type(a, R.id.idCard, "310104199001011233");
        click(a, R.id.next);
        // Consumes the intent the first screen started, because the test goes on with the existing
        // second screen.
        shadowOf(a).getNextStartedActivity();
        click(n, R.id.next);
        Demo3ResultActivity r2 = next(n, Demo3ResultActivity.class);
        waitFor(() -> !text(r2, R.id.result1).equals("验证中") && !text(r2, R.id.result8).equals("验证中"));
        result(r2, R.id.result1, "无法验证", RED);
        result(r2, R.id.result3, "无法验证", RED);
        result(r2, R.id.result8, "验证失败", RED);
    }

    private static void result(Activity a, int id, String text, int colour) {
        // Checks both the label text and its current colour.
        assertEquals(text, text(a, id));
        assertEquals(colour, ((TextView) a.findViewById(id)).getCurrentTextColor());
    }

    private static void pickDate(Activity a, int id, int year, int month, int day) {
        click(a, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date directly, then confirms and runs the posted work.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void dialogClick(int id) {
        // Clicks a view inside the most recent dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle(0);
    }

    /** The intent the activity started for a result (camera, gallery, cropper, recorder). */
    private static Intent asked(Activity a) {
        // Runs posted work first, so the start request has been recorded.
        idle(0);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static File output(Intent asked) {
        // The EXTRA_OUTPUT Uri's path as a file; the intent must carry a file Uri there.
        return new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** The camera, gallery, cropper or recorder finishes with OK. */
    private static void answer(Activity a, Intent asked, Intent data) {
        // Delivers RESULT_OK to onActivityResult, then runs whatever it posts.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        idle(0);
    }

    /** Writes a 300 x 300 photo: a QR code of the text, or a plain grey card when the text is null. */
    private static void photo(File f, String qr, String format) throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // UTF-8 hint, since the encoded text is not ASCII.
        BitMatrix m = qr == null ? null : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) img.setRGB(x, y, m == null ? 0xc0c0c0 + (x / 30) : m.get(x, y) ? 0 : 0xffffff);
        // The output folder may not exist yet.
        f.getParentFile().mkdirs();
        ImageIO.write(img, format, f);
    }
}
