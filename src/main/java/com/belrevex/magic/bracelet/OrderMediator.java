/*
 * Wraps the shop and payment HTTP calls behind static methods: creating an order, fetching payment
 * URL parameters, listing orders, fetching logistics for an order, and reporting a payment result.
 * Each call posts parallel name and value arrays through HttpUtil.postWithParams. Every method
 * except getLogisticsInfo first reads the session token from MCSharePreference. Responses are
 * URL-decoded and parsed with org.json in every method but updateOrder, which ignores its
 * response. A JSONException from parsing is logged and rethrown as MCJSONException, while
 * MCParamsException comes from the HTTP helper calls.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.magic.core.GsonUtil;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.exception.MCJSONException;
import com.belrevex.magic.core.exception.MCParamsException;
import com.belrevex.magic.entity.LogisticsInfo;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.util.KeyUtil;
import com.belrevex.magic.util.MCSharePreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMediator {

    /**
     * The order, status, list and logistics calls share one host, and the payment-parameter call
     * uses the app API host.
     */
    private static final String API_CREATE_ORDER = "http://www.shop.example/h/v2/thirdOrder/createOrder";
    private static final String API_QQ_PAY_ORDER = "http://api.app.example/magic/s/v1/charge/qq_buy_items";
    private static final String API_ORDER_STATUS = "http://www.shop.example/h/v2/thirdOrder/updateOrder";
    private static final String API_GET_ORDER_LIST = "http://www.shop.example/h/v2/thirdOrder/getOrderList";
    private static final String API_GET_LOGISTICS_INFO = "http://www.shop.example/h/v2/logistics/getLogisticsInfoByApp";

    public static String createOrder(String address, String postalCode, String realName, String mobile, String remark,
            int status, int productId) throws MCJSONException, MCParamsException {

        // A missing token is passed on as null instead of stopping the request here.
        String token = MCSharePreference.getString("token", null);
        // Names and values are matched by position, so the two arrays must keep the same order.
        // The status argument goes out as "num" and type is fixed to "2". For example, status 1
        // with productId 7 sends num=1 and productId=7.
        String[] pNames = new String[] {"type", "token", "address", "postalCode", "realName", "mobile", "remark",
                "num", "productId"};
        String[] pValues = new String[] {"2", token, address, postalCode, realName, mobile, remark, status + "",
                productId + ""};
        String result = HttpUtil.decodeUrl(HttpUtil.postWithParams(API_CREATE_ORDER, pNames, pValues));
        try {
            // Only orderNo is read. If that key is missing, getString throws and the caller gets
            // MCJSONException.
            JSONObject json = new JSONObject(result);
            // orderId
            return json.getString("orderNo");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    public static String getPayUrlParams(String openid, String openKey, String payToken, String pf, String pfkey,
                                         int productCount, String orderId, String productId) throws MCJSONException, MCParamsException {
        String token = MCSharePreference.getString("token", null);
        // The amount field carries productCount, site is fixed to "android", and appid is a fixed
        // value.
        String[] pNames = new String[]{"token", "appid", "site", "openid", "openkey", "pay_token", "pf", "pfkey", "amount", "orderId", "productId"};

        String[] pValues = new String[] {token, "YOUR_QQ_APP_ID", "android", openid, openKey, payToken, pf, pfkey,
                productCount + "", orderId, productId};
        String result = HttpUtil.decodeUrl(HttpUtil.postWithParams(API_QQ_PAY_ORDER, pNames, pValues));
        try {
            JSONObject json = new JSONObject(result);
            // The "api" field holds a second JSON document as an escaped string. Every backslash
            // is removed before it is parsed again, and url_params is read from the inner object
            // with optString, so a missing key does not throw.
            String apiStr = json.getString("api");
            apiStr = apiStr.replace("\\", "");
            Logger2.logInfo("OrderMediator", "apiStr---->" + apiStr);
            json = new JSONObject(apiStr);
            apiStr = json.optString("url_params");
            Logger2.logInfo("OrderMediator", "urlParams---->" + apiStr);
            return apiStr;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    public static List<Order> getOrderList() throws MCJSONException, MCParamsException {
        String token = MCSharePreference.getString("token", null);
        String[] pNames = new String[] {"type", "token"};
        String[] pValues = new String[] {"2", token};
        String result = HttpUtil.decodeUrl(HttpUtil.postWithParams(API_GET_ORDER_LIST, pNames, pValues));
        try {
            List<Order> orderList = new ArrayList<Order>();
            Order order = null;
            JSONObject jsonResult = new JSONObject(result);
            JSONArray jsonArray = jsonResult.optJSONArray("orders");
            JSONObject json = null;
            // Each array element is turned back into text and mapped onto Order by Gson, keeping
            // the server's order in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.optJSONObject(i);
                order = GsonUtil.fromJson2(json.toString(), Order.class);
                orderList.add(order);
            }
            return orderList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    public static LogisticsInfo getLogisticsInfo(String orderId) throws MCJSONException, MCParamsException {
        LogisticsInfo logisticsInfo = new LogisticsInfo();
        String[] pNames = new String[] {"type", "orderId"};
        String[] pValues = new String[] {"2", orderId};
        String result = HttpUtil.decodeUrl(HttpUtil.postWithParams(API_GET_LOGISTICS_INFO, pNames, pValues));
        try {
            // optString and optInt do not throw on missing keys, and optInt gives 0 for an absent
            // state or status.
            JSONObject json = new JSONObject(result);
            logisticsInfo.setCom(json.optString("com"));
            logisticsInfo.setNu(json.optString("nu"));
            logisticsInfo.setState(json.optInt("state"));
            logisticsInfo.setStatus(json.optInt("status"));
            JSONArray jsonData = json.optJSONArray("data");
            List<String> data = new ArrayList<String>();
            // Each tracking entry becomes one string made of its context, a newline, its time and
            // a trailing newline, such as "Arrived\n10:00\n".
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject stateObj = jsonData.optJSONObject(i);

                data.add(stateObj.optString("context") + "\n" + stateObj.optString("time") + "\n");
            }
            logisticsInfo.setData(data);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
        return logisticsInfo;
    }

    public static void updateOrder(String orderId, int resultCode, int payChannel, String payResult,
            String gameResult) throws MCParamsException {
        String token = MCSharePreference.getString("token", null);
        long now = System.currentTimeMillis();
        // The current local time formatted to the hour is hashed with MD5 and sent as extra,
        // alongside the exact millisecond time in the time field. The hash therefore changes only
        // once per hour.
        String extra = KeyUtil.getMD5(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(now)));
        String[] pNames = new String[] {"time", "extra", "type", "token", "orderId", "resultCode", "payChannel",
                "resultMsg", "extendInfo"};
        String[] pValues = new String[] {now + "", extra, "2", token, orderId, resultCode + "", payChannel + "",
                payResult, gameResult};
        // The response is neither decoded nor read, so only a thrown MCParamsException signals a
        // problem to the caller.
        HttpUtil.postWithParams(API_ORDER_STATUS, pNames, pValues);
    }
}
