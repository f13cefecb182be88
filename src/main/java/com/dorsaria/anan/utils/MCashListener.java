/*
 * Callback with separate delete and dial actions for one mCash entity.
 */
package com.dorsaria.anan.utils;

import com.dorsaria.anan.model.MCashEntity;

public interface MCashListener {
    void onDelete(MCashEntity mCashEntity);
    void onDial(MCashEntity mCashEntity);
}
