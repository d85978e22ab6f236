/*
 * Base activity for the SDK's screens. It registers itself as PiaSDK's current activity in
 * onCreate and clears that on finish and on destroy. It forwards onResume, onPause and onStop to a
 * Presenter supplied by the subclass, and shows or dismisses a progress dialog kept in a
 * DialogHolder. finishWithResult builds the activity result in one of two forms, chosen by whether
 * the launching intent carried a RegistrationResponseCapture. A back press finishes as a
 * cancellation.
 */
package pia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.reference.ParcelableResultContract;
import eu.quamera.pia.ProcessResult;
import eu.quamera.pia.card.RegistrationResponseCapture;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.PiaSDK;
import core.DialogHolder;
import progress.ProgressDialog;

public abstract class PiaBaseActivity extends AppCompatActivity implements ProgressView {

    /**
     * Created in onCreate, so showProgress and dismissProgress must not run before it. It holds
     * the dialog that showProgress created most recently.
     */
    public DialogHolder progressDialogHolder;

    /**
     * Read from the launching intent; it stays null when that extra is absent, which selects the
     * simple PiaResult form of the result.
     */
    public RegistrationResponseCapture responseCapture;

    public abstract Presenter getPresenter();

    @Override
    public void onBackPressed() {
        // finishWithResult sets the result and calls finish before the default back handling runs.
        ProcessResult.Cancellation cancellationResult = new ProcessResult.Cancellation(responseCapture, "User cancelled");
        PiaResult piaResult = new PiaResult(false);
        finishWithResult(cancellationResult, piaResult);
        super.onBackPressed();
    }

    public void finishWithResult(ProcessResult result, PiaResult piaResult) {
        Pair<Integer, Intent> activityResult;
        boolean capturedInteraction = responseCapture != null;
        Intent resultIntent = new Intent();
        if (capturedInteraction) {
            // With a capture, the ProcessResult goes under the contract key and the code is
            // RESULT_OK even for a cancellation.
            resultIntent.putExtra(ParcelableResultContract.getKey(), result);
            activityResult = Pair.create(RESULT_OK, resultIntent);
        } else {
            // Simple flow with PiaResult only
            resultIntent.putExtra("BUNDLE_COMPLETE_RESULT", piaResult);
            if (result instanceof ProcessResult.Cancellation) {
                // Without a capture, a cancellation returns RESULT_CANCELED with no intent, so the
                // piaResult extra put above is not delivered.
                activityResult = Pair.create(RESULT_CANCELED, null);
            } else {
                activityResult = Pair.create(RESULT_OK, resultIntent);
            }
        }
        setResult(activityResult.first, activityResult.second);
        // Cleared here as well as in onDestroy, so PiaSDK stops pointing at this activity as soon
        // as it finishes.
        PiaSDK.setCurrentRunningActivity(null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogHolder = new DialogHolder();
        PiaSDK.setCurrentRunningActivity(this);
        responseCapture = getIntent().getParcelableExtra(ParcelableResultContract.getKey());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PiaSDK.setCurrentRunningActivity(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // attach runs on every resume, not only the first, so the presenter is re-attached after
        // each pause.
        this.getPresenter().attach(this);
    }

    @Override
    public final void onPause() {
        this.getPresenter().pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        this.getPresenter().stop();
        super.onStop();
    }

    @Override
    public final void showProgress() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Each call stores a new dialog in the holder. An earlier dialog that is still showing is
        // no longer referenced, and dismissProgress cannot reach it.
        if (supportFragmentManager != null) {
            (progressDialogHolder.progressDialog = new ProgressDialog()).show(supportFragmentManager, "progressDialog");
        }
    }

    @Override
    public final void dismissProgress() {
        ProgressDialog progressDialog = progressDialogHolder.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public interface ProgressListener {
        void onHide();
        void onShow();
    }
}
