/*
 * Model with neither a database helper nor a custom HTTP client, so the base class substitutes a
 * default HttpUtils for its requests.
 */
package com.zh.woju.model;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.zh.woju.sqlite.AbstractGeneralSqlite;

import java.io.Serializable;

public class LoginModel extends AbstractGeneralModel<Serializable> {

	public LoginModel(Context context) {
		super(context);
	}

    @Override
    protected AbstractGeneralSqlite buildAbstractOperate() {
        return null;
    }

    @Override
    protected HttpUtils buildHttpUtils() {
        return null;
    }

}
