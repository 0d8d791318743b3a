// Stand-in for the Xposed framework's API (no registry serves it) and for its own part: a table of hooks,
// and callHooked, which the framework would run where a hooked method is called.
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    /** The hooks of this app process, by method. */
    public static final Map<Method, List<XC_MethodHook>> hooks = new HashMap<>();

    public static void hookMethod(Method method, XC_MethodHook callback) {
        hooks.computeIfAbsent(method, m -> new ArrayList<>()).add(callback);
    }

    /** Calls the method itself, past its hooks. */
    public static Object invokeOriginalMethod(Method method, Object thisObject, Object[] args)
            throws ReflectiveOperationException {
        return method.invoke(thisObject, args);
    }

    /** A call of a hooked method: its callbacks before, the original unless one replaced it, its callbacks after. */
    public static Object callHooked(Method method, Object thisObject, Object... args) {
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        List<XC_MethodHook> callbacks = new ArrayList<>(hooks.getOrDefault(method, List.of()));
        try {
            for (XC_MethodHook callback : callbacks) callback.beforeHookedMethod(param);
            if (!param.returnEarly) param.result = invokeOriginalMethod(method, thisObject, args);
            for (XC_MethodHook callback : callbacks) callback.afterHookedMethod(param);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        return param.result;
    }
}
