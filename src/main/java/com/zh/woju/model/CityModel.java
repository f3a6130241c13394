/*
 * Model for city entities that stores them through AreaSqlite and, by returning null from
 * buildHttpUtils, gets the base class's default HttpUtils.
 */
package com.zh.woju.model;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.zh.woju.entities.CityEntity;
import com.zh.woju.sqlite.AbstractGeneralSqlite;
import com.zh.woju.sqlite.AreaSqlite;

public class CityModel extends AbstractGeneralModel<CityEntity> {

	public CityModel(Context context) {
		super(context);
	}

    @Override
    protected HttpUtils buildHttpUtils() {
        return null;
    }

    @Override
    protected AbstractGeneralSqlite buildAbstractOperate() {
        return new AreaSqlite(context);
    }

}
