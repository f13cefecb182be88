/*
 * A fixed set of six operation kinds, usable as serializable values.
 */
package com.dorsaria.anan.modules.shared.utils;

import java.io.Serializable;

public enum Operation implements Serializable {
    POS,CASH,SEARCH,CLEAR_HISTORY,PRINT_ALL,QUERY_BY_DATE
}
