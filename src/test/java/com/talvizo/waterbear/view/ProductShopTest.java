/*
 * Tests the shop and product screens. A shop built from the JSON extra the home screen passes
 * shows its name and profile at once, loads four products from the server, and starts the product
 * screen when a cell is clicked. The product screen built from that intent shows its data before
 * its own request answers. A product given only its id waits for the server.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.owen.tvgridlayout.TvGridLayout;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductShopTest extends TestSupport {

    /**
     * Reads the text of the view with this id straight from the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shopFromItsDataFillsTheGridAndAProductOpens() {
        // as the home screen passes it: the shop's data shows at once, its products come from the server
        String data = "{\"shopid\":\"S1001\",\"name\":\"水熊小店\",\"profile\":\"水熊官方设备与周边\",\"imgurl\":\""
                + TestSupport.server().baseUrl() + "/img/banner.png\"}";
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra(ShopActivity.EXTRA_DATA, data)).setup().get();
        // No wait: name and profile come from the extra, not from the server.
        assertEquals("水熊小店", text(shop, R.id.shop_name));
        assertEquals("水熊官方设备与周边", text(shop, R.id.shop_profile));
        TvGridLayout grid = shop.findViewById(R.id.product_listview);
        // The product grid fills from the server, so the test waits for all four cells.
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        TextView name = grid.getChildAt(2).findViewById(R.id.product_name);
        assertEquals("水熊音箱", name.getText().toString());
        grid.getChildAt(2).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        // the product's data shows before its own request answers
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        assertEquals("水熊音箱", text(product, R.id.product_name));
        assertEquals("199.00", text(product, R.id.product_price));
    }

    @Test
    public void productFromItsId() {
        // Only the id is passed, so name and price appear once the request answers.
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(ProductActivity.EXTRA_ID, "P1004")).setup().get();
        TestSupport.waitFor(() -> "水熊会员年卡".equals(text(product, R.id.product_name)));
        assertEquals("128.00", text(product, R.id.product_price));
    }
}
