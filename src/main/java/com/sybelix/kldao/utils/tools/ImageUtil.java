/*
 * Builds new bitmaps from a source image with one or two mark images and optional text painted on
 * top. The public placement methods resize the marks with scaleWithWH, turn dp paddings into pixel
 * offsets with dp2px, and pass pixel coordinates to the private compositing methods. Those methods
 * paint onto a fresh ARGB_8888 canvas: the source first, then the square mark, then the mark
 * cropped to a circle by getCirleBitmap, then text. Text methods draw on a mutable copy and return
 * it, so callers must use the returned bitmap. The only shared state is the static SHUIYING size.
 */
package com.sybelix.kldao.utils.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.sybelix.kldao.bean.BitmapTextList;

import java.util.ArrayList;

public class ImageUtil {

    /**
     * Target width and height in pixels, not dp, used by createWaterMaskRightBottomC for both
     * marks and by createWaterMaskLeftBottom for the square mark.
     */
    private static int SHUIYING = 130;

    /**
     * 把水印存放在左上
     * @param context          上下文
     * @param src              原图
     * @param circleMarkBitmap 水印图片
     * @param left             距离左边距离
     * @param top              距离顶部距离
     * @return bitmap
     */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src,
                                                Bitmap circleMarkBitmap, int left, int top){
        // Both paddings are dp and become pixels here; at density 2.0, left 10 becomes 20 px.
        left = dp2px(context, left);
        top = dp2px(context, top);
        return createWaterMaskBitmap(src, circleMarkBitmap, left, top);
    }


    //水印
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap waterMask,
                                                int left, int top) {
        // A null source gives a null result instead of an exception, so callers of the public
        // wrappers that read src sizes first never reach this check.
        if (src == null) {
            return null;
        }
        // The output always has the source's size in ARGB_8888, so a mark placed past the right or
        // bottom edge is clipped, not grown into.
        Bitmap watermarked = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarked);
        canvas.drawBitmap(src, 0, 0, null);

        // left and top are the mark's top-left corner in pixels of the new bitmap.
        canvas.drawBitmap(waterMask, left, top, null);

        canvas.save();
        canvas.restore();

        return watermarked;
    }

    //水印，left2 和 top2 用作文字大小和文字颜色
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap waterMask,
                                                int dakawidth, int daoguangheight, Bitmap circleMarkBitmap, int left, int top,
                                                Context context, String timeString, int left2, int top2, String jingdu) {
        // Parameter order matters: waterMask goes at (dakawidth, daoguangheight) and the
        // circle-cropped circleMarkBitmap at (left, top). Callers such as
        // createWaterMaskRightBottomC pass their values in this slot order, not by name.
        if (src == null) {
            return null;
        }
        Bitmap watermarked = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarked);
        // White fill first, so transparent areas of the source come out white instead of
        // transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(waterMask, dakawidth, daoguangheight, null);

        canvas.drawBitmap(getCirleBitmap(circleMarkBitmap), left, top, null);
        // jingdu selects the text layout and must not be null, since equals is called on it. "E"
        // or any unknown value draws no text.
        if (jingdu.equals("A")) {
            // For "A", left2 is the text size in dp and top2 the text color, passed straight into
            // drawTextToCenter's textSize and color slots.
            watermarked = ImageUtil.drawTextToCenter(context, watermarked, timeString, left2, top2);
        } else if (jingdu.equals("B")) {
            // For "B" the text goes top-left with fixed paddings of 95 dp left and 28 dp top. "C"
            // and "D" use drawTextToLeftBottom with their own fixed left and bottom paddings.
            watermarked = ImageUtil.drawTextToLeftTop(context, watermarked, timeString, left2, top2, 95, 28);
        } else if (jingdu.equals("C")) {
            watermarked = ImageUtil.drawTextToLeftBottom(context, watermarked, timeString, left2, top2, 83, 67);
        } else if (jingdu.equals("D")) {
            watermarked = ImageUtil.drawTextToLeftBottom(context, watermarked, timeString, left2, top2, 102, 50);
        } else if (jingdu.equals("E")) {//不画文字
        }
        canvas.save();
        canvas.restore();

        return watermarked;
    }


    //水印
    private static Bitmap createWaterMaskBitmap10(Bitmap src, Bitmap waterMask,
                                                  int dakawidth, int daoguangheight,
                                                  Bitmap circleMarkBitmap,
                                                  int left, int top, Context context,
                                                  ArrayList<BitmapTextList> arrtextlist,
                                                  String jingdu) {
        // Same compositing as the other private method, but the text comes from a list of
        // BitmapTextList entries, each with its own size, color and paddings.
        if (src == null) {
            return null;
        }
        Bitmap watermarked = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarked);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(waterMask, dakawidth, daoguangheight, null);
        canvas.drawBitmap(getCirleBitmap(circleMarkBitmap), left, top, null);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < arrtextlist.size(); i++) {
            // Entries with null or empty text are skipped and draw nothing.
            if (arrtextlist.get(i).getMytext() == null ||
                    "".equals(arrtextlist.get(i).getMytext())) {
                continue;
            }
            // The one Paint is reused, so reset clears the previous entry's size and color before
            // this entry's are set.
            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setColor(arrtextlist.get(i).getTextColor());
            textPaint.setTextSize(dp2px(context, arrtextlist.get(i).getTextSize()));
            Rect textbounds = new Rect();
            // The measured bounds give the text width, used for right-aligned placement and for
            // the suffix drawn after entry 4.
            textPaint.getTextBounds(arrtextlist.get(i).getMytext(), 0,
                    arrtextlist.get(i).getMytext().length(), textbounds);
            float x = 0;  // X轴坐标
            // A non-zero left padding wins over the right padding. With right padding, the text's
            // right edge lands that far from the image edge; at width 800, text 100 px wide and 10
            // dp at density 2, x = 800 - 100 - 20 = 680. With neither set, x stays 0.
            if (arrtextlist.get(i).getTextPandingLeft() != 0) {
                x = (int) dp2px(context, arrtextlist.get(i).getTextPandingLeft());
            } else if (arrtextlist.get(i).getTextPandingRight() != 0) {
                x = watermarked.getWidth() - textbounds.width()
                        - dp2px(context, arrtextlist.get(i).getTextPandingRight());
            }
            int y = 0;
            // y is the text baseline. A top padding puts the baseline that far below the top edge,
            // and a bottom padding puts it that far above the bottom edge; at height 800 and 15 dp
            // at density 2, y = 770. With neither set, y stays 0.
            if (arrtextlist.get(i).getTextPandingTop() != 0) {
                y = (int) dp2px(context, arrtextlist.get(i).getTextPandingTop());
            } else if (arrtextlist.get(i).getTextPandingBoot() != 0) {
                y = (int) (watermarked.getHeight()
                        - dp2px(context, arrtextlist.get(i).getTextPandingBoot()));
            }
            canvas.drawText(arrtextlist.get(i).getMytext(), x, y, textPaint);
            // The fifth entry gets a fixed "次" suffix at 11 dp, starting right after the entry's
            // measured width on the same baseline.
            if (i == 4) {
                int j = textbounds.width();
                textPaint.reset();
                textPaint.setAntiAlias(true);
                textPaint.setColor(arrtextlist.get(i).getTextColor());
                textPaint.setTextSize(dp2px(context, 11));
                Rect textbounds2 = new Rect();
                textPaint.getTextBounds("次", 0, 1, textbounds2);
                float x2 = j + x;  // X轴坐标
                int y2 = y;
                canvas.drawText("次", x2, y2, textPaint);
            }
            // The third entry gets a fixed "扫码加入" label 40 px left of the entry's x, with its
            // baseline 175 px above the bottom edge whatever the entry's own y is.
            if (i == 2) {//扫码
                int x2 = watermarked.getHeight() - 175;
                textPaint.reset();
                textPaint.setAntiAlias(true);
                textPaint.setColor(arrtextlist.get(i).getTextColor());
                textPaint.setTextSize(dp2px(context, 11));
                Rect textbounds2 = new Rect();
                textPaint.getTextBounds("扫码加入", 0, 4, textbounds2);
                float x3 = x - 40;  // X轴坐标
                int y3 = x2;
                canvas.drawText("扫码加入", x3, y3, textPaint);
            }
        }
        canvas.save();
        canvas.restore();
        return watermarked;
    }

    //水印放在右下
    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap waterMark,
                                                     int right, int bottom,
                                                     Bitmap circleMarkBitmap, String timeString,
                                                     int left2, int top2, String jingdu) {
        // The square mark is forced to 140x140 px and the round mark to 180x180 px before any
        // position is computed, so right and bottom are measured from the resized mark.
        waterMark = scaleWithWH(waterMark, 140, 140);
        circleMarkBitmap = scaleWithWH(circleMarkBitmap, 180, 180);
        // With a 1080 px wide source, a 140 px mark and right 10 dp at density 3, left = 1080 -
        // 140 - 30 = 910.
        int left = src.getWidth() - waterMark.getWidth() - dp2px(context, right);
        int top = src.getHeight() - waterMark.getHeight() - dp2px(context, bottom);
        // The circle mark goes 18 dp from the top-left corner. left2 and top2 pass through as text
        // size and color for the "A" layout.
        return createWaterMaskBitmap(src, waterMark, left, top, circleMarkBitmap,
                dp2px(context, 18), dp2px(context, 18), context, timeString, left2, top2, jingdu);
    }

    //水印放在右下，并绘制文字列表
    public static Bitmap createWaterDaka(Context context, Bitmap src, Bitmap waterMark, int right, int bottom,
                                         Bitmap circleMarkBitmap,
                                         ArrayList<BitmapTextList> arrtextlist,
                                         String jingdu) {
        // All three images are resized first, and the source is stretched to 800x800 px whatever
        // its aspect ratio, so every later offset is within that square.
        waterMark = scaleWithWH(waterMark, 120, 120);
        circleMarkBitmap = scaleWithWH(circleMarkBitmap, 120, 120);
        src = scaleWithWH(src, 800, 800);
        // With a 120 px mark and right 10 dp at density 2, left = 800 - 120 - 20 = 660.
        int left = src.getWidth() - waterMark.getWidth() - dp2px(context, right);
        int top = src.getHeight() - waterMark.getHeight() - dp2px(context, bottom);
        // The circle mark sits 10 dp from the top-left corner. Text placement comes from
        // arrtextlist.
        return createWaterMaskBitmap10(src, waterMark, left, top, circleMarkBitmap,
                dp2px(context, 10), dp2px(context, 10), context, arrtextlist, jingdu);
    }


    //水印放在右下
    public static Bitmap createWaterMaskRightBottomC(Context context,
                                                     Bitmap src, Bitmap waterMark,
                                                     int right, int bottom,
                                                     Bitmap circleMarkBitmap,
                                                     int left2, int top2,
                                                     String timeString, int left3, int top3,
                                                     String jingdu) {
        // Both marks become SHUIYING px squares, so the mark height used for the circle's y below
        // equals the circle's own height.
        waterMark = scaleWithWH(waterMark, SHUIYING, SHUIYING);
        circleMarkBitmap = scaleWithWH(circleMarkBitmap, SHUIYING, SHUIYING);
        int left = src.getWidth() - waterMark.getWidth() - dp2px(context, right);
        int top = src.getHeight() - waterMark.getHeight() - dp2px(context, bottom);

        // The circle mark's x is left2 dp from the left edge. Its y keeps a bottom gap of top2 dp,
        // measured from the circle's bottom edge.
        int dakawidth = dp2px(context, left2);
        int daoguangheight = src.getHeight() - waterMark.getHeight() - dp2px(context, top2);
        // left and top fill the square-mark slots and dakawidth and daoguangheight the circle
        // slots; left3 and top3 are the text size and color for layout "A".
        return createWaterMaskBitmap(src, waterMark, left, top,
                circleMarkBitmap, dakawidth, daoguangheight, context, timeString, left3, top3, jingdu);
    }


    //水印放在右上
    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap circleMarkBitmap, int right, int top) {
        // Nothing is resized here, so the mark keeps its own size and its right edge lands right
        // dp from the image's right edge.
        int left = src.getWidth() - circleMarkBitmap.getWidth() - dp2px(context, right);
        top = dp2px(context, top);
        return createWaterMaskBitmap(src, circleMarkBitmap, left, top);
    }

    //水印放在左下
    public static Bitmap createWaterMaskLeftBottom(Context context,
                                                   Bitmap src, Bitmap waterMark,
                                                   int left2, int top2,
                                                   Bitmap circleMarkBitmap,
                                                   String timeString, int left3, int top3, String jingdu) {
        waterMark = scaleWithWH(waterMark, SHUIYING, SHUIYING);
        // The round mark becomes 220 px and is centred horizontally, with its top at a third of
        // the spare height. For a 1080x1920 source: x = (1080 - 220) / 2 = 430 and y = (1920 -
        // 220) / 3 = 566.
        circleMarkBitmap = scaleWithWH(circleMarkBitmap, 220, 220);
        // The square mark sits left2 dp from the left edge, and its bottom sits top2 dp above the
        // bottom edge.
        int left = dp2px(context, left2);
        int top = src.getHeight() - waterMark.getHeight() - dp2px(context, top2);
        int bitmapWidthB = (src.getWidth() - circleMarkBitmap.getWidth()) / 2;
        int bitmapHeightB = (src.getHeight() - circleMarkBitmap.getHeight()) / 3;
        return createWaterMaskBitmap(src, waterMark, left, top, circleMarkBitmap, bitmapWidthB, bitmapHeightB, context,
                timeString, left3, top3, jingdu);
    }

    //水印放在中间
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap waterMark) {
        // src and waterMark must be non-null, as their sizes are read before the null check in the
        // compositing method. With 1000x800 and 200x100: (400, 350). Odd differences are truncated
        // by integer division.
        int bitmapWidth = (src.getWidth() - waterMark.getWidth()) / 2;
        int bitmapHeight = (src.getHeight() - waterMark.getHeight()) / 2;
        return createWaterMaskBitmap(src, waterMark, bitmapWidth, bitmapHeight);
    }

    /**
     * 在图片的左上角添加文字
     * @param context   上下文
     * @param bitmap    图片资源
     * @param text      文本
     * @param textSize  文字大小
     * @param color     文字颜色
     * @param left      距离左边距离padding_left
     * @param top       距离顶部距离padding_top
     * @return
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap, String text, int textSize,
                                           int color, int left, int top) {
        // textSize, left and top are dp values converted to pixels here, and color is a packed
        // ARGB int.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        textSize = dp2px(context, textSize);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        left = dp2px(context, left);
        // drawText places text by its baseline, so adding the measured text height keeps the
        // glyphs below the top padding instead of rising above it.
        top = dp2px(context, top) + bounds.height();
        return drawTextToBitmap(context, bitmap, text, paint, bounds, left, top);
    }

    /**
     * 在图片的右下角添加文字
     * @param context   上下文
     * @param bitmap    图片资源
     * @param text      文本
     * @param textSize  文字大小
     * @param color     文字颜色
     * @param right     距离右边距离padding_right
     * @param bottom    距离底部距离padding_bottom
     * @return
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int textSize,
                                               int color, int right, int bottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        textSize = dp2px(context, textSize);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        right = dp2px(context, right);
        bottom = dp2px(context, bottom);
        // x right-aligns the measured text, and y is the baseline, bottom px above the lower edge,
        // so descenders can reach into the padding.
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                bitmap.getWidth() - bounds.width() - right, bitmap.getHeight() - bottom);
    }

    /**
     * 在图片的右上角添加文字
     * @param context   上下文
     * @param bitmap    图片资源
     * @param text      文本
     * @param textSize  文字大小
     * @param color     文字颜色
     * @param right     距离右边距离padding_right
     * @param top       距离顶部距离padding_top
     * @return
     */
    public static Bitmap drawTextToRightTop(Context context, Bitmap bitmap, String text, int textSize,
                                            int color, int right, int top) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        textSize = dp2px(context, textSize);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        right = dp2px(context, right);
        // As in drawTextToLeftTop, the text height is added so the glyphs start below the top
        // padding. x right-aligns the measured width.
        top = dp2px(context, top) + bounds.height();
        return drawTextToBitmap(context, bitmap, text, paint, bounds, bitmap.getWidth() - bounds.width() - right, top);
    }

    /**
     * 在图片的左下角添加文字
     * @param context   上下文
     * @param bitmap    图片资源
     * @param text      文本
     * @param textSize  文字大小
     * @param color     文字颜色
     * @param left      距离左边距离padding_left
     * @param bottom    距离底部距离padding_bottom
     * @return
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int textSize,
                                              int color, int left, int bottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        textSize = dp2px(context, textSize);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        left = dp2px(context, left);
        bottom = dp2px(context, bottom);
        // The baseline sits bottom px above the lower edge, and the left padding is the start of
        // the text.
        return drawTextToBitmap(context, bitmap, text, paint, bounds, left, bitmap.getHeight() - bottom);
    }


    /**
     * 在图片的正中间添加文字
     * @param context   上下文
     * @param bitmap    图片资源
     * @param text      文本
     * @param textSize  文字大小
     * @param color     文字颜色
     * @return
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int textSize,
                                                      int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        textSize = dp2px(context, textSize);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        //居中
        int bitmapWidthc = (bitmap.getWidth() - bounds.width()) / 2;
        // Vertical placement is not centred: a third of image height plus text height, then a
        // fixed 200 px not scaled by density. For 1920 px height and 40 px text: 1960 / 3 = 653,
        // plus 200 gives baseline 853.
        int bitmapHeightc = (bitmap.getHeight() + bounds.height()) / 3 + 200;
        return drawTextToBitmap(context,
                bitmap,
                text, paint, bounds, bitmapWidthc, bitmapHeightc);
    }

    /**
     * 绘制文字到图片上
     * @param gContext
     * @param bitmap
     * @param text
     * @param paint
     * @param bounds
     * @param left
     * @param top
     * @return
     */
    private static Bitmap drawTextToBitmap(Context gContext,
                                           Bitmap bitmap,
                                           String text,
                                           Paint paint,
                                           Rect bounds,
                                           int left,
                                           int top) {
        // getConfig can return null, and ARGB_8888 is the fallback so copy gets a usable config.
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        paint.setDither(true); // 获取更清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Drawing needs a mutable bitmap, so the text goes on a mutable copy, the copy is returned
        // and the input is left as it was.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, left, top, paint);
        return bitmap;
    }


    /**
     * 绘制文字到图片上
     * @param gContext
     * @param bitmap
     * @param text
     * @param paint
     * @param bounds
     * @param left
     * @param top
     * @return
     */
    private static Bitmap drawTextToBitmap10(Context gContext,
                                             Bitmap bitmap,
                                             String text,
                                             Paint paint,
                                             Rect bounds,
                                             int left,
                                             int top) {
        // Same steps as drawTextToBitmap: pick the config or fall back to ARGB_8888, copy to a
        // mutable bitmap and draw the text at baseline (left, top) on the copy.
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        paint.setDither(true); // 获取更清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, left, top, paint);
        return bitmap;
    }


    /**
     * 传入宽高，生成缩放矩阵，缩放压缩图片
     *
     * @param bitmap    要缩放的图片
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap scaleWithWH(Bitmap bitmap, double newWidth, double newHeight) {
        // A zero target size or null bitmap returns the input itself, with no resizing.
        if (newWidth == 0 || newHeight == 0 || bitmap == null) {
            return bitmap;
        }
        // 获取这个图片的宽和高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 创建操作图片用的矩阵对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = (float) (newWidth / width);
        // Each axis is scaled on its own, so aspect ratio is not kept; 400x200 to 120x120 gives
        // scales 0.3 and 0.6.
        float scaleHeight = (float) (newHeight / height);
        // 设置缩放比例
        matrix.postScale(scaleWidth, scaleHeight);
        // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }


    /**
     * 获得圆形图片
     *
     * @param bitmap
     * @return
     */
    public static Bitmap getCirleBitmap(Bitmap bitmap) {
        // The circle fits the shorter side; a 300x200 input gives a 200x200 output with radius 100
        // centred at (100, 100).
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shader maps the source from its top-left corner without offset, so a non-square
        // input shows its top-left square region, not its centre. Pixels outside the circle are
        // never painted.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        return output;
    }

    /**
     * Converts dp to whole pixels, rounding half up for positive values: 11 dp at density 1.5 is
     * 16.5 + 0.5, giving 17 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
