/*
 * Result of a bill payment, made Serializable so it can be written with Java serialization; every
 * field is a string.
 */
package com.dorsaria.anan.modules.paybills.utils;

import java.io.Serializable;

public class BillerResponse implements Serializable {

    public String responseCode;
    public String responseMessage;
    public String rechargePIN;
    public String transactionRef;
}
