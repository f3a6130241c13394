/*
 * Adapter for the nearby-place list in the GPS address chooser. Each row uses
 * listitem_location_choose, and a row map's orgName and orgAddr values are bound to the name and
 * address text views.
 */
package com.zh.woju.adapter;

import android.content.Context;

import com.zh.woju.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址选择适配器
 */
public class AddrChooseAdp extends AbstractImageEventBaseAdp {

    /**
     * These must equal the keys the chooser activity puts into each row map, or the rows show
     * nothing.
     */
    public static final String ORG_NAME = "orgName";//名称
    public static final String ORG_ADDR = "orgAddr";//地址

    public AddrChooseAdp(List<Map<String, Object>> dataMaps,
                         Context mContext) {
        super(dataMaps, mContext);
    }

    @Override
    protected int layoutViewId() {
        return R.layout.listitem_location_choose;
    }

    @Override
    protected HashMap<Integer, String> componentRelationMapDataKey() {
        HashMap<Integer, String> compMapDataKey = new HashMap<Integer, String>();
        compMapDataKey.put(R.id.tv_org_name, ORG_NAME);
        compMapDataKey.put(R.id.tv_org_addr, ORG_ADDR);
        return compMapDataKey;
    }
}
