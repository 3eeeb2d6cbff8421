package com.lorritor.api;

/**
 * Receives each step's result: op is the component's getAuthOp() (-1 for an error that stops the
 * chain) and json carries "success" ("true"/"false"), with "errorcode" and "message" on failure.
 */
public interface OnResultListener {
    /**
     * SuperActivity calls this on the main thread, once for each reported step.
     */
    void onResult(int op, String json);
}
