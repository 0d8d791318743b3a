// Stand-in for the Xposed framework's API (no registry serves it): finding classes, fields and methods to hook.
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class XposedHelpers {
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            // a nested class may be written with dots: a.b.Outer.Inner is a.b.Outer$Inner
            int dot = className.lastIndexOf('.');
            if (dot < 0) throw new NoClassDefFoundError(className);
            return findClass(className.substring(0, dot) + '$' + className.substring(dot + 1), classLoader);
        }
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
        }
    }

    /** The method of that name, declared or inherited, whose parameters accept the given types. */
    public static Method findMethodBestMatch(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            search:
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] accepted = method.getParameterTypes();
                if (!method.getName().equals(methodName) || accepted.length != parameterTypes.length) continue;
                for (int i = 0; i < accepted.length; i++)
                    if (!accepted[i].isAssignableFrom(parameterTypes[i])) continue search;
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
    }

    /** The last argument is the callback, those before it the parameter types. */
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
                                         Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        Class<?>[] parameterTypes = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
        XposedBridge.hookMethod(findMethodBestMatch(findClass(className, classLoader), methodName, parameterTypes),
                (XC_MethodHook) parameterTypesAndCallback[last]);
    }
}
