/*
 * Vertical layout with two single-line text rows, a primary title above a secondary one, each set
 * through its own text and visibility setters.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.fm.R;

public class FooterBar2LineText extends LinearLayout {

    private TextView[] textViews;

    public FooterBar2LineText(Context context) {
        super(context);
        initViews (context);
    }

    public FooterBar2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews (context);
    }

    public FooterBar2LineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews (context);
    }

    /**
     * Builds both rows once at construction. Index 0 is always the primary row and index 1 the
     * secondary, which the setters rely on.
     */
    private void initViews (Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_m);
        // Only horizontal padding is set; vertical placement is left to the gravity set above.
        setPadding (margin, 0, margin, 0);

        textViews = new TextView[2];

        for (int i = 0; i < 2; i++){
            textViews[i] = new TextView(context);
            textViews[i].setSingleLine();
            // Fading edges soften text that overflows the single line.
            textViews[i].setHorizontalFadingEdgeEnabled(true);
            addView(textViews[i], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
        }
        
        textViews[0].setTextAppearance(context, R.style.fixed_title_primary_m);
        textViews[1].setTextAppearance(context, R.style.fixed_title_secondary_m);

        // Reads back the colour each appearance style resolved and applies it as an explicit text
        // colour.
        int tmpPrimary = textViews[0].getCurrentTextColor();
        int tmpSecondary = textViews[1].getCurrentTextColor();

        textViews[0].setTextColor(tmpPrimary);
        textViews[1].setTextColor(tmpSecondary);

    }

    /**
     * The setters assume initViews has run, which every constructor does.
     */
    public void setPrimaryText(String text) {
        textViews[0].setText(text);
    }

    public void setPrimaryTextVisibility(int visibility) {
        textViews[0].setVisibility (visibility);
    }

    public void setSecondaryText(String text) {
        textViews[1].setText(text);
    }

    public void setSecondaryTextVisibility(int visibility) {
        textViews[1].setVisibility (visibility);
    }
}
