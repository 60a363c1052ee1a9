/*
 * Stand-in for the payment gateway and the version server, which can't be had here. It is an
 * HTTPS server on loopback (its certificate for localhost is made by the build, see pom.xml) that
 * answers the gateway's SumaPAY-API documents at /TVAndroid/Processs, computing each answer from
 * the request and its data file (stubs/gateway-data.json), and serves the version file at
 * /android/Android-Version.xml. It is not the real gateway: payments that pass its checks stay
 * unpaid unless a test's own call sets it to accept them, and the SMS codes it issues are printed
 * on its output instead of being sent.
 */
package com.torsazo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PaymentGatewayStub {

    public static final String GATEWAY_PATH = "/TVAndroid/Processs";
    public static final String VERSION_PATH = "/android/Android-Version.xml";

    private static PaymentGatewayStub instance;

    private final HttpsServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000L);

    /** orders made by JZF0003: ORDER_ID -> {FUND, USER} */
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    /** SMS codes issued: RANDOM_VALIDATE_ID, or TRADE_ID of an icbc first step -> code */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** trades of the older TV-wallet payments: TRADE_ID -> {FUND, PAID} */
    private final Map<String, Map<String, String>> walletTrades = new HashMap<String, Map<String, String>>();

    private volatile boolean acceptPayments = false;
    private volatile String lastCode;
    private volatile String versionFile;

    private PaymentGatewayStub() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))),
                StandardCharsets.UTF_8));
        versionFile = System.getProperty("stub.version");

        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[gateway stand-in] listening on " + baseUrl());
    }

    /** Starts the stand-in once for this process and returns it. */
    public static synchronized PaymentGatewayStub start() throws Exception {
        if (instance == null) {
            instance = new PaymentGatewayStub();
        }
        return instance;
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public String gatewayUrl() {
        return baseUrl() + GATEWAY_PATH;
    }

    public String versionUrl() {
        return baseUrl() + VERSION_PATH;
    }

    /** For a test's own call only: payments that pass the checks are paid from now on. */
    public void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    /** The last SMS code issued, as the user would read it on the phone. */
    public String lastCode() {
        return lastCode;
    }

    /** Serves another version file from now on. */
    public void setVersionFile(String path) {
        versionFile = path;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(VERSION_PATH)) {
                body = Files.readAllBytes(Paths.get(versionFile));
            } else if (path.equals(GATEWAY_PATH) && "POST".equals(exchange.getRequestMethod())) {
                body = answer(exchange.getRequestBody().readAllBytes());
            } else {
                status = 404;
                type = "text/plain";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain";
            body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Reads the request's input element and writes the answer document. */
    private byte[] answer(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document in = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
        Map<String, String> input = new HashMap<String, String>();
        NodeList sections = in.getDocumentElement().getElementsByTagName("input");
        if (sections.getLength() == 0) {
            throw new IllegalArgumentException("no input element");
        }
        NodeList fields = sections.item(0).getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            Node field = fields.item(i);
            if (field.getNodeType() == Node.ELEMENT_NODE) {
                input.put(field.getNodeName(), field.getTextContent());
            }
        }

        Map<String, String> output = new LinkedHashMap<String, String>();
        output.put("CLIENT_ID", input.get("CLIENT_ID"));
        String error = process(input, output);
        if (error == null) {
            output.put("RESULT_STATUS", "0");
        } else {
            output.put("RESULT_STATUS", "1");
            output.put("ERR_CODE", error.substring(0, error.indexOf(' ')));
            output.put("ERR_MESSAGE", error.substring(error.indexOf(' ') + 1));
        }
        if (!output.containsKey("TRADE_ID")) {
            output.put("TRADE_ID", newId("T"));
        }

        Document out = factory.newDocumentBuilder().newDocument();
        Element root = out.createElement("SumaPAY-API");
        out.appendChild(root);
        Element api = out.createElement("API");
        root.appendChild(api);
        append(out, api, "name", "TVAndroid");
        append(out, api, "version", "1.0");
        Element outputElement = out.createElement("output");
        root.appendChild(outputElement);
        for (Map.Entry<String, String> entry : output.entrySet()) {
            if (entry.getValue() != null) {
                append(out, outputElement, entry.getKey(), entry.getValue());
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(out), new StreamResult(buffer));
        return buffer.toByteArray();
    }

    private static void append(Document document, Element parent, String name, String text) {
        Element element = document.createElement(name);
        element.appendChild(document.createTextNode(text));
        parent.appendChild(element);
    }

    /**
     * Fills the output of one trade; returns null on success, else "ERR_CODE ERR_MESSAGE".
     */
    private synchronized String process(Map<String, String> in, Map<String, String> out) throws Exception {
        String tradeCode = String.valueOf(in.get("TRADE_CODE"));
        boolean wallet = in.containsKey("TOKEN");
        if (tradeCode.equals("JZF0003")) {
            return createOrder(in, out);
        } else if (tradeCode.equals("JCX0005")) {
            String cardType = in.get("CARD_TYPE");
            if (!"0".equals(cardType) && !"1".equals(cardType)) {
                return "FRONT.0101 卡类型无效";
            }
            out.put("BANK_LIST", data.getJSONArray("0".equals(cardType) ? "debitBanks" : "creditBanks").toString());
            return null;
        } else if (tradeCode.equals("JCX0004")) {
            JSONArray cards = new JSONArray();
            JSONObject user = userByMobile(in.get("MOBILE"));
            if (user == null) {
                return "FRONT.0102 未找到该手机号的用户";
            }
            JSONArray bound = user.getJSONArray("cards");
            for (int i = 0; i < bound.length(); i++) {
                JSONObject card = bound.getJSONObject(i);
                if (!in.containsKey("BANK_ACCOUNT") || in.get("BANK_ACCOUNT").equals(card.getString("BANK_ACCOUNT"))) {
                    cards.put(card);
                }
            }
            out.put("BANK_ACCOUNT_LIST", cards.toString());
            return null;
        } else if (tradeCode.equals("JYK0001")) {
            String mobile = in.get("MOBILE_PHONE_NO");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                return "FRONT.0103 手机号无效";
            }
            String validateId = newId("V");
            codes.put(validateId, issueCode(mobile));
            out.put("RANDOM_VALIDATE_ID", validateId);
            return null;
        } else if (tradeCode.equals("JZF0001") && wallet) {
            return walletPayment(in, out);
        } else if (tradeCode.equals("JZF0001") || tradeCode.equals("JZF0004")) {
            return payment(in, out, tradeCode.equals("JZF0004"));
        } else if (tradeCode.equals("JZF0002") && wallet) {
            return walletConfirm(out, in.get("TRADE_ID"));
        } else if (tradeCode.equals("JZF0002")) {
            return secondStep(in, out);
        } else if (tradeCode.equals("JCX0001")) {
            return queryOrder(in, out);
        }
        return "FRONT.9901 系统不支持此业务";
    }

    private String createOrder(Map<String, String> in, Map<String, String> out) throws Exception {
        Map<String, String> order = orderParameters(in.get("BUSINESS_DATA"));
        if (!order.containsKey("totalPrice")) {
            return "FRONT.0201 订单数据缺少totalPrice";
        }
        BigDecimal fund;
        try {
            fund = new BigDecimal(order.get("totalPrice"));
        } catch (NumberFormatException e) {
            return "FRONT.0202 订单金额无效";
        }
        String userId = in.get("USER_ID_ENTILITY");
        JSONObject users = data.getJSONObject("users");
        if (userId == null || !users.has(userId)) {
            return "FRONT.0203 用户不存在";
        }
        JSONObject user = users.getJSONObject(userId);
        String orderId = newId("O");
        Map<String, String> record = new HashMap<String, String>();
        record.put("FUND", fund.toPlainString());
        record.put("USER", userId);
        orders.put(orderId, record);

        out.put("ORDER_ID", orderId);
        out.put("FUND", fund.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        out.put("BUSINESS_CODE", order.get("tradeProcess"));
        out.put("BUSINESS_NAME", data.getString("businessName"));
        out.put("GOODS_DESC", data.getString("goodsDesc"));
        out.put("FIRST_USE", user.getJSONArray("cards").length() > 0 ? "1" : "0");
        out.put("OVERAGE_FUND", user.getString("overageFund"));
        out.put("MOBILE_PHONE", user.getString("mobile"));
        out.put("REAL_NAME", user.getString("realName"));
        out.put("ID_NUMBER", user.getString("idNumber"));
        return null;
    }

    /** JZF0001 and JZF0004 of the payment screens, and the icbc first step. */
    private String payment(Map<String, String> in, Map<String, String> out, boolean boundCard) throws Exception {
        Map<String, String> order = orders.get(in.get("ORDER_ID"));
        if (order == null) {
            return "FRONT.0301 订单不存在";
        }
        if (!sameAmount(order.get("FUND"), in.get("FUND"))) {
            return "FRONT.0302 支付金额与订单金额不符";
        }
        if (boundCard && binding(order.get("USER"), in.get("BIND_ID")) == null) {
            return "FRONT.0303 绑定关系不存在";
        }
        if ("icbc".equalsIgnoreCase(in.get("BANK_CODE")) && !in.containsKey("RANDOM_CODE")) {
            String tradeId = newId("T");
            String mobile = in.containsKey("MOBILE") ? in.get("MOBILE")
                    : data.getJSONObject("users").getJSONObject(order.get("USER")).getString("mobile");
            codes.put(tradeId, issueCode(mobile));
            order.put("TRADE_ID", tradeId);
            order.put("BIND_ID", boundCard ? in.get("BIND_ID") : null);
            out.put("TRADE_ID", tradeId);
            return null;
        }
        String code = codes.get(in.get("RANDOM_VALIDATE_ID"));
        if (code == null || !code.equals(in.get("RANDOM_CODE"))) {
            return "FRONT.0304 短信验证码错误";
        }
        codes.remove(in.get("RANDOM_VALIDATE_ID"));
        return settle(in, out, order, in.get("ORDER_ID"));
    }

    /** JZF0002: the second icbc step, with the code the first step made the bank send. */
    private String secondStep(Map<String, String> in, Map<String, String> out) throws Exception {
        Map<String, String> order = orders.get(in.get("ORDER_ID"));
        if (order == null) {
            return "FRONT.0301 订单不存在";
        }
        String tradeId = in.get("TRADE_ID");
        String code = tradeId == null ? null : codes.get(tradeId);
        if (code == null || !tradeId.equals(order.get("TRADE_ID"))) {
            return "FRONT.0305 交易流水号不存在";
        }
        String bindId = order.get("BIND_ID");
        if (bindId != null && !binding(order.get("USER"), bindId).getString("BANK_ACCOUNT").equals(in.get("BANK_ACCOUNT"))) {
            return "FRONT.0306 银行卡号与绑定关系不符";
        }
        if (!code.equals(in.get("SMS"))) {
            return "FRONT.0304 短信验证码错误";
        }
        codes.remove(tradeId);
        out.put("ORDER_ID", in.get("ORDER_ID"));
        out.put("FUND", order.get("FUND"));
        return settle(in, out, order, in.get("ORDER_ID"));
    }

    /** A payment that passed its checks: unpaid unless set to accept. */
    private String settle(Map<String, String> in, Map<String, String> out, Map<String, String> order, String orderId)
            throws Exception {
        if (!acceptPayments) {
            return "FRONT.0036 支付未完成：银行未确认扣款";
        }
        String tradeId = newId("T");
        order.put("PAID", tradeId);
        out.put("TRADE_ID", tradeId);
        out.put("TRADE_STATUS", "0");
        out.put("ACCOUNT_DATE", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        out.put("PASS_INFO", in.get("REMARK"));
        out.put("DIGITAL_SIGNATURE", sign(orderId + "|" + tradeId + "|" + order.get("FUND")));
        return null;
    }

    /** The older TV-wallet payment: the amount must be the order string's totalPrice. */
    private String walletPayment(Map<String, String> in, Map<String, String> out) throws Exception {
        Map<String, String> order = orderParameters(in.get("BUSINESS_DATA"));
        if (!order.containsKey("totalPrice")) {
            return "FRONT.0201 订单数据缺少totalPrice";
        }
        if (!sameAmount(order.get("totalPrice"), in.get("FUND"))) {
            return "FRONT.0302 支付金额与订单金额不符";
        }
        Map<String, String> trade = new HashMap<String, String>();
        trade.put("FUND", order.get("totalPrice"));
        String error = settle(in, out, trade, in.get("BUSINESS_DATA"));
        if (error != null) {
            out.put("TRADE_ID", newId("T"));
            out.put("TRADE_STATUS", "1");
        }
        walletTrades.put(out.get("TRADE_ID"), trade);
        return error;
    }

    /** ConfirmPayment and QueryOrderState of the TV wallet: the trade must be one it made, and paid. */
    private String walletConfirm(Map<String, String> out, String tradeId) {
        Map<String, String> trade = tradeId == null ? null : walletTrades.get(tradeId);
        if (trade == null) {
            return "FRONT.0305 交易流水号不存在";
        }
        out.put("TRADE_ID", tradeId);
        if (trade.get("PAID") == null) {
            out.put("TRADE_STATUS", "1");
            return "FRONT.0036 支付未完成：银行未确认扣款";
        }
        out.put("TRADE_STATUS", "0");
        out.put("ACCOUNT_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return null;
    }

    /** QueryOrderState: by QUERY_TRADE_ID (a TV-wallet trade) or by ORDER_ID. */
    private String queryOrder(Map<String, String> in, Map<String, String> out) {
        if (in.containsKey("QUERY_TRADE_ID")) {
            return walletConfirm(out, in.get("QUERY_TRADE_ID"));
        }
        Map<String, String> order = orders.get(in.get("ORDER_ID"));
        if (order == null) {
            return "FRONT.0301 订单不存在";
        }
        if (order.get("PAID") == null) {
            return "FRONT.0036 支付未完成：银行未确认扣款";
        }
        out.put("TRADE_ID", order.get("PAID"));
        out.put("ACCOUNT_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return null;
    }

    private JSONObject userByMobile(String mobile) throws Exception {
        JSONObject users = data.getJSONObject("users");
        for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            if (user.getString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user's bound card with this bind id, or null. */
    private JSONObject binding(String userId, String bindId) throws Exception {
        JSONArray cards = data.getJSONObject("users").getJSONObject(userId).getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("BIND_ID").equals(bindId)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /** The query part of the merchant's order string: "pay?cid=7&totalPrice=1.00&..." */
    private static Map<String, String> orderParameters(String orderString) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (orderString == null) {
            return parameters;
        }
        String query = orderString.contains("?") ? orderString.substring(orderString.indexOf('?') + 1) : orderString;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static boolean sameAmount(String expected, String actual) {
        try {
            return new BigDecimal(expected).compareTo(new BigDecimal(actual.trim())) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCode = code;
        System.out.println("[gateway stand-in] SMS to " + mobile + ": 验证码 " + code);
        return code;
    }

    private String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + sequence.incrementAndGet();
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
