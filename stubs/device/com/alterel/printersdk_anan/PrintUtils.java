// Stand-in for PrintUtils of the Bluetooth receipt printer SDK (printersdk_anan). The printer and its
// SDK are a device that is not rebuilt here: this formats the receipt lines and sends them through
// the stand-in BluetoothService, whose printer appends them to a text file.
package com.alterel.printersdk_anan;

import android.content.res.Resources;

import com.alterel.printersdk_anan.sdk.BluetoothService;
import com.alterel.widerpay.utils.CustomerDetail;
import com.alterel.widerpay.utils.TransactionResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintUtils {
    private static final String RULE = "--------------------------------";

    private final TransactionResponse response;
    private final CustomerDetail customer;
    private final BluetoothService service;

    public PrintUtils(TransactionResponse response, CustomerDetail customer, BluetoothService service) {
        this.response = response;
        this.customer = customer;
        this.service = service;
    }

    /**
     * The stand-in printer has no graphics: it prints the drawable's name in brackets.
     */
    public void printLogo(Resources resources, int drawableId) {
        service.write(Collections.singletonList("[logo: " + resources.getResourceEntryName(drawableId) + "]"));
    }

    public void printReceipt(Resources resources) {
        List<String> lines = new ArrayList<>();
        lines.add(text(response.MerchantName));
        lines.add(RULE);
        lines.add("REF: " + text(response.transRef));
        lines.add("DATE: " + text(response.transDate) + " " + text(response.transTime));
        lines.add("AMOUNT: " + text(response.amount));
        lines.add("RESPONSE: " + text(response.responseCode) + " " + text(response.responseDescription));
        lines.add("CUSTOMER: " + text(customer.surname));
        lines.add("CUSTOMER ID: " + text(customer.client_id));
        if (response.PAN != null && !response.PAN.isEmpty()) {
            lines.add("CARD: " + mask(response.PAN));
            lines.add("CARD HOLDER: " + text(response.CardHolderName));
            lines.add("ACCOUNT: " + text(response.AccountType));
            lines.add("AID: " + text(response.AID));
            lines.add("EXPIRY: " + text(response.ExpireDate));
        }
        lines.add(RULE);
        lines.add("");
        service.write(lines);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Keeps the first 6 and last 4 digits of a card number. */
    private static String mask(String pan) {
        if (pan.length() <= 10)
            return pan;
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++)
            masked.append('*');
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }
}
