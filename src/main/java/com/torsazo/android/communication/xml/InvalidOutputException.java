/*
 * Checked exception that setOutput throws when a reply's CLIENT_ID or TRADE_ID mismatches.
 */
package com.torsazo.android.communication.xml;

class InvalidOutputException extends Exception {
    private static final long serialVersionUID = -4971031892175643438L;

    InvalidOutputException(String message) {
        super(message);
    }

}
