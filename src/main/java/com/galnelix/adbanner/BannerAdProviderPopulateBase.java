/*
 * Creates a BannerProvider instance for each parsed provider whose name maps to a known
 * implementation class and that the context has not disabled for banners. Classes are loaded by
 * name through reflection and their static isProviderInstalled check is called. Only those
 * reporting true are instantiated and stored in the caller's map under the provider name. Any
 * failure skips that provider after logging or printing the stack trace.
 */
package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.logger.AdsATALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter {
    private AdToAppContext adToAppContext;
    /**
     * Maps the provider name from the configuration to the fully qualified class implementing it;
     * names not listed here are ignored by populate.
     */
    private Map<String, String> providerMap;

    BannerAdProviderPopulateBase(AdToAppContext adToAppContext) {
        this.adToAppContext = adToAppContext;
        providerMap = new HashMap<>();
        providerMap.put("Google Admob", "com.galnelix.adbanner.ProviderAdMob");
        providerMap.put("MyTarget", "com.galnelix.adbanner.ProviderMyTarget");
        providerMap.put("StartApp", "com.galnelix.adbanner.ProviderStartApp");
        providerMap.put("InMobi", "com.galnelix.adbanner.ProviderInMobi");
        providerMap.put("Smaato", "com.galnelix.adbanner.ProviderSmaato");
        providerMap.put("Yandex", "com.galnelix.adbanner.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "com.galnelix.adbanner.ProviderAmazon");
        providerMap.put("TapSense", "com.galnelix.adbanner.ProviderTapSense");
        providerMap.put("Instreamatic", "com.galnelix.adbanner.ProviderInstreamatic");
    }

    @Override
    public void populate(HashMap<String, BannerProvider> adProvidersList, List<AdProviderDTO> queue) {
        for (AdProviderDTO providerDTO : queue) {// <--- creates ad provider implementations
            String providerName = providerDTO.getProviderName();
            String className = providerMap.get(providerName);
            if (className == null || adToAppContext.isProviderDisabled("banner", providerName)) {
                continue;
            }

            try {
                Class clazz = Class.forName(className);
                // getDeclaredMethod finds only a method declared on that class itself, and invoke
                // with a null receiver works because the method is static. A missing method lands
                // in the NoSuchMethodException branch.
                Method m = clazz.getDeclaredMethod("isProviderInstalled");
                boolean installed = (Boolean) m.invoke(null);
                if (installed) {
                    AdsATALog.i("==== Banner Provider " + providerDTO.getProviderName() +" is installed");
                    // newInstance needs a no-argument constructor accessible from this package. A
                    // later entry with the same name replaces an earlier instance in the map.
                    adProvidersList.put(providerDTO.getProviderName(), (BannerProvider) clazz.newInstance());
                } else {
                    AdsATALog.i("==== Banner Provider " + providerDTO.getProviderName() + " is not installed");
                }
            } catch (NoClassDefFoundError e) {
                AdsATALog.i("==== Banner Provider " + providerDTO.getProviderName() + " is not installed");
            } catch (ClassNotFoundException e) {
                AdsATALog.i("==== Banner Provider " + providerDTO.getProviderName() + " is not installed");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
}
