/*
 * Callback contract that NavigationBarHelper invokes when a configured header button is clicked.
 */
package com.pelladex.estram.helper.navigation_helper;

public interface NavigationHandler {
    void handleBackButtonClick();
    void handleHomeButtonClick();
    void handleInfoButtonClick();
    void handleProfileButtonClick();
    void handleShareButtonClick();
    void handleInfoDilisimButtonClick();
}
