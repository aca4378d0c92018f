/*
 * Runnable that calls popView on the given Pop when it runs.
 */
package com.king.cloud;

class DismissTask implements Runnable{
    final Pop popup;

    DismissTask(Pop popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        this.popup.popView();
    }
}
