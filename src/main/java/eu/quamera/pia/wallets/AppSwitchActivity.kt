package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.assertDebug
import java.lang.ref.WeakReference

abstract class AppSwitchActivity : Activity() {
    abstract val mobileWallet: MobileWallet
    private var isWaitingForRedirect = false

    /**
     * Handles the intent the activity was created with or that was delivered to onNewIntent.
     */
    private fun didReceiveIntent(intent: Intent?) {
        // Runs for both a fresh launch request and the wallet's redirect back into this activity.
        if (PiaSDK.isTransactionInProgress()) {
            finish()
        } else {
            // An intent without a result receiver is read as the wallet's redirect and reported as
            // success. With a receiver, it is a new request to open the wallet.
            if (intent?.resultReceiver() == null) {
                didOpenFromRedirect()
            } else {
                // Kept on HostApp so that a later instance, opened by the redirect without a
                // receiver, can still deliver the result.
                HostApp.resultReceiver = intent.resultReceiver()
                launchApp(intent.walletData())
            }
        }
    }

    /**
     * Called when a redirect result is received and calls the host app's redirect handler.
     *
     * @param[result] The result from the redirect.
     */
    private fun <Result : RedirectResult> launchHostActivityWith(result: Result) {
        val hostActivity = HostApp.redirectReceiverActivityName(mobileWallet, this)
        if (hostActivity != null) {
            val hostActivityClass = Class.forName(hostActivity)
            // Pass the redirect data to the host activity by starting it with an intent.
            val newIntent = Intent(this, hostActivityClass)
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The extra key includes the wallet, so the host must read it back through
            // redirectResultLaunchedBy with the same wallet.
            newIntent.setRedirectResultLaunchedBy(mobileWallet, result)

            startActivity(newIntent)
            if (HostApp.showsSDKProgressIndicator) {
                PiaSDK.addProgressIndicator(this)
            }
        }
    }

    abstract fun setAppswitchActivityContentView()

    abstract fun openApp(wallet: WalletIntentData)

    /**
     * A null wallet does nothing, and the activity stays open.
     */
    open fun launchApp(wallet: WalletIntentData?) {
        if (wallet == null) {
            return
        } else if (canOpenAppForScheme(wallet.walletURL.scheme.toString())) {
            openApp(wallet)
            // Set only after openApp returns. If openApp throws, onResume will not report an
            // interruption.
            this.isWaitingForRedirect = true
        } else {
            didFailToLaunchWalletApp(MobileWalletError.WALLET_APP_NOT_FOUND.apply {
                description = "The wallet app for scheme: ${wallet.walletURL.scheme} is not found in the device"
            })
        }
    }

    /**
     * Called when the app fails to launch the wallet app.
     *
     * @param[error] The enum case that specifies the reason the app switch could not be performed.
     */
    fun didFailToLaunchWalletApp(error: MobileWalletError) {
        dismissWithResult(MobileWalletFailure(error))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A weak reference, so the static field does not keep a finished activity alive.
        instance = WeakReference(this)

        setAppswitchActivityContentView()

        didReceiveIntent(intent)
        if (HostApp.showsSDKProgressIndicator) {
            PiaSDK.addProgressIndicator(this)
        }
        // Checked only in debug builds. In release, a missing lifecycle is skipped.
        assertDebug(intent.walletAppLifecycle() != null, "WalletAppLifecycle must be set")
        intent.walletAppLifecycle()?.launchFrom(this)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        didReceiveIntent(intent)
    }

    /**
     * Called when the activity is reached without a result receiver, i.e. through the wallet app's redirect.
     */
    private fun didOpenFromRedirect() {
        dismissWithResult(MobileWalletSuccess)
    }

    /**
     * Called when the activity resumes while still waiting for the wallet app's redirect.
     */
    open fun didInterruptRedirect() {
        dismissWithResult(MobileWalletInterruption)
    }

    /**
     * Returns the result of the redirect and dismisses self.
     *
     * @param[result] The result from the redirect.
     */
    fun <Result : RedirectResult> dismissWithResult(result: Result) {
        // Cleared first, so an onResume after dismissal does not report an interruption again.
        isWaitingForRedirect = false

        val resultReceiver = HostApp.resultReceiver
        val appSwitchListener = HostApp.appSwitchListener?.get()
        // With a listener, the result goes through the stored receiver. If that receiver is null,
        // nothing is sent. Without a listener, the host activity is started instead.
        if (appSwitchListener != null) {
            val resultData = Bundle()
            resultData.setRedirectResult(result)
            resultReceiver?.send(1004, resultData)
        } else {
            launchHostActivityWith(result)
        }
        // Runs on every path, even when no host activity name is found.
        finish()
    }

    public override fun onResume() {
        super.onResume()
        // True only after launchApp opened the wallet. Coming back here without a redirect counts
        // as an interruption.
        if (isWaitingForRedirect) {
            /*
                Will only be handled if waitingForRedirect is set in launchApp.
             */
            didInterruptRedirect()
        }
    }

    companion object {
        var instance: WeakReference<AppSwitchActivity>? = null
    }
}
