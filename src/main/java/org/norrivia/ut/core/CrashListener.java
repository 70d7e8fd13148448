/*
 * Routes crash callbacks into the core. A crash on the thread named ObjectDispatchThread is
 * reported to the event log, and flush() asks the sender to send with code 5.
 */
package org.norrivia.ut.core;

import org.norrivia.ut.UT;
import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.base.Component;

public class CrashListener extends Component implements
		UT.CrashHandler.OnDaemonThreadCrashCaughtListener {
	public CrashListener(Core core) {
		super(core);
	}

	public void flush() {
		this.core.getSender().send(5);
	}

	@Override
	public void OnDaemonThreadCrashCaught(Thread t) {
		if (t != null) {
			String threadName = t.getName();
			if ((!StringUtils2.isEmpty(threadName))
					&& (threadName.equals("ObjectDispatchThread")))
				this.core.getEventLog().onDispatchThreadCrashed();
		}
	}
}
