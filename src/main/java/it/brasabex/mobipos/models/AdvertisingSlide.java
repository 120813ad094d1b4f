/*
 * Mutable holder for one advertising slide: its id, the file to show, a duration and a transition
 * code, all stored as given with getters and setters and no validation.
 */
package it.brasabex.mobipos.models;

public class AdvertisingSlide {
    private int advsId, duration, transition;
    private String filename;

    /**
     * Mind the argument order: filename comes second, before the two ints duration and transition.
     */
    public AdvertisingSlide(int advsId, String filename, int duration, int transition) {
        this.advsId = advsId;
        this.filename = filename;
        this.duration = duration;
        this.transition = transition;
    }

    public int getAdvsId() {
        return advsId;
    }

    public void setAdvsId(int advsId) {
        this.advsId = advsId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTransition() {
        return transition;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }
}
