/*
 * Sends real transactions through the singleton CommunicationManagerImpl to a PaymentGatewayStub
 * started for each test, with Configuration.GATEWAY_ADDRESS pointed at it. The tests check both
 * what a transaction writes into its request document and what communicate makes of the reply
 * through setOutput. Failures are checked by their CommunicationException code. Gateway switches a
 * test touches are put back afterwards, so the next test starts from the same state.
 */
package com.torsazo.android.communication.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.torsazo.android.payment.PaymentProfile;
import com.torsazo.stubs.PaymentGatewayStub;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** The gateway client and the older TV-wallet transactions, against the gateway stand-in (jobs 15, 16). */
@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerImplTest {
    private PaymentGatewayStub gateway;
    /**
     * getInstance() gives one manager shared by all tests, so the address it posts to is whatever
     * Configuration.GATEWAY_ADDRESS holds at the moment of each call.
     */
    private final CommunicationManager manager = CommunicationManagerImpl.getInstance();

    @Before
    public void pointAtTheStandIn() throws Exception {
        gateway = PaymentGatewayStub.start();
        // Set again before every test because a test below points it at other addresses.
        Configuration.GATEWAY_ADDRESS = gateway.gatewayUrl();
    }

    @After
    public void reset() {
        // Payments go back to refused, and the version file goes back to the one named by the
        // stub.version property.
        gateway.acceptPayments(false);
        gateway.setVersionFile(System.getProperty("stub.version"));
    }

    /**
     * Returns the code that was thrown; fail throws when communicate succeeds, so the final return
     * only satisfies the compiler.
     */
    private int failureCode(Transaction transaction) {
        try {
            manager.communicate(transaction);
        } catch (CommunicationException e) {
            return e.getCode();
        }
        fail("no CommunicationException");
        return 0;
    }

    /** The text of the request's element, or null when the request leaves it out. */
    private static String sent(Transaction transaction, String element) throws Exception {
        // Reads the request document the transaction built and takes the first element with that
        // tag.
        NodeList nodes = transaction.getInput().getElementsByTagName(element);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    @Test
    public void requestsSendTheirArgumentsAndAQueryByOrderIdTakesAnyTradeId() throws Exception {
        assertEquals("2", sent(new PhoneGetBankCardList("0", "2", "1", "5"), "PAY_CHANNEL"));
        assertEquals("abcd", sent(new PhoneGetSMSVerificationCode("13800000001", "1", "1", "1", "abcd", "3"),
                "MESSAGE_CONTENT"));

        QueryOrderState byOrder = new QueryOrderState("account", "", "O1", "token");
        Document reply = byOrder.createDocument();
        reply.getDocumentElement().appendChild(reply.createElement("output"))
                .appendChild(reply.createElement("TRADE_ID")).setTextContent("T1");
        // The reply carries TRADE_ID T1 while the request sent an empty trade id and order O1;
        // setOutput does not fail on that difference, and with no result in the reply the
        // transaction stays unknown.
        byOrder.setOutput(reply);
        assertEquals(Transaction.RESULT_UNKNOWN, byOrder.getResult());
    }

    @Test
    public void communicatePostsTheTransactionAndHandsTheReplyToSetOutput() throws Exception {
        PhoneCreateOrder order = new PhoneCreateOrder("pay?cid=7&totalPrice=3.20&tradeProcess=B9");
        // Configuration.User_Id_Entility is static, so this value holds for the communicate call
        // below and for anything after it.
        Configuration.User_Id_Entility = "card_user";
        manager.communicate(order);
        assertEquals(Transaction.RESULT_SUCCEEDED, order.getResult());
        assertEquals("3.20", order.getFund());
        assertEquals("B9", order.getBusiness_Code());
        assertEquals("1", order.getFirst_Use());
        assertEquals("13800000002", order.getMobile_Phone());
    }

    @Test
    public void failuresBecomeCommunicationExceptionsWithTheirCodes() throws Exception {
        // Nothing answers on port 1, so the call fails before any reply arrives and the code is
        // -1.
        Configuration.GATEWAY_ADDRESS = "https://localhost:1/TVAndroid/Processs";
        assertEquals(-1, failureCode(new PhoneGetBankCardList("0", "1", "1", "5")));

        // An unknown path on the gateway gives code 1.
        Configuration.GATEWAY_ADDRESS = gateway.baseUrl() + "/TVAndroid/Unknown";
        assertEquals(1, failureCode(new PhoneGetBankCardList("0", "1", "1", "5")));

        File unreadable = File.createTempFile("unreadable", ".txt");
        unreadable.deleteOnExit();
        Files.write(unreadable.toPath(), "this is no XML".getBytes("UTF-8"));
        // The version URL now serves this file, so the POST gets a reply that is not XML and the
        // code is 2.
        gateway.setVersionFile(unreadable.getPath());
        Configuration.GATEWAY_ADDRESS = gateway.versionUrl();
        assertEquals(2, failureCode(new PhoneGetBankCardList("0", "1", "1", "5")));
    }

    @Test
    public void theTvWalletTransactionsRoundTrip() throws Exception {
        RequestMessageCheckCode checkCode = new RequestMessageCheckCode("13800000001", (short) 3, null, 1.5f, "token");
        manager.communicate(checkCode);
        assertEquals(Transaction.RESULT_SUCCEEDED, checkCode.getResult());
        assertNotNull(checkCode.getDynamicCheckCode());

        PaymentProfile profile = new PaymentProfile("account", (byte) 1, (byte) 0, "ccb", "6222021000001235",
                "13800000001", "张三", (byte) 1, "110101199003070011", null, null, null, null, null);
        // Payments are still refused here, so this payment fails and confirming its trade id fails
        // too.
        ConductPayment unpaid = new ConductPayment(profile, 1.5f, "pay?cid=7&totalPrice=1.50", null, "token");
        manager.communicate(unpaid);
        assertEquals(Transaction.RESULT_FAILED, unpaid.getResult());
        ConfirmPayment confirmUnpaid = new ConfirmPayment("account", unpaid.getTradeId(), "token");
        manager.communicate(confirmUnpaid);
        assertEquals(Transaction.RESULT_FAILED, confirmUnpaid.getResult());

        // Even with payments accepted, an amount of 2 against the order's totalPrice of 1.50
        // fails.
        ConductPayment wrongAmount = new ConductPayment(profile, 2f, "pay?cid=7&totalPrice=1.50", null, "token");
        gateway.acceptPayments(true);
        manager.communicate(wrongAmount);
        assertEquals(Transaction.RESULT_FAILED, wrongAmount.getResult());

        // the amount goes out as 1.50 where the device writes decimals with a comma too
        ConductPayment paid = new ConductPayment(profile, 1.5f, "pay?cid=7&totalPrice=1.50", "remark", "token");
        Locale locale = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma; the old locale is restored in finally so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            manager.communicate(paid);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(Transaction.RESULT_SUCCEEDED, paid.getResult());
        assertEquals(0, paid.getTradeStatus());
        assertNotNull(paid.getAccountDate());

        // Confirming with the paid trade id succeeds and returns that same trade id.
        ConfirmPayment confirm = new ConfirmPayment("account", paid.getTradeId(), "token");
        manager.communicate(confirm);
        assertEquals(Transaction.RESULT_SUCCEEDED, confirm.getResult());
        assertEquals(paid.getTradeId(), confirm.getTradeId());

        // Queried by trade id alone, with the order id null.
        QueryOrderState state = new QueryOrderState("account", paid.getTradeId(), null, "token");
        manager.communicate(state);
        assertEquals(Transaction.RESULT_SUCCEEDED, state.getResult());
        assertNotNull(state.getAccountDate());
    }
}
