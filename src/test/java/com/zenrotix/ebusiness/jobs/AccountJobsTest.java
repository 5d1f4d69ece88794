/*
 * Runs the account screens end to end in Robolectric against the local shop server: registration,
 * password reset, the update check, licence refusal, profile editing and logout, password change,
 * feedback and the about page. The tests tap views and then wait on toasts, view text or finishing
 * activities, because replies arrive asynchronously. Each outcome is checked in the app, through
 * Constants, shared preferences and started intents, and on the server, by posting transactions
 * with ShopJobsBase.post. The SMS flows call sendCode and then checkCode on the same activity, and
 * finish with endCountdown. The one test that stops the shop server starts a new one on its
 * default port before returning.
 */
package com.zenrotix.ebusiness.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.common.frame.Constants;
import com.framework.core.base.ConstantStore;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.AboutActivity;
import com.zenrotix.ebusiness.activity.CompanyEditActivity;
import com.zenrotix.ebusiness.activity.FeedbackActivity;
import com.zenrotix.ebusiness.activity.ForceLoginActivity;
import com.zenrotix.ebusiness.activity.ForgetPasswordActivity;
import com.zenrotix.ebusiness.activity.LoginActivity;
import com.zenrotix.ebusiness.activity.MainActivity;
import com.zenrotix.ebusiness.activity.ModifyPasswordActivity;
import com.zenrotix.ebusiness.activity.MyInfoActivity;
import com.zenrotix.ebusiness.activity.NickEditActivity;
import com.zenrotix.ebusiness.activity.PasswordSettingActivity;
import com.zenrotix.ebusiness.activity.RegisterActivity;
import com.zenrotix.ebusiness.activity.ResetPasswordActivity;
import com.zenrotix.ebusiness.activity.SettingActivity;
import com.zenrotix.ebusiness.activity.SexSelectActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubserver.LicenceServer;
import stubserver.ShopServer;

/** Register, forgotten password, update, licence, profile, password, feedback, about. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Toast for a refused password format; the tests raise it with the all-digit "12345678" and
     * get past it with "abc12345".
     */
    private static final String RULE = "密码不符合规则，必须为6-16位字母和数字组成";

    @Test
    public void registerChecksPhoneCodeAndPasswordThenLogsIn() throws Exception {
        ForceLoginActivity login = start(ForceLoginActivity.class);
        click(login, R.id.btn_right);
        RegisterActivity reg = next(login, RegisterActivity.class);
        click(reg, R.id.sendCheckCode);
        // Checked straight after the click with no wait, so the empty-phone check happens before
        // any request is sent.
        assertEquals("手机号码不能为空！", toast());
        type(reg, R.id.phone, PHONE);
        click(reg, R.id.sendCheckCode);
        // PHONE is already registered on the server, so this refusal comes back in a reply and
        // needs waitFor.
        waitFor(() -> "该手机号已注册".equals(toast()));
        // A number the server has not seen; sendCode returns the code the server recorded for it.
        String phone = "13700137000", code = sendCode(reg, phone);
        checkCode(reg, code);
        PasswordSettingActivity pw = next(reg, PasswordSettingActivity.class);
        // The checks run in this order: a mismatched pair, then the all-digit pair against RULE,
        // then a valid pair that completes registration.
        passwords(pw, R.id.btn_forgetComplete, "abc12345", "abc12346");
        assertEquals("两次密码不相同", toast());
        passwords(pw, R.id.btn_forgetComplete, "12345678", "12345678");
        assertEquals(RULE, toast());
        passwords(pw, R.id.btn_forgetComplete, "abc12345", "abc12345");
        // The server derives the user id from the phone: "13700137000" gives "U13700137000", which
        // Constants.userId and the userId preference must both hold.
        waitFor(() -> ("U" + phone).equals(Constants.userId));
        assertEquals("U" + phone, pref("userId"));
        // The chosen password must not be kept as the value of any preference.
        assertFalse(stored("abc12345"));
        next(pw, MainActivity.class);
        // Both the password page and the login screen below it finish, so Back cannot return to
        // login once MainActivity opens.
        assertTrue(pw.isFinishing() && login.isFinishing());
        assertTrue(logsIn(phone, "abc12345"));
        // Runs after the register page has finished, because its countdown thread keeps going
        // regardless.
        endCountdown(reg);
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        ForceLoginActivity login = start(ForceLoginActivity.class);
        click(login, R.id.forgetPassword);
        ForgetPasswordActivity f = next(login, ForgetPasswordActivity.class);
        // For a password reset the server refuses an unregistered number, the reverse of
        // registration.
        type(f, R.id.phone, "13712345678");
        click(f, R.id.sendCheckCode);
        waitFor(() -> "该手机号未注册".equals(toast()));
        String code = sendCode(f, PHONE);
        // An empty code is refused before checkCode sends the wrong code and then the right one.
        click(f, R.id.completeBtn);
        assertEquals("验证码不能为空", toast());
        checkCode(f, code);
        ResetPasswordActivity r = next(f, ResetPasswordActivity.class);
        passwords(r, R.id.tv_complete, "new12345", "new12346");
        assertEquals("两次密码不相同", toast());
        passwords(r, R.id.tv_complete, "new12345", "new12345");
        waitFor(r::isFinishing);
        assertEquals("密码修改成功", toast());
        // Confirms on the server that the new password works and that the old PASSWORD no longer
        // does.
        assertTrue(logsIn(PHONE, "new12345"));
        assertFalse(logsIn(PHONE, PASSWORD));
        endCountdown(f);
    }

    /** The SMS countdown thread outlives the test: end it as its 60 s would, so no tick reaches a later test. */
    private static void endCountdown(Activity a) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the field must be declared
        // there and named count, or this throws NoSuchFieldException.
        Field f = a.getClass().getDeclaredField("count");
        f.setAccessible(true);
        f.setInt(a, 0);
        settle(1500);
    }

    @Test
    public void updateCheckSaysUpToDateOrDownloadsTheNewVersion() throws Exception {
        // The update download needs external storage reported as mounted in the shadow
        // environment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedIn();
        // Serving the app's own version makes the check answer that the app is up to date; the
        // next step serves a higher version, so MainActivity offers the update when it starts.
        shop.latestVersion = ConstantStore.getInstance().getVersion();
        AboutActivity about = start(AboutActivity.class);
        click(about, R.id.updateRll);
        waitFor(() -> "已是最新版本".equals(toast()));
        shop.latestVersion = "9.9.9";
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本，是否更新？", shadowOf(d).getMessage().toString());
        // Accepting starts the download, and the test then waits for the install intent that
        // follows it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The download lands in the app's file download path as ZH-EBusiness.apk, and the install
        // intent must point at that file with the package-archive MIME type.
        File apk = new File(ConstantStore.getInstance().getFileDownloadPath(), "ZH-EBusiness.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is a zip whose README.txt names the served version, which shows the
        // bytes came from the server's "9.9.9" release.
        try (ZipFile z = new ZipFile(apk)) {
            assertTrue(read(z.getInputStream(z.getEntry("README.txt"))).contains("9.9.9"));
        }
    }

    @Test
    public void licenceRefusalClosesEveryScreenAndKillsTheProcess() throws Exception {
        // The app is refused while this licence server runs; stopping it in finally keeps the
        // refusal from reaching later tests.
        LicenceServer licence = LicenceServer.start(LicenceServer.DEFAULT_PORT);
        try {
            loggedIn();
            Activity below = start(SettingActivity.class);
            MainActivity main = start(MainActivity.class);
            waitFor(main::isFinishing);
            // The refusal finishes activities below the current one as well, not only
            // MainActivity, and the process is recorded as killed.
            assertTrue(below.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            licence.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditsNickSexCompanyAndAvatarThenLogsOut() throws Exception {
        MainActivity main = profile();
        // The tab's name and company appear only after the profile reply, hence the wait before
        // the plain assert on the next line.
        waitFor(() -> "张三".equals(tab4Text(main, R.id.name)));
        assertEquals("星辰饮品", tab4Text(main, R.id.company));
        MyInfoActivity info = tab4Open(main, R.id.btn_item, MyInfoActivity.class);
        waitFor(() -> "张三".equals(text(info, R.id.nick)));
        assertEquals("男", text(info, R.id.sex));
        assertEquals(PHONE, text(info, R.id.mobile));
        click(info, R.id.namell);
        NickEditActivity nick = next(info, NickEditActivity.class);
        assertEquals("张三", text(nick, R.id.content));
        // Clearing the nick and saving is refused locally.
        type(nick, R.id.content, "");
        save(nick);
        assertEquals("内容不能为空", toast());
        type(nick, R.id.content, "李四");
        save(nick);
        // Saving finishes the editor, and MyInfoActivity shows the new value once the server has
        // accepted it.
        waitFor(() -> "李四".equals(text(info, R.id.nick)));
        click(info, R.id.sexll);
        // item2 is the second choice; the server then stores sex as "2", which is checked below.
        click(next(info, SexSelectActivity.class), R.id.item2);
        waitFor(() -> "女".equals(text(info, R.id.sex)));
        click(info, R.id.companyll);
        CompanyEditActivity company = next(info, CompanyEditActivity.class);
        type(company, R.id.content, "晨光茶饮");
        save(company);
        waitFor(() -> "晨光茶饮".equals(text(info, R.id.company)));
        assertTrue(nick.isFinishing() && company.isFinishing());

        // Avatar: the dialog's gallery choice, then the gallery and the cropper answer.
        click(info, R.id.headll);
        // The avatar dialog offers a gallery choice; idle lets it send the gallery request.
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        idle(0);
        // Fetches a real image from the server so that the upload can later be compared byte for
        // byte.
        byte[] photo = get("/img/avatar.png");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        write(picked, photo);
        IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery answers with the picked file, which makes the activity start the cropper on
        // that same Uri.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The cropper writes its output to the EXTRA_OUTPUT path, so the test writes the photo
        // there; the empty result intent is enough because the upload is taken from that file.
        write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "头像修改成功".equals(toast()));
        // Reads the stored profile back from the server to check that nick, sex and company all
        // reached it.
        Map<String, Object> me = ShopJobsBase.post(shop.port(), "10506", "userId", USER_ID);
        assertEquals(Arrays.asList("李四", "2", "晨光茶饮"), Arrays.asList(me.get("userName"), me.get("sex"), me.get("companyName")));
        String pic = ((String) me.get("userPic")).replaceFirst(".*(/upload/)", "$1");
        assertTrue(Arrays.equals(photo, get(pic)));

        click(info, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("", Constants.userId);
        // pref returns null for a missing key, so "" shows the key was written empty rather than
        // removed.
        assertEquals("", pref("userId"));
        assertTrue(main.isFinishing() && info.isFinishing());
        // Logout finishes both screens and opens LoginActivity with the "reLogin" parameter.
        Intent relogin = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals("reLogin", relogin.getStringExtra("string_param"));
    }

    @Test
    public void profileRowsOpenTheirEditorsBeforeTheProfileArrives() throws Exception {
        loggedIn();
        // With the server stopped the profile never arrives, so each editor must open with empty
        // content.
        shop.stop(); // the profile request fails
        MyInfoActivity info = start(MyInfoActivity.class);
        click(info, R.id.namell);
        assertEquals("", text(next(info, NickEditActivity.class), R.id.content));
        click(info, R.id.sexll);
        next(info, SexSelectActivity.class);
        click(info, R.id.companyll);
        assertEquals("", text(next(info, CompanyEditActivity.class), R.id.content));
        // A new server on the default port replaces the stopped one in shop.
        shop = ShopServer.start(ShopServer.DEFAULT_PORT);
    }

    @Test
    public void changePasswordChecksRulesAndOldPassword() throws Exception {
        SettingActivity setting = tab4Open(profile(), R.id.btn_item3, SettingActivity.class);
        click(setting, R.id.modify);
        ModifyPasswordActivity m = next(setting, ModifyPasswordActivity.class);
        // An empty old password is refused first, before the mismatch and rule checks.
        click(m, R.id.submit);
        assertEquals("原始密码不能为空", toast());
        modify(m, PASSWORD, "new12345", "new12346");
        assertEquals("两次密码不相同", toast());
        modify(m, PASSWORD, "12345678", "12345678");
        assertEquals(RULE, toast());
        // A wrong old password passes the local checks and is refused only by the server, hence
        // waitFor.
        modify(m, "wrong123", "new12345", "new12345");
        waitFor(() -> "原密码错误".equals(toast()));
        modify(m, PASSWORD, "new12345", "new12345");
        waitFor(m::isFinishing);
        assertEquals("修改密码成功，请牢记您的密码", toast());
        // As with registration, the new password must not be kept in preferences.
        assertFalse(stored("new12345"));
        assertTrue(logsIn(PHONE, "new12345"));
        assertFalse(logsIn(PHONE, PASSWORD));
    }

    @Test
    public void feedbackIsStoredAndTheDialButtonDials() throws Exception {
        FeedbackActivity f = tab4Open(profile(), R.id.btn_item2, FeedbackActivity.class);
        // The dial button starts the dialer before any field is filled.
        click(f, R.id.doTel);
        assertDial(f);
        type(f, R.id.phone, "13912345678");
        // A phone number alone is not enough; the content field is required.
        click(f, R.id.submit);
        assertEquals("内容不能为空", toast());
        type(f, R.id.content, "希望增加夜间配送");
        click(f, R.id.submit);
        waitFor(f::isFinishing);
        assertEquals("提交成功", toast());
        // The server numbers feedback; a second one gets number 2 only if the app's was stored.
        assertEquals("2", ShopJobsBase.post(shop.port(), "10511", "userId", "", "feedback", "x").get("feedbackId"));
    }

    @Test
    public void aboutShowsVersionAndDials() {
        AboutActivity a = tab4Open(profile(), R.id.btn_item4, AboutActivity.class);
        assertEquals("v1.0", text(a, R.id.version));
        assertEquals(Constants.servicePhone, text(a, R.id.tel));
        click(a, R.id.telRll);
        assertDial(a);
    }

    // ------------------------------------------------------------------ helpers

    /** Logged in, MainActivity started and its "我的" tab shown. */
    private static MainActivity profile() {
        // loggedIn must come before start so that MainActivity opens as a signed-in user;
        // tab4_image shows the fragment at index 4 that tab4Text and tab4Open read.
        loggedIn();
        MainActivity m = start(MainActivity.class);
        click(m, R.id.tab4_image);
        return m;
    }

    private static String tab4Text(MainActivity m, int id) {
        // Needs the fragment's view, so it works only after profile() has shown that tab.
        return ((TextView) m.fragments.get(4).getView().findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T tab4Open(MainActivity m, int id, Class<T> c) {
        m.fragments.get(4).getView().findViewById(id).performClick();
        return next(m, c);
    }

    /** Types the phone, asks for a code and waits for the countdown; returns the code the server sent. */
    private String sendCode(Activity a, String phone) {
        type(a, R.id.phone, phone);
        click(a, R.id.sendCheckCode);
        // The button is disabled as soon as the request goes out.
        waitFor(() -> !a.findViewById(R.id.sendCheckCode).isEnabled());
        assertEquals("获取验证码", text(a, R.id.sendCheckCode)); // closed to a second send before the first tick
        // The first countdown tick rewrites the label to start with "重新发送(", showing the code was
        // sent; only then is the server's last code read.
        waitFor(() -> text(a, R.id.sendCheckCode).startsWith("重新发送("));
        return shop.lastSmsCode(phone);
    }

    /** A wrong code first (refused by the server), then the right one, which opens the next page. */
    private static void checkCode(Activity a, String code) {
        // Makes a wrong code of the same length by changing only the first digit: "482913" becomes
        // "082913", and "012345" becomes "112345".
        type(a, R.id.checkCode, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(a, R.id.completeBtn);
        waitFor(() -> "验证码错误".equals(toast()));
        type(a, R.id.checkCode, code);
        click(a, R.id.completeBtn);
        // The right code finishes this page and opens the next one.
        waitFor(a::isFinishing);
    }

    /**
     * The submit button id differs between the register and reset pages, so the caller passes it
     * in.
     */
    private static void passwords(Activity a, int submit, String p1, String p2) {
        type(a, R.id.et_firpw, p1);
        type(a, R.id.et_secpw, p2);
        click(a, submit);
    }

    private static void modify(Activity a, String old, String p1, String p2) {
        type(a, R.id.oldPass, old);
        type(a, R.id.newPass1, p1);
        type(a, R.id.newPass2, p2);
        click(a, R.id.submit);
    }

    /**
     * Saves through the toolbar's action_save menu item rather than a button, then idles so the
     * save's work runs.
     */
    private static void save(Activity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle(0);
    }

    private static void assertDial(Activity a) {
        // Expects the dialer to have been opened with the service phone from Constants.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constants.servicePhone, dial.getDataString());
    }

    private static String pref(String key) {
        // Mode 0 is MODE_PRIVATE; a missing key gives null.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, 0).getString(key, null);
    }

    /** Whether any preference holds this value. */
    private static boolean stored(String value) {
        // containsValue compares every stored value with equals, so a match under any key counts.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, 0).getAll().containsValue(value);
    }

    private boolean logsIn(String phone, String password) throws IOException {
        // The server answers rescode "0" when it accepts the phone and password; any other code
        // counts as refused.
        return "0".equals(ShopJobsBase.post(shop.port(), "10502", "userPhone", phone, "userPassword", password).get("rescode"));
    }

    private byte[] get(String path) throws IOException {
        // Paths are absolute from the server root, such as "/img/avatar.png".
        return bytes(new URL("http://127.0.0.1:" + shop.port() + path).openStream());
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at the end of the stream; the buffer is never empty, so read
        // does not return 0.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // Closes the stream it was given once it has been drained.
        in.close();
        return out.toByteArray();
    }

    private static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }
}
