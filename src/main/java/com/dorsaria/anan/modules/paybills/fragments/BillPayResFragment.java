/*
 * Shows the result of a bill payment and can print a receipt for it over Bluetooth. The
 * transaction arrives as a serialized TransactionEntity in the arguments and is saved through
 * Repository in onCreate. onViewCreated binds the views and fills them from the transaction's
 * response. The print button either reconnects to the printer MAC remembered in preferences or
 * lets the user pick a paired device. BluetoothService reports back through this fragment's
 * callbacks: on completion the logo and receipt are printed and the service is stopped, and on
 * error the remembered MAC is cleared so the next print asks for a device again.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.printersdk_anan.PrintUtils;
import com.alterel.printersdk_anan.sdk.BluetoothService;
import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.CustomerDetail;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;

import java.util.List;
import java.util.Set;

public class BillPayResFragment extends Fragment implements View.OnClickListener, MyCallBackListener {

    private Button btnContinue, printReceipt;
    private TransactionEntity transactionEntity;
    private TextView txtTransRef, txtTime, txtDate, txtPayMethod, cardNumber, txtAmount, txtFullName;
    private TextView accountType, txtTransResponse, membershipNo, aid, cardExpiry, responsetext;
    private ImageView imageView;
    private PrintUtils printUtils;
    private BluetoothService printer;
    /**
     * Fetched once when the fragment is constructed; every print path reuses this adapter for
     * enabling Bluetooth, listing paired devices and resolving MAC addresses.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private MySharedPreference pref;
    private MyHandler handler;
    private LinearLayout posLayout, ananPayLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the entity under the R.string.data key, and it is stored as soon
        // as the fragment is created, before any view exists.
        transactionEntity = (TransactionEntity) getArguments().getSerializable(getString(R.string.data));
        Repository.insertTrans(App.db, transactionEntity);
        pref = new MySharedPreference(getActivity());
        handler = new MyHandler(getContext(), false);
        // Passing this fragment as the listener routes the service's results to onErrorOccur and
        // onProcessComplete below.
        printer = new BluetoothService(handler, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bill_payment_response, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTransRef = view.findViewById(R.id.txtTransRef);
        txtTime = view.findViewById(R.id.txtTime);
        txtDate = view.findViewById(R.id.txtDate);
        txtPayMethod = view.findViewById(R.id.txtPayMethod);
        cardNumber = view.findViewById(R.id.cardNumber);
        txtAmount = view.findViewById(R.id.txtAmount);
        accountType = view.findViewById(R.id.accountType);
        txtTransResponse = view.findViewById(R.id.txtTransResponse);
        btnContinue = view.findViewById(R.id.btnContinue);
        imageView = view.findViewById(R.id.responseimg);
        aid = view.findViewById(R.id.aid);
        cardExpiry = view.findViewById(R.id.cardExpiry);
        responsetext = view.findViewById(R.id.responsetext);
        posLayout = view.findViewById(R.id.posLayout);
        ananPayLayout = view.findViewById(R.id.ananPayLayout);
        membershipNo = view.findViewById(R.id.membershipNo);
        printReceipt = view.findViewById(R.id.printReceipt);
        txtFullName = view.findViewById(R.id.txtFullName);

        btnContinue.setOnClickListener(this);
        printReceipt.setOnClickListener(this);

        fillDetails();
    }

    private void fillDetails() {
        final TransactionResponse response = transactionEntity.response;
        txtFullName.setText(response.CustomerName);
        txtDate.setText(response.transDate);
        txtTime.setText(response.transTime);
        txtPayMethod.setText(transactionEntity.paymentMethod.getTitle());
        txtTransRef.setText(transactionEntity.transRef);
        // The amount is concatenated as the response holds it, with no formatting, behind the
        // naira sign resource.
        txtAmount.setText(getString(R.string.naira) + response.amount);
        accountType.setText(response.AccountType);
        txtTransResponse.setText(response.responseDescription);

        String cardNo = Repository.getMaskPan(transactionEntity.response.PAN);
        cardNumber.setText(cardNo);
        membershipNo.setText(response.CustomerPhoneNo);
        aid.setText(transactionEntity.response.AID);
        cardExpiry.setText(transactionEntity.response.ExpireDate);
        // Card details such as AID and expiry are shown only for mPos payments.
        posLayout.setVisibility(transactionEntity.paymentMethod == PaymentMethod.mPos ? View.VISIBLE : View.GONE);
        // The customer section appears when either field is non-empty; for example, an empty name
        // with a non-empty phone number still shows it.
        ananPayLayout.setVisibility(!TextUtils.isEmpty(response.CustomerName) || !TextUtils.isEmpty(response.CustomerPhoneNo) ? View.VISIBLE : View.GONE);

        // Comparison is on the exact string, so only these three codes show the success image and
        // text, and any other value shows failure.
        switch(response.responseCode){
            case "00": case "16": case "90000":
                imageView.setImageResource(R.drawable.successful);
                responsetext.setText(getString(R.string.success));
                break;
            default:
                imageView.setImageResource(R.drawable.fail);
                responsetext.setText(getString(R.string.fail));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnContinue:
                getActivity().onBackPressed();
                break;
            case R.id.printReceipt:
                decideIfToPrintReceipt();
                break;
        }
    }

    /**
     * When Bluetooth is off it is switched on and the thread waits two seconds before connecting.
     * Any exception on this path ends the attempt without a message.
     */
    private void decideIfToPrintReceipt() {
        try {
            if(!bluetoothAdapter.isEnabled()){
                bluetoothAdapter.enable();
                Thread.sleep(2000);
            }
            String mac_address = pref.getLastPrinterMAC();
            // A null MAC means no printer is remembered yet, either on first use or after
            // onErrorOccur cleared it.
            if(mac_address == null){
                choosePrinter();
            }else{
                // Stopping first closes any earlier connection before a new one is opened.
                printer.stop();
                printer.connect(bluetoothAdapter.getRemoteDevice(mac_address));
            }
        }catch (Exception ignored){
        }
    }

    private void choosePrinter() {
        try {
            final Set<BluetoothDevice> pairedBTDevices = bluetoothAdapter.getBondedDevices();
            List<String> printerList = Repository.getDeviceNames(pairedBTDevices);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, printerList);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The clicked row index is used as an index into the set's array, so rows
                    // match devices only if getDeviceNames lists names in the set's iteration
                    // order.
                    BluetoothDevice device = (BluetoothDevice) pairedBTDevices.toArray()[which];
                    String mac_address = device.getAddress();
                    // Remembering the MAC lets the next print skip this dialog.
                    pref.setLastPrinterMAC(mac_address);
                    printer.stop();
                    printer.connect(bluetoothAdapter.getRemoteDevice(mac_address));
                }
            });
            builder.setTitle("Select Printer");
            builder.show();
        }catch (Exception ignored){
        }
    }

    @Override
    public void onErrorOccur(String message, int code) {
        // Any printer error forgets the saved device, so the next print falls back to
        // choosePrinter.
        pref.setLastPrinterMAC(null);
    }

    @Override
    public void onProcessComplete(String response, int code) {
        CustomerDetail customerDetail = new CustomerDetail();
        customerDetail.surname = transactionEntity.response.CustomerName;
        customerDetail.client_id = transactionEntity.response.CustomerPhoneNo;
        // This writes onto the same response object held by transactionEntity, so the in-memory
        // entity keeps this merchant name after printing.
        transactionEntity.response.MerchantName = getString(R.string.app_description);
        printUtils = new PrintUtils(transactionEntity.response, customerDetail, printer);
        printUtils.printLogo(getResources(), R.drawable.logo);
        printUtils.printReceipt(getResources());
        // The service is stopped after each receipt, so every later print reconnects from scratch.
        printer.stop();
    }
}
