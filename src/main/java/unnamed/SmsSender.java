package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {

	// 只构建短信，不执行发送
	public static byte sendSms(String hostNum, String message) {
		MessageConnection conn = null;
		TextMessage smsMsg = null;
		// Starting at 2 means any exit before the message is complete reports failure unless a
		// SecurityException sets 1.
		byte flag=2;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("sms://");
			sb.append(hostNum);
			conn = (MessageConnection) Connector.open(sb.toString());
			smsMsg = (TextMessage) conn.newMessage("text");
			smsMsg.setAddress(sb.toString());
			smsMsg.setPayloadText(message);
			flag=0;
		} catch (SecurityException e) {
			flag=1;		
		} catch (IOException e) {
			flag=2;
		} catch (Exception ex) {
			flag=2;
		} finally {
			// The connection is closed on every path, and an error while closing is only printed,
			// leaving the returned code unchanged.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		return flag;
	}
}
