// Stand-in for the platform's "more games" link service, which can't be had: only the members
// MenuScreen calls. It names the address the phone's browser is asked to open.
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PlatformLink {
	public PlatformLink(MIDlet midlet) {
	}

	public static String getExitUrl() {
		return "http://localhost/";
	}
}
