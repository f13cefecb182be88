/*
 * Serializable holder for a user's full name and token; both fields stay null until they are
 * assigned.
 */
package com.dorsaria.anan.utils;

import java.io.Serializable;

public class UserVerification implements Serializable {
    public String userfullname;
    public String usertoken;
}
