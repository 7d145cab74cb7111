package com.google.android.appflow;

/**
 * Values of App.homeLayoutType: the home screen lists the menus, or shows them as tabs.
 */
public class HomeLayoutType {
    public static final Long MENU_LIST = 1L;
    public static final Long TABBED = 2L;
}
