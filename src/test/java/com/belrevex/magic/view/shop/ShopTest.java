/*
 * Drives the shop's Android screens under Robolectric, each test starting from a newly registered,
 * logged-in account that setUp creates. The helpers walk the flow in order: the buying guide opens
 * the bracelet screen, a colour and count lead to the order form, and a filled and confirmed form
 * yields the intent for the new order's screen. pay then goes through the QQ login screen and
 * hands its result back to that order screen. FakeUnipay is put by reflection into the order
 * screen's unipayApi field so the payment callback answers with a chosen result code. serverOrder
 * and awaitServerStatus read the order back through OrderMediator to check what the server holds.
 */
package com.belrevex.magic.view.shop;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.OrderMediator;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;
import com.belrevex.magic.view.welcome.QQLoginAuthActivity;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The shop, from the buying guide's buy button, as a logged-in user, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        device();
        // a fresh account per test, logged in through the app's own mediator
        registered(freshEmail(), open(Activity.class));
    }

    // ------------------------------------------------------------------ helpers

    /** The buying guide's buy button → the bracelet screen. */
    static ShopBraceletDetailActivity braceletScreen() throws Exception {
        BuyingGuideActivityV2 guide = open(BuyingGuideActivityV2.class);
        click(guide, R.id.btn_rightnow);
        // next(guide, 1) takes the intent the buy button started, and opened turns it into the
        // ShopBraceletDetailActivity the later helpers act on.
        return opened(next(guide, 1), ShopBraceletDetailActivity.class);
    }

    /** Chooses a colour and count on the bracelet screen and buys → the order form. */
    static ShopOrderDetailActivity orderForm(ShopBraceletDetailActivity detail, int colour, int count) throws Exception {
        click(detail, colour);
        // The count starts at 1, so count − 1 taps on plus reach it: a count of 3 means two taps.
        for (int i = 1; i < count; i++) {
            click(detail, R.id.buy_count_plus);
        }
        click(detail, R.id.shop_buy);
        return opened(next(detail, 1), ShopOrderDetailActivity.class);
    }

    /**
     * The validation test reuses one form across its cases, and each call types all four checked
     * fields again; the remark is always the same.
     */
    static void fill(Activity form, String address, String postCode, String name, String phone) {
        type(form, R.id.address, address);
        type(form, R.id.post_code, postCode);
        type(form, R.id.name, name);
        type(form, R.id.cellphone, phone);
        type(form, R.id.remark, "after six");
    }

    /** A valid form confirmed → the intent of the new order's screen. */
    static Intent placeOrder(int colour, int count) throws Exception {
        ShopOrderDetailActivity form = orderForm(braceletScreen(), colour, count);
        fill(form, "1 Garden Road", "10008", "Li Lei", "13812345678");
        click(form, R.id.shop_confirm);
        Intent intent = next(form, 10);
        // expect checks the intent against ShopMyOrderActivity, and callers read the created Order
        // from its "order" extra.
        expect(ShopMyOrderActivity.class, intent);
        return intent;
    }

    /** Billing that lies among the tests alone: answers every SaveGoods with the given result code. */
    static class FakeUnipay extends UnipayPlugAPI {
        /**
         * Every tokenUrl that SaveGoods received, in call order; an empty list shows billing was
         * never reached, and the tests look for the amount and bill number inside these URLs.
         */
        final List<String> urls = new ArrayList<String>();
        final ShopMyOrderActivity screen;
        /**
         * Passed as the first argument of every UnipayCallBack; with 0 the tests expect the server
         * to reach status 2.
         */
        final int resultCode;

        FakeUnipay(ShopMyOrderActivity screen, int resultCode) {
            super(screen);
            this.screen = screen;
            this.resultCode = resultCode;
        }

        @Override
        public void SaveGoods(String userId, String userKey, String sessionId, String sessionType, String zoneId,
                String pf, String pfKey, String tokenUrl, byte[] resData, String reserv) {
            // The URL is recorded before the callback thread starts, so the list is already filled
            // when SaveGoods returns.
            urls.add(tokenUrl);
            // The answer comes on a separate thread rather than inside SaveGoods, so tests poll
            // for its effect instead of reading it right after the call.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        screen.payCallBack.UnipayCallBack(resultCode, 0, 0, 0, 1, "test", "");
                    } catch (RemoteException e) {
                        // Runnable.run cannot throw the checked RemoteException, so it is rethrown
                        // unchecked; that ends only the callback thread.
                        throw new IllegalStateException(e);
                    }
                }
            }).start();
        }
    }

    /** Pay: QQ login page redirect with tokens (or none) → the order screen gets the result. */
    static void pay(ShopMyOrderActivity screen, boolean qqSignsIn) throws Exception {
        click(screen, R.id.confirm_pay);
        // The click starts the login screen for a result; its intent is kept both to open that
        // screen and to route the result back later.
        Intent authIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity(); // the same start, in the plain queue too
        QQLoginAuthActivity auth = opened(authIntent, QQLoginAuthActivity.class);
        if (qqSignsIn) {
            WebView web = (WebView) auth.findViewById(R.id.webview);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "auth://tauth.qq.com/#access_token=T"
                    + System.nanoTime() + "&expires_in=7776000&openid=O1&pay_token=p&pf=openmobile_android&pfkey=k&ret=0");
        } else {
            // Leaving by the back button ends sign-in with no tokens.
            click(auth, R.id.back);
        }
        // Either way, the login screen must have finished itself before its result is delivered.
        assertTrue(auth.isFinishing());
        // Robolectric does not pass results between screens by itself, so the login screen's
        // result code and intent are given to the order screen as the answer to authIntent's
        // request.
        shadowOf(screen).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    /** The intent as another screen receives it (through a Parcel), not sharing its objects. */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read must start from position 0, where the write began.
        p.setDataPosition(0);
        // The copy is built from freshly read extras, so the Order inside keeps the status it had
        // when written, even after the server's order moves on.
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /**
     * Scans the list OrderMediator returns for the id and returns null when none matches.
     */
    static Order serverOrder(String id) throws Exception {
        for (Order o : OrderMediator.getOrderList()) {
            if (o.getId().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 rounds of settle(50) until the server reports the wanted status. It returns
     * the last status instead of failing, so assertEquals shows what the server held. An order
     * missing from the list makes serverOrder return null and this call throw
     * NullPointerException.
     */
    static int awaitServerStatus(String id, int status) throws Exception {
        for (int i = 0; i < 100 && serverOrder(id).getStatus() != status; i++) {
            settle(50);
        }
        return serverOrder(id).getStatus();
    }

    /** An order paid through the payment callback's success (test-only billing). */
    static Order paidOrder(int colour, int count) throws Exception {
        // setup() takes the order screen up to resumed with placeOrder's intent, so its fields
        // exist before unipayApi is replaced.
        ActivityController<ShopMyOrderActivity> c = Robolectric.buildActivity(ShopMyOrderActivity.class,
                placeOrder(colour, count)).setup();
        FakeUnipay paid = new FakeUnipay(c.get(), 0);
        // The replacement must happen after setup and before pay, and the field name must match
        // the screen's own.
        ReflectionHelpers.setField(c.get(), "unipayApi", paid);
        pay(c.get(), true);
        Order order = (Order) c.get().getIntent().getSerializableExtra("order");
        // After the server reports status 2, the order is read again from the server, so callers
        // see the stored state rather than the extra's copy.
        assertEquals(2, awaitServerStatus(order.getId(), 2));
        return serverOrder(order.getId());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void braceletDetailChoosesColourAndCountThenBuysOrOpensMyOrders() throws Exception {
        ShopBraceletDetailActivity detail = braceletScreen();
        // With no colour chosen and a count of 1, the price reads 299.0.
        assertEquals("299.0", text(detail, R.id.price_value));
        click(detail, R.id.red);
        click(detail, R.id.buy_count_plus);
        click(detail, R.id.buy_count_plus);
        assertEquals("3", text(detail, R.id.buy_count_value));
        // Red costs 199 each, so 3 × 199 = 597.0.
        assertEquals("597.0", text(detail, R.id.price_value));
        // Four taps on minus starting from 3 stop at 1: the count never drops below one.
        for (int i = 0; i < 4; i++) {
            click(detail, R.id.buy_count_minus);
        }
        assertEquals("1", text(detail, R.id.buy_count_value));
        click(detail, R.id.purple);
        click(detail, R.id.buy_count_plus);
        // Purple at a count of 2 gives 398.0, so purple is also priced at 199.
        assertEquals("398.0", text(detail, R.id.price_value));

        click(detail, R.id.shop_buy);
        Intent buy = next(detail, 1);
        expect(ShopOrderDetailActivity.class, buy);
        Order order = (Order) buy.getSerializableExtra("order");
        // The purple choice maps to product id 6, and the count of 2 carries over into the order.
        assertEquals(6, order.getProductId());
        assertEquals(2, order.getProductCount());
        ShopOrderDetailActivity form = open(ShopOrderDetailActivity.class, buy);
        assertEquals("樱桃紫", text(form, R.id.bracelet_color_name));
        assertEquals("398.0", text(form, R.id.total_price));

        // The bracelet screen still works after buying: its my-orders link starts the order list.
        click(detail, R.id.shop_my_order);
        expect(ShopOrderListActivity.class, next(detail, 1));
    }

    @Test
    public void confirmedFormCreatesTheOrderOnTheServerAndClosesTheShopScreens() throws Exception {
        ShopBraceletDetailActivity detail = braceletScreen();
        ShopOrderDetailActivity form = orderForm(detail, R.id.green, 2);
        fill(form, "1 Garden Road", "10008", "Li Lei", "15912345678");
        click(form, R.id.shop_confirm);
        Intent mine = next(form, 10);
        expect(ShopMyOrderActivity.class, mine);
        // Confirming finishes both the form and the bracelet screen, leaving only the new order's
        // screen.
        assertTrue(form.isFinishing());
        assertTrue(detail.isFinishing());

        Order created = (Order) mine.getSerializableExtra("order");
        Order stored = serverOrder(created.getId());
        assertNotNull("the server holds the order under this user", stored);
        // Green maps to product id 3, and a new order stands at status 1 on the server.
        assertEquals(3, stored.getProductId());
        assertEquals(2, stored.getProductCount());
        assertEquals("Li Lei", stored.getRealName());
        assertEquals("15912345678", stored.getMobile());
        assertEquals(1, stored.getStatus());

        ShopMyOrderActivity screen = open(ShopMyOrderActivity.class, mine);
        assertEquals(created.getId(), text(screen, R.id.id_order));
        assertEquals("待付款", text(screen, R.id.order_status));
        assertEquals("共2件", text(screen, R.id.product_count));
        // An unpaid order shows the pay button and hides the logistics section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.confirm_pay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.express_layout).getVisibility());
    }

    @Test
    public void payingIsAnsweredUnpaidSoTheOrderFailsAndOffersBuyingAgain() throws Exception {
        // No FakeUnipay is injected here, so the screen keeps its own unipayApi.
        ActivityController<ShopMyOrderActivity> c = Robolectric.buildActivity(ShopMyOrderActivity.class,
                placeOrder(R.id.blue, 1)).setup();
        ShopMyOrderActivity screen = c.get();
        String id = ((Order) screen.getIntent().getSerializableExtra("order")).getId();
        pay(screen, true);
        // the stand-in's answer reached the server through updateOrder (with its time check)
        assertEquals(3, awaitServerStatus(id, 3));

        c.pause().resume(); // back from the payment service's screen
        // Status 3 shows as a failure, and the pay button is relabelled to offer buying again
        // rather than hidden; logistics stay hidden.
        assertEquals("付款失败", text(screen, R.id.order_status));
        Button button = (Button) screen.findViewById(R.id.confirm_pay);
        assertEquals("重新购买", button.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.express_layout).getVisibility());
        // Buying again starts a new bracelet screen and finishes this order screen.
        button.performClick();
        expect(ShopBraceletDetailActivity.class, next(screen, 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderListShowsTheUsersOrdersAndAPaidOneWithItsLogistics() throws Exception {
        // One paid and one open order under the same fresh account, so the list must hold exactly
        // these two.
        Order paid = paidOrder(R.id.yellow, 1);
        Order open = (Order) placeOrder(R.id.black, 1).getSerializableExtra("order");

        ShopBraceletDetailActivity detail = braceletScreen();
        click(detail, R.id.shop_my_order);
        ShopOrderListActivity list = opened(next(detail, 1), ShopOrderListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.order_list);
        // getAdapter() stays null until the orders are set on the list, so the loop waits for it.
        for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
            settle(50);
        }
        assertEquals(2, rows.getAdapter().getCount());
        int paidRow = -1;
        for (int i = 0; i < 2; i++) {
            Order row = (Order) rows.getAdapter().getItem(i);
            // getView with no recycled view builds each row as it would be drawn, so its texts can
            // be compared with the row's Order.
            View v = rows.getAdapter().getView(i, null, rows);
            assertEquals(row.getId(), ((TextView) v.findViewById(R.id.order_num_value)).getText().toString());
            if (row.getId().equals(paid.getId())) {
                paidRow = i;
                assertEquals("已付款", ((TextView) v.findViewById(R.id.order_status)).getText().toString());
            } else {
                // Any row that is not the paid order must be the open one.
                assertEquals(open.getId(), row.getId());
                assertEquals("待付款", ((TextView) v.findViewById(R.id.order_status)).getText().toString());
            }
        }

        // Clicking the paid row by its position opens that order's screen.
        rows.performItemClick(null, paidRow, paidRow);
        ShopMyOrderActivity screen = opened(next(list, 1), ShopMyOrderActivity.class);
        // A paid order hides the pay button and shows logistics, the reverse of an unpaid one.
        assertEquals(View.GONE, screen.findViewById(R.id.confirm_pay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.express_layout).getVisibility());
        // Waits, up to 100 rounds of settle(50), until the logistics text no longer starts with
        // 正在.
        for (int i = 0; i < 100 && text(screen, R.id.express_deail).startsWith("正在"); i++) {
            settle(50);
        }
        // The text itself serves as the failure message, so a mismatch shows what was displayed.
        assertTrue(text(screen, R.id.express_deail), text(screen, R.id.express_deail).contains("订单已付款"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void formRequiresAddressAndNameAndChecksPostcodeAndPhonePatterns() throws Exception {
        ShopOrderDetailActivity form = orderForm(braceletScreen(), R.id.black, 1);
        // Each case has one wrong field and the toast it must raise. A space-only name counts as
        // missing, and a postcode that starts with 0 or has seven digits is rejected. Phone
        // numbers with the 154 or 181 prefix, or only ten digits, are rejected too.
        String[][] cases = {
                { "", "10008", "Li", "13812345678", "请输入收货地址" },
                { "Road", "10008", " ", "13812345678", "请输入收货人姓名" },
                { "Road", "02345", "Li", "13812345678", "请输入正确的邮编" },
                { "Road", "1234567", "Li", "13812345678", "请输入正确的邮编" },
                { "Road", "10008", "Li", "15412345678", "请输入合法的手机号码" },
                { "Road", "10008", "Li", "18112345678", "请输入合法的手机号码" },
                { "Road", "10008", "Li", "1381234567", "请输入合法的手机号码" }, };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            click(form, R.id.shop_confirm);
            // A rejected form starts no screen, and the case's toast text doubles as the failure
            // message.
            assertNull(c[4], shadowOf(form).getNextStartedActivity());
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No case passes, so the fresh account still has no orders and the form stays open.
        assertEquals("no order reached the server", 0, OrderMediator.getOrderList().size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void paidOnlyFromTheCallbackAfterQqTokensAndTheServersParamsAtTheServersPrice() throws Exception {
        Intent placed = placeOrder(R.id.red, 3);
        String id = ((Order) placed.getSerializableExtra("order")).getId();
        // Copied before any payment, so this intent's Order still says status 1 after the server
        // moves on.
        Intent stalePlaced = parcelled(placed);

        // QQ sign-in left without tokens: no url_params asked, nothing charged
        ActivityController<ShopMyOrderActivity> c = Robolectric.buildActivity(ShopMyOrderActivity.class, placed).setup();
        FakeUnipay billing = new FakeUnipay(c.get(), 0);
        ReflectionHelpers.setField(c.get(), "unipayApi", billing);
        pay(c.get(), false);
        // Gives a callback time to show up before checking that none did.
        settle(500);
        assertTrue(billing.urls.isEmpty());
        // Without tokens, the order stays at status 1.
        assertEquals(1, serverOrder(id).getStatus());

        // paid through the callback's success, on the server too
        pay(c.get(), true);
        // The same screen is paid again, this time with tokens, and exactly one SaveGoods call
        // receives the token URL.
        assertEquals(2, awaitServerStatus(id, 2));
        assertEquals(1, billing.urls.size());
        // the amount charged is the server's own: its price of red (199) times 3, in cents
        assertTrue(billing.urls.get(0), billing.urls.get(0).contains("amt=59700&billno=" + id));

        // an old copy of the order (status 1) cannot be paid again: the server gives no url_params
        ActivityController<ShopMyOrderActivity> stale = Robolectric.buildActivity(ShopMyOrderActivity.class, stalePlaced).setup();
        // The stale screen still shows the unpaid status taken from its copied extras.
        assertEquals("待付款", text(stale.get(), R.id.order_status));
        FakeUnipay again = new FakeUnipay(stale.get(), 0);
        ReflectionHelpers.setField(stale.get(), "unipayApi", again);
        pay(stale.get(), true);
        settle(1000);
        // Billing is never called, and the toast that reports the order as already paid cannot
        // come from the stale copy, which still says status 1.
        assertTrue(again.urls.isEmpty());
        assertEquals("订单已付款", ShadowToast.getTextOfLatestToast());
    }
}
