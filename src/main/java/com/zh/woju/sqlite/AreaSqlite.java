package com.zh.woju.sqlite;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zh.woju.entities.CityEntity;

/**
 * Database helper for city entities whose upgrade listener drops the CityEntity table on the
 * upgrade from version 1 to 2.
 */
public class AreaSqlite extends AbstractGeneralSqlite<CityEntity> {

	private static final String TAG = AreaSqlite.class.getName();

	public AreaSqlite(Context context) {
		super(context);
	}

    @Override
    protected DbUtils.DbUpgradeListener dbUpgradeListener() {
        return new AreaDbUpgradeLister();
    }

    class AreaDbUpgradeLister implements DbUtils.DbUpgradeListener{

        @Override
        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
            // Only the exact step from 1 to 2 drops the table; any other version pair, such as 1
            // to 3, leaves the schema untouched.
            if(oldVersion == 1 && newVersion == 2){
                try {
                    dbUtils.dropTable(CityEntity.class);
                } catch (DbException e) {
                    // The error is logged and then rethrown, which aborts the upgrade.
                    Log.e(TAG, e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
