/*
 * Database file name and schema version used by every AbstractGeneralSqlite.
 */
package com.zh.woju.sqlite;

public class Constants {

	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "woju.db";

	/**
	 * 数据库版本
	 */
	public static final int VERSION = 2;

}
