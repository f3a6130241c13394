/*
 * Wraps an xUtils DbUtils handle opened with the shared database name and version, and gives typed
 * save, replace and find operations for one entity type. The subclass supplies the listener that
 * runs when the stored version differs. The handle is static, so each construction of any subclass
 * replaces the handle that every instance uses. Each operation rethrows DbException as
 * RuntimeException with the original as cause.
 */
package com.zh.woju.sqlite;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGeneralSqlite<E extends Serializable> {

	private static DbUtils dbUtils;

    protected abstract DbUtils.DbUpgradeListener dbUpgradeListener();

    public DbUtils getDbUtils() {
        return dbUtils;
    }

	public AbstractGeneralSqlite(Context context) {
		// dbUpgradeListener is called from this superclass constructor, before subclass field
		// initializers run.
		dbUtils = DbUtils.create(context, Constants.DB_NAME, Constants.VERSION, dbUpgradeListener());
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
	}

	/**
	 * 替换数据
	 * @throws DbException
	 */
	public void replace(E entity) throws DbException {
        try {
            dbUtils.replace(entity);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }
	
	public void replaceAll(List<E> entitys) throws DbException {
        try {
            dbUtils.replaceAll(entitys);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * 保存一条
	 * @param entity
	 * @throws DbException
	 */
	public void save(E entity) throws DbException {
        try {
            dbUtils.save(entity);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * 保存或者更新当前实体
	 * @param entity
	 * @throws DbException
	 */
	public void saveOrUpdate(E entity) throws DbException {
        try {
            dbUtils.saveOrUpdate(entity);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
	}

	public void saveOrUpdate(List<E> entitys)  throws DbException {
        try {
            dbUtils.saveOrUpdateAll(entitys);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * 查找所有的实体类
	 * @param clazz
	 * @return
	 * @throws DbException
	 */
	public List<E> findAll(Class<E> clazz) throws DbException {
		// The empty list is replaced by findAll's result, so the caller gets whatever DbUtils
		// returns.
		List<E> list = new ArrayList<E>();
        try {
            list = dbUtils.findAll(clazz);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
        return list;
	}

}
