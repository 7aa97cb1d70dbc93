package com.elrerel.joepsfotos.overlay;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.mainClasses.SnappicModel;

/**
 * A popup of buttons over the current activity (SnappicModel.getActivity()). It is a view laid over
 * the activity's content: a dark layer with a panel of buttons at the bottom. A tap on a button
 * closes the popup and then hands the button (its tag is the tag given to addButton) to the click
 * listener; a tap on the dark layer only closes it.
 */
public class KnoppenOverlay {

    private LayoutInflater inflater;
    //hoogte van elke knop in dp
    private int knopHoogteDp;
    private View overlay;
    private LinearLayout knoppen;
    private View.OnClickListener buttonClickListener;
    //knoppen verwijderen bij het sluiten
    private boolean autoReset;

    private final View.OnClickListener knopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closed first, so the listener may fill and open the overlay again.
            View.OnClickListener listener = buttonClickListener;
            sluit();
            if (listener != null) {
                listener.onClick(view);
            }
        }
    };

    /**
     * @param inflater     inflater of the screen that uses the overlay
     * @param knopHoogteDp the height of each button in dp
     */
    public KnoppenOverlay(LayoutInflater inflater, int knopHoogteDp) {
        this.inflater = inflater;
        this.knopHoogteDp = knopHoogteDp;
        // The overlay is inflated without a parent. Its layout params come only when open adds it
        // to the content view.
        overlay = inflater.inflate(R.layout.knoppen_overlay, null, false);
        knoppen = overlay.findViewById(R.id.knoppenKnoppenOverlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sluit();
            }
        });
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    /**
     * Adds a button with this text; the tag comes back as the clicked view's getTag().
     */
    public void addButton(String label, Object tag) {
        // After instanceWillBeDestroyed, knoppen is null and the call returns before the nulled
        // inflater is used.
        if (knoppen == null) return;
        Button knop = new Button(inflater.getContext());
        knop.setText(label);
        knop.setTag(tag);
        knop.setAllCaps(false);
        knop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        knop.setTextColor(inflater.getContext().getResources().getColor(R.color.knop, null));
        knop.setBackgroundResource(R.drawable.overlay_knop_achtergrond);
        knop.setOnClickListener(knopListener);
        SnappicModel.setFont(knop);
        // The height is converted from dp to pixels. For example, 48 dp on a 3x screen is 144 px.
        knoppen.addView(knop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(knopHoogteDp)));
    }

    /**
     * Adds a 1dp divider line.
     */
    public void addStreepje() {
        if (knoppen == null) return;
        View streepje = new View(inflater.getContext());
        streepje.setBackgroundResource(R.color.streepje);
        knoppen.addView(streepje, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
    }

    /**
     * Opens the overlay over the current activity, or closes it when it is open.
     */
    public void onOpenSluitActie() {
        if (isOpen()) {
            sluit();
        } else {
            open();
        }
    }

    private boolean isOpen() {
        // Open means attached to a parent. After instanceWillBeDestroyed, overlay is null, so this
        // is false.
        return overlay != null && overlay.getParent() != null;
    }

    /**
     * Closes the overlay and drops every reference; the instance is not used again.
     */
    public void instanceWillBeDestroyed() {
        sluit();
        if (knoppen != null) {
            knoppen.removeAllViews();
        }
        buttonClickListener = null;
        knoppen = null;
        overlay = null;
        inflater = null;
    }

    private void open() {
        if (overlay == null) return;
        Activity activity = SnappicModel.getActivity();
        if (activity == null) return;
        ViewGroup inhoud = activity.findViewById(android.R.id.content);
        if (inhoud == null) return;
        // Adding a view that already has a parent throws. open is only reached when isOpen is
        // false.
        inhoud.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This keeps the overlay above every other child of the content view.
        overlay.bringToFront();
    }

    private void sluit() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        // Without autoReset the buttons stay, so the next open shows the same list.
        if (autoReset && knoppen != null) {
            knoppen.removeAllViews();
        }
    }

    private int dp(int dp) {
        // The result is rounded to whole pixels. For example, 1 dp at density 1.5 is 1.5 px, which
        // becomes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, inflater.getContext().getResources().getDisplayMetrics()));
    }
}
