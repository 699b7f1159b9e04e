package com.chat.bora.service;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class used to get any retrofit requests/methods a hashmap that contains the header params for every API call
 */

public class HeaderUtil {

    public static Map<String, String>headers=new HashMap<String, String>();

    public static Map<String, String> getHeaders(){
        return headers;
    }
}
