package com.zh.woju.model;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface IHttpUtilsRequestCallBack {
	
	/**
	 * 请求成功回调接口
	 * @param responseInfo
	 * @throws Exception
	 */
	public void callBack(ResponseInfo<?> responseInfo) throws Exception;
	
	/**
	 * 启动请求回调接口
	 */
	public void reqStart();
	
	/**
	 * 请求记载中的回调接口
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	public void reqLoading(long total, long current, boolean isUploading);
	
	/**
	 * 请求失败回调接口
	 * @param error
	 * @param msg
	 */
	public void reqFailure(HttpException error, String msg);
	
}
