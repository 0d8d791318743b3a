package com.ixnetra.pokemongohelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class XposedListener implements IXposedHookLoadPackage {
    public static final ArrayList<String> TARGET_PACKAGES = new ArrayList<>();
    public static final String TAG = "Xposed XposedListener";

    static {
        TARGET_PACKAGES.add("com.nianticlabs.pokemongo");
    }

    private XC_LoadPackage.LoadPackageParam loadPackageParam;
    private ReceiverManager receiverManager;
    private Context appContext;
    private ClassLoader appClassLoader;
    private MovementManager movementManager;
    private DataHelper dataHelper;

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam) throws Throwable {
        for (String packageName : TARGET_PACKAGES) {
            if (loadPackageParam.packageName.equals(packageName)) {
                Log.i(TAG,"Target Package Found: " + packageName);
                this.loadPackageParam = loadPackageParam;
                doIt();
                break;
            }
        }
    }

    private void doIt() {

        receiverManager = new ReceiverManager();
        movementManager = new MovementManager();
        receiverManager.setMovementManager(movementManager);

        coreOperation();
    }

    private void coreOperation() {

        /*
         *  1. 通过怪物Go的 Application 获取该 APK 的上下文（Context）
         *  2. 获取怪物Go自己的 ClassLoader 用于查找内部类
         *  3. 注册 BroadcastReceiver 并把 Context 传入给 ReceiverManager
         *  4. 初始化 DataHelper
         *  5. 初始化并传递 DataHelper
         * */
        XposedHelpers.findAndHookMethod("android.app.Application", loadPackageParam.classLoader,
                "onCreate", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                appContext = (Context) param.thisObject;

                appContext.registerReceiver(receiverManager.getReceiver(),
                        receiverManager.getIntentFilter());
                Log.i(TAG, "registerReceiverAndGetAppClassLoader");

                receiverManager.setContext(appContext);

                Method getClassLoaderMethod =
                        XposedHelpers.findMethodBestMatch(Context.class, "getClassLoader");
                appClassLoader = (ClassLoader) XposedBridge.invokeOriginalMethod(getClassLoaderMethod
                        , appContext, null);
                Log.i(TAG, "appClassLoader init success");

                dataHelper = new DataHelper();

                movementManager.setDataHelper(dataHelper);
                final EasyLocation initLocation = dataHelper.getLocalLocation();

                if ((Math.abs(initLocation.latitude - 9999) < 1 || Math.abs(initLocation.longitude - 9999) < 1)) {

                    initLocation.latitude = LocationList.TimesSquare.latitude;
                    initLocation.longitude = LocationList.TimesSquare.longitude;
                }

                Class zzkZzb = XposedHelpers.findClass("com.google.android.gms.location.internal.zzk.zzb", appClassLoader);
                Method handleMessageMethod = XposedHelpers.findMethodBestMatch(zzkZzb, "handleMessage", Message.class);
                final Field zzaFAField = XposedHelpers.findField(zzkZzb, "zzaFA");
                XposedBridge.hookMethod(handleMessageMethod, new XC_MethodReplacement() {
                    @Override
                    protected Object replaceHookedMethod(MethodHookParam methodHookParam) throws Throwable {
                        Location location = getLocationFromMessage((Message) methodHookParam.args[0]);
                        if (!movementManager.isInit) {
                            Log.i(TAG,"movementManager Initing");
                            movementManager.init(methodHookParam.thisObject);

                            location.setLatitude(initLocation.latitude);
                            location.setLongitude(initLocation.longitude);

                            movementManager.recycleLocation = location;
                            Log.i(TAG,"movementManager Init Location "
                                    + location.getLatitude() + " "
                                    + location.getLongitude());

                            XposedBridge.invokeOriginalMethod(methodHookParam.method, methodHookParam.thisObject,
                                    methodHookParam.args);
                        }


                        if (location instanceof FakeLocation) {
                            Log.i("Xposed My Location ",location.getLatitude() + " "
                                    + location.getLongitude());
                            ArrayList<Location> locations = new ArrayList<>();
                            locations.add(location);
                            Class LocationListener = XposedHelpers.findClass("com.google.android.gms.location.LocationListener", appClassLoader);
                            Method onLocationChangedMethod = XposedHelpers.findMethodBestMatch(LocationListener,
                                    "onLocationChanged", Location.class);
                            XposedBridge.invokeOriginalMethod(onLocationChangedMethod, zzaFAField.get(methodHookParam.thisObject), locations.toArray());
                        } else {
                            Log.i("Xposed Origin Location ", location.getLatitude() + " "
                                    + location.getLongitude());
                        }
                        return null;
                    }

                    private Location getLocationFromMessage(Message msg) {
                        return (Location) msg.obj;
                    }
                });


                Class NianticLocationManager = XposedHelpers.findClass("com.nianticlabs.nia.location.NianticLocationManager", appClassLoader);
                Method locationUpdateMethod = XposedHelpers.findMethodBestMatch(NianticLocationManager
                        , "locationUpdate", Location.class, int[].class);
                XposedBridge.hookMethod(locationUpdateMethod, new XC_MethodReplacement() {
                    @Override
                    protected Object replaceHookedMethod(MethodHookParam methodHookParam) throws Throwable {
                        Location location = (Location) methodHookParam.args[0];
                        if (location instanceof FakeLocation) {
                            XposedBridge.invokeOriginalMethod(methodHookParam.method, methodHookParam.thisObject,
                                    methodHookParam.args);
                        } else {
                            Log.i(TAG,"It's Not Helper's Location");
                        }
                        return null;
                    }

                });

            }
        });
    }

    private class DataHelper {
        public final String LocationSharedPreferencesKey =
                "com.ixnetra.pokemongohelper.sharedPreferences.last_location";
        public final String LocationLatitudeKey = "latitude";
        public final String LocationLongitudeKey = "longitude";

        public EasyLocation getLocalLocation() {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(LocationSharedPreferencesKey
                    , Context.MODE_PRIVATE);
            float latitude = sharedPreferences.getFloat(LocationLatitudeKey,9999),
                    longitude = sharedPreferences.getFloat(LocationLongitudeKey,9999);
            Log.i(TAG,"getLocalLocation " + latitude + " " + longitude);
            return new EasyLocation(latitude,longitude);
        }

        public void saveLocation(double latitude,double longitude) {
            Log.i(TAG,"saveLocation " + latitude + " " + longitude);
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(LocationSharedPreferencesKey
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(LocationLatitudeKey, (float) latitude);
            editor.putFloat(LocationLongitudeKey, (float) longitude);
            editor.commit();
        }
    }

    public static class MovementManager {
        public static final int
                DIRECTION_NORTH = 0x0000,
                DIRECTION_SOUTH = 0x0001,
                DIRECTION_WEST = 0x0002,
                DIRECTION_EAST = 0x0003,
                DIRECTION_WN = 0x0004,
                DIRECTION_EN = 0x0005,
                DIRECTION_WS = 0x0006,
                DIRECTION_ES = 0x0007;
        public Location recycleLocation;
        public boolean isInit = false;
        private Object methodObject;
        private DataHelper dataHelper;

        public MovementManager() {
        }

        public void init(Object methodObject) {
            this.methodObject = methodObject;
            isInit = true;
        }

        public void setDataHelper(DataHelper dataHelper) {
            this.dataHelper = dataHelper;
        }

        public void moveActor(int direction) {
            Handler handler = (Handler) methodObject;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = calculateLocation(direction);
                handler.sendMessage(message);
            }
        }

        public void newLocation(double latitude, double longitude) {
            Handler handler = (Handler) methodObject;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 1;

                recycleLocation.setLatitude(latitude);
                recycleLocation.setLongitude(longitude);

                message.obj = new FakeLocation(recycleLocation);
                handler.sendMessage(message);
            }
        }

        public void stopMove() {
            if (recycleLocation != null) {
                dataHelper.saveLocation(recycleLocation.getLatitude(), recycleLocation.getLongitude());
            }
        }

        private Location calculateLocation(int direction) {
            double latitude,longitude;
            latitude = recycleLocation.getLatitude();
            longitude = recycleLocation.getLongitude();
            switch (direction) {
                case DIRECTION_NORTH:
                    latitude += 0.00005;
                    break;
                case DIRECTION_SOUTH:
                    latitude -= 0.00005;
                    break;
                case DIRECTION_WEST:
                    longitude -= 0.00005;
                    break;
                case DIRECTION_EAST:
                    longitude += 0.00005;
                    break;
                case DIRECTION_WN:
                    longitude -= 0.000025;
                    latitude += 0.000025;
                    break;
                case DIRECTION_EN:
                    longitude += 0.000025;
                    latitude += 0.000025;
                    break;
                case DIRECTION_WS:
                    longitude -= 0.000025;
                    latitude -= 0.000025;
                    break;
                case DIRECTION_ES:
                    longitude += 0.000025;
                    latitude -= 0.000025;
                    break;


                default:
                    break;
            }
            recycleLocation.setAccuracy(10);
            recycleLocation.setTime(System.currentTimeMillis());
            recycleLocation.setBearing(0);
            recycleLocation.setSpeed(5);
            recycleLocation.setLatitude(latitude);
            recycleLocation.setLongitude(longitude);
            return new FakeLocation(recycleLocation);
        }
    }

    public static class ReceiverManager {
        public static final String TAG = "ReceiverManager Serve";

        private MovementManager movementManager;
        private Context context;


        public BroadcastReceiver getReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String ACTION = intent.getAction();
                    int direction = intent.getIntExtra(IntentHelper.KEY_DIRECTION, -1);

                    Log.i(TAG,"Receive "+ACTION + " " + direction);

                    if (ACTION.equals(IntentHelper.ACTION_ACTOR_MOVE))
                        movementManager.moveActor(direction);
                    if(ACTION.equals(IntentHelper.ACTION_STOP_MOVE))
                        movementManager.stopMove();

                    if(ACTION.equals("com.ixnetra.pokemongohelper.receiver_manager.to_heart_serve")) {
                        Log.i(TAG,"Heart Beat Form Client");
                        Intent itc = new Intent();
                        itc.setAction("com.ixnetra.pokemongohelper.receiver_manager.to_heart_client");
                        itc.putExtra(
                                "com.ixnetra.pokemongohelper.receiver_manager.key_heart_number",
                                intent.getLongExtra(
                                        "com.ixnetra.pokemongohelper.receiver_manager.key_heart_number",
                                        -1) + 1);
                        if (movementManager.recycleLocation != null) {
                            itc.putExtra(IntentHelper.KEY_LATITUDE,
                                    movementManager.recycleLocation.getLatitude());
                            itc.putExtra(IntentHelper.KEY_LONGITUDE,
                                    movementManager.recycleLocation.getLongitude());
                        }
                        context.sendBroadcast(itc);
                    }

                    if(ACTION.equals(IntentHelper.ACTION_NEW_LOCATION)) {
                        double latitude =
                                intent.getDoubleExtra(IntentHelper.KEY_LATITUDE, -1);
                        double longitude =
                                intent.getDoubleExtra(IntentHelper.KEY_LONGITUDE, -1);
                        movementManager.newLocation(latitude,longitude);

                    }

                }
            };
        }

        public IntentFilter getIntentFilter() {
            IntentFilter ifb = new IntentFilter();
            ifb.addAction(IntentHelper.ACTION_ACTOR_MOVE);
            ifb.addAction(IntentHelper.ACTION_STOP_MOVE);
            ifb.addAction("com.ixnetra.pokemongohelper.receiver_manager.to_heart_serve");
            ifb.addAction(IntentHelper.ACTION_NEW_LOCATION);
            return ifb;
        }

        public void setMovementManager(MovementManager movementManager) {
            this.movementManager = movementManager;
        }

        /**
         *  用于生成发送给Xposed的 Intent
         *  @param direction 方位
         *  @return intent 等发送
         */
        public static Intent getMoveIntent(int direction) {
            Intent intent = new Intent();
            intent.setAction(IntentHelper.ACTION_ACTOR_MOVE);
            intent.putExtra(IntentHelper.KEY_DIRECTION, direction);
            return intent;
        }
        public static Intent getCancelMoveIntent() {
            Intent intent = new Intent();
            intent.setAction(IntentHelper.ACTION_STOP_MOVE);
            return intent;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }
}
