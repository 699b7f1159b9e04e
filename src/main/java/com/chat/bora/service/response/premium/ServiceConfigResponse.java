/*
 * Gson parses the product catalogue JSON into four keyed maps of items and one confirm-distance
 * item, all exposed read-only through Lombok getters. The points and time-token maps can also be
 * copied into new TreeMaps on each call. Their key order comes from inner comparators that look up
 * each key's entry in the parsed map and compare its ordering value. The parsed maps are only
 * read, never changed.
 */
package com.chat.bora.service.response.premium;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Response for the service config - this provides all the buyable products, what they are, how much they cost, and how they are ordered.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ServiceConfigResponse {

    /**
     * Map keys are the JSON object's own keys, and the sorted getters use them to look up each
     * entry.
     */
    @SerializedName("pointsConfig")
    private Map<String, PointsConfig> pointsConfig;

    @SerializedName("timeTokenConfig")
    private Map<String, TimeTokenConfig> timeTokenConfig;

    @SerializedName("distanceConfig")
    private Map<String, DistanceConfig> distanceConfig;

    @SerializedName("genderConfig")
    private Map<String, GenderConfig> genderConfig;

    @SerializedName("confirmDistanceConfig")
    private ConfirmDistanceConfig confirmDistanceConfig;

    /**
     *
     * @return The points config, sorted by ordering.
     */
    public Map<String, PointsConfig> getSortedPointsConfig() {

        // The comparator keeps the parsed map because TreeMap hands it only keys, and it must
        // fetch each key's ordering from that map.
        PointsComparator pointsComparator = new PointsComparator(pointsConfig);
        TreeMap<String, PointsConfig> sorted = new TreeMap<>(pointsComparator);
        // putAll throws NullPointerException if pointsConfig was absent from the JSON. Keys with
        // orderings 2, 1 and 3 iterate as 1, 2, 3.
        sorted.putAll(pointsConfig);

        return sorted;
    }

    /**
     *
     * @return The time token config, sorted by ordering; entries with the same product id count as equal
     */
    public Map<String, TimeTokenConfig> getSortedTimeTokenConfig() {

        TimeTokenComparator timeTokenComparator = new TimeTokenComparator(timeTokenConfig);
        TreeMap<String, TimeTokenConfig> sorted = new TreeMap<>(timeTokenComparator);
        // When a later entry's product id matches an earlier one, TreeMap replaces the value but
        // keeps the earlier key, so the result holds one entry per product id.
        sorted.putAll(timeTokenConfig);

        return sorted;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class PointsConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("points")
        private String points;

        @SerializedName("price")
        private String price;

        @SerializedName("googlePlayProductId")
        private String googlePlayProductId;


        /**
         * Sort key read by PointsComparator, where lower values come first.
         */
        @SerializedName("ordering")
        private int ordering;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class TimeTokenConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("time")
        private long time;

        @SerializedName("pointsRequired")
        private long pointsRequired;

        /**
         * Sort key for TimeTokenComparator, used only when product ids differ.
         */
        @SerializedName("ordering")
        private int ordering;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class DistanceConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class GenderConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class ConfirmDistanceConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }

    /**
     * Sorts by ordering; never reports two keys as equal.
     */
    class PointsComparator implements Comparator {

        Map<String, PointsConfig> configs;

        public PointsComparator(Map<String, PointsConfig> configs) {
            this.configs = configs;
        }

        public int comparePoints(String a, String b) {
            // The same key is equal, so that get finds its entry.
            if(a.equals(b)) {
                return 0;
            }
            // A tie in ordering returns 1, so both entries stay in the TreeMap rather than one
            // overwriting the other. Both keys must be in configs, or get returns null and this
            // line throws NullPointerException.
            if(configs.get(a).getOrdering() >= configs.get(b).getOrdering()) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator interface passes Object, so keys are cast to String, and a
            // non-String key throws ClassCastException.
            return comparePoints((String)o1, (String)o2);
        }
    };

    /**
     * Sorts priority in the following order:
     * First: Product Id (same id counts as equal)
     * Next: Ordering
     */
    class TimeTokenComparator implements Comparator {

        Map<String, TimeTokenConfig> configs;

        public TimeTokenComparator(Map<String, TimeTokenConfig> configs) {
            this.configs = configs;
        }

        public int compareOrdering(String a, String b) {
            // Matching product ids return 0 before ordering is checked, so keys with id "x" and
            // orderings 1 and 5 count as one key.
            if(configs.get(a).getProductId().equals(configs.get(b).getProductId())){
                return 0;
            }else if(configs.get(a).getOrdering() >= configs.get(b).getOrdering()) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareOrdering((String)o1, (String)o2);
        }
    };
}
