// Stand-in for the phone's messaging API (JSR 120), which no registry serves: only the members
// unnamed.SmsSender calls. The host has no sms:// connection, so no message is ever made.
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
