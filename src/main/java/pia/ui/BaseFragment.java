/*
 * Every concrete screen part must hand out its presenter through getPresenterInterface.
 */
package pia.ui;

import androidx.fragment.app.Fragment;

/** A screen part of the SDK: its host activity attaches, pauses and stops the fragment's presenter. */
public abstract class BaseFragment extends Fragment {

    public abstract Presenter getPresenterInterface();
}
