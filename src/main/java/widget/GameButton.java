package widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

// A clickable image button that shows one image for each of its states.
public class GameButton extends ImageView {

    public GameButton(Context context) {
        super(context);
        setClickable(true);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImages(int normal, int pressed) {
        show(normal, pressed, normal);
    }

    public void setImages(int normal, int pressed, int selected) {
        show(normal, pressed, selected);
    }

    // false shows the selected image and takes no clicks; true makes the button normal again.
    public void setState(boolean enabled) {
        setEnabled(enabled);
        setSelected(!enabled);
    }

    protected void show(int normal, int pressed, int selected) {
        StateListDrawable images = new StateListDrawable();
        images.addState(new int[] {android.R.attr.state_selected}, getContext().getDrawable(selected));
        images.addState(new int[] {android.R.attr.state_pressed}, getContext().getDrawable(pressed));
        images.addState(new int[0], getContext().getDrawable(normal));
        setImageDrawable(images);
    }
}
