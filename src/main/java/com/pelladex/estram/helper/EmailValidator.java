package com.pelladex.estram.helper;

/**
 * The app's email check: the same rule as HelperStaticMethods.isEmailValid.
 */
public class EmailValidator {

    public boolean validate(String email) {
        return HelperStaticMethods.isEmailValid(email);
    }
}
