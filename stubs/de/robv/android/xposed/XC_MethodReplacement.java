// Stand-in for the Xposed framework's API (no registry serves it): a callback run in place of a hooked method.
package de.robv.android.xposed;

public abstract class XC_MethodReplacement extends XC_MethodHook {
    @Override
    protected final void beforeHookedMethod(MethodHookParam param) throws Throwable {
        param.result = replaceHookedMethod(param);
        param.returnEarly = true;
    }

    protected abstract Object replaceHookedMethod(MethodHookParam param) throws Throwable;
}
