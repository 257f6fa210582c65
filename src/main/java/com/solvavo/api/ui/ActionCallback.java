package com.solvavo.api.ui;

/**
 * Internal class that takes care of the callbacks from bottom sheet.
 */
final class ActionCallback implements KonyBottomSheetDialog.DraggingCallback {

	private BottomSheet owner;

	/**
	 * Constructor.
	 *
	 * @param owner {@link BottomSheet} that owns the callback.
	 */
	ActionCallback(BottomSheet owner) {
		this.owner = owner;
	}

	@Override
	public void onDragging() {
		owner.postCallback(owner.onDraggingStarted);
	}
}
