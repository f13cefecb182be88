/*
 * Callback that hands the BillerCategoryEntity picked in a category list back to its host.
 */
package com.dorsaria.anan.modules.paybills.utils;

import com.dorsaria.anan.model.BillerCategoryEntity;

public interface BillerCategoryListener {
    void onCategorySelect(BillerCategoryEntity entity);
}
