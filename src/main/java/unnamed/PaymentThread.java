package unnamed;

/**
 * Sends a ChargeMenu's payment off the frame thread, since the SMS send may block.
 */
class PaymentThread extends Thread {
	private ChargeMenu menu;

	PaymentThread(ChargeMenu menu) {
		this.menu = menu;
	}

	public void run() {
		ChargeMenu.processPayment(menu);
	}
}
