package com.torsazo.android.payment;

import com.torsazo.android.payment.PaymentEvent;

interface IPaymentManagerServiceCallback {
    void onReceivePaymentEvent(in PaymentEvent paymentEvent);
}
