// Stand-in for com.takusemba.spotlight.SimpleTarget of the Spotlight 1.x library (not served by any
// registry here): a view to spotlight, the circle's radius, a title and a description.
package com.takusemba.spotlight;

import android.app.Activity;
import android.view.View;

public class SimpleTarget {
    final View point;
    final float radius;
    final String title;
    final String description;
    final OnTargetStateChangedListener<SimpleTarget> listener;

    private SimpleTarget(Builder builder) {
        point = builder.point;
        radius = builder.radius;
        title = builder.title;
        description = builder.description;
        listener = builder.listener;
    }

    public static class Builder {
        private View point;
        private float radius;
        private String title = "";
        private String description = "";
        private OnTargetStateChangedListener<SimpleTarget> listener;

        public Builder(Activity activity) {
            radius = 100 * activity.getResources().getDisplayMetrics().density;
        }

        /** The view whose centre the circle surrounds. */
        public Builder setPoint(View view) {
            point = view;
            return this;
        }

        /** Radius of the clear circle, in pixels (100dp when not set). */
        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<SimpleTarget> listener) {
            this.listener = listener;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(this);
        }
    }
}
