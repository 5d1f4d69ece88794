/*
 * Kept at runtime and allowed only on methods, so reflection can find each method and the view IDs
 * it handles.
 */
package com.framework.core.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：点击事件注解，被注解的方法形如 public void doXxx(View v)，value为一个或多个控件资源ID
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
