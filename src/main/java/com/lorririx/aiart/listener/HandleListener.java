/*
 * Callback contract for processing state, loading, success, cancellation and error events.
 */
package com.lorririx.aiart.listener;

public interface HandleListener {
    boolean isProcessing(boolean processing);

    void onSuccess();

    void onCancel();

    void onError();

    void onLoading();

}
