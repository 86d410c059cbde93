/*
 * Shows a full-screen popup anchored to the bottom of the owner view where a palette view picks a
 * source color, a color bar selects one entry of the color set as the destination, and the replace
 * button writes the source color into that entry. Two swatches, each with a six-digit hex label,
 * mirror the current source and destination colors and are refreshed from the listeners. The open
 * flag keeps open from building a second popup and lets close do its work once, whether the close
 * button, the back key or a dismiss triggers it. The color set array is edited in place, so
 * getColorSet and the caller's own reference both see replacements.
 */
package com.velsadex.slib.mz.widget.palettewindow;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;

public class SPaletteWindow {
    private static final String TAG = "SPaletteWindow";
    private static final boolean DEBUG = false;

    /**
     * Anchor for the popup and the source of the context used to inflate its layout.
     */
    private View mOwner;
    private boolean mOpened;
    /**
     * Built by open; the swatch helpers look up their views in it, so they work only after open
     * has run.
     */
    private RelativeLayout mLayWindow;
    private PopupWindow mPopupWindow;

    /**
     * The array passed to the constructor, not a copy; replace writes into it.
     */
    private int[] mColorSet;
    private SColorBar mColorBar;

    private SOnWindowClosed mOnWindowClosed;
    /**
     * Last color reported by the palette view; replace copies this value into the set.
     */
    private int mSrcColor;

    public SPaletteWindow(View owner, int[] colorSet) {
        mOwner = owner;
        mColorSet = colorSet;
        mOpened = false;
    }

    public void open() {
        // A missing owner or color set makes open a no-op, and the window stays closed.
        if (mOwner == null) {
            return;
        }
        if (mColorSet == null) {
            return;
        }
        if (mOpened) return;
        mLayWindow = (RelativeLayout) View.inflate(mOwner.getContext(), R.layout.slib_lay_palette_window, null);
        // The last argument makes the popup focusable, so key events such as back reach its
        // content.
        mPopupWindow = new PopupWindow(mLayWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup's own container may dismiss it on back before the key listener sees the key;
        // close then clears the open flag and calls the closed callback.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });
        mPopupWindow.showAtLocation(mOwner, Gravity.BOTTOM, 0, 0);
        mOpened = true;

        mLayWindow.findViewById(R.id.slib_pw_sib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mLayWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    close();
                    return true;
                }
                return false;
            }
        });

        mColorBar = mLayWindow.findViewById(R.id.slib_pw_scb_color_bar);
        mColorBar.setColors(mColorSet);
        // Starts with the last entry selected; for a set of eight colors this is index 7.
        mColorBar.setColIndex(mColorSet.length - 1);
        mColorBar.setOnColorChangedListener(new SColorBar.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                // Moving the bar's selection changes only the destination swatch; the source stays
                // as picked.
                setupDestColor();
            }
        });

        SPaletteView paletteView = mLayWindow.findViewById(R.id.slib_pw_spv_palette);
        paletteView.setOnColorChangedListener(new SPaletteView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                // Kept in a field because the replace button reads it later.
                mSrcColor = color;
                setupSrcColor(mSrcColor);
            }
        });

        // Initial swatches: the destination comes from the bar's preselected last entry, and the
        // source from whatever color the palette view starts with.
        setupDestColor();
        mSrcColor = paletteView.getColor();
        setupSrcColor(mSrcColor);

        // Replace the selected color in the set with the picked source color
        mLayWindow.findViewById(R.id.slib_pw_sib_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's current index picks the slot. setColors is called again so the bar
                // shows the edited array, and the destination swatch then shows the copied color.
                mColorSet[mColorBar.getIndex()] = mSrcColor;
                mColorBar.setColors(mColorSet);
                setupDestColor();
            }
        });
    }

    private void setupSrcColor(int srcColor) {
        RelativeLayout layColor = mLayWindow.findViewById(R.id.slib_pw_lay_color_s);
        GradientDrawable gdColor = (GradientDrawable) ContextCompat.getDrawable(layColor.getContext(), R.drawable.xml_pw_src_color_bg);
        gdColor.setColor(srcColor);
        layColor.setBackground(gdColor);

        // The mask drops the alpha byte, so 0x80FF0000 is shown as #FF0000; %06X zero-pads, so
        // 0xFF0000FF is shown as #0000FF.
        String color = String.format("#%06X", 0xFFFFFF & srcColor);
        TextView tvColor = mLayWindow.findViewById(R.id.slib_pw_tv_color_s);
        tvColor.setText(color);
    }

    private void setupDestColor() {
        RelativeLayout layColor = mLayWindow.findViewById(R.id.slib_pw_lay_color_d);
        GradientDrawable gdColor = (GradientDrawable) ContextCompat.getDrawable(layColor.getContext(), R.drawable.xml_pw_dest_color_bg);
        gdColor.setColor(mColorBar.getColor());
        layColor.setBackground(gdColor);

        // Same formatting as the source label, applied to the bar's selected color.
        String color = String.format("#%06X", 0xFFFFFF & mColorBar.getColor());
        TextView tvColor = mLayWindow.findViewById(R.id.slib_pw_tv_color_d);
        tvColor.setText(color);
    }

    public void close() {
        if (mOpened) {
            // Cleared before the dismiss, so the dismiss listener's call back into close does
            // nothing.
            mOpened = false;
            if (mPopupWindow != null) mPopupWindow.dismiss();
            // Runs after the popup is dismissed, with 0 as the value passed.
            if (mOnWindowClosed != null) mOnWindowClosed.onClosed(0);
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Returns the live array, including any replacements made while the window was open.
     */
    public int[] getColorSet() {
        return mColorSet;
    }
}
