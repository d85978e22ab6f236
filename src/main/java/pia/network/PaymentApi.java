/*
 * A Retrofit interface for one form-encoded POST to the path terminal/card, which is resolved
 * against the client's base URL.
 */
package pia.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The payment terminal: the card post. The body comes back as text (see PostCardCallback). */
public interface PaymentApi {

    /**
     * Every argument becomes a form field; Retrofit writes saveCard as "true" or "false" and
     * leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("terminal/card")
    Call<String> postCard(@Field("transactionId") String transactionId,
                          @Field("cardNumber") String cardNumber,
                          @Field("expiryMonth") String expiryMonth,
                          @Field("expiryYear") String expiryYear,
                          @Field("securityCode") String securityCode,
                          @Field("amount") String amount,
                          @Field("currency") String currency,
                          @Field("saveCard") boolean saveCard,
                          @Field("redirectUrl") String redirectUrl,
                          @Field("cancelUrl") String cancelUrl);
}
