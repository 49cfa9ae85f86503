/*
 * Drives the discount detail screen through the shared fake server. It checks the price labels,
 * adding and removing items in the kept cart, and how the order button follows the shop-wide
 * minimum. It also covers the per-order limit, the share menu, and the owner's stock and delete
 * actions. Each test sets `MainActivity.discountNum` or logs in a fresh user first, because the
 * cart and the minimum are static state shared with other tests. `detail` is the only way screens
 * are opened, so every assertion runs after the service has loaded.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvenor.app.R;
import com.pelvenor.app.manager.CartManager;
import com.pelvenor.app.manager.UserManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscountDetailActivityTest extends DiscountTestBase {

	/**
	 * Opens the screen with the service's pid extra and returns only once the loaded name shows,
	 * since the details arrive asynchronously from the server.
	 */
	private static DiscountDetailActivity detail(Map<String, Object> s) throws Exception {
		DiscountDetailActivity a = open(DiscountDetailActivity.class, new Intent().putExtra("pid", pid(s)));
		waitFor(() -> text(a, R.id.tv_name).equals(s.get("pname")));
		return a;
	}

	@Test
	public void itemsGoInAndOutOfTheKeptCartUntilTheMinimumAllowsAnOrder() throws Exception {
		// The box minimum is static and read by the screen, so it is pinned to 5 here; the counts
		// below are measured against it.
		MainActivity.discountNum = 5;
		Map<String, Object> seller = user("果园");
		Map<String, Object> apple = service(seller, "苹果", 12.5), pear = service(seller, "香梨", 3);
		buyer("小拼");
		DiscountDetailActivity a = detail(apple);
		assertEquals("¥12.5", text(a, R.id.tv_price));
		assertEquals("/份", text(a, R.id.tv_unit));
		// The market price comes from `oldPrice`, which `service` sets to twice the price: 12.5 ×
		// 2 = 25.0.
		assertEquals("超市价:¥25.0", text(a, R.id.tv_common_price));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.top_sliding_viewpager)).getChildCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_count).getVisibility());
		// Three adds and one remove leave 2 servings, so the total is 2 × 12.5 = 25.00 and 5 − 2 =
		// 3 more are needed before ordering is enabled.
		a.findViewById(R.id.count_plus).performClick();
		a.findViewById(R.id.count_plus).performClick();
		a.findViewById(R.id.count_plus).performClick();
		a.findViewById(R.id.count_minus).performClick();
		assertEquals("2", text(a, R.id.tv_count));
		assertEquals("¥25.00", text(a, R.id.tv_total));
		assertEquals("还需3份拼箱", text(a, R.id.tv_purchase));
		assertFalse(a.findViewById(R.id.LL_regist).isEnabled());

		// a later start reads the cart back from the database
		DiscountDetailActivity b = detail(pear);
		// The second screen starts with the apples already in the total, so the cart outlives the
		// first activity.
		assertEquals("¥25.00", text(b, R.id.tv_total));
		for (int i = 0; i < 3; i++) {
			b.findViewById(R.id.count_plus).performClick();
		}
		// Three pears bring the cart to 5, meeting the minimum; the total is 25 + 3 × 3 = 34.00.
		assertEquals("立即下单", text(b, R.id.tv_purchase));
		assertEquals("¥34.00", text(b, R.id.tv_total));
		b.findViewById(R.id.LL_regist).performClick();
		assertEquals(ConfirmCartOrder.class.getName(), next(b).getComponent().getClassName());
		// With the user cleared, the same click routes to the login screen, with the target "cart"
		// so login can continue to the cart order.
		UserManager.getInstance().setUserInfo(null);
		b.findViewById(R.id.LL_regist).performClick();
		Intent login = next(b);
		assertEquals(LoginActivitySimple.class.getName(), login.getComponent().getClassName());
		assertEquals("cart", login.getStringExtra("target"));

		b.findViewById(R.id.LL_cart).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.cart_view).getVisibility());
		ListView cart = (ListView) b.findViewById(R.id.cart_list);
		assertEquals(2, cart.getAdapter().getCount());
		// Row 0 is the apples, the first item put in the cart; one minus drops the count to 4, so
		// 1 more is needed.
		View row = cart.getAdapter().getView(0, null, cart);
		assertEquals("苹果", text(row, R.id.cart_list_title));
		row.findViewById(R.id.cart_list_minus).performClick();
		assertEquals("还需1份拼箱", text(b, R.id.tv_purchase));
		b.findViewById(R.id.tv_clear_cart).performClick();
		// Clearing asks for confirmation; only after the positive button is pressed are the cart,
		// the total and the cart panel reset.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals(0, CartManager.getInstance().getCartCount());
		assertEquals("¥0.0", text(b, R.id.tv_total));
		assertEquals(View.GONE, b.findViewById(R.id.cart_view).getVisibility());
	}

	@Test
	public void oneOfAKindStaysAtOneAndBoxGoodsNeedNoMinimumAndSharing() throws Exception {
		// Gift and box goods are told apart by `partNum` alone; the minimum stays 5, so the gift's
		// remaining count is 5 − 1 = 4.
		MainActivity.discountNum = 5;
		Map<String, Object> seller = user("礼盒店");
		Map<String, Object> gift = service(seller, "新人礼", 1), box = service(seller, "整箱牛奶", 60);
		gift.put("partNum", 6);
		box.put("partNum", 4);
		buyer("小新");
		DiscountDetailActivity a = detail(gift);
		a.findViewById(R.id.count_plus).performClick();
		a.findViewById(R.id.count_plus).performClick();
		// The second add is refused with a toast, and the cart keeps exactly one of the gift.
		assertEquals("每单限购一份", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CartManager.getInstance().getServiceCount(pid(gift)));
		assertEquals("还需4份拼箱", text(a, R.id.tv_purchase));

		DiscountDetailActivity b = detail(box);
		// Box goods show the unmet-delivery text while empty, but a single add enables ordering
		// without reaching the minimum of 5.
		assertEquals("未满足起送需求", text(b, R.id.tv_purchase));
		b.findViewById(R.id.count_plus).performClick();
		assertTrue(b.findViewById(R.id.LL_regist).isEnabled());

		b.findViewById(R.id.ib_right).performClick();
		// Menu item 0 shares: the title joins the shop name and the item name, and the link
		// carries the pid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("好帮手:整箱牛奶", OnekeyShare.getLastShare().get("title"));
		assertEquals("http://m.shopbox.example/product.jsp?pid=" + pid(box), OnekeyShare.getLastShare().get("url"));
	}

	@Test
	public void theOwnerClearsTheStockAndDeletesTheItem() throws Exception {
		// The seller himself is logged in, so the right-hand menu offers the owner's actions at
		// items 1 and 3.
		Map<String, Object> owner = user("店主");
		Map<String, Object> s = service(owner, "旧货", 5);
		login(owner);
		DiscountDetailActivity a = detail(s);
		a.findViewById(R.id.ib_right).performClick();
		// Item 3 empties the stock and closes the screen; the server map itself now holds 0
		// instead of −1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(a::isFinishing);
		assertEquals("清空库存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.get("storeCount"));
		// Reopening the emptied item shows the sold-out label.
		DiscountDetailActivity b = detail(s);
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_sold_out).getVisibility());
		b.findViewById(R.id.ib_right).performClick();
		// Item 1 deletes, after a confirmation dialog, and removes the pid from the server's
		// store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(b::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server.services.byPid.containsKey(pid(s)));
	}

	@Test
	public void anItemWithoutPicturesIsShownAndShared() throws Exception {
		Map<String, Object> s = service(user("菜园"), "白菜", 2);
		// An empty image list replaces the single default image, so the slider and the share must
		// cope with none.
		s.put("imgs", new ArrayList<String>());
		buyer("小白");
		DiscountDetailActivity a = detail(s);
		// A whole price of 2 is shown as 2.0, not 2.00.
		assertEquals("¥2.0", text(a, R.id.tv_price));
		a.findViewById(R.id.ib_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("好帮手:白菜", OnekeyShare.getLastShare().get("title"));
		assertEquals(null, OnekeyShare.getLastShare().get("imageUrl"));
	}
}
