/*
 * xUtils entity for table "dbsync", recording the last modified time for a table name and
 * attachment filter. The unique index on (tbname, attachFilter) allows one row per pair.
 * attachFilter holds several conditions separated by commas.
 */
package com.zh.woju.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "dbsync", execAfterTableCreated = "CREATE UNIQUE INDEX dbsync_index_tbname ON dbsync(tbname,attachFilter)")
public class DbSyncEntity extends BaseEntity {

	// 数据表表名
	@Column(column = "tbName")
	private String tbName;
	
	// 数据表最后修改时间
	@Column(column = "lastmodified")
	private Date lastmodified;
	
	//附件过滤条件（多个之间用英文逗号,隔开）
	@Column(column = "attachFilter")
	private String attachFilter;

	public String getTbName() {
		return tbName;
	}

	public void setTbName(String tbName) {
		this.tbName = tbName;
	}

	public Date getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(Date lastmodified) {
		this.lastmodified = lastmodified;
	}

	public String getAttachFilter() {
		return attachFilter;
	}

	public void setAttachFilter(String attachFilter) {
		this.attachFilter = attachFilter;
	}

}
