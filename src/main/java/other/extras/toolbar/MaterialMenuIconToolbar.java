package other.extras.toolbar;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.Stroke;

/**
 * Puts a {@link MaterialMenuDrawable} on the Toolbar that getToolbarViewId() names, as its
 * navigation icon. The activity's layout must be set first.
 */
public abstract class MaterialMenuIconToolbar {
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconToolbar(Activity activity, int color, Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        toolbar.setNavigationIcon(drawable);
    }

    /** The id of the Toolbar in the activity's layout. */
    public abstract int getToolbarViewId();

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        drawable.setNeverDrawTouch(neverDrawTouch);
    }

    public IconState getState() {
        return drawable.getIconState();
    }

    public void setState(IconState state) {
        drawable.setIconState(state);
    }
}
