/*
 * Declares a single callback that is handed an OrderInfo through createOrderInfo.
 */
package com.fenbelia.intace;

import com.fenbelia.entity.OrderInfo;

/**订单信息回调**/
public interface IOrderInfoListener {

	public void createOrderInfo(OrderInfo order);
}
