/*
 * Callback that passes the BillerEntity a user selected back to whoever registered it.
 */
package com.dorsaria.anan.modules.paybills.utils;

import com.dorsaria.anan.model.BillerEntity;

public interface BillerListener {
    void onBillerSelect(BillerEntity biller);
}
