package com.zh.woju.model;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IGeneralModel<E extends Serializable> {
	
	/**
	 * dbUtils联网从服务器更新数据源的方法(未作)
	 * @param params
	 * @param sufferHttpUrl
	 * @return
	 */
	public boolean postEntity(Map<String, Object> params, String sufferHttpUrl)throws RuntimeException;
	
	/**
	 * dbUtils更新本地数据库
	 * @param list
	 */
	public void replaceEntity(List<E> list)throws RuntimeException;

    public void replaceEntity(E entity)throws RuntimeException;
	
	/**
	 * dbUtils从本地获取数据源的方法
	 * @param cls
	 * @return
	 */
	public List<E> getEntityForList(Class<E> cls)throws RuntimeException;
	
	/**
	 * xUtils 使用GET方式请求访问远程服务器
	 * @param requestParams
	 * @param httpUrl
	 * @param requestSuccessCallBack
	 * @throws RuntimeException
	 */
	public void getRequestSuccessCallBack(RequestParams requestParams, String httpUrl, final IHttpUtilsGetRequestCallBack requestSuccessCallBack)throws RuntimeException;
	
	/**
	 * xUtils 使用POST方式请求访问远程服务器
	 * @param requestParams
	 * @param httpUrl
	 * @param requestSuccessCallBack
	 * @throws RuntimeException
	 */
	public void postRequestSuccessCallBack(RequestParams requestParams, String httpUrl, final IHttpUtilsPostRequestCallBack requestSuccessCallBack)throws RuntimeException;
	
}
