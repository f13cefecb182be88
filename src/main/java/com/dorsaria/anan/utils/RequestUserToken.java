/*
 * Serializable Intent extra for MyIntentService that pairs a client ID, passed in as the phone
 * number, with the messaging token.
 */
package com.dorsaria.anan.utils;

import java.io.Serializable;

public class RequestUserToken implements Serializable {
    public String ClientID;
    public String UserToken;

    public RequestUserToken(String clientId, String userToken){
        ClientID = clientId;
        UserToken = userToken;
    }
}
