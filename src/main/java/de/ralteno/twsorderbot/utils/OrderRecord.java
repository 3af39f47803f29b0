/*
 * Bundles an order id with its contract, order and order state, and renders them as a one-line log
 * text.
 */
package de.ralteno.twsorderbot.utils;

import com.ib.client.Contract;
import com.ib.client.Order;
import com.ib.client.OrderState;

public final class OrderRecord {

    private int orderId;
    private Contract contract;
    public Order order;
    private OrderState orderState;

    public OrderRecord(int orderId, Contract contract, Order order, OrderState orderState) {
        this.orderId = orderId;
        this.contract = contract;
        this.order = order;
        this.orderState = orderState;
    }

    public final int getOrderId() {
        return orderId;
    }

    public final Contract getContract() {
        return contract;
    }

    /**
     * Dereferences contract, order and orderState, so all three must be non-null. It shows the
     * contract's symbol, type, expiry, strike and right; the order's reference, account and
     * quantity; and the state's status.
     */
    public final String toString () {
        return "OrderDetails{" +
                "orderId=" + orderId +
                ", contract=" + contract.symbol() + " " + contract.secType().toString() + " " + contract.lastTradeDateOrContractMonth()
             + " " + contract.strike() + " " + contract.right() +
                ", order=" + order.orderRef() + " " + order.account() + " " + order.totalQuantity() +
                ", orderState=" + orderState.status().toString() +
                '}';
    }
}
