package app.layout;

/**
 * Told when a picker dialog (the calendar's) is closed without a value being picked.
 */
public interface CancelCallback {
	void onCancel();
}
