package com.obterex.sdk.account;

/**
 * Where the game runs: CN (mainland China) or GLOBAL.
 */
public enum FPAccountAreaEnum {
    CN,
    GLOBAL
}
