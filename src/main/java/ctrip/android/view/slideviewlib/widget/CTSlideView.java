/*
 * Draws a horizontal slide-to-verify bar: a rounded grey track with a centred prompt, a green fill
 * that follows a square knob, and an icon on the knob. onMeasure sizes the knob and the travel
 * limit mMaxWidth from the measured height and width. Touch moves set leftOffset and invalidate,
 * and onDraw paints the background and then the knob from that offset. A drag that reaches
 * mMaxWidth passes the elapsed milliseconds and the recorded touch points to the ViewSlideListener
 * once, while an early release animates the knob back to zero; the caller then reports a result
 * through resetAndShowError.
 */
package ctrip.android.view.slideviewlib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.ViewSlideListener;

import java.util.ArrayList;

/**
 * 滑动控件
 */
public class CTSlideView extends View {
    private Paint bgClosePaint;//背景底色
    private Paint bgOpenPaint;//背景底色


    /**
     * These two fields are what init applies to the paints; the public constants hold the same
     * values for outside use.
     */
    private int openColor = 0xff2eb02c;//打开背景底色
    private int closeColor = 0xffe5e5e5;//关闭背景底色
    public static final int CLOSE_PAINT_COLOR = 0xffe5e5e5;//关闭背景底色
    public static final int OPEN_PAINT_COLOR = 0xff2eb02c;//打开背景底色
    public static final int LINE_PAINT_COLOR = 0xffBBBBBB;//滑块底色


    private RectF bgCloseRectF = new RectF();//close背景矩形
    private RectF bgOpenRectF = new RectF();//open背景矩形
    /**
     * One dp in pixels, used as the inset between the grey knob square and the white knob on every
     * side.
     */
    private int intervalWidth = dip2px(1);//间距
    private float mMinWidth = 0;//最小距离
    /**
     * Furthest knob offset, set in initDefaultSize; reaching it exactly counts as a finished
     * slide.
     */
    private float mMaxWidth;//最大距离
    private int mImageW;//图片宽度
    private int mImageH;//图片高度
    /**
     * Knob displacement in pixels from the left edge; drawing, clamping and the spring-back
     * animation all read or write it.
     */
    private int leftOffset = 0;//偏移量
    private RectF pointRectF = new RectF();//滑动块
    private RectF pointLineRectF = new RectF();//滑动块
    private Rect pointImgRect = new Rect();//滑动块图片
    private Bitmap slideBitmap;//滑动块图片
    private Drawable btnDrawableClose;//滑动块Close
    private Drawable btnDrawableOpen;//滑动块Open
    private Paint btnLinePaint;//滑动块底色
    private int btnLineColor = 0xffBBBBBB;//滑动块底色
    private int btnLength;

    private Paint btnPaint;//滑动块画笔
    private Paint textDefaultPaint;//默认文字画笔
    private Paint textOpenPaint;//滑过区域文字画笔

    /**
     * Raw screen coordinates, so the drag distance is measured against the down position.
     */
    private float lastMoiveX;//按下时的X坐标
    private float lastMoiveY;//按下时的Y坐标
    /**
     * Knob left edge at ACTION_DOWN; each move adds the total drag distance to it instead of
     * summing per-event deltas.
     */
    private float preLeftOffSet;//上一次偏移量
    private ViewSlideListener viewSlideListener;
    private ArrayList<Point> slidingTrackPointList;//滑动轨迹坐标列表
    private long moveStartTime;//滑动开始时间
    /**
     * Set when a drag reaches the end so the callback fires once per gesture and the next
     * ACTION_UP skips the spring-back; that ACTION_UP clears it again.
     */
    private boolean onFinish;
    private String slidingTime;//滑动时长
    /**
     * 0 shows the prompt, -2 the network-failure text, and any other value the slide-failure text.
     */
    private int errorCode;


    public CTSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
        init();
    }

    public CTSlideView(Context context) {
        this(context, null);
    }

    public CTSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With no attributes both drawables stay null, and init then leaves slideBitmap unset.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CTSlideView);
            btnDrawableClose = ta.getDrawable(R.styleable.CTSlideView_slide_btn_drawable_close);
            btnDrawableOpen = ta.getDrawable(R.styleable.CTSlideView_slide_btn_drawable_open);
        }
    }

    private void init() {
        bgClosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgClosePaint.setStrokeCap(Paint.Cap.ROUND);
        bgClosePaint.setColor(closeColor);

        bgOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgOpenPaint.setStrokeCap(Paint.Cap.ROUND);
        bgOpenPaint.setColor(openColor);

        btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btnPaint.setStrokeCap(Paint.Cap.ROUND);
        btnPaint.setColor(Color.WHITE);

        if (btnDrawableClose != null) {
            // The close drawable must be a BitmapDrawable; its bitmap is the starting knob icon.
            BitmapDrawable btnBD = (BitmapDrawable) btnDrawableClose;
            slideBitmap = btnBD.getBitmap();
        }

        btnLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btnLinePaint.setStrokeCap(Paint.Cap.ROUND);
        btnLinePaint.setColor(btnLineColor);

        textDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textDefaultPaint.setTextSize(dip2px(15));
        textDefaultPaint.setTextAlign(Paint.Align.CENTER);
        textDefaultPaint.setColor(0xff666666);

        textOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textOpenPaint.setTextSize(dip2px(15));
        textOpenPaint.setTextAlign(Paint.Align.CENTER);
        textOpenPaint.setColor(Color.WHITE);

        slidingTrackPointList = new ArrayList<Point>();
        moveStartTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = new Matrix();
        // Scales the icon so its width matches pointImgRect, e.g. an 80 px bitmap in a 40 px rect
        // gives 0.5; while the rect width stays the same, later frames scale by 1.
        float scale = pointImgRect.width() * 1.0f / slideBitmap.getWidth();
        matrix.setScale(scale, scale);
        slideBitmap = Bitmap.createBitmap(slideBitmap, 0, 0, slideBitmap.getWidth(), slideBitmap.getHeight(), matrix, false);

        // Background first so the knob is painted over the fill.
        drawBg(canvas);
        drawBtn(canvas);
    }

    /**
     * 画背景
     */
    private void drawBg(Canvas canvas) {
        // The grey track starts at leftOffset, so the area behind the green fill is not painted
        // grey.
        bgCloseRectF.set(leftOffset, 0, getMeasuredWidth(), getMeasuredHeight());//取实际测量值
        canvas.drawRoundRect(bgCloseRectF, dip2px(4), dip2px(4), bgClosePaint);
        Paint.FontMetrics fm = textDefaultPaint.getFontMetrics();
        float fontH = fm.bottom - fm.top;
        // Centres the text baseline vertically, e.g. height 108, top -40, bottom 10: fontH 50,
        // baseline 108 - 29 - 10 = 69.
        float textBaseY = getMeasuredHeight() - (getMeasuredHeight() - fontH) / 2 - fm.bottom;
        if (0 == errorCode) {
            canvas.drawText(CheckLogin.STRING_SLIDE_PROCESS, getMeasuredWidth() / 2, textBaseY, textDefaultPaint);
        } else {
            textDefaultPaint.setColor(Color.RED);
            if (-2 == errorCode) {
                canvas.drawText(CheckLogin.STRING_NETWORK_FAIL, getMeasuredWidth() / 2, textBaseY, textDefaultPaint);
            } else {
                canvas.drawText(CheckLogin.STRING_SLIDE_FAIL, getMeasuredWidth() / 2, textBaseY, textDefaultPaint);
            }
        }
        if (leftOffset != 0) {
            // The fill runs 8dp past leftOffset so it reaches under the knob's rounded corners.
            bgOpenRectF.set(0, 0, leftOffset + dip2px(8), getMeasuredHeight());//取实际测量值
            canvas.drawRoundRect(bgOpenRectF, dip2px(4), dip2px(4), bgOpenPaint);

            // Clipping to the fill lets the white copy of the prompt cover only the green part, so
            // the text seems to change colour at the fill edge.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(0, 0, leftOffset + dip2px(8), getMeasuredHeight());
            canvas.drawText(CheckLogin.STRING_SLIDE_PROCESS, getMeasuredWidth() / 2, textBaseY, textOpenPaint);
            canvas.restore();
            // At the end position the green bar is repainted and the success text is drawn over
            // it.
            if (leftOffset == mMaxWidth) {
                bgOpenRectF.set(0, 0, leftOffset + dip2px(8), getMeasuredHeight());//取实际测量值
                canvas.drawRoundRect(bgOpenRectF, dip2px(4), dip2px(4), bgOpenPaint);
                canvas.drawText(CheckLogin.STRING_SLIDE_SUCCESS, getMeasuredWidth() / 2, textBaseY, textOpenPaint);
            }
        }
    }

    /**
     * 画滑动块
     */
    private void drawBtn(Canvas canvas) {
        // Grey square, one height wide, behind the knob; its left edge is also what onTouchEvent
        // reads as the knob position.
        pointLineRectF.set(leftOffset, 0, leftOffset + getMeasuredHeight(), getMeasuredHeight());//取实际测量值
        canvas.drawRoundRect(pointLineRectF, dip2px(4), dip2px(4), btnLinePaint);
        pointRectF.set(intervalWidth + leftOffset, intervalWidth, btnLength + intervalWidth + leftOffset, btnLength + intervalWidth);
        canvas.drawRoundRect(pointRectF, dip2px(4), dip2px(4), btnPaint);
        // Centres the icon inside the knob at the current offset.
        pointImgRect.set(intervalWidth + (getMeasuredHeight() - mImageW) / 2 + leftOffset, (getMeasuredHeight() - mImageH) / 2,
                intervalWidth + (getMeasuredHeight() - mImageW) / 2 + mImageW + leftOffset, (getMeasuredHeight() - mImageH) / 2 + mImageH);
        canvas.drawBitmap(slideBitmap, pointImgRect.left, pointImgRect.top, btnPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasuredSize(widthMeasureSpec), getMeasuredSize(heightMeasureSpec));
        // Must follow setMeasuredDimension because it reads the measured sizes just stored.
        initDefaultSize();
    }

    private void initDefaultSize() {
        // E.g. height 108 and a 3 px inset give a 102 px knob.
        btnLength = getMeasuredHeight() - intervalWidth * 2;
        pointRectF.set(intervalWidth, intervalWidth, btnLength + intervalWidth, btnLength + intervalWidth);
        pointLineRectF.set(0, 0, getMeasuredHeight(), getMeasuredHeight());
        // Icon is 40/108 by 34/108 of the height: 40 by 34 px at height 108.
        mImageW = (getMeasuredHeight() * 40) / 108;
        mImageH = (getMeasuredHeight() * 34) / 108;
        pointImgRect.set((getMeasuredHeight() - mImageW) / 2, (getMeasuredHeight() - mImageH) / 2
                , (getMeasuredHeight() - mImageW) / 2 + mImageW, (getMeasuredHeight() - mImageH) / 2 + mImageH);
        bgCloseRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());//取实际测量值
        // E.g. width 900, knob 102, inset 3: 900 - 102 - 6 = 792, so the grey square's right edge
        // then meets the bar's right edge.
        mMaxWidth = bgCloseRectF.right - btnLength - (intervalWidth * 2);
    }

    /**
     * @param measureSpecValue 获取系统测量值
     * @return 根据系统级别获取测量值
     */
    private int getMeasuredSize(int measureSpecValue) {
        int specMode = MeasureSpec.getMode(measureSpecValue);//计量单位
        int specSize = MeasureSpec.getSize(measureSpecValue);//实际尺寸像素值
        int size = 0;
        /*
         *  at most 一般该模式 wrap_content模式测量值 rect.width
         *  exactly 一般该模式 match_parent & 具体值，测量值 直接使用specSize,实际尺寸为size
         */
        if (specMode == MeasureSpec.EXACTLY) {
            // EXACTLY covers match_parent and fixed sizes, where the spec size is used as it
            // stands.
            size = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            size = Math.min(specSize, size);
        }
        return size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMoiveX = event.getRawX();
                lastMoiveY = event.getRawY();
                // pointLineRectF.left is the offset of the last drawn frame.
                preLeftOffSet = pointLineRectF.left;
                // Only a down inside the knob square is consumed; returning false stops the rest
                // of the gesture reaching this view.
                return isClickBtnOnEvent(event);
            case MotionEvent.ACTION_UP:
                if (!onFinish) {
                    // An early release drops the recorded track and the timer before springing
                    // back.
                    slidingTrackPointList.clear();
                    moveStartTime = 0;
                    resetAndShowAnim();
                } else {
                    onFinish = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While the knob rests at 0, a move outside it is refused and clears onFinish.
                if (pointLineRectF.left == 0 && !isClickBtnOnEvent(event)) {
                    onFinish = false;
                    return false;
                }
                if (moveStartTime == 0) {//开始滑动时开始记录时长
                    moveStartTime = System.currentTimeMillis();
                }
                // Track points are in view-local coordinates, unlike the raw coordinates used for
                // the drag distance.
                Point point = new Point((int)event.getX(), (int)event.getY());
                slidingTrackPointList.add(point);
                float x = event.getRawX();
                float dx = x - lastMoiveX;//每次移动的偏移量
                // E.g. down at raw x 100, move to 350, start offset 0: offset 250, then clamped to
                // [mMinWidth, mMaxWidth].
                leftOffset = (int) (preLeftOffSet + dx);
                leftOffset = fixLeftOffset(leftOffset);//避免偏移出边界
                //如果到达最大距离 则回调
                if (leftOffset == mMaxWidth && !onFinish) {
                    // Elapsed milliseconds since the first move of this drag, as a decimal string.
                    slidingTime = (System.currentTimeMillis() - moveStartTime) + "";
                    moveStartTime = 0;
                    viewSlideListener.viewSlideFinish(slidingTime, slidingTrackPointList);
                    slidingTrackPointList.removeAll(slidingTrackPointList);
                    onFinish = true;
                } else {
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * @param event 监听点击事件
     * @return 判断时间点是否在矩形内
     */
    private boolean isClickBtnOnEvent(MotionEvent event) {
        // Touch coordinates are truncated to whole pixels before the hit test.
        return pointLineRectF.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * 修正偏移量，避免滑动时的某些动画效果超过背景
     *
     * @param leftOffset 偏移量
     * @return 修正后的偏移量
     */
    private int fixLeftOffset(int leftOffset) {
        // Clamps to mMaxWidth first, then to mMinWidth; both are truncated to int.
        leftOffset = (int) ((leftOffset > mMaxWidth) ? mMaxWidth : leftOffset);//控制位移超过最大范围
        leftOffset = (int) ((leftOffset < mMinWidth) ? mMinWidth : leftOffset);//控制位移超过最小范围
        return leftOffset;
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 15dp at density 2.75 gives 41.25 + 0.5, truncated to
        // 41.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 重置并且显示错误类型
     */
    public void resetAndShowError(int error) {
        errorCode = error;
        // Success keeps the knob at the end and only swaps in the open icon.
        if (0 == errorCode) {//校验通过，变化背景图
            if (btnDrawableOpen != null) {
                BitmapDrawable btnBD = (BitmapDrawable) btnDrawableOpen;
                slideBitmap = btnBD.getBitmap();
                invalidate();
            }
        } else {//校验不通过，重置动画
            // Any nonzero code springs the knob back; the new errorCode text shows on redraw.
            resetAndShowAnim();
        }
    }

    /**
     * 重置 弹回动画
     */
    private void resetAndShowAnim() {
        if (btnDrawableClose != null) {
            BitmapDrawable btnBD = (BitmapDrawable) btnDrawableClose;
            slideBitmap = btnBD.getBitmap();
        }
        // Animates from the knob's drawn left edge (pointRectF.left minus the inset equals the
        // last leftOffset) to mMinWidth over 500 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(pointRectF.left - intervalWidth, mMinWidth);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                float currentFraction = animation.getAnimatedFraction();
                // Each frame truncates the animated value into leftOffset and redraws.
                leftOffset = (int) offset;
                invalidate();
            }
        });
    }

    /**
     * 设置滑动事件监听
     *
     * @param viewSlideListener 滑动事件监听
     */
    public void setViewSlideListener(ViewSlideListener viewSlideListener) {
        this.viewSlideListener = viewSlideListener;
    }

    /**
     * 获取控件宽度
     */
    public int getSlideViewWidth() {
        return getMeasuredWidth();
    }

    /**
     * 获取控件高度
     */
    public int getSlideViewHeight() {
        return getMeasuredHeight();
    }
}
