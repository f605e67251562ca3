/*
 * Reports the position of the clicked item in the slide menu.
 */
package com.calriren.dailygroc.callback;

public interface SlideMenuCallback {
    void onSlideMenuItemClicked(int position);
}
