/*
 * Exercises address management, the wallet and its recharge page, the org picker and address
 * details against the local shop server, through the helpers of ShopJobsBase. Server state is set
 * up by posting transactions with txn or cart before a screen opens. Outcomes are checked on
 * screen and again by reading the server's records back with list. The address manager's addrList
 * is static and shared by screens, so one test resets it by hand, and the address details test
 * first lets the manager fill it. The one test that stops the shop server starts a new one before
 * it ends.
 */
package com.zenrotix.ebusiness.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.common.frame.Constants;
import com.taltalor.pickerview.WheelView;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.AddAddrActivity;
import com.zenrotix.ebusiness.activity.AddrDetailsActivity;
import com.zenrotix.ebusiness.activity.AddrEditActivity;
import com.zenrotix.ebusiness.activity.AddrManagerActivity;
import com.zenrotix.ebusiness.activity.MainActivity;
import com.zenrotix.ebusiness.activity.OrgPickerActivity;
import com.zenrotix.ebusiness.activity.RechargeActivity;
import com.zenrotix.ebusiness.activity.WalletActivity;
import com.zenrotix.ebusiness.widget.SelectAreaDialog;
import com.zenrotix.ebusiness.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** Addresses, wallet and recharge, org picker and address details. */
public class AddressWalletJobsTest extends ShopJobsBase {

    @Test
    public void addressesAddEditMakeDefaultDeleteUpToFive() {
        // Adds two addresses for the logged-in user, who already has two, so the manager should
        // list four.
        txn("10509", "receiver", "王五", "tel", "13700000001", "address", "长安街1号", "province", "北京市", "city", "北京市", "area", "东城区");
        txn("10509", "receiver", "赵六", "tel", "13700000002", "address", "西湖路2号", "province", "浙江省", "city", "杭州市", "area", "西湖区");
        MainActivity m = tab(R.id.tab4_image);
        m.fragments.get(4).getView().findViewById(R.id.btn_item1).performClick();
        AddrManagerActivity am = next(m, AddrManagerActivity.class);
        ViewGroup rows = (ViewGroup) am.findViewById(R.id.addrContainer);
        waitFor(() -> rows.getChildCount() == 4);

        click(am, R.id.doAdd);
        AddAddrActivity add = next(am, AddAddrActivity.class);
        // With every field empty the name check fires first; after name, phone and street are
        // filled, only the area check is left.
        click(add, R.id.save);
        assertEquals("姓名不能为空", toast());
        type(add, R.id.name, "李四");
        type(add, R.id.phone, "13900001111");
        type(add, R.id.addr, "科技园1号");
        click(add, R.id.save);
        assertEquals("地区不能为空", toast());
        click(add, R.id.changeArea);
        // Wheel positions 2, 1 and 0 select the area asserted on the next line.
        pickArea(2, 1, 0);
        assertEquals("广东省 深圳市 南山区", text(add, R.id.area));
        click(add, R.id.save);
        // The new address becomes the fifth row, at index 4.
        waitFor(() -> rows.getChildCount() == 5);
        assertTrue(add.isFinishing());
        assertEquals("地址：广东省 深圳市 南山区 科技园1号", rowText(rows, 4, R.id.addr));
        // The server stored the fields in the order that fields() lists them.
        assertEquals(Arrays.asList("李四", "13900001111", "广东省", "深圳市", "南山区", "科技园1号"), fields(list("10508").get(4)));
        click(am, R.id.doAdd);
        // Five addresses is the limit: a sixth add is refused with a toast and starts no activity.
        assertEquals("收货地址最多为5个", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        rows.getChildAt(4).findViewById(R.id.edit).performClick();
        AddrEditActivity edit = next(am, AddrEditActivity.class);
        assertEquals("广东省 深圳市 南山区", text(edit, R.id.area));
        // Clearing the phone on the edit page is refused when saving.
        type(edit, R.id.phone, "");
        click(edit, R.id.save);
        assertEquals("电话不能为空", toast());
        type(edit, R.id.phone, "13900002222");
        type(edit, R.id.name, "李四（店）");
        click(edit, R.id.save);
        waitFor(() -> rowText(rows, 4, R.id.name).equals("姓名：李四（店）"));
        assertEquals(Arrays.asList("李四（店）", "13900002222", "广东省", "深圳市", "南山区", "科技园1号"), fields(list("10508").get(4)));

        // Tapping a row makes it the default: the server's bz1 flag becomes "1" on that address
        // and "0" on all others, and its check mark shows.
        rows.getChildAt(4).performClick();
        waitFor(() -> "1".equals(list("10508").get(4).get("bz1")));
        waitFor(() -> rows.getChildAt(4).findViewById(R.id.check).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("0", "0", "0", "0", "1"), col(list("10508"), "bz1"));

        // Deletion goes through the menu on the edit page's content view, followed by a confirming
        // answer.
        rows.getChildAt(1).findViewById(R.id.edit).performClick();
        AddrEditActivity del = next(am, AddrEditActivity.class);
        menu(del.findViewById(android.R.id.content));
        answer(true);
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("删除成功", toast());
        // The second address is gone, and the rest keep their order.
        assertEquals(Arrays.asList("张三", "王五", "赵六", "李四（店）"), col(list("10508"), "receiver"));
    }

    @Test
    public void addressButtonsWorkWithNoAddressOrNoListYet() throws Exception {
        // A user with no addresses, so the loaded list is empty rather than null.
        Constants.userId = "U13700000009"; // a user with no address
        AddrManagerActivity none = start(AddrManagerActivity.class);
        waitFor(() -> AddrManagerActivity.addrList != null && AddrManagerActivity.addrList.isEmpty());
        // Confirming with an empty list must not fail.
        click(none, R.id.doConfirm);
        // addrList is static and outlives the activity, so it is set to null to act as if nothing
        // had been loaded.
        AddrManagerActivity.addrList = null; // as in a new process
        shop.stop(); // the list request fails
        AddrManagerActivity down = start(AddrManagerActivity.class);
        // With the list null and the server down, confirm and add still work, and add still opens
        // the add page.
        click(down, R.id.doConfirm);
        click(down, R.id.doAdd);
        next(down, AddAddrActivity.class);
        shop = ShopServer.start(ShopServer.DEFAULT_PORT);
    }

    @Test
    public void walletShowsBalanceAndPagesAndRechargeOrdersGoToChannels() {
        // Read before anything else, to show at the end that neither payment attempt changed the
        // balance.
        String balance = balance();
        MainActivity m = tab(R.id.tab4_image);
        m.fragments.get(4).getView().findViewById(R.id.btn_item5).performClick();
        WalletActivity w = next(m, WalletActivity.class);
        XListView lv = (XListView) w.findViewById(R.id.list);
        // Position 1 is the balance header, so the first transaction row is at position 2.
        View header = row(lv, 1);
        // The first page holds 20 transactions, and the header shows the server's balance.
        waitFor(() -> rows(lv).size() == 20 && text(header, R.id.amount).equals(balance));
        assertEquals("-29.00", rowText(lv, 2, R.id.amount));
        assertEquals("消费", rowText(lv, 2, R.id.type));
        ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        // The footer loads the next page: 22 rows, so position 23 is the 22nd row, the last one, a
        // top-up.
        waitFor(() -> rows(lv).size() == 22);
        assertEquals("+1000.00", rowText(lv, 23, R.id.amount));
        assertEquals("充值", rowText(lv, 23, R.id.type));

        header.findViewById(R.id.recharge).performClick();
        RechargeActivity r = next(w, RechargeActivity.class);
        View pay = r.findViewById(R.id.readCompleteBtn);
        pay.requestRectangleOnScreen(new Rect(0, 0, pay.getWidth(), pay.getHeight()), true); // scrolled to, 立即充值 shows whole
        Rect shown = new Rect();
        assertTrue(pay.getGlobalVisibleRect(shown) && shown.height() == pay.getHeight());
        // rechargeItem2 with the unipay item is the 20000 order through LianLian, which ends with
        // the cancel toast carrying code 1006.
        click(r, R.id.rechargeItem2);
        click(r, R.id.unipay_item);
        click(r, R.id.readCompleteBtn);
        waitFor(() -> "用户中途取消支付，交易状态码:1006".equals(ShadowToast.getTextOfLatestToast()));
        click(r, R.id.rechargeItem6);
        click(r, R.id.weichat_item);
        click(r, R.id.readCompleteBtn);
        // rechargeItem6 through WeChat finishes the recharge page and opens WXPayEntryActivity
        // with an order number starting with R, the amount ￥100000.00 and the failure tip.
        WXPayEntryActivity wx = follow(r, WXPayEntryActivity.class);
        assertTrue(r.isFinishing());
        assertTrue(text(wx, R.id.orderId).startsWith("订单号：R"));
        assertEquals("￥100000.00", text(wx, R.id.amount));
        assertEquals("啊哦~支付失败了！", text(wx, R.id.tip));
        // The cancelled and failed payments leave the server balance as it was.
        assertEquals(balance, balance());
    }

    @Test
    public void walletReloadsOnPullAndReturnAndRechargePaysTheOrderAsPlaced() {
        loggedIn();
        // The controller is kept so that the test can pause and resume the activity later.
        ActivityController<WalletActivity> wc = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity w = wc.get();
        XListView lv = (XListView) w.findViewById(R.id.list);
        View header = row(lv, 1);
        waitFor(() -> rows(lv).size() == 20);
        // Pays an order from the wallet outside the app, adding a transaction that only a reload
        // shows, as "-58.00" in the first row.
        txn("10516", "orderId", order("4", "1004-1:3")); // paid from the wallet elsewhere
        w.onRefresh(); // the list pulled down
        waitFor(() -> text(header, R.id.amount).equals(balance()) && rowText(lv, 2, R.id.amount).equals("-58.00"));
        ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        // 23 rows now, one more than before, because of the new payment.
        waitFor(() -> rows(lv).size() == 23);
        wc.pause().resume(); // back from the recharge page
        // Resuming reloads only the first page, so the list drops back to 20.
        waitFor(() -> rows(lv).size() == 20);
        idle(2000); // the loading footer is done
        ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        waitFor(() -> rows(lv).size() == 23);

        header.findViewById(R.id.recharge).performClick();
        RechargeActivity r = next(w, RechargeActivity.class);
        click(r, R.id.rechargeItem2);
        click(r, R.id.unipay_item);
        // The amount is changed before the reply arrives, yet the logged request must carry
        // money_order 20000, the amount chosen at the press.
        r.findViewById(R.id.readCompleteBtn).performClick(); // 20000 by LianLian,
        r.findViewById(R.id.rechargeItem6).performClick(); // then another amount before the reply
        waitFor(() -> "用户中途取消支付，交易状态码:1006".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("MyLogger").stream().anyMatch(l -> l.msg.contains("\"money_order\":\"20000\"")));
        click(r, R.id.weichat_item);
        r.findViewById(R.id.readCompleteBtn).performClick(); // 100000 by WeChat,
        // Likewise the channel is switched before the reply, yet the WeChat page opens for 100000.
        r.findViewById(R.id.unipay_item).performClick(); // then LianLian before the reply
        assertEquals("￥100000.00", text(follow(r, WXPayEntryActivity.class), R.id.amount));
    }

    @Test
    public void orgPickerShowsListedRowsAndAddrDetailsShowsIndexedAddress() {
        cart("1001-1", 2, "0");
        cart("1009-1", 1, "0");
        loggedIn();
        // The picker gets the server's cart lines as an ArrayList extra under "list" and shows
        // them at once, without any wait.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrgPickerActivity.class).putExtra("list", new ArrayList<>(list("10306")));
        XListView lv = (XListView) start(OrgPickerActivity.class, i).findViewById(R.id.list);
        assertEquals(2, rows(lv).size());
        assertEquals("阿萨姆奶茶粉", rowText(lv, 1, R.id.name));
        assertEquals("x2", rowText(lv, 1, R.id.count));
        assertEquals("草莓果酱", rowText(lv, 2, R.id.name));

        AddrManagerActivity am = start(AddrManagerActivity.class);
        // AddrDetailsActivity is opened only after the manager has loaded both addresses, because
        // it shows the address at index "1" of that loaded list.
        waitFor(() -> ((ViewGroup) am.findViewById(R.id.addrContainer)).getChildCount() == 2);
        AddrDetailsActivity d = start(AddrDetailsActivity.class, withParam(AddrDetailsActivity.class, "1"));
        assertEquals(Arrays.asList("张三（公司）", PHONE, "世纪大道100号"), Arrays.asList(text(d, R.id.name), text(d, R.id.phone), text(d, R.id.addr)));
        // The detail page is read-only, so its fields are disabled.
        assertFalse(d.findViewById(R.id.addr).isEnabled());
        assertFalse(d.findViewById(R.id.name).isEnabled());
    }

    /** Turns the area wheels (province, city, district) once the 10201 lists arrive, and presses 确定. */
    private static void pickArea(int province, int city, int district) {
        // The dialog appears only after the area lists arrive, so the wait checks both its type
        // and that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAreaDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.w_hour)).setCurrentItem(province);
        ((WheelView) d.findViewById(R.id.w_minute)).setCurrentItem(city);
        ((WheelView) d.findViewById(R.id.area)).setCurrentItem(district);
        // The OK button confirms the three wheel positions, and idle lets the area text update.
        d.findViewById(R.id.btn_ok).performClick();
        idle(0);
    }

    private static List<Object> fields(Map<String, Object> addr) {
        List<Object> l = new ArrayList<>();
        // The order matches the expected lists in the tests: receiver, tel, province, city, area,
        // address.
        for (String k : new String[]{"receiver", "tel", "province", "city", "area", "address"}) l.add(addr.get(k));
        return l;
    }

    private static String rowText(ViewGroup rows, int i, int id) {
        return text(rows.getChildAt(i), id);
    }
}
