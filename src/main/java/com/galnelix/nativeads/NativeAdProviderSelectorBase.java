/*
 * Turns a provider id into a working native-ad provider by reflection. The constructor fills a map
 * from supported provider ids to class names. create looks up the id and skips providers that the
 * context marks disabled for "native". It then loads the class, asks its static
 * isProviderInstalled whether the vendor SDK is present, and only then calls the five-argument
 * constructor. A missing class, a failed check or any reflection error ends in null, so callers
 * must treat null as "no provider".
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.logger.AdsATALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NativeAdProviderSelectorBase {

    /**
     * Keyed by provider id; an id with no entry makes create return null before any reflection is
     * attempted.
     */
    private Map<Integer, String> providerMap = new HashMap();

    NativeAdProviderSelectorBase() {
        providerMap.put(AdToAppNative.PROVIDER_APPLOVIN_ID, "com.galnelix.nativeads.ApplovinNativeAdProvider");
        providerMap.put(AdToAppNative.PROVIDER_INMOBI_ID, "com.galnelix.nativeads.InMobiNativeAdProvider");
        providerMap.put(AdToAppNative.PROVIDER_MYTARGET_ID, "com.galnelix.nativeads.MyTargetNativeAdProvider");
        providerMap.put(AdToAppNative.PROVIDER_SMAATO_ID, "com.galnelix.nativeads.SmaatoNativeAdProvider");
    }

    protected NativeAdProvider create(Activity activity, int providerId, AdProviderDTO providerDTO, NativeAdsManager manager, NativeAdProvider.OnAdLoadListener listener) {
        AdToAppContext adToAppContext = manager.getAdToAppContext();
        String providerFullName = providerDTO.getProviderName();
        String providerClassName = providerMap.get(providerId);
        // The disabled check uses the provider name from the settings, not the class name in the
        // map; a disabled provider returns null without logging.
        if (providerClassName != null && !adToAppContext.isProviderDisabled("native", providerFullName)) {
            try {
                Class clazz = Class.forName(providerClassName);
                // The method must be declared on the provider class itself, static and without
                // parameters, because it is invoked with a null receiver.
                Method isProviderInstalledMethod = clazz.getDeclaredMethod("isProviderInstalled");
                boolean installed = (boolean) isProviderInstalledMethod.invoke(null);
                if (installed) {
                    AdsATALog.i("==== Native Provider " + providerDTO.getProviderName() + " is installed");
                    // The constructor is matched on Integer, not int, so provider classes must
                    // declare a boxed id parameter; the int id is boxed by the varargs call.
                    return (NativeAdProvider) clazz
                            .getDeclaredConstructor(Activity.class, Integer.class, AdProviderDTO.class, NativeAdsManager.class, NativeAdProvider.OnAdLoadListener.class)
                            .newInstance(activity, providerId, providerDTO, manager, listener);
                } else {
                    AdsATALog.i("==== Native Provider " + providerDTO.getProviderName() + " is not installed");
                }
            } catch (NoClassDefFoundError noClassDefFoundError) {
                // NoClassDefFoundError is an Error raised when a class cannot be linked, here
                // treated the same as a missing class.
                AdsATALog.i("==== Native Provider " + providerDTO.getProviderName() + " is not installed");
            } catch (ClassNotFoundException e) {
                AdsATALog.i("==== Native Provider " + providerDTO.getProviderName() + " is not installed");
            } catch (InvocationTargetException e) {
                // Failures thrown inside isProviderInstalled or the constructor land here; the
                // trace is printed and create falls through to null.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
