/*
 * Walks the current thread's stack looking for a frame with the given method name whose class is
 * related to cls by inheritance in either direction.
 */
package com.bridetra.platform.single.util;

/**
 * 检查当前调用是否来自指定类（或其父类、子类）中给定名称的方法
 */
public class DKDetectCallInterface {

	public boolean detectCallInterface(Class<?> cls, String methodName) {
		// The walk covers every frame, including this method's own and those of getStackTrace, so
		// a matching name anywhere returns true.
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			if (!methodName.equals(element.getMethodName())) {
				continue;
			}
			try {
				// Passing false loads the class without running its static initializers.
				Class<?> caller = Class.forName(element.getClassName(), false, getClass().getClassLoader());
				// Either direction counts; for example a cls of Activity matches a frame from any
				// Activity subclass.
				if (cls.isAssignableFrom(caller) || caller.isAssignableFrom(cls)) {
					return true;
				}
			} catch (ClassNotFoundException e) {
				// 非本应用的类
			}
		}
		return false;
	}
}
