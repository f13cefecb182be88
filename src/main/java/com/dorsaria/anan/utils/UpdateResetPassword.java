/*
 * Holds CliendID, cOTP and a new password as public fields, all set together by the constructor.
 */
package com.dorsaria.anan.utils;

public class UpdateResetPassword {

    public UpdateResetPassword(String cliendID, String cOTP, String newPassword) {
        CliendID = cliendID;
        this.cOTP = cOTP;
        this.newPassword = newPassword;
    }

    public String CliendID;
    public String cOTP;
    public String newPassword;
}
