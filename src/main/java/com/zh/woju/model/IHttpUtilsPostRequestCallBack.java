/*
 * Marker callback type for POST requests; adds no methods.
 */
package com.zh.woju.model;

public interface IHttpUtilsPostRequestCallBack extends IHttpUtilsRequestCallBack {
	
}
