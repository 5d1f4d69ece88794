/*
 * Binds annotated fields and click methods through reflection. Both inject overloads lead to
 * injectObject, which walks from the handler's runtime class up through its superclasses. It stops
 * at the first android.* or java.* class, so annotations declared in the app's own base classes
 * are bound as well. Views are looked up either through the activity or under a root view, and ids
 * that are not found are skipped without any error. The layout must already be in place, or every
 * lookup returns null and nothing gets bound.
 */
package com.framework.core;

import android.app.Activity;
import android.view.View;

import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 功能：注解绑定工具<br>
 * 说明：为@ViewInject字段赋值控件，为@OnClick方法绑定点击事件（含父类中声明的）
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * 方法描述：绑定Activity，控件通过activity.findViewById查找
	 */
	public static void inject(Activity activity) {
		injectObject(activity, activity, null);
	}

	/**
	 * 方法描述：绑定任意对象（如Fragment），控件在root中查找
	 */
	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static View findView(Activity activity, View root, int id) {
		// Exactly one of activity and root is non-null. inject(Activity) passes a null root, and
		// the other overload passes a null activity.
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectObject(final Object handler, Activity activity, View root) {
		// Walks the handler's own classes up to the first framework class (android.* / java.*).
		for (Class<?> cls = handler.getClass(); cls != null; cls = cls.getSuperclass()) {
			String name = cls.getName();
			// For an activity subclass, the walk stops at android.app.Activity or the first
			// platform class above the app's own classes. Platform classes are never scanned.
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findView(activity, root, inject.value());
				// A view that is not found leaves the field at its current value instead of
				// setting it to null.
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				// Makes private handler methods callable from the listener.
				method.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The method must accept exactly one View argument; any other
							// signature makes invoke throw IllegalArgumentException when the view
							// is clicked.
							method.invoke(handler, v);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper so the handler's own runtime
							// exception or error is what surfaces. A checked cause is rethrown
							// wrapped in a RuntimeException.
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new RuntimeException(cause);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				};
				// One listener object is shared by every id in the annotation, and the clicked
				// view passed to the method tells which one fired.
				for (int id : onClick.value()) {
					View view = findView(activity, root, id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}
}
