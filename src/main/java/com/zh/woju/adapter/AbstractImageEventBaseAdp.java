/*
 * Base for list adapters in this package. It passes the data maps and context to AbstractBaseAdp
 * and returns null for the loading, empty-URI and failure placeholder images.
 */
package com.zh.woju.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.yx.adapter.AbstractBaseAdp;

public abstract class AbstractImageEventBaseAdp extends AbstractBaseAdp {


	public AbstractImageEventBaseAdp(List<Map<String, Object>> dataMaps,
			Context mContext) {
		super(dataMaps, mContext);
	}
	
	@Override
    protected Integer showImageOnLoading(){
		return null;
	}
	
	@Override
	protected Integer showImageForEmptyUri(){
		return null;
	}
	
	@Override
	protected Integer showImageOnFail(){
		return null;
	}
}
