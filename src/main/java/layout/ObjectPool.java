package layout;

import java.util.ArrayList;

/**
 * A small pool of reusable tasks: acquire() gives a released instance or null, release() recycles
 * one and keeps it for the next acquire().
 */
public final class ObjectPool {
	private static final int MAX_SIZE = 16;
	private final ArrayList<PooledTask> free = new ArrayList<PooledTask>();

	public synchronized PooledTask acquire() {
		int size = free.size();
		return size == 0 ? null : free.remove(size - 1);
	}

	public void release(PooledTask task) {
		task.recycle();
		synchronized (this) {
			if (free.size() < MAX_SIZE) {
				free.add(task);
			}
		}
	}

	/**
	 * A Runnable that can be handed back to its pool; recycle() drops what it holds.
	 */
	public static abstract class PooledTask implements Runnable {
		protected PooledTask() {
		}

		public abstract void recycle();
	}
}
