package widget;

import android.content.Context;

// An image button that shows its on or its off image, and the pressed image while pressed.
public class ToggleButton extends GameButton {
    int onImage;
    int offImage;
    int pressedImage;

    public ToggleButton(Context context) {
        super(context);
    }

    @Override
    public void setImages(int on, int off, int pressed) {
        onImage = on;
        offImage = off;
        pressedImage = pressed;
        setState(true);
    }

    @Override
    public void setState(boolean on) {
        int image = on ? onImage : offImage;
        show(image, pressedImage, image);
    }
}
