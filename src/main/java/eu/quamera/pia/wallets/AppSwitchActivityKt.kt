/*
 * Checks whether a wallet app is installed, and stores or reads values in Intents and Bundles
 * under fixed keys. Each getter and setter pair shares one key, so a value written with a setter
 * is read back only by its matching getter. From API level Tiramisu onward, Parcelable reads use
 * the typed lookup; older levels use the deprecated untyped call. canOpenAppForWallet checks the
 * URL scheme for the two MobilePay wallets and the installed package for every other wallet.
 */
@file:JvmName("AppSwitchActivityKt")

package eu.quamera.pia.wallets

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver

fun Context.canOpenAppForScheme(scheme: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("$scheme://")
    }
    val matchingActivities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.queryIntentActivities(
            intent,
            PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    }
    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, so an empty list
    // means no app can open the scheme this way.
    return matchingActivities.isNotEmpty()
}

fun Context.canOpenAppForWallet(wallet: MobileWallet): Boolean {
    // MobilePay wallets are looked up by URL scheme, other wallets by package name.
    if (wallet == MobileWallet.MOBILEPAY || wallet == MobileWallet.MOBILEPAY_TEST) {
        return canOpenAppForScheme(wallet.scheme)
    } else {
        // Here wallet.scheme is used as a package name; getPackageInfo throws when that package is
        // missing, and tryOrNull turns this into null, giving false.
        return tryOrNull {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(wallet.scheme, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(wallet.scheme, 0)
            }
        } != null
    }
}

/**
 * Parcelable utilities
 */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable(key)
}

inline fun <reified T : Parcelable> Intent.parcelableExtra(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra(key)
}

/**
 * AppSwitch extensions
 */
private val redirectResultKey = "redirectResultKey"
fun Bundle.redirectResult(): RedirectResult? = when {
    // On older levels the value is read untyped, and the safe cast yields null if the stored
    // object is not a RedirectResult.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(redirectResultKey, RedirectResult::class.java)
    else -> @Suppress("DEPRECATION") getParcelable<Parcelable>(redirectResultKey)
} as? RedirectResult
fun Bundle.setRedirectResult(result: RedirectResult) = putParcelable(redirectResultKey, result)

val LAUNCHER_REDIRECT_INTENT_KEY = "LAUNCHER_REDIRECT_INTENT_KEY"
/**
 * The key ends with the wallet's string form, so results for different wallets do not overwrite
 * each other; reading needs the same wallet used when writing.
 */
fun Intent.redirectResultLaunchedBy(wallet: MobileWallet)= parcelableExtra<RedirectResult>(LAUNCHER_REDIRECT_INTENT_KEY + "_" + wallet)
fun Intent.setRedirectResultLaunchedBy(wallet: MobileWallet, result: RedirectResult) {
    putExtra(LAUNCHER_REDIRECT_INTENT_KEY + "_" + wallet, result)
}

private val resultReceiverKey = "resultReceiverKey"
fun Intent.resultReceiver(): ResultReceiver? = parcelableExtra<ResultReceiver>(resultReceiverKey)
fun Intent.setResultReceiver(receiver: ResultReceiver) {
    putExtra(resultReceiverKey, receiver)
}

private val walletAppLifecycleKey = "walletAppLifecycleKey"
fun Intent.walletAppLifecycle(): WalletAppLifecycle? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(walletAppLifecycleKey, WalletAppLifecycle::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra<Parcelable>(walletAppLifecycleKey)
} as? WalletAppLifecycle
fun Intent.setWalletAppLifecycle(walletAppLifecycle: WalletAppLifecycle) {
    putExtra(walletAppLifecycleKey, walletAppLifecycle)
}

private val walletDataKey = "WalletIntentData"
fun Intent.walletData(): WalletIntentData? = parcelableExtra<WalletIntentData>(walletDataKey)
fun Intent.setWalletData(walletData: WalletIntentData) {
    putExtra(walletDataKey, walletData)
}

/**
 * Catches every Throwable, errors included, and returns null; a null returned by the expression
 * itself looks the same to callers.
 */
inline fun <T> tryOrNull(expression: () -> T): T? = try {
    expression()
} catch (e: Throwable) {
    null
}
