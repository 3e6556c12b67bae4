package elink.mobile.im.net;

import java.util.concurrent.TimeUnit;

/**
 * Vibrates at most once per 5 seconds for as long as running is set.
 */
class VibrateLoopTask implements Runnable {
	final NotificationHelper outer;
	VibrateLoopTask(NotificationHelper outer)
	{
		this.outer=outer;
	}
	@Override
	public void run() {
	    while (NotificationHelper.running){
	    	if (NotificationHelper.vibrateRequests.get()>0){
	    		synchronized (NotificationHelper.vibrateLock) {
			    	outer.vibrate2();
			    	// Requests made during the vibrate call are dropped by this reset.
			    	NotificationHelper.vibrateRequests.set(0);
	    		}
	    		//5秒后才能再震动
		    	try {
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	    	else
	    	synchronized (NotificationHelper.vibrateLock) {
	    		try {
	    			// An interrupt is ignored here. The loop simply checks again.
	    			if (NotificationHelper.vibrateRequests.get()==0)
	    				NotificationHelper.vibrateLock.wait();
	    		} catch (InterruptedException e) {
	    		}
	    	}
	    }
	}
}
