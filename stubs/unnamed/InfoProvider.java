// Stand-in for the carrier's billing data (the phone's SMS payment service), which can't be had:
// only the members ChargeMenu calls, with plain values. The payment it describes still goes
// through SmsSender, which the host refuses, so no purchase is ever granted.
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class InfoProvider {
	public InfoProvider(MIDlet midlet) {
	}

	/** 0: each item is paid in 2-unit messages. */
	public static int getMode() {
		return 0;
	}

	/** {message text, recipient number} for a payment of the given kind. */
	public static String[] fetchRecords(int kind) {
		return new String[] { "PAY" + kind, "0" };
	}

	public String[] fetchRecords(int item, int serviceCode) {
		return new String[] { "PAY" + item + " " + serviceCode, "0" };
	}

	public static String getImsi() {
		return "0";
	}

	public static String getProvinceCode() {
		return "0";
	}

	public static String getChannelName() {
		return "0";
	}

	public static String getServiceId() {
		return "0";
	}

	public static String getExtraCode() {
		return "0";
	}
}
