/*
 * Marker callback type for GET requests; adds no methods.
 */
package com.zh.woju.model;

public interface IHttpUtilsGetRequestCallBack extends IHttpUtilsRequestCallBack {
	
}
