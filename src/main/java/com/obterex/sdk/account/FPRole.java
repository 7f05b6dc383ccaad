package com.obterex.sdk.account;

/**
 * The game role being bound to the account. It is kept only on the logged-in FPUser.
 */
public class FPRole {
    public String nickName;
    public String avatar;

    @Override
    public String toString() {
        return "FPRole{nickName='" + nickName + "', avatar='" + avatar + "'}";
    }
}
