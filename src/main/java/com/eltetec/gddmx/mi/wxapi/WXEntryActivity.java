/*
 * Receives WeChat entry intents and hands them to a fixed set of handler classes that are loaded
 * by name and driven by reflection. onCreate builds one instance per handler class that can be
 * loaded and forwards onCreate to each. It then finds a WeChat app id, first from the SDK router
 * and then from an assets ini file, and creates the WeChat API object reflectively. It registers
 * that app id and passes the launching intent to the API together with a dynamic-proxy event
 * handler. The proxy routes onReq and onResp back to every handler and then finishes the activity.
 */
package com.eltetec.gddmx.mi.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Translucent activity that only dispatches; the handler objects it holds are never started by the
 * system, so their lifecycle and callback methods run only when this class calls them.
 */
public class WXEntryActivity extends Activity {
    private static final String TAG = "MS-SDK:WXEntryActivity";
    public static final String CLASS_PACKAGE= "com.ms.sdk.plugin.wechat.wxapi";

    /**
     * Maps each loaded handler class to the single instance built for it, so each class appears at
     * most once. It is filled by initTargetEntryActivityRuntime before any forwarding, and every
     * reflect method iterates it.
     */
    public Map<Class,Object> targetEntryActivityMap =new HashMap<Class, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置主题为透明
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        //实例化目标跳转activity
        initTargetEntryActivityRuntime();
        // Instances must exist before onCreate is forwarded, and they receive onCreate before
        // registerWxApp can deliver onReq or onResp to them.
        reflectTargetEntryActivityOnCreate(savedInstanceState);

        registerWxApp();
        // Without an app id, the WeChat SDK or a request or response in the intent, no callback
        // finishes this translucent activity, so it is finished here.
        if (!isFinishing()) {
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored handlers see the new intent.
        reflectTargetEntryActivityOnNewIntent(intent);
    }

    //反射执行目标跳转activity的onCreate
    private void reflectTargetEntryActivityOnCreate(Bundle savedInstanceState){
        // Each handler is wrapped in its own try, so one failing handler does not stop the others.
        for (Map.Entry<Class,Object> e:targetEntryActivityMap.entrySet()) {
            try{
                Class clazz=e.getKey();
                Object o=e.getValue();
                // getMethod walks up the superclasses, so an inherited onCreate(Bundle) is found
                // too. setAccessible is needed because onCreate is protected. A null result makes
                // setAccessible throw, and the catch below logs it.
                Method m=getMethod(clazz,"onCreate",new Class[]{Bundle.class});
                m.setAccessible(true);
                m.invoke(o,new Object[]{savedInstanceState});
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    //反射执行目标跳转activity的onNewIntent
    private void reflectTargetEntryActivityOnNewIntent(Intent intent){
        for (Map.Entry<Class,Object> e:targetEntryActivityMap.entrySet()) {
            try{
                Class clazz=e.getKey();
                Object o=e.getValue();
                Method m=getMethod(clazz,"onNewIntent",new Class[]{Intent.class});
                m.setAccessible(true);
                m.invoke(o,new Object[]{intent});
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    //按类名实例化目标跳转activity并保存
    private void initTargetEntryActivityRuntime() {
        Set<String> classNameSet = getEntryActivity();
        if (classNameSet != null) {
            for (String className: classNameSet) {
                try {
                    // A class missing from the build throws ClassNotFoundException and is skipped.
                    // newInstance needs an accessible no-argument constructor.
                    Class entryActivityClass = Class.forName(className);
                    Object activity = entryActivityClass.newInstance();
                    MSLog.d(TAG, "tagetEntryActivity:"+entryActivityClass.getName());
                    targetEntryActivityMap.put(entryActivityClass,activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With both handler classes present, the logged size is 2; with neither, it is 0 and every
        // forward loop does nothing.
        MSLog.d(TAG, "tagetEntryActivity-size:"+targetEntryActivityMap.size());
    }

    /**
     * 获取运行时来源的EntryActivity集合
     */
    private Set<String> getEntryActivity() {
        // A fixed set of two names; HashSet leaves their iteration order, and so the order in
        // which handlers are called, unspecified.
        Set<String> entryActivityClass = new HashSet<>();
        entryActivityClass.add("com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity");
        entryActivityClass.add("com.ms.sdk.plugin.wechat.wxapi.ShareWXEntryActivity");
        return entryActivityClass;
    }

    //注册微信
    private void  registerWxApp(){
        // The router result is cast directly to String; null and empty both lead to the assets
        // fallback.
        String wxAppId  = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getWxAppID", null);
        MSLog.d(TAG, "通过msSdkConfig获取wxAppId:" + wxAppId);
        if(TextUtils.isEmpty(wxAppId)){
            // Falls back to the WX_APP_ID key in assets/ysdkconf.ini; the result is "" when the
            // file or key is missing.
            wxAppId = getWxAppIdFromYsdkconf(this, "ysdkconf.ini","WX_APP_ID","");
            MSLog.d(TAG, "通过msSdkConfig获取wxAppId:" + wxAppId);
        }

        // With no app id, nothing is registered and no intent is handled; onCreate then finishes
        // the activity.
        if(!TextUtils.isEmpty(wxAppId)){
            try {
                // The WeChat SDK is reached only by class name, so if it is absent the
                // ClassNotFoundException is caught and registration is skipped.
                Class wXAPIFactorycls = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                Method method = wXAPIFactorycls.getMethod("createWXAPI", Context.class,String.class);
                Object iwxapi = method.invoke(null,this, wxAppId);
                // Every public method whose name matches is invoked. An overload whose parameters
                // don't fit throws inside its own try and is skipped.
                for(Method m:iwxapi.getClass().getMethods()){
                    try{
                        if(m.getName().equals("registerApp")){
                            m.invoke(iwxapi,wxAppId);
                        }
                        if(m.getName().equals("handleIntent")){

                            Class eventHandlerCls = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPIEventHandler");

                            WXAPIEventHandlerProxy wxapiEventHandlerProxy=new WXAPIEventHandlerProxy();
                            // The proxy implements the IWXAPIEventHandler interface loaded by
                            // name, so WeChat's callbacks land in WXAPIEventHandlerProxy.invoke.
                            Object proxy=Proxy.newProxyInstance(this.getClass().getClassLoader(),new Class[]{eventHandlerCls},wxapiEventHandlerProxy);
                            // The activity's launching intent is the one handed to the API.
                            m.invoke(iwxapi,this.getIntent(),proxy);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * An inner, non-static class, so its callbacks can reach the enclosing activity's handler map
     * and finish it.
     */
    public class WXAPIEventHandlerProxy implements InvocationHandler {

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            MSLog.d(TAG, "WXAPIEventHandlerProxy:" + method.getName());
            // Only onReq and onResp are routed. Any other method called on the proxy does nothing
            // and returns null.
            if(method.getName().equals("onReq")){
                WXEntryActivity.this.reflectReq(objects);
            }else if(method.getName().equals("onResp")){
                WXEntryActivity.this.reflectResp(objects);
            }
            return null;
        }
    }

    //反射执行目标跳转activity的onResp
    private void reflectResp(Object[] baseResp){
        for (Map.Entry<Class,Object> e:targetEntryActivityMap.entrySet()) {
            try{
                Class clazz=e.getKey();
                Object o=e.getValue();
                Method m=getMethod(clazz,"onResp",new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseResp")});
                m.setAccessible(true);
                m.invoke(o,new Object[]{baseResp[0]});
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Finishing after one response closes the translucent activity once all handlers have run.
        this.finish();
    }

    //反射执行目标跳转activity的onReq
    private void reflectReq(Object[] req){
        // Same pattern as reflectResp, with req[0] passed to onReq(BaseReq).
        for (Map.Entry<Class,Object> e:targetEntryActivityMap.entrySet()) {
            try{
                Class clazz=e.getKey();
                Object o=e.getValue();
                Method m=getMethod(clazz,"onReq",new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq")});
                m.setAccessible(true);
                m.invoke(o,new Object[]{req[0]});
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        this.finish();
    }




    /**
     * Loads the asset as a Properties file and returns the trimmed value for keyName, or "" for a
     * null context, a missing file or an empty value. For example, a value of "  abc " yields
     * "abc".
     */
    private String getWxAppIdFromYsdkconf(Context context, String strFilePath, String keyName, String strDefaultVal) {
        if(context == null)
        {
            return "";
        }
        InputStream is = null;
        String strVal ="";
        try {
            is = context.getResources().getAssets().open(strFilePath);
            Properties prop = new Properties();
            prop.load(is);
            String appId = prop.getProperty(keyName, "");
            if (null != appId && 0 != appId.length()) {
                appId = appId.trim();
                strVal=appId;
            }

        }
        catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The stream is closed in finally, so it is released whether or not loading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return strVal;
    }

    /**
     * Tries declared methods of any visibility first, then public ones including inherited ones,
     * then recurses into the superclass. It returns null once the chain passes Object. Callers
     * then fail at setAccessible.
     */
    public static Method getMethod(Class cls,String methodName,Class[] params) throws Exception{
        Method m=null;
        try {
            m= cls.getDeclaredMethod(methodName, params);
        }catch (NoSuchMethodException nse){
            try {
                m = cls.getMethod(methodName, params);
            }catch (NoSuchMethodException nme){
                if (cls.getSuperclass() == null) {
                    return null;
                } else {
                    m = getMethod(cls.getSuperclass(), methodName, params);
                }
            }

        }
        return m;
    }

    /**
     * Matches declared fields by exact name, then recurses upward. It returns null when no class
     * in the chain has the field; any exception is swallowed, and the result so far is returned.
     */
    public Field getField(Class clazz,String fieldName ){
        Field field=null;
        Field[] fields;
        try{
            fields=clazz.getDeclaredFields();
            for(Field field1:fields){
                if(fieldName.equals(field1.getName())){
                    field=field1;
                    break;
                }
            }
            if(field==null){
                if(clazz.getSuperclass()!=null){
                    field=getField(clazz.getSuperclass(),fieldName);
                }
            }
        }catch (Exception e){
        }
        return field;
    }

}
