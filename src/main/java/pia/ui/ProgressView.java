/*
 * Two calls a screen implements to start and end its busy indicator.
 */
package pia.ui;

/** A screen that shows progress while a request runs. */
public interface ProgressView {

    void showProgress();

    void dismissProgress();
}
