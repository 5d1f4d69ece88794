/*
 * Routes events to receivers by their exact class. register, unregister and the scan inside
 * dispatch all synchronize on the bus. The onEvent callbacks run after the lock is released, on
 * the main thread. Weak references that have been cleared are pruned whenever unregister or
 * dispatch walks the list.
 */
package com.framework.core.event.recever;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：页面间事件分发<br>
 * 说明：事件只发给已注册、且类型正好为目标类的接收者，在主线程回调。接收者以弱引用保存，注销或回收后不再收到事件
 */
public class EventBus {

	private static EventBus instance;

	/**
	 * Weak references, so being registered alone does not keep a page alive after it is gone.
	 */
	private final List<WeakReference<EventReceiver>> receivers = new ArrayList<WeakReference<EventReceiver>>();

	private EventBus() {
	}

	public static synchronized EventBus createtInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/**
	 * 方法描述：注册接收者（重复注册无效）
	 */
	public synchronized void register(EventReceiver receiver) {
		for (WeakReference<EventReceiver> ref : receivers) {
			// Compares by identity, so registering the same object twice adds only one entry.
			if (ref.get() == receiver) {
				return;
			}
		}
		receivers.add(new WeakReference<EventReceiver>(receiver));
	}

	/**
	 * 方法描述：注销接收者
	 */
	public synchronized void unregister(EventReceiver receiver) {
		Iterator<WeakReference<EventReceiver>> it = receivers.iterator();
		while (it.hasNext()) {
			EventReceiver r = it.next().get();
			// Also removes references whose receiver has already been garbage-collected.
			if (r == null || r == receiver) {
				it.remove();
			}
		}
	}

	/**
	 * 方法描述：向目标类的接收者发送事件；在主线程调用时立即分发，否则投递到主线程
	 * 
	 * @param target
	 *            接收者的类
	 * @param eventId
	 *            事件编号
	 * @param value
	 *            事件数据
	 */
	public void sendEvent(final Class<?> target, final int eventId, final Object value) {
		// On the main thread, dispatch runs synchronously, so receivers have handled the event
		// before sendEvent returns. From any other thread, the event is posted and delivered
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(target, eventId, value);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dispatch(target, eventId, value);
				}
			});
		}
	}

	private void dispatch(Class<?> target, int eventId, Object value) {
		List<EventReceiver> matched = new ArrayList<EventReceiver>();
		synchronized (this) {
			Iterator<WeakReference<EventReceiver>> it = receivers.iterator();
			while (it.hasNext()) {
				EventReceiver r = it.next().get();
				if (r == null) {
					it.remove();
				} else if (r.getClass() == target) {
					matched.add(r);
				}
			}
		}
		// Calls the receivers from a snapshot taken outside the lock, so an onEvent that registers
		// or unregisters does not modify the list being walked.
		for (EventReceiver r : matched) {
			r.onEvent(eventId, value);
		}
	}
}
