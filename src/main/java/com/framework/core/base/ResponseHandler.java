package com.framework.core.base;

/**
 * 功能：网络请求结果接收者
 */
public interface ResponseHandler {

	/**
	 * 方法描述：处理返回数据
	 * 
	 * @param requestId
	 *            请求编号(交易码)
	 * @param retCode
	 *            数据来源：0 网络，1 缓存
	 * @param body
	 *            返回内容
	 */
	void preprocResponse(int requestId, int retCode, String body);

	/**
	 * 方法描述：处理请求失败
	 * 
	 * @param retCode
	 *            错误码
	 */
	void doError(int retCode);
}
