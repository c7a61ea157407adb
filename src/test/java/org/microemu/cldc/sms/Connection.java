package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms:// connection, found by MicroEmulator by its name. It refuses, as a phone without
 * SMS would, unless a test sets accept; denied makes it answer as a user who refuses the send.
 */
public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accept = false;
    public static boolean denied = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (denied) {
            throw new SecurityException("send refused");
        }
        if (!accept) {
            throw new IOException("no SMS service");
        }
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    public void close() {
    }
}
