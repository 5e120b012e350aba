/*
 * A TextView that applies the Roboto Condensed Regular font from the app assets; each of the three
 * constructors calls setTypeface after the superclass is built.
 */
package br.com.talrolor.foodtrack.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoCondensedRegularTextView extends TextView {

    public RobotoCondensedRegularTextView(Context context) {
        super(context);
        setTypeface();
    }

    public RobotoCondensedRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface();
    }

    public RobotoCondensedRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface();
    }

    public void setTypeface() {
        // Skipped when isInEditMode is true, so the layout editor shows the default font.
        if (!isInEditMode()) {
            // A new Typeface is loaded from assets for each view instance.
            Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                    "RobotoCondensed-Regular.ttf");
            super.setTypeface(face);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
