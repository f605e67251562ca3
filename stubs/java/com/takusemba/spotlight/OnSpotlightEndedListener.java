// Stand-in for com.takusemba.spotlight.OnSpotlightEndedListener of the Spotlight 1.x library (not
// served by any registry here): told when the overlay is removed after the last target.
package com.takusemba.spotlight;

public interface OnSpotlightEndedListener {
    void onEnded();
}
