// Stand-in for the Xposed framework's API (no registry serves it): what the host tells a module of a loaded app.
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
