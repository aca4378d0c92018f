/*
 * Loop that keeps advancing a PageCurlView's curl and requests a redraw from this background
 * thread, sleeping for the view's frameDelay on each pass until setRunning(false).
 */
package com.king.cloud.gallery;

public class AnimationThread extends Thread {
	
	private volatile boolean running = false;
	
	final PageCurlView view;
	
	public AnimationThread(PageCurlView view) {
		super();
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}
	
	@Override
	public void run() {
		while(running){
			try{
				view.advance();
				view.postInvalidate();
				Thread.sleep(view.frameDelay);

			} catch (InterruptedException e){
				e.printStackTrace();

			}

		}
		super.run();
	}
	
}
