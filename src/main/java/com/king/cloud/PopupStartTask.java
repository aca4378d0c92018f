/*
 * Runnable that enables the presenter's item and shows the message stringConstant59 in its view.
 */
package com.king.cloud;

import com.king.cloud.constants.StringConstants;

class PopupStartTask implements Runnable{
    final SharePresenter target;

    PopupStartTask(SharePresenter presenter) {
        this.target = presenter;
    }

    @Override
    public void run() {
        this.target.item.enabled = true;
        this.target.view.showMessage(StringConstants.stringConstant59);
    }
}
