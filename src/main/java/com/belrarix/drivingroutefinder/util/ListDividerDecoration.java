/*
 * Draws a divider drawable after each visible item of a RecyclerView laid out by a
 * LinearLayoutManager, and reserves space for it. getItemOffsets adds the divider's intrinsic
 * height below each item in vertical mode, or its intrinsic width to the right in horizontal mode.
 * onDraw paints the divider just past each child's edge plus margin. Both methods branch on the
 * same orientation field, which setOrientation restricts to the two LinearLayoutManager values.
 */
package com.belrarix.drivingroutefinder.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrarix.gpsdrivingdirection.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] attrs = new int[] { android.R.attr.listDivider };
    private Drawable divider;
    private int orientation;

    public ListDividerDecoration(Context context, int orientation) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // The painted divider is the app's list_divider drawable; its intrinsic size sets both the
        // reserved offset and the painted thickness.
        divider = context.getResources().getDrawable(R.drawable.list_divider);
        typedArray.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts only HORIZONTAL or VERTICAL; because the constructor calls this, an invalid value
     * makes construction throw.
     */
    public void setOrientation(int orientationMode) {

        if (orientationMode != LinearLayoutManager.HORIZONTAL &&
                orientationMode != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientationMode;
    }

    @Override
    public void onDraw(Canvas pCanvas, RecyclerView pParent) {

        // Any orientation other than VERTICAL is drawn horizontally, and setOrientation limits
        // that case to HORIZONTAL.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(pCanvas, pParent);
        } else {
            drawHorizontal(pCanvas, pParent);
        }
    }

    public void drawVertical(Canvas pCanvas, RecyclerView pParent) {

        final int left = pParent.getPaddingLeft();
        final int right = pParent.getWidth() - pParent.getPaddingRight();
        final int childCount = pParent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = pParent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 200, bottomMargin 8 and a divider of intrinsic height 2
            // gets bounds from 208 to 210, spanning the parent's width between its left and right
            // padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(pCanvas);
        }
    }

    public void drawHorizontal(Canvas pCanvas, RecyclerView pParent) {

        final int top = pParent.getPaddingTop();
        final int bottom = pParent.getHeight() - pParent.getPaddingBottom();

        final int childCount = pParent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = pParent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // Mirrors the vertical case: the divider begins at the child's right edge plus its
            // right margin, is as wide as the drawable's intrinsic width, and spans the parent's
            // height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(pCanvas);
        }
    }

    /**
     * Ignores the position, so every item gets the same offset, the last one included.
     */
    @Override
    public void getItemOffsets(Rect pOutRect, int pItemPosition, RecyclerView pParent) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            pOutRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            pOutRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
