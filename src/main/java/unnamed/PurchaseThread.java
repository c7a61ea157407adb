package unnamed;

/**
 * Sends the next message of a purchase that needs more than one.
 */
final class PurchaseThread extends PaymentThread {
	PurchaseThread(ChargeMenu menu) {
		super(menu);
	}
}
