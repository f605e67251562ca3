// Stand-in for com.takusemba.spotlight.OnTargetStateChangedListener of the Spotlight 1.x library
// (not served by any registry here): told when a target is spotlighted and when it is left.
package com.takusemba.spotlight;

public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
