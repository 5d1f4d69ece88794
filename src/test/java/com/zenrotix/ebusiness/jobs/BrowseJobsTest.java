/*
 * Drives the browsing screens under Robolectric against the local shop server: the home tab, goods
 * lists and their filter popups, goods rows with cart and favourite buttons, the goods detail
 * dialog, new goods, the recipe and franchise pages, the invite code, search history and city
 * selection. Lists are read through their adapters, so positions count header views; rows
 * subtracts headers and footers to give the number of goods. Asynchronous work is awaited with
 * waitFor or with quiet, which pairs logged request lines with response lines, while sent collects
 * logged requests by TXN code. Server state is read back by posting 10306 and 10518 through
 * serverList.
 */
package com.zenrotix.ebusiness.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.activity.ImagePreviewActivity;
import com.common.frame.activity.WebActivity;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.GoodsInfoActivity;
import com.zenrotix.ebusiness.activity.GoodsListActivity;
import com.zenrotix.ebusiness.activity.InviteCodeActivity;
import com.zenrotix.ebusiness.activity.JoinFreeActivity;
import com.zenrotix.ebusiness.activity.MainActivity;
import com.zenrotix.ebusiness.activity.NewGoodsListActivity;
import com.zenrotix.ebusiness.activity.PeiFangActivity;
import com.zenrotix.ebusiness.activity.SearchActivity;
import com.zenrotix.ebusiness.activity.SelectCityActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.ShopServer;

/** Home tab, goods lists and their rows, goods detail, new goods, recipes, invite code, search, city. */
public class BrowseJobsTest extends AppTestBase {

    @Test
    public void homeTabShowsBannersCategoriesAndPagedGoods() {
        loggedIn();
        MainActivity m = start(MainActivity.class);
        View tab = m.fragments.get(0).getView();
        XListView list = (XListView) tab.findViewById(R.id.list);
        ViewPager banner = (ViewPager) tab.findViewById(R.id.pager);
        ViewGroup cats = (ViewGroup) tab.findViewById(R.id.categoryArea);
        // The home tab is ready only when the goods, banner and categories have all loaded; quiet
        // then lets any remaining requests finish.
        waitFor(() -> rows(list) == 20 && banner.getAdapter() != null && cats.getChildCount() == 2);
        quiet();
        assertEquals(3, banner.getAdapter().getCount());
        // The first banner page opens WebActivity with its title and page address.
        banner.getChildAt(0).performClick();
        Intent web = opened(m, WebActivity.class);
        assertEquals("夏日果茶季新品上市", web.getStringExtra("string_param"));
        assertTrue(web.getStringExtra("string_wparam").endsWith("/web/banner1.html"));
        View page1 = cats.getChildAt(0);
        // The second child of category class1 holds its label.
        assertEquals("批发专区", ((TextView) ((ViewGroup) page1.findViewById(R.id.class1)).getChildAt(1)).getText().toString());
        page1.findViewById(R.id.class1).performClick();
        // Category class1 opens the invite code page rather than a goods list.
        opened(m, InviteCodeActivity.class);
        page1.findViewById(R.id.class3).performClick();
        Intent gl = opened(m, GoodsListActivity.class);
        // class3 opens a goods list, passing its name and industry value.
        assertEquals(asList("咖啡", "102"), asList(gl.getStringExtra("string_param"), gl.getStringExtra("string_wparam")));
        assertEquals("阿萨姆奶茶粉", name(list, 2));
        loadMore(list);
        // The second page adds six goods, 26 in all; two header positions come before them, so
        // position 27 is the 26th and last.
        waitFor(() -> rows(list) == 26);
        assertEquals(asList("阿萨姆奶茶粉", "全自动封口机", "芋圆组合"), asList(name(list, 2), name(list, 22), name(list, 27)));
        // Pulling down reloads only the first page.
        pull(list);
        waitFor(() -> rows(list) == 20);
        assertTrue(list.getAdapter().isEnabled(1)); // a tap on a blank part of the banner/category header reaches the list
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(m).getNextStartedActivity());
        // Position 5 is the fourth goods, which opens its detail with product and spec ids and an
        // empty invite code.
        list.performItemClick(null, 5, 0);
        Intent info = opened(m, GoodsInfoActivity.class);
        assertEquals(asList("1004", "1004-1", ""), asList(info.getStringExtra("productId"), info.getStringExtra("pkProductDet"),
                info.getStringExtra("inviteCode")));
    }

    @Test
    public void goodsListPopupsFilterRowsAndRefreshAndLoadMoreKeepTheFilter() {
        GoodsListActivity a = start(GoodsListActivity.class, goodsList("奶茶原料", "101", null));
        XListView list = (XListView) a.findViewById(R.id.list);
        // The first filter popup opens by itself once the list has loaded.
        waitFor(() -> rows(list) == 5 && popup() != null && popup().isShowing());
        pick(R.id.list2, 3); // 奶茶原料 › 珍珠
        waitFor(() -> names(list).equals(asList("黑糖珍珠", "木薯小珍珠")));
        assertEquals("珍珠", text(a, R.id.tv_category1));
        click(a, R.id.lin_category2);
        pick(R.id.list1, 3); // 价格最低
        // The price sort keeps the category filter in place.
        waitFor(() -> names(list).equals(asList("木薯小珍珠", "黑糖珍珠")));
        click(a, R.id.lin_category3);
        pick(R.id.list1, 1); // 满金额赠送
        waitFor(() -> names(list).equals(asList("黑糖珍珠")));
        // Counts the list requests before the pull; the pull must send exactly one more and keep
        // the filtered result.
        int n = sent("10202").size();
        pull(list);
        quiet();
        assertEquals(n + 1, sent("10202").size());
        assertEquals(asList("黑糖珍珠"), names(list));
        click(a, R.id.lin_category1);
        pick(R.id.list1, 0); // 全部
        // Clearing the category widens the list to 7 while the activity filter still applies;
        // clearing that too gives a full page of 20.
        waitFor(() -> rows(list) == 7);
        click(a, R.id.lin_category3);
        pick(R.id.list1, 0); // 不限活动
        waitFor(() -> rows(list) == 20);
        loadMore(list);
        waitFor(() -> rows(list) == 32);
        // With the lowest-price sort still chosen, all 32 prices across both pages must be in
        // ascending order.
        List<Double> prices = new ArrayList<>();
        for (int i = 1; i <= 32; i++) prices.add(Double.valueOf(price(list, i)));
        List<Double> sorted = new ArrayList<>(prices);
        Collections.sort(sorted);
        assertEquals(sorted, prices);
    }

    @Test
    public void goodsRowsAddRemoveAndFavouriteOnTheServer() throws Exception {
        loggedIn();
        GoodsListActivity a = start(GoodsListActivity.class, goodsList("咖啡", "102", null));
        XListView list = (XListView) a.findViewById(R.id.list);
        waitFor(() -> rows(list) == 3);
        quiet();
        tapSpec(list, 1, 0, R.id.add);
        tapSpec(list, 1, 0, R.id.add);
        tapSpec(list, 1, 1, R.id.add);
        assertEquals(asList("2", "1"), asList(specCount(list, 1, 0), specCount(list, 1, 1)));
        // TreeMap keeps the spec ids sorted, so toString gives a stable order.
        assertEquals("{1006-1=2, 1006-2=1}", cart().toString());
        tapSpec(list, 1, 0, R.id.minus);
        assertEquals(asList("1", "1"), asList(specCount(list, 1, 0), specCount(list, 1, 1)));
        assertEquals("{1006-1=1, 1006-2=1}", cart().toString());
        tapSpec(list, 1, 1, R.id.add);
        tap(list, 1, R.id.favorite);
        tap(list, 3, R.id.favorite);
        // Favouriting rows 1 and 3 leaves row 2 alone, and the server lists the newest favourite
        // first.
        assertEquals(asList("已收藏", "添加收藏", "已收藏"), asList(label(list, 1), label(list, 2), label(list, 3)));
        assertEquals(asList("1008", "1006"), favourites());
        tap(list, 3, R.id.favorite);
        assertEquals("添加收藏", label(list, 3));
        assertEquals(asList("1006"), favourites());
        tapSpec(list, 1, 1, R.id.minus); // the favourite replies left the spec's cart line in place
        assertEquals("{1006-1=1, 1006-2=1}", cart().toString());

        MainActivity m = start(MainActivity.class);
        click(m, R.id.tab5_image);
        // tab5_image shows the fragment at index 1, the favourites list.
        XListView favs = (XListView) m.fragments.get(1).getView().findViewById(R.id.list);
        waitFor(() -> rows(favs) == 1 && "意式浓缩咖啡豆".equals(name(favs, 1)));
        quiet();
        // The favourites list shows the same cart counts as the goods list did.
        assertEquals(asList("1", "1"), asList(specCount(favs, 1, 0), specCount(favs, 1, 1)));
        tapSpec(favs, 1, 1, R.id.add);
        tapSpec(favs, 1, 0, R.id.minus);
        tapSpec(favs, 1, 0, R.id.minus); // at "0" the always-shown minus does nothing
        assertEquals("0", specCount(favs, 1, 0));
        // 1006-1 went from 1 to 0 and left the cart, while 1006-2 went from 1 to 2.
        assertEquals("{1006-2=2}", cart().toString());
        tapSpec(favs, 1, 0, R.id.add); // a new cart line, whose key the next minus sends
        tapSpec(favs, 1, 0, R.id.minus);
        // Adding and then removing again leaves no 1006-1 line.
        assertEquals("{1006-2=2}", cart().toString());
        tap(favs, 1, R.id.favorite);
        // Removing the last favourite empties the server's list.
        assertEquals(asList(), favourites());
    }

    @Test
    public void goodsDetailAddsTheChosenSpecAndQuantityAndCountsTheBadge() throws Exception {
        loggedIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("productId", "1001")
                .putExtra("pkProductDet", "1001-1").putExtra("fkProductStore", "1").putExtra("inviteCode", "");
        GoodsInfoActivity a = start(GoodsInfoActivity.class, i);
        waitFor(() -> "阿萨姆奶茶粉".equals(text(a, R.id.name)));
        quiet();
        // The detail page shows the price, spec and promotion of spec 1001-1, and the badge starts
        // out invisible.
        assertEquals(asList("￥38.00", "规格：1kg袋装", "满100元赠吸管一包"), asList(text(a, R.id.price), text(a, R.id.guige), text(a, R.id.huodong)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.unredcount).getVisibility());
        Dialog d = cartDialog(a);
        EditText count = (EditText) d.findViewById(R.id.count);
        count.setText("0");
        // Typing 0 is refused with a toast, and the field resets to 1.
        assertEquals("最小为数量为1", toast());
        assertEquals("1", count.getText().toString());
        count.setText("3");
        d.findViewById(R.id.add).performClick();
        d.findViewById(R.id.add).performClick();
        d.findViewById(R.id.minus).performClick();
        // 3 + 1 + 1 − 1 = 4.
        assertEquals("4", count.getText().toString());
        ((ViewGroup) d.findViewById(R.id.flowlayout)).getChildAt(1).performClick(); // 5kg箱装
        // Choosing the second spec changes the price shown in the dialog.
        assertEquals("￥180.00", ((TextView) d.findViewById(R.id.price)).getText().toString());
        d.findViewById(R.id.btn).performClick();
        // The badge shows the cart total, 4 after this add.
        waitFor(() -> "4".equals(text(a, R.id.unredcount)));
        assertEquals("加入购物车成功", toast());
        d = cartDialog(a);
        d.findViewById(R.id.add).performClick();
        d.findViewById(R.id.btn).performClick();
        // The new dialog starts on spec 1001-1 at 1; one add makes 2, so the badge shows 4 + 2 =
        // 6.
        waitFor(() -> "6".equals(text(a, R.id.unredcount)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unredcount).getVisibility());
        assertEquals("{1001-1=2, 1001-2=4}", cart().toString());
    }

    @Test
    public void newGoodsListShowsNewGoodsAndAppendsThePageBelow() {
        NewGoodsListActivity a = start(NewGoodsListActivity.class);
        XListView list = (XListView) a.findViewById(R.id.list);
        waitFor(() -> rows(list) == 20);
        // With no banner header here, the first goods is at position 1.
        assertEquals(asList("阿萨姆奶茶粉", "植脂末奶精", "商用制冰机"), asList(name(list, 1), name(list, 2), name(list, 19)));
        loadMore(list);
        waitFor(() -> rows(list) == 24);
        assertEquals(asList("阿萨姆奶茶粉", "原味椰果", "芒果味椰果", "芋圆组合"),
                asList(name(list, 1), name(list, 20), name(list, 21), name(list, 24)));
        // This product must appear on neither page.
        assertFalse(names(list).contains("原味奶茶粉"));
    }

    @Test
    public void recipeAndFreeJoinRowsOpenPagesDialAndPreviewPictures() {
        PeiFangActivity p = start(PeiFangActivity.class);
        XListView list = (XListView) p.findViewById(R.id.list);
        waitFor(() -> rows(list) == 4);
        View row = row(list, 4); // 焦糖玛奇朵, nine pictures
        assertEquals(asList("焦糖玛奇朵", "操作细则", "咨询电话"), asList(text(row, R.id.merName), text(row, R.id.btn1), text(row, R.id.btn2)));
        row.findViewById(R.id.btn1).performClick();
        Intent web = opened(p, WebActivity.class);
        assertEquals("焦糖玛奇朵", web.getStringExtra("string_param"));
        assertTrue(web.getStringExtra("string_wparam").endsWith("/web/recipe3.html"));
        row.findViewById(R.id.btn2).performClick();
        // A null class means an outside app: the dialer intent has no component.
        Intent dial = opened(p, null);
        assertEquals(asList(Intent.ACTION_DIAL, "tel:" + Constants.servicePhone), asList(dial.getAction(), dial.getDataString()));
        row.findViewById(R.id.pic9).performClick();
        // Tapping the ninth picture previews only that picture, starting at position 0.
        assertEquals(asList("recipe3_9.png"), previewed(p));
        row = list.getAdapter().getView(5, row, list); // the list reuses 焦糖玛奇朵's row for 茉莉奶绿, which has no pictures
        // When a row is reused for an item with no pictures, its picture area must be GONE.
        assertEquals(asList("茉莉奶绿", View.GONE), asList(text(row, R.id.merName), row.findViewById(R.id.picArea1).getVisibility()));

        JoinFreeActivity j = start(JoinFreeActivity.class);
        XListView joins = (XListView) j.findViewById(R.id.list);
        waitFor(() -> rows(joins) == 3);
        row = row(joins, 3);
        assertEquals("星辰咖啡小站", text(row, R.id.merName));
        row.findViewById(R.id.btn1).performClick();
        assertTrue(opened(j, WebActivity.class).getStringExtra("string_wparam").endsWith("/web/join2.html"));
        row.findViewById(R.id.btn2).performClick();
        assertEquals(Intent.ACTION_DIAL, opened(j, null).getAction());
        // Row 2 is the first franchise item, and its third picture is previewed alone.
        row(joins, 2).findViewById(R.id.pic3).performClick();
        assertEquals(asList("join1_3.png"), previewed(j));
        row = joins.getAdapter().getView(3, row(joins, 2), joins); // 星辰咖啡小站's two pictures in 星辰奶茶加盟's row of three
        // In a reused row of three, the third slot is INVISIBLE for an item with two pictures, so
        // the slot keeps its space but shows nothing.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pic3).getVisibility());
    }

    @Test
    public void inviteCodeRefusesEmptyAndWrongCodesAndOpensTheWholesaleList() {
        loggedIn();
        InviteCodeActivity a = start(InviteCodeActivity.class);
        click(a, R.id.confirm);
        assertEquals("邀请码不能为空", toast());
        // The server refuses the unknown code in its reply, and nothing opens.
        type(a, R.id.inviteCode, "999");
        click(a, R.id.confirm);
        quiet();
        assertEquals("邀请码无效", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A valid code finishes this page and opens the wholesale goods list.
        type(a, R.id.inviteCode, "123");
        click(a, R.id.confirm);
        waitFor(a::isFinishing);
        GoodsListActivity g = next(a, GoodsListActivity.class);
        XListView list = (XListView) g.findViewById(R.id.list);
        waitFor(() -> rows(list) == 20);
        View row = row(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tag).getVisibility());
        // Wholesale rows show a tag and both the retail price and the trade price.
        assertEquals(asList("￥38.00", "￥32.00"), asList(text(row, R.id.price), text(row, R.id.trade_price)));
        assertEquals("批发商", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void searchKeepsFiveNewestTermsAcrossOpeningsAndListsTheKeyword() {
        SearchActivity s = start(SearchActivity.class);
        click(s, R.id.ed_searchcommit); // nothing typed: the page closes and nothing is kept
        assertTrue(s.isFinishing());
        // Six searches, one more than the history keeps; each opens a goods list with its keyword.
        for (String kw : asList("奶茶", "咖啡", "果酱", "糖浆", "乌龙", "椰果")) {
            s = start(SearchActivity.class);
            type(s, R.id.ed_searchstore, kw);
            click(s, R.id.ed_searchcommit);
            assertEquals(kw, opened(s, GoodsListActivity.class).getStringExtra("string_param"));
        }
        s = start(SearchActivity.class);
        ListView history = (ListView) s.findViewById(R.id.list);
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) terms.add(text(history.getAdapter().getView(i, null, history), R.id.tv_category));
        // Newest first, and the oldest term "奶茶" has been dropped.
        assertEquals(asList("椰果", "乌龙", "糖浆", "果酱", "咖啡"), terms);
        // Position 1 is the second term, "乌龙".
        history.performItemClick(null, 1, 0);
        GoodsListActivity g = next(s, GoodsListActivity.class);
        XListView list = (XListView) g.findViewById(R.id.list);
        waitFor(() -> rows(list) == 2);
        assertEquals(asList("四季春乌龙", "炭焙乌龙茶"), names(list));
        int n = sent("10202").size();
        pull(list);
        quiet();
        // A pull resends the list request and keeps the keyword's results.
        assertEquals(n + 1, sent("10202").size());
        assertEquals(asList("四季春乌龙", "炭焙乌龙茶"), names(list));
        s = start(SearchActivity.class);
        click(s, R.id.clearHistory);
        assertEquals(View.GONE, s.findViewById(R.id.lin_history).getVisibility());
        // Clearing lasts: a new search page still hides the history.
        s = start(SearchActivity.class);
        assertEquals(View.GONE, s.findViewById(R.id.lin_history).getVisibility());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void selectCityTakesAListedOrTheLocatedCityAndRecreatesMain() throws Exception {
        // The shadow geocoder places the device in 北京市.
        locatedIn(39.9, 116.4, "北京市", null);
        MainActivity m = start(MainActivity.class);
        // Before any city is chosen, MainActivity shows 上海市 whatever the location.
        assertEquals("上海市", text(m, R.id.city));
        click(m, R.id.city);
        SelectCityActivity c = next(m, SelectCityActivity.class);
        XListView list = (XListView) c.findViewById(R.id.list);
        // The list holds nine cities, and the located city is shown in the title.
        waitFor(() -> rows(list) == 9 && "北京市".equals(text(c, R.id.title)));
        list.performItemClick(null, 4, 0); // 广州市
        assertCity(m, c, "广州市");
        // Choosing a city finishes the old MainActivity and opens a new one.
        m = next(c, MainActivity.class);
        assertEquals("广州市", text(m, R.id.city));
        quiet();
        List<String> goods = sent("10202");
        // The last goods request after the change carries the new city.
        assertTrue(goods.get(goods.size() - 1).contains("\"city\":\"广州市\""));
        click(m, R.id.city);
        SelectCityActivity c2 = next(m, SelectCityActivity.class);
        waitFor(() -> "北京市".equals(text(c2, R.id.title)));
        // Tapping the located city item chooses it in the same way.
        click(c2, R.id.item);
        assertCity(m, c2, "北京市");
        next(c2, MainActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    private static void assertCity(Activity oldMain, Activity picker, String city) {
        // The choice is held both in Constants.city and in the city preference.
        assertEquals(city, Constants.city);
        assertEquals(city, RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, 0).getString("city", ""));
        assertTrue(oldMain.isFinishing() && picker.isFinishing());
    }

    /** The intent Tab1, Search or InviteCode builds for GoodsListActivity (name, industry value or "1", code). */
    private static Intent goodsList(String param, String wparam, String dwparam) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("string_param", param)
                .putExtra("string_wparam", wparam).putExtra("string_dwparam", dwparam);
    }

    private static PopupWindow popup() {
        // The latest popup the app created, whether or not it is showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a row of one of the open filter popup's lists. */
    private static void pick(int listId, int position) {
        ListView l = (ListView) popup().getContentView().findViewById(listId);
        // Idles the main looper so the filter's handling runs before this returns.
        l.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(ListView l) {
        // Counts goods only: an adapter count of 23 with two headers and one footer gives 20, and
        // a list with no adapter yet gives 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The row view the list's adapter draws at this list position (headers included). */
    private static View row(ListView l, int position) {
        // Builds a new view with no convertView, so it reflects the adapter's current data rather
        // than any view on screen.
        return l.getAdapter().getView(position, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(ListView l, int position) {
        // Goods rows hold maps taken from the server reply.
        return (Map<String, Object>) l.getItemAtPosition(position);
    }

    private static String name(ListView l, int position) {
        return (String) item(l, position).get("productName");
    }

    private static String price(ListView l, int position) {
        // Reads the first spec's price and drops its leading "￥": "￥38.00" gives "38.00".
        return text(((ViewGroup) row(l, position).findViewById(R.id.guigeArea)).getChildAt(0), R.id.price).substring(1);
    }

    private static List<String> names(ListView l) {
        List<String> n = new ArrayList<>();
        // Walks from the first position after the headers to the last goods.
        for (int i = l.getHeaderViewsCount(); i < l.getHeaderViewsCount() + rows(l); i++) n.add(name(l, i));
        return n;
    }

    private static View spec(ListView l, int position, int spec) {
        // The spec lines are the children of guigeArea in order, index 0 first.
        return ((ViewGroup) row(l, position).findViewById(R.id.guigeArea)).getChildAt(spec);
    }

    private static String specCount(ListView l, int position, int spec) {
        return text(spec(l, position, spec), R.id.count);
    }

    private static String label(ListView l, int position) {
        return text(row(l, position), R.id.favorite);
    }

    /** Taps a button of a goods row's spec line and lets its request finish. */
    private static void tapSpec(ListView l, int position, int spec, int button) {
        spec(l, position, spec).findViewById(button).performClick();
        quiet();
    }

    private static void tap(ListView l, int position, int button) {
        row(l, position).findViewById(button).performClick();
        quiet();
    }

    private static Dialog cartDialog(Activity a) {
        click(a, R.id.addShoppingCart);
        // The add-to-cart button opens a dialog, which is returned as the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** File names of the pictures the activity asked ImagePreviewActivity to show. */
    @SuppressWarnings("unchecked")
    private static List<String> previewed(Activity from) {
        Intent i = opened(from, ImagePreviewActivity.class);
        assertEquals(0, i.getIntExtra("position", -1));
        List<String> n = new ArrayList<>();
        // Keeps only the file name after the last '/' of each picture URL.
        for (String u : (List<String>) i.getSerializableExtra("contentList")) n.add(u.substring(u.lastIndexOf('/') + 1));
        return n;
    }

    /** The requests of this TXN the app has logged so far ("request url: …?TXNCODE=…&reqStr={…}"). */
    private static List<String> sent(String code) {
        List<String> r = new ArrayList<>();
        // The "&" after the code stops, for example, 10202 from also matching a longer code that
        // starts with those digits.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.msg.contains("TXNCODE=" + code + "&")) r.add(l.msg);
        return r;
    }

    /** Waits until every request the app logged as sent has logged its reply and the main looper has nothing left to do. */
    private static void quiet() {
        waitFor(() -> {
            int open = 0;
            // Each "request url: " line counts +1 and each "response data: " line −1, so zero
            // means every logged request has had its reply.
            for (ShadowLog.LogItem l : ShadowLog.getLogs()) open += l.msg.startsWith("request url: ") ? 1 : l.msg.startsWith("response data: ") ? -1 : 0;
            return open == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The intent the activity started, checked to open the given class (null: an outside app). */
    private static Intent opened(Activity from, Class<?> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        String got = i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
        // With c null, only an intent with no component passes.
        assertTrue("expected " + c + " but got " + i, i != null && (c == null ? got == null : c.getName().equals(got)));
        return i;
    }

    /** Taps the "查看更多" footer of an XListView. */
    private static void loadMore(XListView l) {
        ((ViewGroup) row(l, l.getAdapter().getCount() - 1)).getChildAt(0).performClick();
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(XListView l) {
        // All events share one timestamp, since only their positions matter to the list.
        long t = SystemClock.uptimeMillis();
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // After a down at y 50, eight moves run from y 100 to 450, a 400-pixel drag.
        for (int y = 100; y <= 450; y += 50) l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Posts one TXN to the shop stand-in for the seeded user and returns the reply's list. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> serverList(String code) throws Exception {
        // pageSize 100 fetches every line in a single page.
        return (List<Map<String, Object>>) ShopJobsBase.post(ShopServer.DEFAULT_PORT, code, "userId", USER_ID, "pageSize", "100").get("list");
    }

    /** The server's cart: spec id → count. */
    private static Map<String, Integer> cart() throws Exception {
        Map<String, Integer> m = new TreeMap<>();
        // Counts arrive as strings and are parsed to Integer for the comparisons.
        for (Map<String, Object> line : serverList("10306")) m.put((String) line.get("specId"), Integer.valueOf((String) line.get("count")));
        return m;
    }

    private static List<String> favourites() throws Exception {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> goods : serverList("10518")) ids.add((String) goods.get("productId"));
        return ids;
    }
}
