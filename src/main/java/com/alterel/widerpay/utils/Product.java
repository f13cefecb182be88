/*
 * Serializable product with a name, an id and a boxed Double amount that may be null.
 */
package com.alterel.widerpay.utils;

import java.io.Serializable;

public class Product implements Serializable {
    public String name;
    public String id;
    public Double amount;
}
