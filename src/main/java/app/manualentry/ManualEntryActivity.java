/*
 * Reads the payment's amount, currency and redirect URLs from the start intent, hosts the card
 * form fragment, and on pay posts the form's fields with the transaction ID from responseCapture.
 * The post's callback hands the response to responseHandler, which runs handle on the UI thread.
 * SUCCESS or ERROR end the screen at once; any other status opens a full-screen web view whose
 * RedirectClient ends the screen when the page navigates to the ok or cancel URL. Every exit goes
 * through finishWithResult with a ProcessResult carrying responseCapture and a PiaResult flag.
 */
package app.manualentry;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.quamera.pia.CardProcessError;
import eu.quamera.pia.PayPalError;
import eu.quamera.pia.PaymentErrorType;
import eu.quamera.pia.ProcessResult;
import eu.quamera.pia.R;
import eu.quamera.pia.WebviewError;
import eu.quamera.pia.data.model.PaymentRequest;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.PostCardDataResponse;
import eu.quamera.pia.utils.StringUtils;
import payment.PaymentFormListener;
import pia.network.PaymentApiClient;
import pia.network.PostCardCallback;
import pia.ui.PiaBaseActivity;
import pia.ui.Presenter;
import request.RequestHosts;
import request.ResponseHandlers;

/**
 * The card screen: ManualEntryFragment takes the card; on pay the card is posted to the payment
 * terminal and the terminal's answer ends the screen with its result, after the 3-D Secure (or
 * PayPal) page where the terminal sends one. Started with the payment's amount, currency and
 * redirect URLs as extras, and the RegistrationResponseCapture under ParcelableResultContract's key.
 */
public class ManualEntryActivity extends PiaBaseActivity implements PaymentFormListener {

    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_REDIRECT_URL = "redirectUrl";
    public static final String EXTRA_CANCEL_URL = "cancelUrl";

    /** Takes the terminal's answer (PostCardCallback reads it here); none once the screen is gone. */
    public ResponseHandlers.ResponseHandler responseHandler;
    private ManualEntryFragment fragment;
    private PaymentRequest paymentRequest;
    private TransactionInfo transactionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null for an absent key, so a missing extra reaches these objects as
        // null.
        paymentRequest = new PaymentRequest(getIntent().getStringExtra(EXTRA_AMOUNT), getIntent().getStringExtra(EXTRA_CURRENCY));
        transactionInfo = new TransactionInfo(getIntent().getStringExtra(EXTRA_REDIRECT_URL),
                getIntent().getStringExtra(EXTRA_CANCEL_URL));
        // After a configuration change the fragment manager restores the fragment itself, so it is
        // looked up first and a new form is added only when none is there; commitNow attaches it
        // before onCreate returns, so getPresenter can reach it at once.
        fragment = (ManualEntryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new ManualEntryFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    @Override
    public void onDestroy() {
        responseHandler = null;
        super.onDestroy();
    }

    @Override
    public Presenter getPresenter() {
        // Delegates to the fragment, so it needs onCreate to have set fragment first.
        return fragment.getPresenterInterface();
    }

    @Override
    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    @Override
    public void onFormReady(boolean ready) {
    }

    /** Posts the card; the answer comes back on the network's thread and is handled on the screen's. */
    @Override
    public void onPayClicked() {
        showProgress();
        // The API client is made lazily on the first pay and then shared through its static field.
        if (PaymentApiClient.instance == null) PaymentApiClient.instance = new PaymentApiClient();
        // The expiry is read as MM/YY: the month is the first two characters and the year
        // everything after the slash, so "07/27" gives "07" and "27".
        String expiry = fragment.getFieldText(R.id.expiry_date_et);
        // Set before the post is enqueued, so the handler exists by the time the response can come
        // back.
        responseHandler = response -> runOnUiThread(() -> handle(response));
        // With no responseCapture the post carries a null transaction ID.
        PaymentApiClient.instance.api.postCard(
                responseCapture != null ? responseCapture.getCapturedTransactionID() : null,
                StringUtils.cleanPatternFromContent(fragment.getFieldText(R.id.card_number_et)),
                expiry.substring(0, 2), expiry.substring(3),
                fragment.getFieldText(R.id.cvc_et),
                paymentRequest.getAmount(), paymentRequest.getCurrency(),
                fragment.saveCardSwitch.isChecked(),
                transactionInfo.getRedirectUrl(), transactionInfo.getCancelRedirectUrl()
        ).enqueue(new PostCardCallback(new RequestHosts.RequestHost(this), transactionInfo));
    }

    public void handle(PostCardDataResponse response) {
        dismissProgress();
        // Progress is dismissed whatever the status; every status other than SUCCESS and ERROR,
        // PAYPAL included, goes to the redirect page.
        switch (response.getStatus()) {
            case SUCCESS:
                finishWithResult(new ProcessResult.Success(responseCapture), new PiaResult(true));
                break;
            case ERROR:
                finishWithError(new CardProcessError.TerminalRequest(response.getTerminalRequestError()));
                break;
            default:
                showRedirectPage(response);
        }
    }

    private void finishWithError(PaymentErrorType error) {
        finishWithResult(new ProcessResult.Failure(responseCapture, error), new PiaResult(false));
    }

    /** The terminal's 3-D Secure page (or the PayPal URL) in a web view over the form. */
    private void showRedirectPage(PostCardDataResponse response) {
        // For PayPal the redirect field is loaded as a URL; otherwise it is the 3-D Secure HTML
        // itself, loaded with no base URL.
        boolean payPal = response.getStatus() == PostCardDataResponse.Status.PAYPAL;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new RedirectClient(response.getRedirectOkUrl(), response.getRedirectCancelUrl(), payPal));
        // Added over the activity's existing content and filling it, so the form stays underneath
        // while the page is shown.
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (payPal) {
            webView.loadUrl(response.getRedirectHtml());
        } else {
            webView.loadDataWithBaseURL(null, response.getRedirectHtml(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Ends the screen when the page redirects to the ok URL (Success with responseCode=OK, else
     * Failure) or to the cancel URL (Cancellation), or to an address a web view can't open.
     */
    public class RedirectClient extends WebViewClient {
        private final String okUrl;
        private final String cancelUrl;
        private final boolean payPal;

        RedirectClient(String okUrl, String cancelUrl, boolean payPal) {
            this.okUrl = okUrl;
            this.cancelUrl = cancelUrl;
            this.payPal = payPal;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The ok URL is tested first and matched by prefix, so query parameters after it are
            // allowed; only a responseCode of exactly OK is success, any other or a missing one is
            // a failure.
            if (okUrl != null && url.startsWith(okUrl)) {
                if ("OK".equals(Uri.parse(url).getQueryParameter("responseCode"))) {
                    finishWithResult(new ProcessResult.Success(responseCapture), new PiaResult(true));
                } else {
                    fail(new WebviewError.RedirectURLWithUnrecognizedResponseCode(url));
                }
            } else if (cancelUrl != null && url.startsWith(cancelUrl)) {
                finishWithResult(new ProcessResult.Cancellation(responseCapture, "User cancelled"), new PiaResult(false));
            } else if (!url.startsWith("http")) {
                fail(new WebviewError.UnknownRedirectURL(url));
            } else {
                // false lets the web view load the page itself; the true below stops the load
                // because the screen is ending.
                return false;
            }
            return true;
        }

        private void fail(WebviewError error) {
            // PayPal pages give a PayPalError, 3-D Secure pages a CardProcessError, both wrapping
            // the same WebviewError.
            finishWithError(payPal ? new PayPalError.Webview(error) : new CardProcessError.ThreeDSWebview(error));
        }
    }
}
