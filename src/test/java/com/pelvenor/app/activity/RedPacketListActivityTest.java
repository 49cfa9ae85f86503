/*
 * Tests red packets grabbed from a packet list screen opened for a packet id, source type and
 * owner, by switching the logged-in user with login between visits. Each visit's count text and
 * the server's score and wallet points show who received what, and a later visitor sees the
 * earlier grabs listed. The second test shows that a packet is looked up by its source type as
 * well as its id.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedPacketListActivityTest extends WalletTestBase {

	/**
	 * Builds and sets up the screen from its own intent factory, always passing the owner's name
	 * shown in the heading.
	 */
	private RedPacketListActivity open(int id, String from, int owner) {
		return Robolectric.buildActivity(RedPacketListActivity.class,
				RedPacketListActivity.getIntent2Me(RuntimeEnvironment.getApplication(), id, from, owner, "老板")).setup().get();
	}

	@Test
	public void eachUserGrabsOnePacketOnceUntilThePotIsEmpty() throws Exception {
		int owner = login("老板");
		// Adding the owner's uid gives each run an event id of its own.
		int acid = 9000 + owner;
		// The expected grabs of 5 and then 6 add up to the 11 put in, over two grabbers, so a
		// third visitor finds the pot empty.
		server.wallet.putRedPacket("event", acid, owner, 11, 2);
		int first = login("甲");
		final RedPacketListActivity a = open(acid, "event", owner);
		assertEquals("老板的红包", text(a, R.id.my_rp));
		waitFor(() -> text(a, R.id.tv_rp_count).equals("5"));
		assertEquals(5, server.users.get(first).get("score"));

		// a second visit lists the grab and grabs nothing more
		final RedPacketListActivity again = open(acid, "event", owner);
		// The list holds the first grab as one row, and the count still reads 5, so reopening did
		// not take a second share.
		waitFor(() -> ((ListView) again.findViewById(R.id.re_detail)).getCount() == 1 && text(again, R.id.tv_rp_count).equals("5"));

		login("乙");
		final RedPacketListActivity b = open(acid, "event", owner);
		waitFor(() -> text(b, R.id.tv_rp_count).equals("6"));
		login("丙");
		final RedPacketListActivity c = open(acid, "event", owner);
		waitFor(() -> text(c, R.id.tv_rp_count).equals("没抢到"));
		ListView list = (ListView) c.findViewById(R.id.re_detail);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("甲", text(row, R.id.rp_user_name));
		assertEquals("5趴币", text(row, R.id.rp_content));
		// The earlier screen keeps its own count after later users grab.
		assertEquals("5", text(again, R.id.tv_rp_count));
		assertEquals(5, server.wallet.account(first).get("points"));
	}

	@Test
	public void aServicePacketIsKeptApartFromAnEventOfTheSameId() throws Exception {
		// Measuring which id and type the screen looks up by: one service packet is stored under
		// the owner's uid.
		int owner = login("店主");
		server.wallet.putRedPacket("service", owner, owner, 3, 1);
		int u = login("丁");
		final RedPacketListActivity s = open(owner, "service", owner);
		waitFor(() -> text(s, R.id.tv_rp_count).equals("3"));
		assertEquals(3, server.wallet.account(u).get("points"));
		login("戊");
		// The same id opened as an event finds nothing, because the packet was stored as a service
		// packet.
		final RedPacketListActivity e = open(owner, "event", owner);
		waitFor(() -> text(e, R.id.tv_rp_count).equals("没抢到"));
	}
}
