package com.bradalor.android.model.inter;

/**
 * An entity whose place in a list is given by its row order.
 */
public interface Orderable {

    Integer getRowOrder();

    void setRowOrder(Integer rowOrder);
}
