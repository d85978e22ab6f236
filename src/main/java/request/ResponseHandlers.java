/*
 * Groups the callback that takes a PostCardDataResponse; the private constructor keeps anyone from
 * creating the outer class.
 */
package request;

import eu.quamera.pia.network.model.PostCardDataResponse;

/** What takes the terminal's answer to a request. */
public final class ResponseHandlers {

    private ResponseHandlers() {
    }

    public interface ResponseHandler {
        void handle(PostCardDataResponse response);
    }
}
