// Stand-in for the phone's messaging API (JSR 120), which no registry serves: only the members
// unnamed.SmsSender calls. Connector.open("sms://...") finds no connection in the host and fails,
// so every send answers unpaid.
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);
}
