// Stand-in for the Xposed framework's API (no registry serves it): a callback run around a hooked method.
package de.robv.android.xposed;

import java.lang.reflect.Method;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static final class MethodHookParam {
        public Method method;
        public Object thisObject;
        public Object[] args;
        Object result;
        boolean returnEarly;
    }
}
