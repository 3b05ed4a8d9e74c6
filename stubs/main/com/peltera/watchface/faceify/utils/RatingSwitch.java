// Stand-in for the maker's server that says whether the rating row may show.
package com.peltera.watchface.faceify.utils;

/**
 * Tells whether the rating row may be shown for an app. The answer would come from the maker's
 * server; there is no such server here, so the answer is always that it may.
 */
public class RatingSwitch {

    public interface ShowFeedbackListener {
        void gotShowRating(boolean showRating);
    }

    public RatingSwitch(String appName, ShowFeedbackListener listener) {
        listener.gotShowRating(true);
    }
}
