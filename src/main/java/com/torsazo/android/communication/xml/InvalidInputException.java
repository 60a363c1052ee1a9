/*
 * Checked exception carrying only a message, visible just within this package.
 */
package com.torsazo.android.communication.xml;

class InvalidInputException extends Exception {
    private static final long serialVersionUID = 1040347101025721000L;

    InvalidInputException(String message) {
        super(message);
    }

}
