/*
 * A generic callback with two outcomes, where both the success handler and the failure handler
 * return a value of type R.
 */
package com.obterex.sdk.account.callback;

public interface FPCallback<S, F, R> {
    R onSuccess(S s);

    R onFail(F f);
}
