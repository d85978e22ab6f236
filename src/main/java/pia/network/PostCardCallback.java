/*
 * Turns the outcome of a card-data post into a PostCardDataResponse and hands it to the response
 * handler of the host's owner, if one is set. onFailure always reports a networking error.
 * onResponse sorts a reply into one of four cases: 3-D Secure HTML, a PayPal redirect, a success
 * or error redirect back to the transaction's URLs, or an error. Any reply still without a status
 * at the end becomes a bad-request error. host must be a RequestHosts.RequestHost at run time,
 * since every delivery casts it.
 */
package pia.network;

import android.net.Uri;
import android.util.Log;

import eu.quamera.pia.TerminalRequestError;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.PostCardDataResponse;
import eu.quamera.pia.utils.LogUtils;

import request.RequestHosts;
import request.ResponseHandlers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PostCardCallback implements Callback {

    /**
     * Uses PaymentApiClient's simple name, so this callback's log lines appear under the tag
     * "PaymentApiClient".
     */
    public static final String TAG = PaymentApiClient.class.getSimpleName();

    public final PostCardHost host;

    public final TransactionInfo transactionInfo;

    public PostCardCallback(RequestHosts.RequestHost host, TransactionInfo transactionInfo) {
        this.host = host;
        this.transactionInfo = transactionInfo;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        LogUtils.logE(TAG, "[onFailure] [throwable:" + (throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getSimpleName() + "]"));

        PostCardDataResponse postCardDataResponse = new PostCardDataResponse();
        postCardDataResponse.setStatus(PostCardDataResponse.Status.ERROR);
        // The PiaError carries a REQUEST_FAILED code, and the throwable is kept inside
        // TerminalRequestError.Networking.
        postCardDataResponse.setError(new PiaError(PiaErrorCode.REQUEST_FAILED), new TerminalRequestError.Networking(throwable));
        RequestHosts.RequestHost requestHost = (RequestHosts.RequestHost) host;
        Log.d(TAG, "[onResponse] [response:" + postCardDataResponse + "]");
        // When the owner has no handler, the response is only logged and then dropped.
        ResponseHandlers.ResponseHandler responseHandler = requestHost.owner.responseHandler;
        if (responseHandler != null) {
            responseHandler.handle(postCardDataResponse);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        PostCardDataResponse postCardDataResponse = new PostCardDataResponse();

        // Successful means a 2xx status code. Other codes, including 302 because redirects are not
        // followed, go to the else branch.
        if (response.isSuccessful()) {
            // A 2xx body that is null or contains the text "error" anywhere is treated as an
            // error. Any other body is taken as 3-D Secure HTML.
            if (response.body() == null || ((String) response.body()).contains("error")) {
                LogUtils.logE(TAG, "[onResponse] [response:" + "Unexpected error" + "]");

                postCardDataResponse.setStatus(PostCardDataResponse.Status.ERROR);
                if (response.body() != null && ((String) response.body()).contains("error")) {
                    // The body is parsed as a URI to read its "error" query parameter, which is
                    // null if absent or if the body is no hierarchical URI.
                    Uri urlData = Uri.parse(((String) response.body()));
                    // For example, a body whose query is error=declined produces a GENERIC_ERROR
                    // with the message "declined".
                    postCardDataResponse.setError(
                            new PiaError(
                                    PiaErrorCode.GENERIC_ERROR,
                                    urlData.isOpaque() ? null : urlData.getQueryParameter("error")
                            ),
                            new TerminalRequestError.ResponseContainsError(response.toString())
                    );
                } else {
                    // Reached only when the body is null; the error message then holds
                    // response.toString().
                    postCardDataResponse.setError(new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                                    new TerminalRequestError.ResponseContainsError(response.toString()));
                }
            } else {
                LogUtils.logD(TAG, "[onResponse] [response:" + response.body() + "]");
                String redirectHtml = (String) response.body();
                // The 3-D Secure status carries the body as HTML, together with the transaction's
                // OK and cancel URLs so the redirect can be recognised later.
                postCardDataResponse.setStatus(PostCardDataResponse.Status.THREEDSECURE);
                postCardDataResponse.setRedirectHtml(redirectHtml);
                LogUtils.logI("PostDataRedirectURL" + transactionInfo.getRedirectUrl());
                postCardDataResponse.setRedirectOkUrl(transactionInfo.getRedirectUrl());
                postCardDataResponse.setRedirectCancelUrl(transactionInfo.getCancelRedirectUrl());
            }
        } else {
            // Of the non-2xx replies, only a 302 with a Location header is examined. Every other
            // code leaves the status null for the fallback below.
            if (response.code() == 302 && response.headers() != null && response.headers().get("Location") != null) {

                Uri urlData = Uri.parse(response.headers().get("Location"));
                LogUtils.logD(TAG, "[onResponse] [Location:" + urlData.toString() + "]");
                // The host check ignores case, but "_express-checkout" must match exactly.
                if (urlData.toString().toLowerCase().contains("paypal.com") && urlData.toString().contains("_express-checkout")) {
                    postCardDataResponse.setStatus(PostCardDataResponse.Status.PAYPAL);
                    // The PayPal Location URL is stored in the redirect-HTML slot, not as HTML.
                    postCardDataResponse.setRedirectHtml(urlData.toString());
                    postCardDataResponse.setRedirectOkUrl(transactionInfo.getRedirectUrl());
                    postCardDataResponse.setRedirectCancelUrl(transactionInfo.getCancelRedirectUrl());
                } else if ((transactionInfo.getRedirectUrl() != null && urlData.toString().contains(transactionInfo.getRedirectUrl())) || (transactionInfo.getCancelRedirectUrl() != null && urlData.toString().contains(transactionInfo.getCancelRedirectUrl()))) {
                    // Only a responseCode query parameter exactly equal to "OK" counts as success.
                    // A missing or different value gives an UnrecognizedRedirectURL error, which
                    // carries the OK URL, or the cancel URL when the OK URL is null.
                    if ("OK".equals(urlData.getQueryParameter("responseCode"))) {
                        postCardDataResponse.setStatus(PostCardDataResponse.Status.SUCCESS);
                    } else {
                        postCardDataResponse.setStatus(PostCardDataResponse.Status.ERROR);
                        postCardDataResponse.setError(
                                new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                                new TerminalRequestError.UnrecognizedRedirectURL(urlData, transactionInfo.getRedirectUrl() != null ? transactionInfo.getRedirectUrl() : transactionInfo.getCancelRedirectUrl(), response.toString())
                        );
                    }
                }
            }
        }
        // The status is still null for a non-302 failure, a 302 without Location, or a Location
        // that matches nothing. These become a BadRequest error carrying the HTTP code.
        if (postCardDataResponse.getStatus() == null) {
            postCardDataResponse.setStatus(PostCardDataResponse.Status.ERROR);
            postCardDataResponse.setError(new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, response.toString()),
                    new TerminalRequestError.BadRequest(response.code(), response.toString()));
            RequestHosts.RequestHost requestHost = (RequestHosts.RequestHost) host;
            Log.d(TAG, "[onResponse] [response:" + postCardDataResponse + "]");
            ResponseHandlers.ResponseHandler responseHandler = requestHost.owner.responseHandler;
            if (responseHandler != null) {
                responseHandler.handle(postCardDataResponse);
            }
        } else {
            RequestHosts.RequestHost requestHost = (RequestHosts.RequestHost) host;
            Log.d(TAG, "[onResponse] [response:" + postCardDataResponse + "]");
            ResponseHandlers.ResponseHandler responseHandler = requestHost.owner.responseHandler;
            if (responseHandler != null) {
                responseHandler.handle(postCardDataResponse);
            }
        }
    }
}
