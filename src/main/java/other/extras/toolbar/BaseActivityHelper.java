package other.extras.toolbar;

import android.view.View;

import com.mivavo.library.R;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Opens and closes the side menu ({@code R.id.menu}, hidden at first) by sliding it in from the
 * left, and turns the menu icon: an arrow while the menu is open, three bars while it is shut.
 */
public class BaseActivityHelper {
    private static final long SLIDE_MS = 250;
    private View menu;
    private MaterialMenuIconToolbar icon;

    public void init(View decorView, MaterialMenuIconToolbar icon) {
        this.menu = decorView.findViewById(R.id.menu);
        this.icon = icon;
    }

    /** The icon's state: ARROW while the menu is open. */
    public IconState getState() {
        return icon.getState();
    }

    /** From BURGER the menu opens, from ARROW it closes; the icon turns to the other state. */
    public void changeStatus(IconState state) {
        int width = menu.getLayoutParams().width;
        menu.animate().cancel();
        if (state == IconState.BURGER) {
            icon.setState(IconState.ARROW);
            menu.setTranslationX(-width);
            menu.setVisibility(View.VISIBLE);
            menu.animate().translationX(0).setDuration(SLIDE_MS);
        } else {
            icon.setState(IconState.BURGER);
            menu.animate().translationX(-width).setDuration(SLIDE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    menu.setVisibility(View.GONE);
                }
            });
        }
    }
}
