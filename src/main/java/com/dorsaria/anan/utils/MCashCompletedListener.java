/*
 * Callback receiving the list of mCash entities once a task completes.
 */
package com.dorsaria.anan.utils;

import com.dorsaria.anan.model.MCashEntity;

import java.util.List;

public interface MCashCompletedListener {
    void onComplete(List<MCashEntity> mCashEntityList);
}
