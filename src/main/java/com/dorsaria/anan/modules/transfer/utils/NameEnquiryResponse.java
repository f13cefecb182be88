/*
 * Plain holder for a name lookup result: an account name and a message.
 */
package com.dorsaria.anan.modules.transfer.utils;

public class NameEnquiryResponse {
    public String accountName, message;
}
