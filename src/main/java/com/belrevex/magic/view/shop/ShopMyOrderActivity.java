/*
 * Shows one placed order, shows its logistics text when it is paid, and runs payment for it. The
 * Order arrives serialized under "order" in the starting intent, and initViews reads it before
 * anything else uses it. Payment is a chain: onClickPayment opens the QQ login screen,
 * onActivityResult takes the returned tokens, startPayment fetches pay parameters from
 * OrderMediator in the background, and savePayment hands them to the Unipay plug-in. That
 * plug-in's service is bound in onStart and unbound in onStop. payCallBack then records the result
 * on the Order and on the server. Status 2 is treated as paid, and status 3 offers a new purchase.
 */
package com.belrevex.magic.view.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.OrderMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.LogisticsInfo;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.welcome.QQLoginAuthActivity;
import com.tencent.tauth.Tencent;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ShopMyOrderActivity extends Activity {

    private final boolean loginRequired = false;
    /**
     * Shared by the display code, the payment task and payCallBack. A status change made in the
     * callback shows up the next time showOrderStatus runs.
     */
    private Order order;
    private Activity activity = this;

    private Tencent tencent;
    /**
     * Recreated and bound in every onStart, so savePayment uses the instance bound while the
     * screen is started.
     */
    private UnipayPlugAPI unipayApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_my_order);

        initViews();
        // initViews must run first, because it assigns order from the intent. Logistics are
        // fetched once per creation, and only for status 2.
        if (order.getStatus() == 2) {
            loadLogistics();
        }

    }

    /**
     * Redraws the status on each return to this screen, for example after the login screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showOrderStatus();
    }

    private void loadLogistics() {

        new AsyncTask<Object, String, LogisticsInfo>() {

            TextView expressText = ((TextView) findViewById(R.id.express_deail));

            // Set through onProgressUpdate when the request throws. onPostExecute then receives
            // null and can show this text instead of the default.
            String errorMessage = null;

            @Override
            protected LogisticsInfo doInBackground(Object... params) {

                LogisticsInfo logisticsInfo = null;

                try {
                    logisticsInfo = OrderMediator.getLogisticsInfo(order.getId());
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }

                return logisticsInfo;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showProgressMessage(values);
            }

            @Override
            protected void onPreExecute() {
                expressText.setText("正在获取物流信息");
            }

            protected void showProgressMessage(String[] status) {
                errorMessage = status[0];
            }

            protected void onPostExecute(LogisticsInfo logisticsInfo) {

                // Lines are joined with no separator. A text that is only whitespace shows the
                // "no logistics" message, and a failed request shows its error message.
                if (logisticsInfo != null) {
                    List<String> logistics = logisticsInfo.getData();
                    StringBuffer sb = new StringBuffer("");
                    for (int i = 0; i < logistics.size(); i++) {
                        sb.append(logistics.get(i));
                    }

                    if (sb.toString().trim().length() > 0) {
                        expressText.setText(sb);
                    } else {
                        expressText.setText("暂无物流信息");
                    }
                } else {
                    expressText.setText(errorMessage != null ? errorMessage : "暂无物流信息");
                }
            }
        }.execute();
    }

    /**
     * For status 2 the pay button is hidden and the express area is shown in the paid colour.
     * Every other status hides the express area and uses the not-paid colour. Status 3 also keeps
     * the button, relabels it and replaces its click handler.
     */
    private void showOrderStatus() {

        TextView orderStatus = (TextView) findViewById(R.id.order_status);
        orderStatus.setText(order.getStatusText());

        Button button = (Button) findViewById(R.id.confirm_pay);
        LinearLayout expressLayout = (LinearLayout) findViewById(R.id.express_layout);
        if (order.getStatus() == 2) {
            button.setVisibility(View.GONE);
            expressLayout.setVisibility(View.VISIBLE);
            orderStatus.setTextColor(ShopMyOrderActivity.this.getResources().getColor(
                    R.color.shop_order_status_paid));
        } else {
            expressLayout.setVisibility(View.GONE);
            orderStatus.setTextColor(ShopMyOrderActivity.this.getResources().getColor(
                    R.color.shop_order_status_not_paid));
        }

        if (order.getStatus() == 3) {
            button.setText("重新购买");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts a new product page for a repeat purchase, then calls SysApplication
                    // exit and finishes this screen.
                    Intent intent = new Intent(ShopMyOrderActivity.this, ShopBraceletDetailActivity.class);
                    startActivity(intent);
                    SysApplication.getInstance().exit();
                    finish();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 0 with result 10 goes on to payment; any other pairing is ignored.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 10:
                        // These keys are read from the login screen's result intent. A missing key
                        // gives null, which is passed on as is.
                        String expiresIn = data.getStringExtra("expires_in");
                        String openId = data.getStringExtra("openid");
                        String accessToken = data.getStringExtra("access_token");
                        String payToken = data.getStringExtra("pay_token");
                        String pf = data.getStringExtra("pf");
                        String pfKey = data.getStringExtra("pfkey");

                        // tencent is assigned in onClickPayment just before the login screen is
                        // started for request 0, or here if this screen was recreated meanwhile.
                        if (tencent == null) {
                            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                        }
                        tencent.setAccessToken(accessToken, expiresIn);
                        tencent.setOpenId(openId);

                        startPayment(openId, accessToken, payToken, pf, pfKey);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    private void initViews() {

        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopMyOrderActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("我的订单");

        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with an Order under "order", as the other shop screens do.
        order = (Order) getIntent().getExtras().getSerializable("order");

        ((TextView) findViewById(R.id.total_price)).setText(new StringBuilder(String.valueOf(order
                .getTotalPrice())).toString());

        ((TextView) findViewById(R.id.bracelet_color_name)).setText(order.getProductText());

        ((ImageView) findViewById(R.id.bracelet_color_icon)).setBackgroundResource(order
                .getProductColorDrawable());

        ((ImageView) findViewById(R.id.bracelet_img)).setImageResource(order.getProductDrawable());

        ((TextView) findViewById(R.id.product_count)).setText("共" + order.getProductCount() + "件");

        ((TextView) findViewById(R.id.id_order)).setText(new StringBuilder(String.valueOf(order.getId()))
                .toString());

        ((TextView) findViewById(R.id.address)).setText(new StringBuilder(String.valueOf(order.getAddress()))
                .append(" ").append(order.getRealName()).append(" ").append(order.getMobile()).toString());

        ((TextView) findViewById(R.id.remark)).setText(order.getRemark());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // payCallBack is a field set when the activity is constructed, so it already exists when
        // it is used here.
        unipayApi = new UnipayPlugAPI(this);

        unipayApi.setCallBack(payCallBack);

        unipayApi.bindUnipayService();
    }

    @Override
    protected void onStop() {
        unipayApi.unbindUnipayService();

        super.onStop();
    }

    /**
     * Payment begins with QQ login. Request code 0 is the code that onActivityResult matches.
     */
    public void onClickPayment(View v) {

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        startActivityForResult(new Intent(activity, QQLoginAuthActivity.class), 0);

    }

    /**
     * Runs after login with the returned tokens. The background call gets pay parameters for this
     * order's count, id and product id, with the product id sent as text. On failure a toast is
     * shown and url stays null, so savePayment does nothing.
     */
    public void startPayment(final String openId, final String accessToken, final String payToken, final String pf,
            final String pfKey) {

        new AsyncTask<Object, String, String>() {

            @Override
            protected String doInBackground(Object... params) {

                String url = null;
                try {
                    url = OrderMediator.getPayUrlParams(openId, accessToken, payToken, pf, pfKey,
                            order.getProductCount(), order.getId(), new StringBuilder(String.valueOf(order
                                    .getProductId())).toString());
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }

                return url;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showError(values);
            }

            protected void showError(String[] status) {
                ToastUtil.showShortToast(status[0], activity);
            }

            @Override
            protected void onPostExecute(String url) {
                savePayment(url);
            }

            // Configures the plug-in for the release environment, then calls SaveGoods with the
            // fetched parameters and a PNG of the black bracelet drawable, whatever colour was
            // ordered. PNG is lossless, so the quality value 100 has no effect on the bytes. A
            // RemoteException from the service is only printed.
            protected void savePayment(String url) {

                if (url != null) {
                    String appid = "YOUR_QQ_APP_ID";

                    unipayApi.setEnv("release");
                    unipayApi.setOfferId(appid);
                    unipayApi.setLogEnable(true);

                    Bitmap bitmap = BitmapFactory.decodeResource(ShopMyOrderActivity.this.getResources(),
                            R.drawable.bracelet_black);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] pic = baos.toByteArray();

                    try {
                        unipayApi
                                .SaveGoods(openId, payToken, "openid", "kp_actoken", "1", pf, pfKey, url, pic, "");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.execute();
    }

    /**
     * Receives the plug-in's payment result. Result code 0 sets status 2 and result code -1 sets
     * status 3, and both report the outcome through OrderMediator.updateOrder. Any other code is
     * only logged. If the update fails, it is logged and the local status stays changed.
     */
    IUnipayServiceCallBack.Stub payCallBack = new IUnipayServiceCallBack.Stub() {
        // Only logs the request; no login is started from here.
        public void UnipayNeedLogin() throws RemoteException {
            Log.i("UnipayPlugAPI", "UnipayNeedLogin");
        }

        public void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum,
                String resultMsg, String extendInfo) throws RemoteException {

            Logger2.logInfo(
                    "ShopMyOrderActivity",
                    "UnipayCallBack \n\nresultCode = " + resultCode + "\npayChannel = " + payChannel + "\npayState = "
                            + payState + "\nproviderState = " + providerState + "\nsaveNum" + saveNum + "\nresultMsg"
                            + resultMsg + "\nextendInfo" + extendInfo);

            switch (resultCode) {
            case 0: {
                order.setStatus(2);
                try {
                    OrderMediator.updateOrder(order.getId(), resultCode, payChannel, resultMsg,
                            extendInfo);
                } catch (MCException e1) {
                    e1.printStackTrace();
                    Logger2.logError("ShopMyOrderActivity", e1.getMessage());
                }
            }
                break;
            case -1: {
                order.setStatus(3);
                try {
                    OrderMediator.updateOrder(order.getId(), resultCode, payChannel, resultMsg,
                            extendInfo);
                } catch (MCException e1) {
                    e1.printStackTrace();
                    Logger2.logError("ShopMyOrderActivity", e1.getMessage());
                }
            }
                break;

            default:
                break;
            }
        }
    };
}
