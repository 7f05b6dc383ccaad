/*
 * Delivers an OAID lookup's result: the identifier, or a failure message.
 */
package com.lorlabex.tools.oaid.internal;

public interface OaidCallback {

    void onSuccess(String oaid);

    void onFail(String msg);
}
