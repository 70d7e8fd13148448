package com.bradalor.android.model;

import com.bradalor.android.model.inter.Orderable;

import java.util.List;

/**
 * Row orders of the nodes of a day and the notes of a node.
 */
public class RowOrderHelper {

    /**
     * Makes room for an item going in at index: the items before it keep the orders 0..index-1,
     * those from index on move to index+1 and up, and each row whose order changes is updated.
     * An index past the end appends.
     * @return the row order for the new item
     */
    public static <T extends Orderable> int reOrder(DaoSession daoSession, List<T> list, int index) {
        // Clamps index into 0..size, so -5 gives 0 and 10 on three rows gives 3. Orders follow
        // list position, so the list must already be in row order. Example: rows 0,1,2 with index
        // 1 become 0,2,3 and 1 is returned. Rows already at their order are not updated.
        index = Math.max(0, Math.min(index, list.size()));
        for (int i = 0; i < list.size(); i++) {
            int rowOrder = i < index ? i : i + 1;
            T item = list.get(i);
            if (item.getRowOrder() == null || item.getRowOrder() != rowOrder) {
                item.setRowOrder(rowOrder);
                daoSession.update(item);
            }
        }
        return index;
    }
}
