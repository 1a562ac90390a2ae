/*
 * Polls DisplayState.isOn on a background thread every intervalMillis and delivers changes to
 * listener on the main thread. Setting listener makes the thread resend the current value on its
 * next poll.
 */
package app.database

import android.os.Handler
import android.os.Looper

import app.display.DisplayState

class PollingStateWatcher(val intervalMillis : Long = 1000L)
{
	private var poller : PollThread? = null
	private val handler = Handler(Looper.getMainLooper())
	var listener : ((Boolean)->Unit)? = null
		set(value)
		{
			field = value
			poller?.forceNotify = true
		}

	fun start()
	{
		// Repeated calls keep the single running thread.
		if (poller == null)
		{
			poller = PollThread().apply { start() }
		}
	}

	inner class PollThread : Thread()
	{
		@Volatile var forceNotify = false
		private var lastValue : Boolean? = null
		private var running = true

		override fun run()
		{
			while (running)
			{
				val currentValue = DisplayState.isOn
				// lastValue starts null, so the first poll always notifies.
				if (forceNotify || (currentValue != lastValue))
				{
					forceNotify = false
					// listener is read when the post runs, not when it is queued.
					handler.post {
						listener?.invoke(currentValue)
					}
					lastValue = currentValue
				}
				try { sleep(intervalMillis) } catch (ignore : InterruptedException) {}
			}
		}
	}

	companion object
	{
	}
}
