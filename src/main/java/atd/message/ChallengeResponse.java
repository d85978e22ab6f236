/*
 * Holds a parsed challenge response message: the constructor reads the A-to-S counter, the
 * completion indicator, the transaction status and, only when the indicator reports completion,
 * extra data from a JsonObject. Every public accessor and both overrides wrap this instance in an
 * Object array and call dispatch, which picks a private static worker by the sum of two selector
 * integers. The workers read or reset the instance fields and also rewrite the static guardCounter
 * and guardState, so calls on any instance change values shared by all instances. Call order
 * matters: clear sets completionIndicator and transactionStatus to null, and the workers behind
 * isChallengeFinished and getTransactionStatus call methods on those fields.
 */
package atd.message;

import atd.exception.MessageParseException;
import atd.field.MessageField;
import atd.json.JsonFields;
import atd.value.CompletionIndicator;
import atd.value.TransactionStatus;
import kotlinx.serialization.json.JsonObject;

public final class ChallengeResponse extends JsonMessage {
    // Opaque counters updated on each call; their parity decides some results and throws.
    private static int guardCounter = 1;
    private static int guardState;

    /**
     * Taken from the ACS_COUNTER_A_TO_S integer field; clear resets it to zero.
     */
    private int counterAToS;

    /**
     * Decides how strictly the transaction status is read and whether extra data is parsed at all.
     */
    private CompletionIndicator completionIndicator;

    private TransactionStatus transactionStatus;

    /**
     * Null unless the completion indicator reported completion, and null again after clear.
     */
    private ExtraData extraData;

    // Routes a call by the sum of the two selector arguments; the salt does not change the route.
    public static Object dispatch(Object[] args, int selectorA, int selectorB, int salt) {
        int notA = ~selectorA;
        int neitherBits = ~(selectorA | selectorB);
        boolean falseValue = false;
        Object result;
        // The three bitwise groups add up to selectorA + selectorB, so the -375 and 376 weights
        // cancel and the switch sees the plain sum; for example readField passes -455933848 and
        // 455933851, giving case 3.
        switch (selectorA * -375 + selectorB * -375 + (~(~selectorB | notA) | salt | neitherBits) * 376
                + (~(selectorA | ~salt) | neitherBits) * -376 + (~(notA | salt) | selectorB) * 376) {
            case 1:
                result = clearState(args);
                break;
            case 2:
                result = readExtraData(args);
                break;
            case 3:
                result = readTextValue(args);
                break;
            case 4:
                result = readCounter(args);
                break;
            case 5:
                {
                    // Selector sum 5, used by isChallengeFinished; the returned value is the
                    // indicator's isFinished result, and the counter arithmetic around it does not
                    // change what is returned.
                    ChallengeResponse message = (ChallengeResponse) args[0];
                    int state = ChallengeResponse.guardState;
                    int xorPart = state ^ 0x61;
                    int carry = (state & 0x61) << 1;
                    int next = ((xorPart | carry) << 1) - (carry ^ xorPart);
                    guardCounter = next % 128;
                    int parity = next % 2;
                    boolean finished = message.completionIndicator.isFinished();
                    int laterState = ChallengeResponse.guardState;
                    int shared = laterState & 0x27;
                    int after = ((laterState | 0x27) & ~shared) - ~(shared << 1) - 1;
                    guardCounter = after % 128;
                    int afterParity = after % 2;
                    result = finished;
                    break;
                }
            case 6:
                result = readTransactionStatus(args);
                break;
            default:
                {
                    // Selector sum 0, used by isFinal. Since (c & m) + (c | m) equals c + m, next
                    // is guardCounter + 71 and the result is true only when that is even; with the
                    // initial guardCounter of 1 it is 72, so true. The message's fields play no
                    // part.
                    ChallengeResponse message = (ChallengeResponse) args[0];
                    int counter = guardCounter;
                    int next = (counter & 0x48) + (counter | 0x48) - 1;
                    ChallengeResponse.guardState = next % 128;
                    result = next % 2 == 0 ? true : falseValue;
                    break;
                }
        }
        return result;
    }

    ChallengeResponse(JsonObject jsonObject) throws MessageParseException {
        super(jsonObject);
        this.counterAToS = ((Integer) JsonFields.readInteger(jsonObject, MessageField.ACS_COUNTER_A_TO_S).getValue()).intValue();
        MessageField completionField = MessageField.CHALLENGE_COMPLETION_INDICATOR;
        // The field constant is passed to fromValue along with the raw string.
        this.completionIndicator = CompletionIndicator.fromValue((String) JsonFields.readString(jsonObject, completionField).getValue(), completionField);
        ExtraData parsedExtraData = null;
        // A complete response has its status read with readStrictString, any other with
        // readString; the same isComplete check below decides whether extra data is parsed.
        this.transactionStatus = TransactionStatus.fromValue(this.completionIndicator.isComplete()
                ? (String) JsonFields.readStrictString(jsonObject, MessageField.TRANSACTION_STATUS).getValue()
                : (String) JsonFields.readString(jsonObject, MessageField.TRANSACTION_STATUS).getValue());
        if (this.completionIndicator.isComplete()) {
            parsedExtraData = ExtraData.fromJson(jsonObject);
        }
        // Assigned once so that extraData is null for a response that is not complete.
        this.extraData = parsedExtraData;
    }

    /**
     * Selector sum 4, behind getAcsCounterAToS; the int is autoboxed to Integer for the Object
     * return and unboxed again by the caller.
     */
    private static Object readCounter(Object[] args) {
        ChallengeResponse message = (ChallengeResponse) args[0];
        int counter = guardCounter;
        int next = (-1 << 1) - (0xffffffff ^ ((counter | 0x48) << 1) - (counter ^ 0x48));
        guardState = next % 128;
        int parity = next % 2;
        int counterAToS = message.counterAToS;
        if (parity != 0) {
            throw null;
        }
        return counterAToS;
    }

    /**
     * Selector sum 6; returns the status's string value, not the TransactionStatus object.
     */
    private static Object readTransactionStatus(Object[] args) {
        ChallengeResponse message = (ChallengeResponse) args[0];
        int counter = guardCounter;
        int xorPart = counter ^ 0x79;
        int next = ((counter & 0x79 | xorPart) << 1) - xorPart;
        ChallengeResponse.guardState = next % 128;
        int parity = next % 2;
        String status = message.transactionStatus.getValue();
        int state = ChallengeResponse.guardState;
        int after = (state & 0x22) + (state | 0x22) - 1;
        guardCounter = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return status;
    }

    /**
     * Selector sum 2; the returned ExtraData is null when the response was not complete or has
     * been cleared.
     */
    private static Object readExtraData(Object[] args) {
        ChallengeResponse message = (ChallengeResponse) args[0];
        int counter = guardCounter;
        int shifted = counter + 90;
        int next = ~shifted + (shifted << 1);
        guardState = next % 128;
        int parity = next % 2;
        ExtraData extraData = message.extraData;
        int after = counter + 117;
        guardState = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return extraData;
    }

    /**
     * Selector sum 1, behind clear. Base-class state is cleared first, then each field is reset;
     * extraData gets its own clear call before the reference is dropped.
     */
    private static Object clearState(Object[] args) {
        ChallengeResponse message = (ChallengeResponse) args[0];
        int state = ChallengeResponse.guardState;
        int entry = (state ^ 0x5b) + ((state & 0x5b) << 1);
        guardCounter = entry % 128;
        int entryParity = entry % 2;
        message.superClear();
        message.counterAToS = 0;
        message.completionIndicator = null;
        message.transactionStatus = null;
        ExtraData extraData = message.extraData;
        // Null extraData, from an incomplete response or an earlier clear, skips this whole block.
        if (extraData != null) {
            int counter = guardCounter;
            int xorPart = counter ^ 0x41;
            int carry = (counter & 0x41) << 1;
            int next = ((xorPart | carry) << 1) - (carry ^ xorPart);
            ChallengeResponse.guardState = next % 128;
            if (next % 2 != 0) {
                extraData.clear();
                message.extraData = null;
                int trap = 96 / 0;
            } else {
                extraData.clear();
                message.extraData = null;
            }
            int laterState = ChallengeResponse.guardState;
            int after = (laterState & 0x3c) + (laterState | 0x3c) - 1;
            guardCounter = after % 128;
            int afterParity = after % 2;
        }
        int counter = guardCounter;
        int shared = counter & 0x55;
        int exit = ((counter ^ 0x55 | shared) << 1) - ((counter | 0x55) & ~shared);
        ChallengeResponse.guardState = exit % 128;
        if (exit % 2 != 0) {
            throw null;
        }
        // clear discards this null result.
        return null;
    }

    /**
     * Selector sum 3, behind readField: args[1] and args[2] carry the JsonObject and the
     * MessageField, so this route needs a three-element array; the value comes from
     * JsonFields.readText.
     */
    private static Object readTextValue(Object[] args) {
        ChallengeResponse message = (ChallengeResponse) args[0];
        JsonObject json = (JsonObject) args[1];
        MessageField field = (MessageField) args[2];
        int next = guardCounter + 69;
        guardState = next % 128;
        int parity = next % 2;
        String value = (String) JsonFields.readText(json, field).getValue();
        if (parity != 0) {
            int trap = 41 / 0;
        }
        return value;
    }

    @Override
    final String readField(JsonObject jsonObject, MessageField field) {
        // -455933848 + 455933851 = 3 routes to readTextValue with the JSON object and field as
        // extra array elements.
        return (String) dispatch(new Object[]{this, jsonObject, field}, -455933848, 455933851,
                System.identityHashCode(this));
    }

    @Override
    public final void clear() {
        // -2012548066 + 2012548067 = 1 routes to clearState.
        dispatch(new Object[]{this}, -2012548066, 2012548067, System.identityHashCode(this));
    }

    @Override
    public final boolean isFinal() {
        // 845042886 - 845042886 = 0 reaches the default branch, whose result depends only on
        // guardCounter.
        return (Boolean) dispatch(new Object[]{this}, 845042886, -845042886, System.identityHashCode(this));
    }

    public final boolean isChallengeFinished() {
        // 1702378265 - 1702378260 = 5 routes to the completion indicator's isFinished check.
        return (Boolean) dispatch(new Object[]{this}, 1702378265, -1702378260, System.identityHashCode(this));
    }

    public final ExtraData getExtraData() {
        // -166625373 + 166625375 = 2 routes to readExtraData.
        return (ExtraData) dispatch(new Object[]{this}, -166625373, 166625375,
                System.identityHashCode(this));
    }

    public final String getTransactionStatus() {
        // 1727486374 - 1727486368 = 6 routes to readTransactionStatus.
        return (String) dispatch(new Object[]{this}, 1727486374, -1727486368, System.identityHashCode(this));
    }

    public final int getAcsCounterAToS() {
        // 768794882 - 768794878 = 4 routes to readCounter.
        return ((Integer) dispatch(new Object[]{this}, 768794882, -768794878, System.identityHashCode(this)))
                .intValue();
    }

    /**
     * A static method cannot write super.clear(), so clearState reaches the base-class clear
     * through this instance method.
     */
    private void superClear() {
        super.clear();
    }
}
