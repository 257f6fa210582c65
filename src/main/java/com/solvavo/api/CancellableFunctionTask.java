/*
 * Runs a VM function after a delay, optionally repeating, until it is cancelled. schedule()
 * captures the message handler and asks KonyMain to run this Runnable after delay. run() posts the
 * wrapper to that handler as message 7 unless cancelled. The wrapper executes the function and
 * then either reschedules the task or removes taskKey from TaskRegistry.scheduledTasks.
 */
package com.solvavo.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;

final class CancellableFunctionTask implements Runnable
{
	String taskKey;
	boolean repeat = false;
	long delay;
	ScheduledFunction wrapper;
	/**
	 * Set by cancel() and read by run() and the wrapper, so a cancelled task neither posts again
	 * nor reschedules.
	 */
	private volatile boolean cancelled = false;
	private MessageHandler messageHandler = null;

	/*
	 * Wraps the task's function: after running it, the task is rescheduled
	 * when repeating and not cancelled, otherwise removed from the registry.
	 * */
	final class ScheduledFunction extends Function
	{
		private Function function;
		private CancellableFunctionTask outer = CancellableFunctionTask.this;
		public ScheduledFunction(Function function)
		{
			this.function = function;
		}
		@Override
		public synchronized Object[] execute(Object[] args) throws Exception
		{
			try
			{
				function.execute(args);
			}
			finally
			{
				// Runs even when the function throws, so a failing repeating task still
				// reschedules and a one-shot task still leaves the registry.
				if (outer.repeat && !outer.cancelled)
				{
					//reschedule
					outer.schedule();
				}
				else
				{
					TaskRegistry.scheduledTasks.remove(outer.taskKey);
				}
			}
            return null;
		}
	}
	
	@Override
	public void run()
	{
		// Shares the lock with cancel(), so a cancel cannot slip in between the check and the
		// send.
		synchronized (this)
		{
			if(!cancelled){
				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj =  wrapper;
				Bundle bundle = new Bundle(2);
				bundle.putSerializable("hideProgress", Boolean.valueOf(true));
				bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
			}
		}
	}
	
	public void schedule()
	{
		// Refreshed on every schedule, including reschedules from the wrapper, so run() posts to
		// the current handler.
		messageHandler = KonyMain.getMessageHandler();
		KonyMain.scheduleDelayed(this, delay);
	}
	
	public synchronized void cancel()
	{
		KonyMain.cancelScheduled(this, taskKey);
		cancelled = true;
	}
	
	public synchronized void setFunction(Function function)
	{
		if (function != null)
		{
			wrapper = new ScheduledFunction(function);
		}
		else
		{
			wrapper = null;
		}
	}
}
