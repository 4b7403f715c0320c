/*
 * Draws a row of dots beneath a horizontal RecyclerView, one per adapter item, with the dot for
 * the first visible item in the active color. getItemOffsets reserves a strip at the bottom of
 * each item. onDraw paints every dot in the inactive color, then draws the active dot over its
 * slot, shifted toward the next slot by the scroll fraction. The single Paint is shared, so each
 * draw method sets its color before drawing.
 */
package app.ui.messaging;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    public final float dotSize;
    public final float density;
    public final int bottomMargin;
    public final float strokeWidth;
    public final float dotSpacing;
    public final Interpolator interpolator;
    public final Paint paint;

    public int activeColor, inactiveColor;

    public PageIndicatorDecoration(int activeColor, int inactiveColor) {
        // Sizes are converted from dp with the system display density. For example, density 2
        // gives a 32 px margin, 8 px dots and 16 px spacing.
        this.density = Resources.getSystem().getDisplayMetrics().density;
        this.bottomMargin = (int) (16 * density);
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.strokeWidth = density * 4;
        this.dotSize = density * 4;
        this.dotSpacing = density * 8;
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.paint = new Paint();

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, giving each item a strip bottomMargin tall that onDraw
        // fills with the dots.
        outRect.bottom = bottomMargin;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        final int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotSize * itemCount;
        // For example, at density 2 with 3 items, the dots take 24 px and the gaps 32 px, 56 px in
        // all. On a 1080-px-wide list the first dot is therefore centered at x = 512. Math.max
        // keeps an empty adapter from producing a negative gap.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - bottomMargin / 2F;

        // The dot row sits halfway into the bottom strip; with a 32 px margin, y is the list
        // height minus 16.
        drawInactiveDots(canvas, indicatorStartX, indicatorPosY, itemCount);

        // The list's layout manager must be a LinearLayoutManager for this cast to succeed.
        final LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        final int activePosition = layoutManager.findFirstVisibleItemPosition();

        // With no visible item, only the inactive dots are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        final View activeChild = layoutManager.findViewByPosition(activePosition);
        final int left = activeChild.getLeft();
        final int width = activeChild.getWidth();

        // find offset of active page (if the user is scrolling)
        final float progress = interpolator.getInterpolation(left * -1 / (float)width);

        // progress is how far the active child has scrolled off to the left. A child at left -540
        // with width 1080 gives 0.5, which the accelerate-decelerate curve maps to 0.5; near 0 and
        // 1 the curve changes slowly.
        drawActiveDot(canvas, indicatorStartX, indicatorPosY, activePosition, progress);
    }

    public final void drawInactiveDots(
            Canvas canvas,
            float indicatorStartX,
            float indicatorPosY,
            int itemCount) {

        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        float start = indicatorStartX;
        paint.setColor(inactiveColor);
        for (int i = 0; i < itemCount; i++) {
            // draw a dot for every item
            canvas.drawCircle(start, indicatorPosY, dotSize / 2, paint);
            start += itemWidth;
        }
    }

    public final void drawActiveDot(
            Canvas canvas,
            float indicatorStartX,
            float indicatorPosY,
            int highlightPosition,
            float progress) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        paint.setColor(activeColor);
        float highlightStart = indicatorStartX + itemWidth * highlightPosition;
        // Adding progress times the slot width slides the active dot from its slot toward the
        // next. At progress 0.5 and density 2, it moves 12 px, halfway to the next dot.
        if (progress != 0)
            highlightStart += progress * dotSize + progress * dotSpacing;
        canvas.drawCircle(highlightStart, indicatorPosY, dotSize / 2, paint);
    }
}
