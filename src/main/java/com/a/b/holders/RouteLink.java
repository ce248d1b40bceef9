/*
 * Keeps the OrderDetails given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.OrderDetails;
import com.a.b.util.WrapperBase;

public class RouteLink extends WrapperBase {
    private OrderDetails route;

    public RouteLink(OrderDetails orderDetails) {
        route = orderDetails;
    }
}
