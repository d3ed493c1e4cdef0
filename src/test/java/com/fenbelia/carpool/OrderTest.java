/*
 * Checks carpool orders from both sides. Each test first has a passenger send a demand from their
 * trip to a driver's trip, and the driver accepts it with result "1", which creates the order. The
 * order screens are then driven by clicks. The tests cover the unfinished and finished lists, the
 * detail and boarding, a driver's trip orders, and view reuse in the list adapter. They also cover
 * the offline state, set by clearing the ConnectivityManager's active network through its shadow.
 */
package com.fenbelia.carpool;

import static com.fenbelia.carpool.Carpool.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.MyOrderActivity;
import com.fenbelia.Orderdetail;
import com.fenbelia.R;
import com.fenbelia.RoadInfoActivity;
import com.fenbelia.TripOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J18: carpool orders, mine (unfinished/finished) and a trip's; the detail; boarding. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void ordersListedForBothDetailOpensMyTripAndBoardingFinishesIt() {
		AppHost.register("13900094001", PW, "司机甲", "1");
		AppHost.register("13900094002", PW, "乘客乙", "0");
		String a = sid("13900094001"), b = sid("13900094002");
		String driver = trip(a, "1", 46.00, 126.90, T, "20", "3"), mine = trip(b, "0", 46.00, 126.90, T, "", "");
		// The passenger b asks for a seat on the driver's trip with his own trip mine; the
		// returned demandId is what the driver answers.
		String demand = AppHost.call(b, "api.app.demand.sendMatchTripDemand", "answerTrip", driver, "askerTrip", mine)
				.get("demandId").getAsString();
		// Result "1" accepts the demand, which produces the order both users then see.
		AppHost.call(a, "api.app.demand.replyCarpoolDemand", "demandId", demand, "result", "1");

		CarworkMainActivity main = open(CarworkMainActivity.class, AppHost.login("13900094002", PW));
		main.findViewById(R.id.mine_img_layout).performClick();
		// The mine tab's layout exists only after the tab is shown, so findViewById returns null
		// until then.
		AppHost.waitFor(() -> main.findViewById(R.id.wode_order_layout) != null);
		main.findViewById(R.id.wode_order_layout).performClick();
		MyOrderActivity orders = open(MyOrderActivity.class, shadowOf(main).getNextStartedActivity());
		// One unfinished order, shown with the driver's name and the waiting-to-board status.
		ListView list = rows(orders, R.id.order_listview, 1);
		assertEquals("司机甲", first(list, R.id.orderitem_name));
		assertEquals("等待上车", first(list, R.id.orderitem_status));

		list.performItemClick(null, 0, 0);
		// The detail is opened for a result so the order list can reload when it comes back.
		IntentForResult next = shadowOf(orders).getNextStartedActivityForResult();
		Orderdetail detail = open(Orderdetail.class, next.intent);
		shown(detail, R.id.orderdetail_loading_layout);
		detail.findViewById(R.id.mytripinfo_layout).performClick();
		assertEquals(mine, shadowOf(detail).getNextStartedActivity().getStringExtra("tripId"));
		// Boarding finishes the order, so the detail shows it as completed.
		detail.findViewById(R.id.orderdetail_shangche).performClick();
		toast("订单处理成功");
		assertEquals("订单已完成", text(detail, R.id.orderdetail_completed));
		// Handing the result back reloads the list: the unfinished tab is empty and the order
		// moves to the completed tab.
		shadowOf(orders).receiveResult(next.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		rows(orders, R.id.order_listview, 0);
		orders.findViewById(R.id.orderlist_completed_order_button).performClick();
		assertEquals("已上车", first(rows(orders, R.id.order_listview, 1), R.id.orderitem_status));

		// Switches to the driver, whose own trip view leads to the orders on that trip.
		AppHost.login("13900094001", PW);
		RoadInfoActivity road = open(RoadInfoActivity.class, new Intent().putExtra("tripId", driver));
		shown(road, R.id.gowork_info_loading_layout);
		road.findViewById(R.id.my_passengerordriver_img).performClick();
		TripOrderActivity tripOrders = open(TripOrderActivity.class, shadowOf(road).getNextStartedActivity());
		assertEquals("乘客乙", first(rows(tripOrders, R.id.order_listview, 1), R.id.orderitem_name));
	}

	@Test
	public void aReusedOrderRowShowsNoCarForADriverWithoutOne() {
		AppHost.register("13900094011", PW, "有车", "1");
		AppHost.register("13900094012", PW, "无车", "1");
		AppHost.register("13900094013", PW, "乘客", "0");
		// Only the first driver gets a car, so one order row has a car model and the other has
		// none.
		AppHost.call(sid("13900094011"), "api.app.car.addCar", "carNo", "沪A12345", "carModel", "捷达", "carColor", "白色",
				"engineNo", "E1", "seatNum", "5");
		String c = sid("13900094013");
		// Each driver gets a trip and an accepted demand from the same passenger, giving the
		// passenger two orders.
		for (String mobile : new String[] { "13900094011", "13900094012" }) {
			String d = sid(mobile), driver = trip(d, "1", 46.10, 126.90, T, "20", "3"), mine = trip(c, "0", 46.10, 126.90, T, "", "");
			String demand = AppHost.call(c, "api.app.demand.sendMatchTripDemand", "answerTrip", driver, "askerTrip", mine)
					.get("demandId").getAsString();
			AppHost.call(d, "api.app.demand.replyCarpoolDemand", "demandId", demand, "result", "1");
		}
		AppHost.login("13900094013", PW);

		ListView list = rows(open(MyOrderActivity.class, new Intent()), R.id.order_listview, 2);
		// Position 1 holds the driver with the car; building it without a recycled view fills in
		// the model.
		View withCar = list.getAdapter().getView(1, null, list);
		assertEquals("有车 捷达", text(withCar, R.id.orderitem_name) + " " + text(withCar, R.id.orderitem_car_name));
		// Passing that filled view back as convertView for the car-less driver checks the car text
		// is cleared rather than left at the previous model.
		View reused = list.getAdapter().getView(0, withCar, list);
		assertEquals("无车 ", text(reused, R.id.orderitem_name) + " " + text(reused, R.id.orderitem_car_name));
	}

	@Test
	public void theUnfinishedTabsLateReplyStaysHiddenAfterSwitchingOfflineToFinished() {
		AppHost.register("13900094021", PW, "司机丁", "1");
		AppHost.register("13900094022", PW, "乘客戊", "0");
		String d = sid("13900094021"), driver = trip(d, "1", 46.20, 126.90, T, "20", "3");
		String demand = AppHost.call(sid("13900094022"), "api.app.demand.sendMatchTripDemand", "answerTrip", driver, "askerTrip",
				trip(sid("13900094022"), "0", 46.20, 126.90, T, "", "")).get("demandId").getAsString();
		AppHost.call(d, "api.app.demand.replyCarpoolDemand", "demandId", demand, "result", "1");
		AppHost.login("13900094022", PW);
		MyOrderActivity orders = AppHost.tabLeftOffline(() -> open(MyOrderActivity.class, new Intent()),
				R.id.orderlist_completed_order_button);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.order_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void tripOrdersReloadAfterAnOfflineStart() {
		AppHost.register("13900094003", PW, "司机丙", "1");
		String driver = trip(sid("13900094003"), "1", 46.00, 126.90, T, "20", "3");
		CarworkMainActivity main = open(CarworkMainActivity.class, AppHost.login("13900094003", PW));
		// The current network info is kept so it can be restored after the offline start.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the trip orders screen opens straight into its reload state.
		shadowOf(cm).setActiveNetworkInfo(null);
		TripOrderActivity tripOrders = open(TripOrderActivity.class, new Intent().putExtra("tripId", driver));
		assertEquals(View.VISIBLE, tripOrders.findViewById(R.id.reload_button).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		tripOrders.findViewById(R.id.reload_button).performClick();
		shown(tripOrders, R.id.order_loading_layout);
		// After the reload succeeds the trip has no orders, so the no-data layout is shown.
		assertEquals(View.VISIBLE, tripOrders.findViewById(R.id.order_nodata_layout).getVisibility());
	}
}
