/*
 * A RobotoCondensedRegularTextView whose setTypeface() override applies Roboto-Thin.ttf from the
 * assets.
 */
package br.com.talrolor.foodtrack.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A text view in the thin font of assets, Roboto-Thin.ttf.
 */
public class RobotoThinTextView extends RobotoCondensedRegularTextView {

    public RobotoThinTextView(Context context) {
        super(context);
    }

    public RobotoThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoThinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface() {
        // In the layout editor's preview the font is skipped and the default typeface stays.
        if (!isInEditMode()) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Thin.ttf"));
        }
    }
}
