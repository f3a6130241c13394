/*
 * Adapter for order rows using listitem_order_all. Each row map's "problemDesc" value is bound to
 * the row's problem text view, and the base class supplies no placeholder images.
 */
package com.zh.woju.adapter;

import android.content.Context;

import com.zh.woju.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemAdp extends AbstractImageEventBaseAdp {

    public OrderItemAdp(List<Map<String, Object>> dataMaps,
                        Context mContext) {
        super(dataMaps, mContext);
    }

    @Override
    protected int layoutViewId() {
        return R.layout.listitem_order_all;
    }

    @Override
    protected HashMap<Integer, String> componentRelationMapDataKey() {
        HashMap<Integer, String> compMapDataKey = new HashMap<Integer, String>();
        compMapDataKey.put(R.id.listitem_order_all_problem_text, "problemDesc");
        return compMapDataKey;
    }
}
