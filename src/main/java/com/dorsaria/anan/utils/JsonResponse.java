/*
 * Plain code-and-message pair, also used as a push notification's title and body.
 */
package com.dorsaria.anan.utils;

public class JsonResponse {
    public String code, msg;
}
