/*
 * Collects delivery details for an Order passed in from the product page and submits it as a new
 * order. loadOrder reads the Order from the intent and shows its product and price. onClickConfirm
 * validates the fields. If all pass, it fills the Order, creates the order through OrderMediator
 * in the background and, once an id comes back, opens ShopMyOrderActivity with the updated Order.
 */
package com.belrevex.magic.view.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.OrderMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.util.SysApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopOrderDetailActivity extends Activity {

    private Order order;
    private EditText addressInput;
    private EditText postCodeInput;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText remarkInput;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_detail);
        initTitleBar();
        loadOrder();
        SysApplication.getInstance().addActivity(this);
    }

    private void initTitleBar() {
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopOrderDetailActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("订单详情");
    }

    private void loadOrder() {
        // Requires the starting intent to carry an Order under "order", as
        // ShopBraceletDetailActivity.onClickBuy supplies.
        order = (Order) getIntent().getExtras().getSerializable("order");

        ((ImageView) findViewById(R.id.bracelet_img)).setImageResource(order.getProductDrawable());
        ((ImageView) findViewById(R.id.bracelet_color_icon)).setBackgroundResource(order
                .getProductColorDrawable());
        ((TextView) findViewById(R.id.bracelet_color_name)).setText(order.getProductText());

        addressInput = ((EditText) findViewById(R.id.address));
        postCodeInput = ((EditText) findViewById(R.id.post_code));
        nameInput = ((EditText) findViewById(R.id.name));
        phoneInput = ((EditText) findViewById(R.id.cellphone));
        remarkInput = ((EditText) findViewById(R.id.remark));

        ((TextView) findViewById(R.id.total_price)).setText(new StringBuilder(String.valueOf(order
                .getTotalPrice())).toString());
    }

    /**
     * Checks run in this order: address, name, post code, phone. Only the first failure is
     * reported. Every field is trimmed first, so input made only of spaces counts as empty. The
     * remark is never checked and may be empty.
     */
    public void onClickConfirm(View view) {

        final String address = addressInput.getText().toString().trim();
        final String postCode = postCodeInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        final String remark = remarkInput.getText().toString().trim();

        if (address == null || address.length() < 1) {
            ToastUtil.showShortToast("请输入收货地址", context);
            return;
        }

        if (name == null || name.length() < 1) {
            ToastUtil.showShortToast("请输入收货人姓名", context);
            return;
        }

        if (!isValidPostCode(postCode)) {
            ToastUtil.showShortToast("请输入正确的邮编", context);
        } else if (!isValidPhone(phone)) {
            ToastUtil.showShortToast("请输入合法的手机号码", context);
        } else {

            new AsyncTask<Object, String, String>() {

                @Override
                protected String doInBackground(Object... params) {

                    String orderId = null;

                    try {
                        orderId = OrderMediator.createOrder(address, postCode, name, phone, remark,
                                order.getProductCount(), order.getProductId());
                    } catch (MCException e) {
                        e.printStackTrace();

                        publishProgress(e.getMessage());
                    }

                    return orderId;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    showError(values);
                }

                protected void showError(String[] status) {
                    ToastUtil.showShortToast(status[0], context);
                }

                @Override
                protected void onPreExecute() {

                    // The Order is filled and set to status 1 before the request starts, so after
                    // a failure it keeps these values until a retry overwrites them.
                    order.setAddress(address);
                    order.setPostalCode(postCode);
                    order.setMobile(phone);
                    order.setRealName(name);
                    order.setRemark(remark);
                    order.setStatus(1);

                    ProgressDialogUtil.showProgress(context, null, "正在提交订单 ...", true, false);
                };

                @Override
                protected void onPostExecute(String orderId) {

                    // The dialog closes on both outcomes. A failure has already shown its toast
                    // through onProgressUpdate, and the user stays on the form to try again.
                    ProgressDialogUtil.dismissProgress();

                    if (orderId != null) {
                        // The returned id replaces the Order's id before the Order is passed on,
                        // so the next screen fetches logistics and pays for this order.
                        // SysApplication exit is called after the new screen is started; this
                        // screen registered itself with addActivity in onCreate.
                        order.setId(orderId);
                        Intent intent = new Intent(context, ShopMyOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", order);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        SysApplication.getInstance().exit();
                    }
                }
            }.execute();

        }
    }

    /**
     * Requires exactly eleven characters that match the listed mobile prefixes. For example,
     * 13812345678 and 18512345678 pass, while 15412345678, 18112345678 and the ten-digit
     * 1381234567 fail.
     */
    private boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private boolean isValidPostCode(String postCode) {
        // String.matches must cover the whole input. This accepts five or six digits with a
        // non-zero first digit: 12345 and 123456 pass, while 02345 and 1234567 fail.
        return postCode.matches("[1-9]\\d{4,5}(?!\\d)");
    }

}
