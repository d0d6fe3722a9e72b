/*
 * Sleeps 1300 ms on its own thread, then posts an empty message to MainActivity's handler, which
 * closes the lead dialog; an interruption skips the post.
 */
package com.drasafen.doctor;

class SplashDelayTask implements Runnable {
	
	final MainActivity activity;
	
	SplashDelayTask(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {

		try {
			Thread.sleep(1300);
			activity.handler.sendMessage(activity.handler.obtainMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
