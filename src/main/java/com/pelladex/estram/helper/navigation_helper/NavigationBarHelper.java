/*
 * Builds a screen view by inflating a shared navigation wrapper layout, filling its ViewStub with
 * the caller's layout, then setting the title and the three header buttons. Each button gets its
 * look and click behaviour from a NavBarButtonType, and clicks are forwarded to the given
 * NavigationHandler. The override methods act on the view returned by the inflate method and must
 * run after it, because they replace the listener that configuration attached to a button.
 */
package com.pelladex.estram.helper.navigation_helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.pelladex.estram.R;

public class NavigationBarHelper {
    /**
     * Inflates with attachToRoot false, so the caller receives the unattached wrapper and the
     * container only supplies layout parameters. The title and buttons are looked up in the
     * wrapper after the stub is inflated, so the wrapper must contain those ids or the later calls
     * fail with a NullPointerException.
     */
    public static View inflateAndWrapWithNavigationBar(LayoutInflater inflater,
                                                       ViewGroup container, Bundle savedInstanceState, int wrappedLayout, NavigationHandler navigationHandler,
                                                       String title, NavBarButtonType leftButtonType,
                                                       NavBarButtonType rightButtonType,
                                                       NavBarButtonType infoButtonType, int backgroundImage) {
        View navigationWrapper = inflater.inflate(
                R.layout.navigation_wrapper, container, false);
        ViewStub navigationContainer = (ViewStub) navigationWrapper
                .findViewById(R.id.navigationContainer);
        // The layout resource must be set before inflate(), since a ViewStub inflates once and is
        // then replaced in the hierarchy by the wrapped layout.
        navigationContainer.setLayoutResource(wrappedLayout);
        navigationContainer.inflate();
        Button navbarRightButtonInfo = (Button) navigationWrapper
                .findViewById(R.id.navbarRightButtonInfo);
        Button leftNavigationBarButton = (Button) navigationWrapper
                .findViewById(R.id.navbarLeftButton);
        Button rightNavigationBarButton = (Button) navigationWrapper
                .findViewById(R.id.navbarRightButton);
        TextView navigationBarTitle = (TextView) navigationWrapper.findViewById(R.id.title_text);
        navigationBarTitle.setText(title);
        // The info, left and right buttons are configured independently, so the same type, for
        // example Back, can be given to more than one of them.
        configureNavigationButton(navbarRightButtonInfo, infoButtonType,
                navigationHandler);
        configureNavigationButton(leftNavigationBarButton, leftButtonType,
                navigationHandler);
        configureNavigationButton(rightNavigationBarButton, rightButtonType,
                navigationHandler);
        return navigationWrapper;
    }

    /**
     * Looks the button up again by id in the given wrapper. setOnClickListener replaces the
     * listener that configureNavigationButton attached, so the handler call for that button's type
     * no longer runs.
     */
    public static void overrideInfoButtonListener(View navigationWrapper,
                                                  View.OnClickListener listener) {
        Button navbarRightButtonInfo = (Button) navigationWrapper
                .findViewById(R.id.navbarRightButtonInfo);
        navbarRightButtonInfo.setOnClickListener(listener);
    }

    public static void overrideLeftButtonListener(View navigationWrapper,
                                                  View.OnClickListener listener) {
        Button leftNavigationBarButton = (Button) navigationWrapper
                .findViewById(R.id.navbarLeftButton);
        leftNavigationBarButton.setOnClickListener(listener);
    }

    public static void overrideRightButtonListener(View navigationWrapper,
                                                   View.OnClickListener listener) {
        Button rightNavigationBarButton = (Button) navigationWrapper
                .findViewById(R.id.navbarRightButton);
        rightNavigationBarButton.setOnClickListener(listener);
    }

    /**
     * Exactly one branch matches each type. Only Back and Go change the background and text; the
     * other types keep what the layout defines. A null type matches no branch, which leaves the
     * button visible with no listener set here.
     */
    private static void configureNavigationButton(Button button,
                                                  NavBarButtonType type, final NavigationHandler navigationHandler) {

        if (type == NavBarButtonType.Back) {
            button.setBackgroundResource(R.drawable.left_header_button_bg);
            button.setText(R.string.back);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleBackButtonClick();
                }
            });
        } else if (type == NavBarButtonType.Home) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleHomeButtonClick();
                }
            });
        } else if (type == NavBarButtonType.Info) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleInfoButtonClick();
                }
            });
        } else if (type == NavBarButtonType.None) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE. The empty listener
            // means a click does nothing.
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else if (type == NavBarButtonType.Profile) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleProfileButtonClick();
                }
            });
        } else if (type == NavBarButtonType.Share) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleShareButtonClick();
                }
            });
        } else if (type == NavBarButtonType.Go) {
            // Go is styled like Back, but with the right-side background and the go label.
            button.setBackgroundResource(R.drawable.right_header_button_bg);
            button.setText(R.string.go);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleShareButtonClick();
                }
            });
        } else if (type == NavBarButtonType.InfoDilisim) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigationHandler.handleInfoDilisimButtonClick();
                }
            });
        }
    }
}
