/*
 * Checks that TextLoadingRenderer, drawn through a 56-pixel LoadingDrawable, copes with its text
 * being shortened partway through the reveal animation.
 */
package net.fenvaro.android.xmlparser.loading;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import net.fenvaro.android.xmlparser.Fresh;

import org.junit.Test;

/** The text loading renderer, whose text may change while it reveals it. */
public class TextLoadingTest extends Fresh {

    @Test
    public void shorterTextWhileRevealingStillDraws() {
        TextLoadingRenderer renderer = new TextLoadingRenderer();
        LoadingDrawable drawable = new LoadingDrawable(renderer);
        drawable.initialize(app);
        drawable.setBounds(0, 0, 56, 56);
        renderer.setText("Loading");
        // Five repeats move the reveal partway along the seven letters of "Loading" before the
        // text drops to two.
        for (int i = 0; i < 5; i++) renderer.onAnimationRepeat(null);
        renderer.setText("OK");
        // The test passes if this draw throws nothing.
        drawable.draw(new Canvas(Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888)));
    }
}
