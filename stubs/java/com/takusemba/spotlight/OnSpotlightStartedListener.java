// Stand-in for com.takusemba.spotlight.OnSpotlightStartedListener of the Spotlight 1.x library (not
// served by any registry here): told when the spotlight overlay is shown.
package com.takusemba.spotlight;

public interface OnSpotlightStartedListener {
    void onStarted();
}
