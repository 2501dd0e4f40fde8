/*
 * Forwards any click on a dialog, whichever button was pressed, to Huafubao.handleDialogClick with
 * the owner's huafubao instance and that instance's payInfo order.
 */
package com.dallanex.huafubao.plugin.android.intf;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final PayDialogHolder owner;

    DialogClickListener(PayDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Huafubao.handleDialogClick(owner.huafubao, owner.huafubao.payInfo.order);
    }
}
