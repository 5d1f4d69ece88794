/*
 * Feeds invalid phone numbers, passwords and addresses to the register, forgot-password, three
 * password and add-address screens and checks the toast each one shows. The shop server's records
 * and replies tell a local rejection apart from input that reached the server. say clears the last
 * toast, clicks and returns the new one. serverSays waits for a toast that comes from a server
 * reply. withPhone starts a screen with the phone in the string_param extra.
 */
package com.zenrotix.ebusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.jobs.ShopJobsBase;
import com.zenrotix.ebusiness.widget.SelectAreaDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone, password and address rules as each screen checks them before anything reaches the server. */
public class InputRulesTest extends AppTestBase {
    /**
     * The toast each password screen shows for a password that fails the rule.
     */
    private static final String RULE = "密码不符合规则，必须为6-16位字母和数字组成";

    /**
     * Resetting first makes sure the text returned comes from this click and not an earlier toast;
     * it is null if the click showed none.
     */
    private static String say(Activity a, int id) {
        ShadowToast.reset();
        click(a, id);
        return toast();
    }

    /**
     * Runs the main looper until a reply's toast shows; a local check toasts at once, so reaching
     * this toast means the request was sent and answered.
     */
    private static void serverSays(String msg) {
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T withPhone(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("string_param", PHONE));
    }

    @Test
    public void screensApplyPhonePasswordAndAddressRules() throws Exception {
        // Phone: 11 characters starting with "1"; the server alone checks that they are digits.
        for (Class<? extends Activity> c : new Class[]{RegisterActivity.class, ForgetPasswordActivity.class}) {
            Activity a = start(c);
            // One number starts with 2 and the other has only 10 characters; both must be rejected
            // before any SMS code is requested.
            for (String bad : new String[]{"23800138000", "1380013800"}) {
                type(a, R.id.phone, bad);
                assertEquals(bad, "请填写真实手机号码！", say(a, R.id.sendCheckCode));
                assertNull(shop.lastSmsCode(bad));
            }
            // Eleven characters starting with 1 pass the local check, so only the server's reply
            // rejects this number.
            type(a, R.id.phone, "1abcdefghij");
            click(a, R.id.sendCheckCode);
            serverSays("请输入正确的手机号");
        }

        // Password: 6-16 letters or digits, but not 6-9 digits alone, on all three password screens.
        loggedIn();
        // The first two screens get the phone through the extra; the third relies on the login
        // above.
        Activity[] screens = {withPhone(PasswordSettingActivity.class), withPhone(ResetPasswordActivity.class), start(ModifyPasswordActivity.class)};
        int[] submits = {R.id.btn_forgetComplete, R.id.tv_complete, R.id.submit};
        String[] accepted = {"该手机号已注册", "请先验证手机号", "修改密码成功，请牢记您的密码"}; // the server's word once a password passes
        for (int i = 0; i < 3; i++) {
            Activity a = screens[i];
            boolean modify = a instanceof ModifyPasswordActivity;
            if (modify) type(a, R.id.oldPass, PASSWORD);
            // Too short, an underscore, 17 characters, nine digits alone and ten digits alone;
            // only the last passes, and the length test below picks it out.
            for (String p : new String[]{"abc12", "abc_1234", "abcdefgh123456789", "123456789", "1234567890"}) {
                type(a, modify ? R.id.newPass1 : R.id.et_firpw, p);
                type(a, modify ? R.id.newPass2 : R.id.et_secpw, p);
                if (p.length() != 10) {
                    assertEquals(p, RULE, say(a, submits[i]));
                } else {
                    click(a, submits[i]);
                    serverSays(accepted[i]);
                }
            }
        }
        // The password set through the modify screen, 1234567890, now gets rescode 0 from the
        // server for this phone.
        assertEquals("0", ShopJobsBase.post(shop.port(), "10502", "userPhone", PHONE, "userPassword", "1234567890").get("rescode"));

        // Address: name, phone, area and street, checked in that order.
        AddAddrActivity a = start(AddAddrActivity.class);
        assertEquals("姓名不能为空", say(a, R.id.save));
        type(a, R.id.name, "李四");
        assertEquals("电话不能为空", say(a, R.id.save));
        type(a, R.id.phone, "13900139000");
        // The street is filled before the area, so the area check is the next to fail; it is
        // cleared again after the area is chosen.
        type(a, R.id.addr, "世纪大道1号");
        assertEquals("地区不能为空", say(a, R.id.save));
        click(a, R.id.changeArea);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAreaDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog's default choice fills the area with three non-blank parts
        // separated by single spaces.
        assertTrue(text(a, R.id.area), text(a, R.id.area).matches("\\S+ \\S+ \\S+"));
        type(a, R.id.addr, "");
        assertEquals("地址不能为空", say(a, R.id.save));
        // The user's stored address list must hold exactly 2 entries after these rejected saves.
        List<?> stored = (List<?>) ShopJobsBase.post(shop.port(), "10508", "userId", USER_ID).get("list");
        assertEquals(2, stored.size());
    }
}
