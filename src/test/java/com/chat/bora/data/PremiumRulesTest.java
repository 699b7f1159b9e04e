/*
 * Checks the rules of ServiceConfigResponse and the two premium singletons: sorting of packs and
 * tickets, lookup of a key by its description, and when a ticket ends. CONFIG is parsed once with
 * Gson from inline JSON and shared by the tests. The singleton tests either save and restore the
 * maps they replace or reset the ticket fields they set, since later tests read the same
 * instances.
 */
package com.chat.bora.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumRulesTest {

    /**
     * Points packs b and a share ordering 2 and c has 1; tickets t2 and t3 share productId "day",
     * and t1 has no time.
     */
    static final ServiceConfigResponse CONFIG = new Gson().fromJson("{"
            + "\"pointsConfig\":{\"b\":{\"productId\":\"b\",\"ordering\":2},\"a\":{\"productId\":\"a\",\"ordering\":2},\"c\":{\"productId\":\"c\",\"ordering\":1}},"
            + "\"timeTokenConfig\":{\"t2\":{\"productId\":\"day\",\"time\":86400,\"ordering\":2},\"t1\":{\"productId\":\"hour\",\"ordering\":1},"
            + "\"t3\":{\"productId\":\"day\",\"time\":7,\"ordering\":3}},"
            + "\"genderConfig\":{\"gender_male\":{\"productDescription\":\"male\"}},"
            + "\"distanceConfig\":{\"distance_30\":{\"productDescription\":\"30\"}}}", ServiceConfigResponse.class);

    @Test // sorted getters: by ordering; equal ordering keeps both packs, each found by its key; the same productId collapses tickets
    public void sortedConfigs() {
        Map<String, ServiceConfigResponse.PointsConfig> points = CONFIG.getSortedPointsConfig();
        // c leads with ordering 1; b comes before a because that is their order in the JSON, not
        // because of their keys.
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<>(points.keySet()));
        assertEquals("a", points.get("a").getProductId());
        Map<String, ServiceConfigResponse.TimeTokenConfig> tickets = CONFIG.getSortedTimeTokenConfig();
        // Sorted, the tickets are t1 (1), t2 (2), t3 (3); t3 has the same productId as t2, so one
        // entry remains under t2's key.
        assertEquals(Arrays.asList("t1", "t2"), new ArrayList<>(tickets.keySet()));
        // 7 is t3's time, not t2's 86400: the merged entry keeps t2's key but carries t3's values.
        assertEquals(7, tickets.get("t2").getTime());
    }

    @Test // getGenderKey/getDistanceKey: the key of the config with that description, null when none has it
    public void keysByDescription() {
        PremiumFeaturesConfigData data = PremiumFeaturesConfigData.getInstance();
        Map<String, ServiceConfigResponse.GenderConfig> genders = data.getGenderConfigs();
        Map<String, ServiceConfigResponse.DistanceConfig> distances = data.getDistanceConfigs();
        // The maps in use are replaced by CONFIG's, and the saved ones are put back in finally.
        data.setGenderConfigs(CONFIG.getGenderConfig());
        data.setDistanceConfigs(CONFIG.getDistanceConfig());
        try {
            assertEquals("gender_male", data.getGenderKey("male"));
            // "random" matches no description, so the lookup gives null instead of a key.
            assertNull(data.getGenderKey("random"));
            assertEquals("distance_30", data.getDistanceKey("30"));
            assertNull(data.getDistanceKey("random"));
        } finally {
            data.setGenderConfigs(genders);
            data.setDistanceConfigs(distances);
        }
    }

    @Test // isActive: a ticket runs until startTime plus its duration in seconds, not after
    public void ticketEnds() {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        data.setDuration(60);
        // 60 s is 60000 ms; starting 59000 ms ago leaves 1 s, and 60001 ms ago is 1 ms past the
        // end.
        data.setStartTime(System.currentTimeMillis() - 59000);
        assertTrue(data.isActive());
        data.setStartTime(System.currentTimeMillis() - 60001);
        assertFalse(data.isActive());
        // The shared instance is reset so the tickets in other tests start from an ended one.
        data.setDuration(0);
        data.setStartTime(0);
    }
}
