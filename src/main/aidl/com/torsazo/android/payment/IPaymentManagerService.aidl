package com.torsazo.android.payment;

import com.torsazo.android.payment.IPaymentManagerServiceCallback;

interface IPaymentManagerService {
    boolean registerCallback(String packageName, IPaymentManagerServiceCallback callback);
    boolean unregisterCallback(IPaymentManagerServiceCallback callback);
    int pay(String packageName, String order, String remark);
}
