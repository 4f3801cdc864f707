// Stand-in for xUtils 2 (com.lidroid.xutils): binds @ViewInject fields and @OnClick methods of an activity.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	/**
	 * Fills each @ViewInject field with findViewById(value) and makes each @OnClick method (taking
	 * the View) the click listener of its views, through the app's class and its app
	 * superclasses; a subclass's binding wins over its superclass's. Views not found are skipped.
	 */
	public static void inject(final Activity activity) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		try {
			for (Class<?> c : classes) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					if (viewInject != null) {
						View view = activity.findViewById(viewInject.value());
						if (view != null) {
							field.setAccessible(true);
							field.set(activity, view);
						}
					}
				}
				for (final Method method : c.getDeclaredMethods()) {
					OnClick onClick = method.getAnnotation(OnClick.class);
					if (onClick == null) {
						continue;
					}
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = activity.findViewById(id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									invoke(method, activity, v);
								}
							});
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void invoke(Method method, Object target, View v) {
		try {
			method.invoke(target, v);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
