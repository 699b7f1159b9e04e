/*
 * Keeps the premium service and shop configurations in one shared instance. Callers store each
 * product map or the confirm-distance settings through a setter, read them back through getters,
 * and turn a product description shown to the user back into its map key with getGenderKey or
 * getDistanceKey. Every field starts as an empty map or empty config object, so reads before the
 * first setter see empty data rather than null.
 */
package com.chat.bora.data;

import com.chat.bora.service.response.premium.ServiceConfigResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * This data class is used to store the configurations received for the premium service/shop view
 */

public class PremiumFeaturesConfigData {
    private static PremiumFeaturesConfigData instance;

    private PremiumFeaturesConfigData() {
    }

    /**
     * Setters replace these references and getters return the same map objects, so a caller that
     * changes a returned map changes the stored configuration.
     */
    Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs = new HashMap<>();
    Map<String, ServiceConfigResponse.DistanceConfig> distanceConfigs = new HashMap<>();
    Map<String, ServiceConfigResponse.GenderConfig> genderConfigs = new HashMap<>();
    Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigs = new HashMap<>();
    ServiceConfigResponse.ConfirmDistanceConfig confirmDistanceConfig = new ServiceConfigResponse.ConfirmDistanceConfig();
    public static synchronized PremiumFeaturesConfigData getInstance() {
        if(instance==null) {
            instance = new PremiumFeaturesConfigData();
        }
        return instance;
    }

    /**
     * Scans every gender entry and returns the key of the first whose product description equals
     * the argument, or null when none does; for example, a map holding key A with description X
     * gives A for X and null for Y. If two entries share a description, which key comes back
     * depends on HashMap iteration order.
     */
    public String getGenderKey(String description){
        for(String key : genderConfigs.keySet())
            if(genderConfigs.get(key).getProductDescription().equals(description))
                return key;

        return null;
    }

    public void setConfirmDistanceConfig(ServiceConfigResponse.ConfirmDistanceConfig confirmDistanceConfig){
        this.confirmDistanceConfig=confirmDistanceConfig;
    }
    public void setPointsConfigs(Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs){
        this.pointsConfigs=pointsConfigs;
    }

    public String getDistanceKey(String description){
        for(String key : distanceConfigs.keySet())
            if(distanceConfigs.get(key).getProductDescription().equals(description))
                return key;

        return null;
    }

    public Map<String, ServiceConfigResponse.PointsConfig> getPointsConfigs(){
        return this.pointsConfigs;
    }
    public void setDistanceConfigs(Map<String, ServiceConfigResponse.DistanceConfig> distanceConfigs){
        this.distanceConfigs=distanceConfigs;
    }
    public Map<String, ServiceConfigResponse.DistanceConfig> getDistanceConfigs(){
        return this.distanceConfigs;
    }
    public void setGenderConfigs(Map<String, ServiceConfigResponse.GenderConfig> genderConfigs){
        this.genderConfigs= genderConfigs;
    }
    public Map<String, ServiceConfigResponse.GenderConfig> getGenderConfigs(){
        return this.genderConfigs;
    }
    public void setTimeTokenConfigs(Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigs){
        this.timeTokenConfigs = timeTokenConfigs;
    }
    public Map<String, ServiceConfigResponse.TimeTokenConfig> getTimeTokenConfigs(){
        return this.timeTokenConfigs;
    }
    public ServiceConfigResponse.ConfirmDistanceConfig getConfirmDistanceConfig(){
        return this.confirmDistanceConfig;
    }
}
