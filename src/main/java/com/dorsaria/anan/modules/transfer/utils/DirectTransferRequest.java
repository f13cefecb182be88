/*
 * Serializable holder for one direct transfer: an amount plus client ID, beneficiary, beneficiary
 * name and token strings, each set once by the constructor in that argument order.
 */
package com.dorsaria.anan.modules.transfer.utils;

import java.io.Serializable;

public class DirectTransferRequest implements Serializable {
    public double amount;
    public String ClientID, Beneficiary, BeneficiaryName, token;

    public DirectTransferRequest(double _amount, String _ClientID, String _Beneficiary, String _BeneficiaryName, String _token) {
        amount = _amount;
        ClientID = _ClientID;
        Beneficiary = _Beneficiary;
        BeneficiaryName = _BeneficiaryName;
        token = _token;
    }
}
