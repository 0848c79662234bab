/*
 * Tracks the hide animation started by hideSidebar. animating is true while it runs, so the back
 * key and touches do not start another hide. At the end the icon session is reset, and the current
 * tab is also cleared when clearSelection is set.
 */
package app.floatmenu;

import android.view.animation.Animation;

import app.icon.IconSession;

class SidebarAnimationListener implements Animation.AnimationListener {
    final FloatMenuView owner;
    final boolean clearSelection;

    SidebarAnimationListener(FloatMenuView owner, boolean clearSelection) {
        this.owner = owner;
        this.clearSelection = clearSelection;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        IconSession.getInstance().reset();
        owner.animating = false;
        if (clearSelection) {
            IconSession.getInstance().setCurrentTab((String) null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
