package com.framework.core.event.recever;

/**
 * 功能：事件接收者，通过EventBus注册后接收发给其类的事件
 */
public interface EventReceiver {

	/**
	 * 方法描述：接收事件（主线程回调）
	 * 
	 * @param eventId
	 *            事件编号
	 * @param value
	 *            事件数据
	 */
	void onEvent(int eventId, Object value);
}
