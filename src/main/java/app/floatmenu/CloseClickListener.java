/*
 * Handles the portrait close button: it dims the button to 0.6 alpha, then closes the menu with
 * close type "1"; onClose restores full alpha.
 */
package app.floatmenu;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FloatMenuView owner;

    CloseClickListener(FloatMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.closeButton.setAlpha(0.6f);
        owner.onClose("1");
    }
}
