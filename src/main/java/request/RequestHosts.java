/*
 * Wraps the card activity as a PostCardHost, so a posting request can carry a public reference to
 * that screen; the outer class has a private constructor and only groups the wrapper.
 */
package request;

import app.manualentry.ManualEntryActivity;
import pia.network.PostCardHost;

/** The screens requests answer to. */
public final class RequestHosts {

    private RequestHosts() {
    }

    /** A request made by the card screen: the answer goes to the screen's current response handler. */
    public static final class RequestHost implements PostCardHost {
        public final ManualEntryActivity owner;

        public RequestHost(ManualEntryActivity owner) {
            this.owner = owner;
        }
    }
}
