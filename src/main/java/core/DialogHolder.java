/*
 * One public, mutable reference to a screen's progress dialog, null until assigned.
 */
package core;

import progress.ProgressDialog;

/** The progress dialog a screen shows, kept to dismiss it. */
public class DialogHolder {
    public ProgressDialog progressDialog;
}
