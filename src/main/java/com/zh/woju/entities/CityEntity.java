/*
 * xUtils database entity stored in table "area". After the table is created it gets a unique index
 * on name, so no two rows can share a name. It adds only a createtime column.
 */
package com.zh.woju.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "area", execAfterTableCreated = "CREATE UNIQUE INDEX area_index_name ON area(name)")
public class CityEntity extends LetterSearchEntity implements Serializable {

    @Column(column = "createtime")
    private Date createtime;


    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getCreatetime() {
        return createtime;
    }

}
