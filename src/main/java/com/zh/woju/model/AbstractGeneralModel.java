/*
 * Base for models that pair a local database helper with an xUtils HTTP client, both built by
 * subclass factory methods during construction. Database calls go to the helper and rethrow
 * DbException as RuntimeException. GET and POST calls first check connectivity; when offline they
 * show a toast and send nothing. Otherwise they pass xUtils start, progress and failure events to
 * the caller's callback. A GET response is parsed as JSON and its success flag picks callBack or
 * reqFailure. A POST response goes straight to callBack, and a POST failure also shows a
 * server-error toast.
 */
package com.zh.woju.model;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zh.woju.sqlite.AbstractGeneralSqlite;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.yx.helper.NetWorkHelper;

public abstract class AbstractGeneralModel<E extends Serializable> implements IGeneralModel<E> {

	/**
	 * Set by the constructor to the subclass's client, or to a default HttpUtils when the subclass
	 * returns null.
	 */
	private HttpUtils httpUtils = null;
	
	public Context context;
	
	public AbstractGeneralSqlite abstractGeneralSqlite;
	
	/**
	 * 得到初始化后的HttpUtil的方法
	 * @return
	 */
	protected abstract HttpUtils buildHttpUtils();
	
	public AbstractGeneralModel(Context context){
		// context is assigned before the factories run because subclass factories such as
		// CityModel's read it.
		this.context = context;
		// Can be null, as in LoginModel and ReisterModel; the database methods below use it
		// without a null check.
		abstractGeneralSqlite = buildAbstractOperate();
		HttpUtils httpUtilsChild = buildHttpUtils();
		if(httpUtilsChild != null){
			httpUtils = httpUtilsChild;
		}else{
			httpUtils = new HttpUtils();
		}
	}

    protected abstract AbstractGeneralSqlite buildAbstractOperate();

	/**
	 * 从服务器端更新数据源的方法(未作)
	 */
	public boolean postEntity(Map<String, Object> params, String httpUrl)throws RuntimeException {
		return false;
	}

	/**
	 * 从本地数据库更新数据源的方法
	 */
	public void replaceEntity(List<E> list)throws RuntimeException {
		try {
			// A DbException from the helper becomes an unchecked RuntimeException that keeps the
			// original as its cause.
			abstractGeneralSqlite.replaceAll(list);
		} catch (DbException ex) {
			throw new RuntimeException(ex);
		}
	}
    public void replaceEntity(E entity)throws RuntimeException {
        try {
            abstractGeneralSqlite.replace(entity);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * 从本地数据库获取数据源的方法
	 * @param cls
	 * @return
	 */
	public List<E> getEntityForList(Class<E> cls) throws RuntimeException {
		try {
			return abstractGeneralSqlite.findAll(cls);
		} catch (DbException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * xUtils 使用get方式's请求成功后的回调接口实现(可以根据自己的需求扩展或修改次方法)
	 */
	public void getRequestSuccessCallBack(RequestParams requestParams, String httpUrl, final IHttpUtilsGetRequestCallBack requestSuccessCallBack) throws RuntimeException{
		// When offline, a long toast is shown and the callback receives no call at all, not even
		// reqFailure.
		boolean netEnable = NetWorkHelper.isNetEnable(context);
		if(!netEnable){
			android.widget.Toast.makeText(context, "网络无效,请检查您的网络是否正确!", Toast.LENGTH_LONG).show();
		}else{
			RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

				@Override
				public void onStart() {
					// 请求开始回调接口
					requestSuccessCallBack.reqStart();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// 当前加载的进度回调接口
					requestSuccessCallBack.reqLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 请求成功后的回调接口
					try {
						String result = responseInfo.result;
						// The body must be a JSON object with a boolean success key. Otherwise the
						// JSON exception is wrapped and rethrown inside the xUtils callback. For
						// example, {"success":false,"failInfo":"x"} calls reqFailure with an
						// HttpException whose message is x, and msg x.
						JSONObject rstJsonObject = new JSONObject(result);
						boolean success = rstJsonObject.getBoolean("success");
						if (!success) {
							String failInfo = rstJsonObject.getString("failInfo");
							requestSuccessCallBack.reqFailure(new HttpException(failInfo), failInfo);
						} else {
							requestSuccessCallBack.callBack(responseInfo);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					requestSuccessCallBack.reqFailure(error, msg);
				}
			};
			// Null params selects the send overload without parameters.
			if(requestParams != null){
				httpUtils.send(HttpRequest.HttpMethod.GET, httpUrl, requestParams, requestCallBack);
			}else{
				httpUtils.send(HttpRequest.HttpMethod.GET, httpUrl, requestCallBack);
			}
		}
	}

	/**
	 * xUtils 使用post方式's请求成功后的回调接口实现(可以根据自己的需求扩展或修改次方法)
	 */
	public void postRequestSuccessCallBack(RequestParams requestParams,
			String httpUrl, final IHttpUtilsPostRequestCallBack requestSuccessCallBack) throws RuntimeException {
		boolean netEnable = NetWorkHelper.isNetEnable(context);
		if(!netEnable){
			// Same offline check as the GET path, but this toast is centred.
			android.widget.Toast toast = android.widget.Toast.makeText(context, "网络无效,请检查您的网络是否正确!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

				@Override
				public void onStart() {
					// 请求开始回调接口
					requestSuccessCallBack.reqStart();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// 当前加载的进度回调接口
					requestSuccessCallBack.reqLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 请求成功后的回调接口
					try {
						// Unlike GET, no success flag is read; any exception thrown by callBack is
						// wrapped in a RuntimeException.
						requestSuccessCallBack.callBack(responseInfo);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The caller's reqFailure runs before the server-error toast appears.
					requestSuccessCallBack.reqFailure(error, msg);
					android.widget.Toast toast = android.widget.Toast.makeText(context, "远程服务器故障,请稍等!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			};
			if(requestParams != null){
				httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, requestParams, requestCallBack);
			}else{
				httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, requestCallBack);
			}
		}
	}

}
