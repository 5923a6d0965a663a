/*
 * Kinds of header button that NavigationBarHelper can configure, each selecting a click behaviour.
 */
package com.pelladex.estram.helper.navigation_helper;

public enum NavBarButtonType {
    None,
    Profile,
    Home,
    Info,
    Back,
    Share,
    Go,
    InfoDilisim
};
