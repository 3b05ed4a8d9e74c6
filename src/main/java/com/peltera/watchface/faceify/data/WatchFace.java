package com.peltera.watchface.faceify.data;

/**
 * One line of the other-watch-faces list: name, screenshot address, store address
 * (market://details?id=...), featured flag, animated GIF address and whether it can be had now.
 */
public class WatchFace {
    private String name;
    private String screenshot;
    private String playUrl;
    private boolean feature;
    private String animatedGif;
    private boolean availableNow;

    // A line without the sixth field is available now.
    public WatchFace(String name, String screenshot, String playUrl, boolean feature, String animatedGif) {
        this(name, screenshot, playUrl, feature, animatedGif, true);
    }

    public WatchFace(String name, String screenshot, String playUrl, boolean feature, String animatedGif, boolean availableNow) {
        this.name = name;
        this.screenshot = screenshot;
        this.playUrl = playUrl;
        this.feature = feature;
        this.animatedGif = animatedGif;
        this.availableNow = availableNow;
    }

    public String getName() {
        return name;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isFeature() {
        return feature;
    }

    public String getAnimatedGif() {
        return animatedGif;
    }

    public boolean isAvailableNow() {
        return availableNow;
    }
}
