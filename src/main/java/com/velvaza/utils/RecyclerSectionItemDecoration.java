package com.velvaza.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header line above every row that the SectionCallback marks as a section, with the text
 * the callback gives for it.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerOffset;
    private final SectionCallback sectionCallback;
    private final Paint textPaint;

    public RecyclerSectionItemDecoration(int headerHeight, SectionCallback sectionCallback) {
        this.headerOffset = headerHeight;
        this.sectionCallback = sectionCallback;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                Resources.getSystem().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !sectionCallback.isSection(position)) {
                continue;
            }
            CharSequence title = sectionCallback.getSectionHeader(position);
            if (title == null) {
                continue;
            }
            // the text sits vertically centred in the space left above the row
            float baseline = child.getTop() - headerOffset / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            c.drawText(title, 0, title.length(), parent.getPaddingLeft() + child.getPaddingLeft(), baseline, textPaint);
        }
    }

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
