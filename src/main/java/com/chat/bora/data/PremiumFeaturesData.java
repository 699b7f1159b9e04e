/*
 * Tracks the timing of the premium service in use through one shared instance: callers set a start
 * time and a duration, then ask isActive whether that window is still open.
 */
package com.chat.bora.data;

/**
 * This data class is used to store the progress/current state for the premium service currently chatting.
 */

public class PremiumFeaturesData {

       private static PremiumFeaturesData instance;

    private long duration; // seconds
    private long startTime; // milliseconds
    private long pausedTime;

    public static PremiumFeaturesData getInstance() {
        if (instance == null) {
            synchronized (PremiumFeaturesData.class) {
                if (instance == null) {
                    instance = new PremiumFeaturesData();
                    instance.duration = 0;
                    instance.pausedTime = 0;
                    instance = new PremiumFeaturesData();

                }
            }
        }
        return instance;
    }

    public void setDuration(long duration){this.duration = duration;}


    public void setPausedTime(long pausedTime){
        this.pausedTime = pausedTime;
    }

    /**
     * Compares elapsed milliseconds with the duration converted from seconds; with startTime 10000
     * and duration 5 it is true while the clock reads up to 15000 ms and false after, and with
     * both fields still zero it is false.
     */
    public boolean isActive(){
        return System.currentTimeMillis() - startTime - duration *1000 <= 0;
    }

    public long getDuration(){
        return duration;
    }



    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getPausedTime(){
        return pausedTime;
    }

    public long getStartTime(){
        return  startTime;
    }
}
