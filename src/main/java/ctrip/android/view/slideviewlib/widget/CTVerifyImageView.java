/*
 * A tap-to-mark image: the view scales a background bitmap to fill its bounds and lets the user
 * tap up to maxCount points, each drawn as a badge numbered in tap order. A tap inside an existing
 * badge removes that badge and every badge added after it; a tap elsewhere adds a 26dp square
 * centered on the finger. After each tap the ImageClickListener learns whether any marks remain.
 * The host reads the marks with getRectList and the horizontal scale with getScale, which is set
 * only while drawing the background.
 */
package ctrip.android.view.slideviewlib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.android.view.slideviewlib.ImageClickListener;
import ctrip.android.view.slideviewlib.R;

import java.util.ArrayList;

/**
 * 嵌字控件
 */
public class CTVerifyImageView extends View {

    private Paint bgPaint;//背景图画笔
    private Paint countPaint;//计数标记画笔
    private Bitmap countBmp;//计数标记图片
    private int countColor = 0xff2eb02c;
    private RectF bigImgRectF = new RectF();

    /**
     * Sizes used when the parent does not fix the size, capped by an AT_MOST limit.
     */
    private final int DEFAULT_WIDTH = dip2px(300);
    private final int DEFAULT_HEIGHT = dip2px(200);
    private int lastMoiveX;
    private int lastMoiveY;
    /**
     * Badge squares in view pixels in tap order; index plus one is the number drawn on each.
     */
    private ArrayList<Rect> countList;
    private ImageClickListener onClickListener;
    private int maxCount = 5;
    private Bitmap bitmap;//背景图片原始大小
    /**
     * View size divided by bitmap size, recomputed on every draw; they stay 0 until a bitmap has
     * been drawn.
     */
    private float scaleW, scaleH;//缩放比例


    public CTVerifyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
        init();
    }

    public CTVerifyImageView(Context context) {
        this(context, null);
    }

    public CTVerifyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initFromAttributes(Context context, AttributeSet attrs) {
        // The list is created here, before init and before any touch.
        countList = new ArrayList<>();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(countColor);

        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setStrokeCap(Paint.Cap.ROUND);
        countPaint.setColor(Color.WHITE);
        countPaint.setTextAlign(Paint.Align.CENTER);
        countPaint.setTextSize(dip2px(15));

        Drawable drawable = getResources().getDrawable(R.drawable.captcha);
        BitmapDrawable bD = (BitmapDrawable) drawable;
        // 26dp matches the 13dp half-width of the tap squares, so the badge image covers its
        // square.
        countBmp = Bitmap.createScaledBitmap(bD.getBitmap(), dip2px(26), dip2px(26), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawCount(canvas);
    }

    /**
     * 画背景
     */
    private void drawBg(Canvas canvas) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            bigImgRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());//取实际测量值
            // Example: a 900 px wide view over a 300 px bitmap gives scaleW 3; the two axes scale
            // independently, so the aspect ratio may change.
            scaleW = bigImgRectF.width() * 1.0f / bitmap.getWidth();
            scaleH = bigImgRectF.height() * 1.0f / bitmap.getHeight();
            matrix.setScale(scaleW, scaleH);
            canvas.drawBitmap(bitmap, matrix, bgPaint);
        }
    }


    /**
     * 画计数图片
     */
    private void drawCount(Canvas canvas) {
        if (countList.size() > 0) {
            Rect rect;
            for (int i = 0; i < countList.size(); i++) {
                rect = countList.get(i);
                canvas.drawBitmap(countBmp, rect.left, rect.top, countPaint);
                Paint.FontMetrics fm = countPaint.getFontMetrics();
                float fontH = fm.bottom - fm.top;
                // fontH plus fm.top reduces to fm.bottom, so the baseline sits fm.bottom below the
                // badge center.
                float textBaseY = rect.centerY() + fontH + fm.top;
                canvas.drawText((i + 1) + "", rect.centerX(), textBaseY, countPaint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasuredSize(widthMeasureSpec, DEFAULT_WIDTH), getMeasuredSize(heightMeasureSpec, DEFAULT_HEIGHT));
    }

    private int getMeasuredSize(int measureSpecValue, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpecValue);//计量单位
        int specSize = MeasureSpec.getSize(measureSpecValue);//实际尺寸像素值
        int size = defaultSize;
        /*
         *  at most 一般该模式 wrap_content模式测量值
         *  exactly 一般该模式 match_parent & 具体值，测量值 直接使用specSize,实际尺寸为size
         */
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Example: an AT_MOST width smaller than 300dp wins; otherwise the default is used.
            // With no limit the default stands.
            size = Math.min(specSize, size);
        }
        return size;
    }

    private void initDefaultSize() {
        bigImgRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());//取实际测量值
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                boolean hasContains = false;
                lastMoiveX = (int) event.getX();
                lastMoiveY = (int) event.getY();
                // Loops over a copy because countList shrinks inside the loop.
                ArrayList<Rect> cloneList = (ArrayList<Rect>) countList.clone();
                Rect rect;
                for (int i = 0; i < cloneList.size(); i++) {
                    rect = cloneList.get(i);
                    // Once a hit is found, hasContains stays true, so that badge and all later
                    // ones are removed.
                    if (hasContains || isClickBtnOnEvent(rect, event)) {
                        countList.remove(rect);
                        hasContains = true;
                    }
                }
                // A new mark is added only when the tap missed every badge and the limit is not
                // reached; at the limit the listener is still called.
                if (!hasContains &&
                        countList.size() < maxCount// 不能超过最大个数
                ) {
                    Rect preRect = new Rect();
                    preRect.set(lastMoiveX - dip2px(13), lastMoiveY - dip2px(13), lastMoiveX + dip2px(13), lastMoiveY + dip2px(13));//取实际测量值
                    countList.add(preRect);
                }
                if (null != onClickListener) {
                    // Reports true while at least one mark remains.
                    onClickListener.onClick(countList.size() > 0);
                }
                invalidate();
            }
            break;
        }
        return true;
    }

    /**
     * @param dpValue dp值
     * @return 将dp值转化为px
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @param event 监听矩形内点击事件
     * @return 判断时间点是否在矩形内
     */
    private boolean isClickBtnOnEvent(Rect preRect, MotionEvent event) {
        return preRect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * @param clickListener 监听嵌字控件是否有数据
     */
    public void setImageClickListener(ImageClickListener clickListener) {
        this.onClickListener = clickListener;
    }

    /**
     * 设置背景
     *
     * @param bitmap bitmap
     */
    public void setImageBg(Bitmap bitmap) {
        if (null != bitmap) {
            // A null argument keeps the previous image; nothing is redrawn here, so the new image
            // shows on the next draw.
            this.bitmap = bitmap;
        }
    }

    /**
     * 最大点击个数
     *
     * @param maxCount 最大点击个数
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 获取当前坐标
     *
     * @return rectList
     */
    public ArrayList<Rect> getRectList() {
        // Returns the list the view itself edits, so later taps change what the caller holds.
        return countList;
    }

    /**
     * 获取图片缩放比例
     *
     * @return scaleW
     */
    public float getScale() {
        // Only the horizontal ratio is returned; it is 0 until a bitmap has been drawn.
        return scaleW;
    }

    public void reFreshAndClear() {
        // Clears every mark and redraws without calling the click listener.
        countList.removeAll(countList);
        invalidate();
    }
}
