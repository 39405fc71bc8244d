// Stand-in for LikeButton (com.like.LikeButton), the animated heart toggle, not served by any
// registry here: a View for layout XML drawing a filled circle with the word "Like" on it in white
// (the circle red when liked, grey when not); a tap on an enabled button toggles it and tells the
// OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View implements View.OnClickListener {

    private static final int COLOR_LIKED = Color.rgb(229, 57, 53);
    private static final int COLOR_NOT_LIKED = Color.rgb(117, 117, 117);
    private static final String WORD = "Like";

    private final GradientDrawable heart = new GradientDrawable();
    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        heart.setShape(GradientDrawable.OVAL);
        word.setColor(Color.WHITE);
        word.setTypeface(Typeface.DEFAULT_BOLD);
        word.setTextAlign(Paint.Align.CENTER);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        heart.setColor(liked ? COLOR_LIKED : COLOR_NOT_LIKED);
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) return;
        setLiked(!liked);
        if (onLikeListener == null) return;
        if (liked) {
            onLikeListener.liked(this);
        } else {
            onLikeListener.unLiked(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int side = Math.min(width, height);
        int left = getPaddingLeft() + (width - side) / 2;
        int top = getPaddingTop() + (height - side) / 2;
        heart.setBounds(left, top, left + side, top + side);
        heart.draw(canvas);
        if (side <= 0) return;
        // the word fills three quarters of the circle's width, centred on it
        word.setTextSize(100);
        word.setTextSize(100 * side * 0.75f / word.measureText(WORD));
        Paint.FontMetrics metrics = word.getFontMetrics();
        canvas.drawText(WORD, left + side / 2f, top + side / 2f - (metrics.ascent + metrics.descent) / 2, word);
    }
}
