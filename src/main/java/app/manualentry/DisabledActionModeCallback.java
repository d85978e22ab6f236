/*
 * Returns false from onCreateActionMode, which tells Android to abort the action mode, so no
 * selection toolbar appears and the other callbacks are not reached for it.
 */
package app.manualentry;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** Refuses the text selection menu (copy, paste...) on the card number. */
public class DisabledActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
