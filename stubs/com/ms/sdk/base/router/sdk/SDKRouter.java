/*
 * Stand-in for the publisher SDK's router. A path is "group/.../method": the provider registered
 * for the group gets the params as the query of a Uri (null values left out) in its public
 * method(Context, Uri, SDKRouterCallBack), or method(Context, Uri) for syncAction, whose value is
 * returned. The SDK's own services are built in; an app registers its own providers with manifest
 * meta-data named "ms.router.<group>" whose value is the provider class. Each provider is created
 * once per application start and gets load().
 */
package com.ms.sdk.base.router.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.core.services.SdkServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDKRouter {
    private static final String TAG = "MS-SDK:SDKRouter";
    private static final String META_PREFIX = "ms.router.";
    private static final SDKRouter instance = new SDKRouter();
    private static final Object NOT_FOUND = new Object();
    private static final SDKRouterCallBack NO_CALLBACK = new SDKRouterCallBack() {
        @Override
        public void onSuccess(String msg, Object data) {
        }

        @Override
        public void onFail(int code, String msg, Object data) {
        }
    };

    private final Map<String, IProvider> providers = new LinkedHashMap<>();

    public static SDKRouter getInstance() {
        return instance;
    }

    /** Creates the built-in and the manifest's providers afresh and loads each. */
    public synchronized Collection<IProvider> loadProviders(Context context) {
        providers.clear();
        providers.putAll(SdkServices.create());
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (key.startsWith(META_PREFIX)) {
                        Class<?> type = Class.forName(metaData.getString(key));
                        providers.put(key.substring(META_PREFIX.length()),
                                (IProvider) type.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("router providers can not be created", e);
        }
        for (IProvider provider : providers.values()) {
            provider.load(context);
        }
        return providers.values();
    }

    public void action(Context context, String path, Map<String, ?> params, SDKRouterCallBack callBack) {
        SDKRouterCallBack back = callBack == null ? NO_CALLBACK : callBack;
        if (call(context, path, params, back) == NOT_FOUND) {
            back.onFail(-1, "route not found: " + path, null);
        }
    }

    public Object syncAction(Context context, String path, Map<String, ?> params) {
        Object result = call(context, path, params);
        if (result == NOT_FOUND) {
            MSLog.w(TAG, "route not found: " + path);
            return null;
        }
        return result;
    }

    /** Calls method(Context, Uri[, callback]) of the group's provider; NOT_FOUND when it has none. */
    private Object call(Context context, String path, Map<String, ?> params, Object... callback) {
        int first = path.indexOf('/');
        if (first < 0) {
            return NOT_FOUND;
        }
        IProvider provider;
        synchronized (this) {
            if (providers.isEmpty()) {
                loadProviders(context.getApplicationContext());
            }
            provider = providers.get(path.substring(0, first));
        }
        if (provider == null) {
            return NOT_FOUND;
        }
        Method method;
        try {
            method = provider.getClass().getMethod(path.substring(path.lastIndexOf('/') + 1), callback.length == 0
                    ? new Class<?>[]{Context.class, Uri.class}
                    : new Class<?>[]{Context.class, Uri.class, SDKRouterCallBack.class});
        } catch (NoSuchMethodException e) {
            return NOT_FOUND;
        }
        Uri.Builder builder = new Uri.Builder().scheme("msrouter")
                .authority(path.substring(0, first)).path(path.substring(first));
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) {
                    builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        Object[] args = callback.length == 0
                ? new Object[]{context, builder.build()}
                : new Object[]{context, builder.build(), callback[0]};
        try {
            return method.invoke(provider, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
