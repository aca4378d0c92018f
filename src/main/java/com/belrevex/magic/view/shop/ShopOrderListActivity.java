/*
 * Lists the user's orders from OrderMediator and opens ShopMyOrderActivity for a tapped one.
 * loadOrders fetches the list in the background behind a progress dialog and, on success, swaps in
 * a new list and a new adapter. Tapping an item sets refreshNeeded. When the user comes back,
 * onResume loads the list again, so a status change made on the detail screen shows up.
 */
package com.belrevex.magic.view.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.OrderMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.util.SysApplication;

import java.util.List;

public class ShopOrderListActivity extends Activity {

    /**
     * Read by OrderAdapter. Each successful load replaces the whole list rather than changing it
     * in place.
     */
    private List<Order> orders;
    private OrderAdapter adapter;
    private Activity activity = this;
    private ListView orderListView;
    /**
     * Set only by an item tap and cleared by the reload in onResume, so other resumes do not fetch
     * again.
     */
    private boolean refreshNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_list);
        initViews();
        loadOrders();
        bindItemClick();

        SysApplication.getInstance().addActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (refreshNeeded) {
            loadOrders();
            refreshNeeded = false;
        }
    }

    private void bindItemClick() {
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                refreshNeeded = true;
                Adapter adapter = parent.getAdapter();
                // The item comes from the adapter the list holds at the moment of the tap. The
                // Order is passed serialized under "order", the key ShopMyOrderActivity reads.
                Order order = (Order) adapter.getItem(position);
                Intent intent = new Intent(activity, ShopMyOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The orders field is assigned on the UI thread once loading finishes. An adapter is only built after a
     * successful load, so a failed first load leaves the list without an adapter and getCount is
     * never called on a null list.
     */
    private void loadOrders() {

        new AsyncTask<Object, String, Boolean>() {

            private List<Order> loaded;

            @Override
            protected Boolean doInBackground(Object... params) {

                // Stays false when getOrderList throws, so onPostExecute keeps the previous list
                // and adapter.
                Boolean result = false;
                try {
                    loaded = OrderMediator.getOrderList();

                    result = true;
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showError(values);
            }

            protected void showError(String[] status) {
                ToastUtil.showShortToast(status[0], activity);
            }

            protected void onPreExecute() {
                ProgressDialogUtil.showProgress("正在获取订单列表...", activity);
            }

            protected void onPostExecute(Boolean result) {

                ProgressDialogUtil.dismissProgress();

                if (result) {
                    orders = loaded;
                    adapter = new OrderAdapter();
                    orderListView.setAdapter(adapter);
                }
            }
        }.execute();

    };

    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so the same order can get a different id after a reload
            // changes its place.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Order order = orders.get(position);

            View view = LayoutInflater.from(activity).inflate(R.layout.shop_order_list_item, null);

            TextView orderNum = (TextView) view.findViewById(R.id.order_num_value);
            TextView orderStatus = (TextView) view.findViewById(R.id.order_status);
            orderNum.setText(new StringBuilder(String.valueOf(order.getId())).toString());
            orderStatus.setText(order.getStatusText());
            // Status 2 uses the paid colour and every other status uses the not-paid colour, the
            // same rule ShopMyOrderActivity applies.
            if (order.getStatus() == 2) {
                orderStatus.setTextColor(ShopOrderListActivity.this.getResources().getColor(
                        R.color.shop_order_status_paid));
            } else {
                orderStatus.setTextColor(ShopOrderListActivity.this.getResources().getColor(
                        R.color.shop_order_status_not_paid));
            }
            return view;
        }

    }

    private void initViews() {

        ((TextView) findViewById(R.id.title)).setText("订单详情");

        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopOrderListActivity.this.finish();
            }
        });

        // In onCreate, initViews runs before loadOrders and bindItemClick because both of them use
        // this field.
        orderListView = (ListView) findViewById(R.id.order_list);

    }
}
