/*
 * Runs the shopping jobs end to end against the ShopServer: favourites, cart, order confirmation
 * with its price quotes, each payment route, the result pages and the orders tab. Each test seeds
 * server data through cart, order and txn calls, opens screens, and then checks both the UI and
 * the server's lists. The prices follow one set of figures: product 1001 costs 38.00 and 1009
 * costs 42.00 in the cart, and the retail quote with default options is the goods total times
 * 0.95. The two helpers at the end open ConfirmOrder the way the cart does and carry an order
 * through to the page that follows payment.
 */
package com.zenrotix.ebusiness.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.frame.Constants;
import com.framework.core.event.recever.EventBus;
import com.taltalor.xlistview.XListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.AddrManagerActivity;
import com.zenrotix.ebusiness.activity.ConfirmOrderActivity;
import com.zenrotix.ebusiness.activity.MainActivity;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;
import com.zenrotix.ebusiness.activity.PayResultActivity;
import com.zenrotix.ebusiness.activity.ProductListActivity;
import com.zenrotix.ebusiness.activity.ShoppingCartActivity;
import com.zenrotix.ebusiness.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.ShopServer;

/** Favourites, cart, confirm and pay, pay results, orders. */
public class OrderJobsTest extends ShopJobsBase {

    @Test
    public void favouritesTabListsAndRemovesOnLongPress() {
        // Favourites are added 1001 then 1009. The tab lists the newer one first, so row 1 is
        // 1009, and deleting it leaves only 1001 on the server.
        txn("10517", "productId", "1001", "oprType", "0", "tradeType", "0");
        txn("10517", "productId", "1009", "oprType", "0", "tradeType", "0");
        MainActivity m = tab(R.id.tab5_image);
        XListView lv = listIn(m.fragments.get(1));
        waitFor(() -> rows(lv).size() == 2);
        assertEquals("草莓果酱", rowText(lv, 1, R.id.name));
        assertEquals("阿萨姆奶茶粉", rowText(lv, 2, R.id.name));
        longPress(lv, 1);
        // Declining the long-press prompt must leave both favourites on the server.
        answer(false);
        settle(300);
        assertEquals(2, list("10518").size());
        longPress(lv, 1);
        answer(true);
        waitFor(() -> rows(lv).size() == 1);
        assertEquals("阿萨姆奶茶粉", rowText(lv, 1, R.id.name));
        assertEquals(Arrays.asList("1001"), col(list("10518"), "productId"));
    }

    @Test
    public void cartChangesCountsDeletesClearsAndChecksOut() {
        // The cart holds 1001 ×2 and 1009 ×1, so the total is 2 × 38.00 + 42.00 = 118.00. Each add
        // or minus on row 1 moves the total by 38.00.
        String pk = cart("1001-1", 2, "0");
        cart("1009-1", 1, "0");
        MainActivity m = tab(R.id.tab2_image);
        View root = m.fragments.get(2).getView();
        XListView lv = listIn(m.fragments.get(2));
        TextView total = (TextView) root.findViewById(R.id.area).findViewById(R.id.price);
        shows(total, "￥118.00");
        View first = row(lv, 1), second = row(lv, 2);
        first.findViewById(R.id.add).performClick();
        shows(total, "￥156.00");
        first.findViewById(R.id.add).performClick();
        shows(total, "￥194.00");
        first.findViewById(R.id.minus).performClick();
        shows(total, "￥156.00");
        // Row 2 holds a single unit, so minus is refused with the minimum-of-1 toast and the
        // server keeps counts 3 and 1.
        second.findViewById(R.id.minus).performClick();
        assertEquals("数量最少为1", toast());
        assertEquals(Arrays.asList("3", "1"), col(list("10306"), "count"));
        // Deleting row 2 leaves 3 × 38.00 = 114.00 and only the first cart key on the server.
        longPress(lv, 2);
        answer(true);
        waitFor(() -> rows(lv).size() == 1);
        assertEquals("删除成功", toast());
        shows(total, "￥114.00");
        assertEquals(Arrays.asList(pk), col(list("10306"), "pkShopCar"));
        root.findViewById(R.id.order).performClick();
        ConfirmOrderActivity c = next(m, ConfirmOrderActivity.class);
        // 108.30 is 114.00 × 0.95. The count reads 共1件 because it counts cart lines, not the three
        // units.
        shows(c, R.id.payprice, "￥108.30");
        assertEquals("共1件", text(c, R.id.count));

        // The second half opens the cart as its own activity. There the options menu clears the
        // cart after a yes, the area hides once the cart is empty, and a second menu press only
        // toasts that the cart is empty.
        ShoppingCartActivity s = start(ShoppingCartActivity.class);
        waitFor(() -> rows((XListView) s.findViewById(R.id.list)).size() == 1);
        View content = s.findViewById(android.R.id.content);
        menu(content);
        answer(true);
        waitFor(() -> s.findViewById(R.id.area).getVisibility() == View.GONE);
        assertTrue(list("10306").isEmpty());
        menu(content);
        assertEquals("购物车空空如也哦", toast());
    }

    @Test
    public void confirmOrderPicksAddressRequotesAndPaysEachWay() {
        cart("1001-1", 2, "0");
        cart("1009-1", 1, "0");
        List<Map<String, Object>> lines = list("10306");
        Constants.userId = "U13900139000"; // a user without addresses
        // The default quote is 118.00 × 0.95 = 112.10, and with no address the confirm is refused.
        ConfirmOrderActivity c = confirm(lines, "0");
        shows(c, R.id.payprice, "￥112.10");
        settle(300);
        click(c, R.id.doConfirmOrder);
        assertEquals("请选择一个收货地址", toast());
        destroyed(c);

        // The logged-in user has two addresses and the first is preselected. Tapping the second in
        // the manager finishes the manager and fills that address back in.
        loggedIn();
        ConfirmOrderActivity o = confirm(lines, "0");
        shows(o, R.id.addr, "上海市上海市徐汇区漕溪北路88号");
        click(o, R.id.addrArea);
        AddrManagerActivity am = next(o, AddrManagerActivity.class);
        ViewGroup addrs = (ViewGroup) am.findViewById(R.id.addrContainer);
        waitFor(() -> addrs.getChildCount() == 2);
        addrs.getChildAt(1).performClick();
        idle(0);
        assertTrue(am.isFinishing());
        assertEquals("上海市上海市浦东新区世纪大道100号", text(o, R.id.addr));
        // Waits until the server's address list has bz1 set only on the second, picked, address
        // before the delivery options are changed.
        waitFor(() -> col(list("10508"), "bz1").equals(Arrays.asList("0", "1")));
        // Quick delivery adds 20.00 (132.10). Cash on delivery drops the 0.95 factor (118.00 +
        // 20.00 = 138.00). Self pickup removes the 20.00 (118.00).
        click(o, R.id.wlQuick);
        shows(o, R.id.payprice, "￥132.10");
        click(o, R.id.receivedPay);
        shows(o, R.id.payprice, "￥138.00");
        click(o, R.id.wlZiti);
        shows(o, R.id.payprice, "￥118.00");
        click(o, R.id.doConfirmOrder);
        // Cash on delivery opens the order detail directly, already awaiting shipment.
        OrderDetailActivity d = follow(o, OrderDetailActivity.class);
        shows(d, R.id.status, "待发货");
        assertEquals("货到付款", text(d, R.id.payType));
        assertEquals("上海市浦东新区世纪大道100号", text(d, R.id.addr));
        destroyed(o);
        destroyed(d);

        // The wallet pays the default quote of 112.10, so the balance must fall by exactly that
        // amount. WeChat and the other online route fail by default and leave their orders at
        // status 0.
        BigDecimal before = new BigDecimal(balance());
        OrderDetailActivity w = pay(lines, R.id.walletPay, OrderDetailActivity.class);
        shows(w, R.id.status, "待发货");
        assertEquals("钱包", text(w, R.id.payType));
        assertEquals(before.subtract(new BigDecimal("112.10")), new BigDecimal(balance()));
        destroyed(w);
        WXPayEntryActivity wx = pay(lines, R.id.weixinpay, WXPayEntryActivity.class);
        assertEquals("啊哦~支付失败了！", text(wx, R.id.tip));
        assertEquals("0", status(WXPayEntryActivity.orderId));
        PayResultActivity ll = pay(lines, R.id.unipay, PayResultActivity.class);
        assertEquals("啊哦~支付失败了！", text(ll, R.id.tip));
        // substring(4) strips the four-character 订单号： prefix from the shown order id.
        assertEquals("0", status(text(ll, R.id.orderId).substring(4)));

        cart("1004-1", 10, "1"); // wholesale lines: order type "1" offers online payment only, Alipay ticked
        List<Map<String, Object>> wholesale = list("10306");
        // The cart still holds the two retail lines, so only the tradeType 1 lines go to the
        // wholesale confirm.
        wholesale.removeIf(l -> !"1".equals(l.get("tradeType")));
        ConfirmOrderActivity t = confirm(wholesale, "1");
        assertEquals(View.GONE, t.findViewById(R.id.walletPay).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.receivedPay).getVisibility());
        assertTrue(((CheckBox) t.findViewById(R.id.check6)).isChecked());
        shows(t, R.id.payprice, "￥130.00");
        shows(t, R.id.addr, "上海市上海市浦东新区世纪大道100号");
        click(t, R.id.doConfirmOrder);
        PayResultActivity ali = follow(t, PayResultActivity.class);
        assertEquals("啊哦~支付失败了！", text(ali, R.id.tip));
        // The failed Alipay order is still recorded on the server with payType 2.
        assertEquals("2", txn("10302", "orderId", text(ali, R.id.orderId).substring(4)).get("payType"));
    }

    @Test
    public void confirmOrderWaitsForAQuoteToPayOnline() throws Exception {
        cart("1009-1", 1, "0");
        List<Map<String, Object>> lines = list("10306");
        loggedIn();
        shop.stop(); // the first quote and the address list go unanswered
        ConfirmOrderActivity c = confirm(lines, "0");
        settle(500);
        shop = ShopServer.start(ShopServer.DEFAULT_PORT);
        // The first quote and the address list were lost, so this address event leaves the page
        // with an address but no amount. Confirming is then refused and no order is created.
        EventBus.createtInstance().sendEvent(ConfirmOrderActivity.class, 0, list("10508").get(0)); // as AddrManager returns it
        click(c, R.id.doConfirmOrder);
        assertEquals("订单金额获取失败，请重新选择支付方式", toast());
        settle(300);
        assertTrue(list("10301", "status", "").isEmpty());
        // Choosing online pay again requests a new quote; the count text beginning with 共 shows
        // that it arrived.
        click(c, R.id.onlinePay);
        waitFor(() -> text(c, R.id.count).startsWith("共"));
        click(c, R.id.doConfirmOrder);
        PayResultActivity p = follow(c, PayResultActivity.class);
        assertEquals("2", txn("10302", "orderId", text(p, R.id.orderId).substring(4)).get("payType"));
    }

    @Test
    public void payResultPagesShowOutcomeAndRecordSuccess() {
        cart("1009-1", 2, "0");
        loggedIn();
        PayTask.resultStatus = "9000"; // the Alipay stand-in pays
        PayResultActivity p;
        // Option 0 keeps the preselected online method, which leads to the Alipay result page. The
        // finally restores the failing status for later tests even if pay throws.
        try {
            p = pay(list("10306"), 0, PayResultActivity.class);
        } finally {
            PayTask.resultStatus = "6001";
        }
        assertEquals("支付成功！", text(p, R.id.tip));
        assertEquals(R.drawable.ic_dg, icon(p));
        String paid = text(p, R.id.orderId).substring(4);
        // After a successful payment the server marks the order status 5, which the detail page
        // shows as 订单处理中.
        waitFor(() -> "5".equals(status(paid)));
        click(p, R.id.info);
        OrderDetailActivity d = next(p, OrderDetailActivity.class);
        shows(d, R.id.status, "订单处理中");
        assertEquals("支付宝", text(d, R.id.payType));

        // Creates a type 1 order of one 1001 unit, not yet paid, whose detail page shows the pay
        // button leading to the WeChat result page. Its amount of 46.10 equals 38.00 × 0.95 plus
        // 10.00.
        String wx = order("1", "1001-1:1");
        OrderDetailActivity u = start(OrderDetailActivity.class, withParam(OrderDetailActivity.class, wx));
        waitFor(() -> u.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
        click(u, R.id.pay);
        WXPayEntryActivity f = follow(u, WXPayEntryActivity.class);
        assertEquals("啊哦~支付失败了！", text(f, R.id.tip));
        assertEquals(R.drawable.ic_fail, icon(f));
        assertEquals("订单号：" + wx, text(f, R.id.orderId));
        assertEquals("￥46.10", text(f, R.id.amount));
        click(f, R.id.info);
        OrderDetailActivity again = next(f, OrderDetailActivity.class);
        shows(again, R.id.status, "未支付");
        WXAPIFactory.errCode = 0; // the WeChat stand-in pays
        // errCode is reset in the finally so later tests see the failing default again.
        try {
            click(again, R.id.pay);
            f = follow(again, WXPayEntryActivity.class);
        } finally {
            WXAPIFactory.errCode = -2;
        }
        assertEquals("支付成功！", text(f, R.id.tip));
        assertEquals(R.drawable.ic_dg, icon(f));
    }

    @Test
    public void ordersTabFiltersByStatusOpensDetailAndProductsAndPays() {
        // Seeds two server orders, cod of type 0 and unpaid of type 4. The tab first lists both,
        // then the spinner filters them by status.
        String cod = order("0", "1001-1:2", "1009-1:1");
        String unpaid = order("4", "1004-1:3");
        BigDecimal before = new BigDecimal(balance());
        MainActivity m = tab(R.id.tab3_image);
        XListView lv = listIn(m.fragments.get(3));
        Spinner sp = (Spinner) m.fragments.get(3).getView().findViewById(R.id.spinner_nav);
        waitFor(() -> rows(lv).size() == 2);
        sp.setSelection(2); // 待发货
        waitFor(() -> col(rows(lv), "orderId").equals(Arrays.asList(cod)));
        assertEquals("待发货", rowText(lv, 1, R.id.status));
        lv.performItemClick(row(lv, 1), 1, 0);
        OrderDetailActivity d = next(m, OrderDetailActivity.class);
        shows(d, R.id.orderId, cod);
        // Two lines read as 共2件, and a cash-on-delivery order has no pay button. The product list
        // shows 1001 ×2 and then 1009.
        assertEquals("共2件", text(d, R.id.count));
        assertEquals(View.GONE, d.findViewById(R.id.pay).getVisibility());
        click(d, R.id.productLayout);
        XListView products = (XListView) next(d, ProductListActivity.class).findViewById(R.id.list);
        assertEquals("阿萨姆奶茶粉", rowText(products, 1, R.id.name));
        assertEquals("x2", rowText(products, 1, R.id.count));
        assertEquals("草莓果酱", rowText(products, 2, R.id.name));

        sp.setSelection(1); // 未支付
        waitFor(() -> col(rows(lv), "orderId").equals(Arrays.asList(unpaid)));
        lv.performItemClick(row(lv, 1), 1, 0);
        OrderDetailActivity w = next(m, OrderDetailActivity.class);
        waitFor(() -> w.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
        assertEquals("钱包", text(w, R.id.payType));
        assertEquals(Arrays.asList("￥48.00", "￥58.00"), Arrays.asList(text(w, R.id.totalPrice), text(w, R.id.payMoney))); // 商品总价, 实付款 with the 10.00 fee
        // Paying the unpaid wallet order moves it to status 1, hides the pay button and takes
        // 58.00 from the balance.
        click(w, R.id.pay);
        shows(w, R.id.status, "待发货");
        assertEquals(View.GONE, w.findViewById(R.id.pay).getVisibility());
        assertEquals("1", status(unpaid));
        assertEquals(before.subtract(new BigDecimal("58.00")), new BigDecimal(balance()));
    }

    /** ConfirmOrder as the cart's 结算 opens it: the cart lines and the order type. */
    private static ConfirmOrderActivity confirm(List<Map<String, Object>> lines, String type) {
        // The lines are copied into an ArrayList for the list extra, and the order type is passed
        // as the page parameter.
        return start(ConfirmOrderActivity.class, withParam(ConfirmOrderActivity.class, type).putExtra("list", new ArrayList<>(lines)));
    }

    /** Orders the lines with a payment option (0: as preselected) and follows to the page that comes next. */
    private static <T extends Activity> T pay(List<Map<String, Object>> lines, int option, Class<T> page) {
        ConfirmOrderActivity c = confirm(lines, "0");
        // Waits for both the quote and the address, since confirming before the quote arrives is
        // refused.
        waitFor(() -> text(c, R.id.count).startsWith("共") && !text(c, R.id.addr).isEmpty());
        if (option != 0) click(c, option);
        click(c, R.id.doConfirmOrder);
        T p = follow(c, page);
        destroyed(c);
        return p;
    }

    private static int icon(Activity a) {
        // Reads, through Robolectric's shadow, the resource that the status view's background
        // drawable was created from, so tests can tell the success icon from the failure icon.
        return shadowOf(a.findViewById(R.id.status).getBackground()).getCreatedFromResId();
    }
}
