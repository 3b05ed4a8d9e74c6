// Stand-in for the Play store's in-app billing (the result of one billing operation); see
// stubs/main/com/peltera/watchface/faceify/billing/IabHelper.java.
package com.peltera.watchface.faceify.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage; }
}
