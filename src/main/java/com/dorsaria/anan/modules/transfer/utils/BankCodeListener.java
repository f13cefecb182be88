/*
 * Callback that hands the chosen beneficiary entity back to its listener.
 */
package com.dorsaria.anan.modules.transfer.utils;

import com.dorsaria.anan.model.BeneficiaryEntity;

public interface BankCodeListener {
    void onSortCodeSelected(BeneficiaryEntity beneficiaryEntity);
}
