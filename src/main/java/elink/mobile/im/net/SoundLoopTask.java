package elink.mobile.im.net;

import java.util.concurrent.TimeUnit;

/**
 * Plays at most one ringtone per 5 seconds for as long as running is set.
 */
class SoundLoopTask implements Runnable {
	final NotificationHelper outer;
	SoundLoopTask(NotificationHelper outer)
	{
		this.outer=outer;
	}
	@Override
	public void run() {
	    while (NotificationHelper.running){
	    	if (NotificationHelper.soundRequests.get()>0){
	    		synchronized (NotificationHelper.soundLock) {
			    	outer.playRingtone();
			    	// Requests made during playback are dropped by this reset.
			    	NotificationHelper.soundRequests.set(0);
	    		}
	    		//5秒后才能再响铃
		    	try {
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	    	else
	    	synchronized (NotificationHelper.soundLock) {
	    		try {
	    			// An interrupt is ignored here. The loop simply checks again.
	    			if (NotificationHelper.soundRequests.get()==0)
	    				NotificationHelper.soundLock.wait();
	    		} catch (InterruptedException e) {
	    		}
	    	}
	    }
	}
}
