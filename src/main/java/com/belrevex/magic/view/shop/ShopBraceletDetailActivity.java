/*
 * Shows the bracelet product page and builds an Order from the user's choices before checkout.
 * initViews creates the Order and wires six colour toggles. onClickChooseColor and onClickCount
 * change that Order and then redraw the price and count from it, so the Order is the only source
 * of the shown values. onClickBuy passes the Order, serialized under the key "order", to the
 * address form, and onClickMyOrder opens the order list.
 */
package com.belrevex.magic.view.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.Order;
import com.belrevex.magic.util.BitmapUtil;
import com.belrevex.magic.util.SysApplication;

public class ShopBraceletDetailActivity extends Activity {

    /**
     * Created fresh in initViews on every onCreate. Every price and count text is read back from
     * it rather than computed here.
     */
    private Order order;
    private TextView countText;
    private TextView priceText;
    private ToggleButton[] colorButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bracelet_detail);
        initViews();
        SysApplication.getInstance().addActivity(this);
    }

    private void initViews() {

        countText = (TextView) findViewById(R.id.buy_count_value);
        priceText = (TextView) findViewById(R.id.price_value);

        // The array position is the colour's product id minus one: blue is 1, black 2, green 3,
        // red 4, yellow 5 and purple 6, as onClickChooseColor maps it.
        colorButtons = new ToggleButton[6];
        colorButtons[0] = (ToggleButton) findViewById(R.id.blue);
        colorButtons[1] = (ToggleButton) findViewById(R.id.black);
        colorButtons[2] = (ToggleButton) findViewById(R.id.green);
        colorButtons[3] = (ToggleButton) findViewById(R.id.red);
        colorButtons[4] = (ToggleButton) findViewById(R.id.yellow);
        colorButtons[5] = (ToggleButton) findViewById(R.id.purple);

        order = new Order();

        priceText.setText(new StringBuilder(String.valueOf(order.getTotalPrice())).toString());
        // At start only the black toggle gets the selected text colour; nothing here sets the
        // Order's product id to match it.
        colorButtons[1].setTextColor(Color.parseColor("#05C0C5"));

        ImageView detailImg = (ImageView) findViewById(R.id.detail);
        Bitmap bmp = BitmapUtil.readBitmap(this, R.drawable.shop_bracelet_detail);
        detailImg.setImageBitmap(bmp);
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickMyOrder(View view) {
        Intent intent = new Intent(this, ShopOrderListActivity.class);
        startActivity(intent);
    }

    public void onClickChooseColor(View view) {

        ImageView productImage = (ImageView) findViewById(R.id.product_img);

        // Every toggle is visited, so the tapped one becomes checked and takes the selected colour
        // while the other five are unchecked and take the unselected colour, leaving one colour
        // selected. For example, tapping yellow at index 4 sets product id 5 and shows that
        // product's drawable.
        for (int i = 0; i < 6; i++) {
            if (colorButtons[i].getId() == view.getId()) {
                order.setProductId(i + 1);
                productImage.setImageResource(order.getProductDrawable());
                colorButtons[i].setChecked(true);
                colorButtons[i].setTextColor(Color.parseColor("#05C0C5"));
            } else {
                colorButtons[i].setChecked(false);
                colorButtons[i].setTextColor(Color.parseColor("#929292"));
            }

            priceText.setText(new StringBuilder(String.valueOf(order.getTotalPrice())).toString());
        }
    }

    public void onClickCount(View view) {
        // Only the minus and plus buttons change the count. Any other view id falls to default,
        // and the method just redraws both texts.
        switch (view.getId()) {
            case R.id.buy_count_minus:
                order.minusProductCount();
                break;
            case R.id.buy_count_plus:
                order.plusProductCount();
                break;
            default:
                break;
        }

        countText.setText(new StringBuilder(String.valueOf(order.getProductCount())).toString());
        priceText.setText(new StringBuilder(String.valueOf(order.getTotalPrice())).toString());
    }

    public void onClickBuy(View view) {
        Intent intent = new Intent(this, ShopOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        // The key "order" must match what ShopOrderDetailActivity reads in loadOrder.
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
