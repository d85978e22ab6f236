/*
 * Receives the lifecycle from PiaBaseActivity: attach in onResume, pause in onPause, stop in
 * onStop.
 */
package pia.ui;

public interface Presenter {

    void pause();
    void attach(ProgressView progressView);
    void stop();

}
