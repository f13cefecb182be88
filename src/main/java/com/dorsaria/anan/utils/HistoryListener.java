/*
 * Callback asked to show the history for one transaction entity.
 */
package com.dorsaria.anan.utils;

import com.dorsaria.anan.model.TransactionEntity;

public interface HistoryListener {
    void showHistory(TransactionEntity transactionEntity);
}
