package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the user center's account list (a binding): title, subtitle and icon URL.
 */
public class AccountData {
    public String title;
    public String subtitle;
    public String icon;

    public AccountData(String title, String subtitle, String icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
