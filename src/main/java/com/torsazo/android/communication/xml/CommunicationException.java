/*
 * Carries an int code with the message so a caller can branch on getCode() instead of the text;
 * the code is fixed at construction and never changes.
 */
package com.torsazo.android.communication.xml;

/**
 * Thrown by CommunicationManager.communicate when an exchange with the gateway fails: the code
 * tells sending (1), parsing the reply (2) and any other failure (-1) apart.
 */
public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public CommunicationException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
