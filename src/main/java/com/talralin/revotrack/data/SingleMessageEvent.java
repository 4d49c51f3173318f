/*
 * Immutable wrapper around a single message string, held in a public final field.
 */
package com.talralin.revotrack.data;

public class SingleMessageEvent {
    public final String message;

    public SingleMessageEvent(String message) {
        this.message = message;
    }
}
