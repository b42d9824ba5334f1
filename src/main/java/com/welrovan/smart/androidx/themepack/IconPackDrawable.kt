/*
 * Renders a themed app icon as a Drawable: a background shape filled, stroked and shaded from the
 * IconPack's background settings, with a logo bitmap centred on top. The constructor does the
 * costly work once. It sizes the background from size and the resize factors, configures the
 * shared Paint fields, and renders the source drawable into the logo bitmap according to IconType,
 * or the app's label for TEXTUAL_ICON. draw then runs two steps in order: drawBackground
 * transforms the canvas, clips to the chosen shape and paints it, and drawImgDrawable blits the
 * logo centred over it. The Paint and Matrix fields are shared state that several helpers modify
 * in place, so a change made for one drawing path can carry into another.
 */
package com.welrovan.smart.androidx.themepack

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.welrovan.smart.androidx.themepack.iconpack.IconType
import com.welrovan.smart.androidx.themepack.iconpack.Shape
import com.welrovan.smart.androidx.themepack.iconpack.models.IconPack
import com.welrovan.smart.androidx.themepack.iconpack.toColor
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Every input except iconPack is used only inside init, which bakes the logo into a bitmap, so
 * later changes to original, packageName or the app's label do not reach an existing instance.
 */
class IconPackDrawable(
    private val iconPack: IconPack,
    type: IconType,
    size: Float,
    original: Drawable,
    packageName: String,
    context: Context,
) : Drawable() {
    /**
     * Reset and rebuilt on every drawBackground call, so it holds no state between draws.
     */
    private val backgroundMatrix = Matrix()
    /**
     * Used only while rendering the logo in init; its translation and rotation are baked into the
     * logo bitmap.
     */
    private val imgMatrix = Matrix()
    private val paint = Paint()
    private val innerShadowPaint = Paint()
    private val strokePaint = Paint()
    private val longShadowPaint = Paint()
    private val imgStrokePaint = Paint()
    private val imgShadowPaint = Paint()
    private val imgInnerShadowPaint = Paint()
    private val iconPaint = Paint()
    /**
     * Hue rotations from adjustHue accumulate here through postConcat.
     */
    private val iconCM = ColorMatrix()
    /**
     * Background size in pixels: the resize factor times size. For example, width factor 1.0 and
     * size 100 give 100.
     */
    private val width: Int
    private val height: Int
    /**
     * The logo area is 90% of size, and designWidth scales it further by logo.design.size.
     */
    private val logoSize: Float
    /**
     * Side length of the square logo bitmap.
     */
    private val designWidth: Int
    /**
     * Mutable copy of the rendered logo, drawn as-is on every draw call.
     */
    private val logo: Bitmap


    init {
        val background = iconPack.background

        // toInt truncates, so a width factor of 0.95 with size 101 gives 95, not 96.
        width = (background.resize.width.times(size)).toInt()
        height = (background.resize.height.times(size)).toInt()
        logoSize = size * 0.9f

        val fill = background.fill
        val fill1 = iconPack.logo.fill

        // Init Paint
        paint.isAntiAlias = true
        paint.color = iconPack.background.shadow.color.toColor()
        paint.style = Paint.Style.FILL
        // Setting color also sets alpha, so alpha is assigned afterwards. The background fill
        // stays fully transparent unless an enabled background fill raises the alpha below.
        paint.alpha = 0
        paint.strokeWidth = 0f

        // Init Paint
        iconPaint.isAntiAlias = true
        iconPaint.color = Color.WHITE
        iconPaint.style = Paint.Style.FILL
        iconPaint.alpha = 255
        iconPaint.strokeWidth = 0f

        // Border
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = background.stroke.color.toColor()
        strokePaint.strokeWidth = background.stroke.width
        // Assigned after color for the same reason: setting color overwrites alpha.
        strokePaint.alpha = background.stroke.opacity


        // Image Paint
        imgShadowPaint.isAntiAlias = true
        imgShadowPaint.color = Color.RED
        imgShadowPaint.style = Paint.Style.FILL
        // Starts invisible; drawImgShadow replaces the alpha with logo.shadow.opacity before
        // drawing with this paint.
        imgShadowPaint.alpha = 0

        // InnerShadow
        imgInnerShadowPaint.isAntiAlias = true
        imgInnerShadowPaint.style = Paint.Style.FILL
        imgInnerShadowPaint.color = iconPack.logo.innerShadow.color.toColor()
        imgInnerShadowPaint.alpha = iconPack.logo.innerShadow.opacity


        // Logo stroke
        imgStrokePaint.isAntiAlias = true
        imgStrokePaint.style = Paint.Style.STROKE
        imgStrokePaint.color = Color.GRAY
        imgStrokePaint.strokeWidth = iconPack.logo.stroke.thickness
        imgStrokePaint.alpha = iconPack.logo.stroke.opacity

        // InnerShadow
        innerShadowPaint.isAntiAlias = true
        innerShadowPaint.style = Paint.Style.FILL
        innerShadowPaint.color = Color.BLACK
        innerShadowPaint.strokeWidth = background.innerShadow.radius
        // This is a FILL paint, so drawn over a shape it lays a uniform black layer at
        // innerShadow.opacity across the whole shape.
        innerShadowPaint.alpha = background.innerShadow.opacity

        longShadowPaint.isAntiAlias = true
        longShadowPaint.style = Paint.Style.FILL
        longShadowPaint.color = Color.BLACK
        longShadowPaint.alpha = iconPack.logo.longShadow.opacity

        // mutate keeps the colour filter set below, for MINIMAL_ICON, on this drawable instance
        // instead of spreading it to other drawables that share its state.
        val drawable = original.mutate()
        // For example, size 100 gives logoSize 90, and design.size 0.8 gives designWidth 72.
        designWidth = (iconPack.logo.design.size * logoSize).toInt()
        val bitmap = Bitmap.createBitmap(
            designWidth,
            designWidth,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The canvas is designWidth wide, so this works out to exactly designWidth: (72 + 72) / 2
        // = 72. The drawable is therefore bounded to fill the whole bitmap.
        val endWidth = (canvas.width + designWidth) / 2f
        val endHeight = (canvas.height + designWidth) / 2f

        when (type) {
            IconType.ADAPTIVE -> {
                drawable.setBounds(0, 0, endWidth.toInt(), endHeight.toInt())
                // The logo is shifted by move offsets, then rotated about the bitmap centre.
                // Because postRotate runs after the translation, the rotation acts on the
                // already-shifted image.
                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )
                if(iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(iconPack.logo.move.rotation.toFloat(), designWidth / 2f, designWidth / 2f)
                }
                // Assigning the matrix replaces the canvas transform, so the next draw calls are
                // offset and rotated by imgMatrix.
                canvas.matrix = imgMatrix
                drawable.draw(canvas)
            }
            // Gives the same result as ADAPTIVE; only the order of setBounds and the matrix setup
            // differs.
            IconType.NON_ADAPTIVE -> {
                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )
                if(iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(iconPack.logo.move.rotation.toFloat(), designWidth / 2f, designWidth / 2f)
                }
                canvas.matrix = imgMatrix
                drawable.setBounds(0, 0, endWidth.toInt(), endHeight.toInt())
                drawable.draw(canvas)
            }
            IconType.MINIMAL_ICON -> {
                val screenWidth: Float = 0f + (designWidth)
                val screenHeight: Float = 0f + (designWidth)

                // The gradient runs diagonally across the logo bitmap, from the top-left corner to
                // the bottom-right. A colour missing from the pack falls back to white.
                val shader = LinearGradient(
                    0f, 0f, screenWidth, screenHeight,
                    iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE,
                    iconPack.logo.fill.color_2?.toColor() ?: Color.WHITE,
                    Shader.TileMode.CLAMP
                )
                iconPaint.style = Paint.Style.FILL
                iconPaint.shader = shader
                // SRC_IN tints every visible pixel of the drawable with color_1 and keeps each
                // pixel's alpha, so the source artwork's own colours are discarded.
                drawable.colorFilter = PorterDuffColorFilter(iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE, PorterDuff.Mode.SRC_IN)
                drawable.setBounds(0, 0, endWidth.toInt(), endHeight.toInt())
                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )
                if(iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(iconPack.logo.move.rotation.toFloat(), designWidth / 2f, designWidth / 2f)
                }
                canvas.matrix = imgMatrix
                drawable.draw(canvas)
                // Filling the whole canvas with SRC_IN replaces only pixels the drawable already
                // covered, keeping their alpha. The result is the icon silhouette filled with the
                // gradient, while transparent areas stay empty.
                iconPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawPaint(iconPaint)
                // iconPaint is reused later, so the transfer mode is cleared to stop it affecting
                // other draws.
                iconPaint.xfermode = null
            }
            IconType.TEXTUAL_ICON -> {
                // This scales by design.size a second time. With logoSize 90 and design.size 0.8,
                // designWidth is 72 and designSize is 57, giving a text size of 39.9.
                val designSize = (iconPack.logo.design.size *  designWidth).toInt()
                val bounds = Rect(0, 0, endWidth.toInt(), endHeight.toInt())
                val shader = LinearGradient(
                    0f, 0f, endWidth, endHeight,
                    iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE,
                    iconPack.logo.fill.color_2?.toColor() ?: Color.WHITE,
                    Shader.TileMode.CLAMP
                )
                iconPaint.textSize = (designSize * 0.7).toFloat()
                iconPaint.alpha = 255
                iconPaint.shader = shader

                // Shown when the label lookup throws, for example when the package is not
                // installed.
                var appName = "..."
                try {
                    appName = context.packageManager.getApplicationInfo(packageName, 0).loadLabel(context.packageManager).toString()
                } catch (e: Exception) {
                    e.printStackTrace();
                }
                // A maxLetters of zero or less means no limit. Otherwise "Calculator" with
                // maxLetters 4 becomes "Calc".
                if (iconPack.logo.design.maxLetters > 0 && appName.length > iconPack.logo.design.maxLetters) {
                    appName = appName.substring(0, iconPack.logo.design.maxLetters)
                }
                val textWidth = iconPaint.measureText(appName)
                // Horizontal centring subtracts half the measured width. Vertically, ascent is
                // negative, so -(descent + ascent) / 2 moves the baseline down. For example,
                // ascent -30 and descent 8 put the baseline 11 px below the centre.
                canvas.drawText(
                    appName,
                    bounds.centerX() - textWidth / 2f,
                    bounds.centerY() - (iconPaint.descent() + iconPaint.ascent()) / 2f,
                    iconPaint
                );

            }
            else -> {}
        }


        // The gradient axis passes through the centre of the background. Its x reach is scaled by
        // startPoint1 and its y reach by startPoint2. For example, width 100, angle 0 and
        // startPoint1 80 give x0 = 10 and x1 = 90, with both y values at height / 2.
        if (fill != null && fill.enabled) {
            val x0 =
                (width / 2f - cos(fill.angle) * fill.startPoint1 / 2).toFloat()
            val y0 =
                (height / 2f - sin(fill.angle) * fill.startPoint2 / 2).toFloat()
            val x1 =
                (width / 2f + cos(fill.angle) * fill.startPoint1 / 2).toFloat()
            val y1 =
                (height / 2f + sin(fill.angle) * fill.startPoint2 / 2).toFloat()
            paint.shader = LinearGradient(
                x0,
                y0,
                x1,
                y1,
                fill.color_1?.toColor() ?: 0,
                fill.color_2?.toColor() ?: 0,
                Shader.TileMode.CLAMP
            )
            paint.alpha = fill.opacity
            paint.strokeWidth = 0f
        }


        // This runs after the logo has already been rendered into the bitmap. It therefore changes
        // iconPaint only for later draws through it, not the stored logo.
        if (fill1 != null && fill1.enabled) {
            val x0 =
                (width / 2f - cos(fill1.angle) * fill1.startPoint1 / 2).toFloat()
            val y0 =
                (height / 2f - sin(fill1.angle) * fill1.startPoint2 / 2).toFloat()
            val x1 =
                (width / 2f + cos(fill1.angle) * fill1.startPoint1 / 2).toFloat()
            val y1 =
                (height / 2f + sin(fill1.angle) * fill1.startPoint2 / 2).toFloat()
            iconPaint.shader = LinearGradient(
                x0,
                y0,
                x1,
                y1,
                fill1.color_1?.toColor() ?: 0,
                fill1.color_2?.toColor() ?: 0,
                Shader.TileMode.CLAMP
            )
            // Logo opacity is scaled by 255, so 0.5 gives alpha 127. The background fill above
            // uses its opacity directly as an alpha value.
            iconPaint.alpha = (fill1.opacity * 255).toInt()
            iconPaint.strokeWidth = 0f
        }

        // The stored logo is a separate mutable ARGB_8888 copy of the rendered bitmap.
        logo = bitmap.copy(Bitmap.Config.ARGB_8888, true)

    }


    /**
     * The background goes first so the logo is painted over it. drawBackground restores the canvas
     * before returning, so its transform and clip do not reach the logo.
     */
    override fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawImgDrawable(canvas)
    }


    /**
     * Alpha and colour filters requested through the Drawable API are ignored, and the drawable
     * always reports itself as TRANSLUCENT.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * The input is clamped to -100..100. At 0 the existing logo instance is returned itself rather
     * than a copy.
     */
    private fun adjustSaturation(v: Float): Bitmap {
        var value = cleanValue(v, 100f)
        if (value == 0f) {
            return logo
        }
        // Positive values raise saturation up to x = 4 at 100. Negative values lower it to x = 0
        // at -100, which turns the image fully grey.
        val x: Float = if (value > 0) {
            1 + 3 * value / 100
        } else {
            1 + value / 100
        }
        // The three weights sum to 1, so each row of the matrix also sums to 1. Grey pixels
        // therefore keep their value whatever x is.
        val lumR = 0.3086f
        val lumG = 0.6094f
        val lumB = 0.0820f
        val mat = floatArrayOf(
            lumR * (1 - x) + x,
            lumG * (1 - x),
            lumB * (1 - x),
            0F,
            0F,
            lumR * (1 - x),
            lumG * (1 - x) + x,
            lumB * (1 - x),
            0F,
            0F,
            lumR * (1 - x),
            lumG * (1 - x),
            lumB * (1 - x) + x,
            0F,
            0F,
            0F,
            0F,
            0F,
            1F,
            0F,
            0F,
            0F,
            0F,
            0F,
            1F
        )
        val colorScaleMatrix = ColorMatrix(mat)
        val result = Bitmap.createBitmap(logo.width, logo.height, logo.config)
        val canvas = Canvas(result)
        // The draw uses iconPaint, so that paint's alpha also applies, and the colour filter stays
        // set on iconPaint after this returns.
        iconPaint.colorFilter = ColorMatrixColorFilter(colorScaleMatrix)
        canvas.drawBitmap(logo, 0F, 0F, iconPaint)
        return result
    }

    private fun adjustHue(v: Float) {
        // Degrees are clamped to -180..180, then converted to radians. For example, 90 becomes
        // π/2.
        var value = cleanValue(v, 180f) / 180f * Math.PI.toFloat()
        return if (value == 0f) {
        } else {
            val cosVal = cos(value.toDouble()).toFloat()
            val sinVal = sin(value.toDouble()).toFloat()
            val lumR = 0.213f
            val lumG = 0.715f
            val lumB = 0.072f
            val mat = floatArrayOf(
                lumR + cosVal * (1 - lumR) + sinVal * -lumR, lumG + cosVal * -lumG + sinVal * -lumG,
                lumB + cosVal * -lumB + sinVal * (1 - lumB), 0F, 0F,
                lumR + cosVal * -lumR + sinVal * 0.143f, lumG + cosVal * (1 - lumG) +
                        sinVal * 0.140f, lumB + cosVal * -lumB + sinVal * -0.283f, 0F, 0F,
                lumR + cosVal * -lumR + sinVal * -(1 - lumR), lumG + cosVal * -lumG + sinVal * lumG,
                lumB + cosVal * (1 - lumB) + sinVal * lumB, 0F, 0F,
                0F, 0F, 0F, 1F, 0F,
                0F, 0F, 0F, 0F, 1F
            )
            val colorHueMatrix = ColorMatrix(mat)
            // postConcat multiplies onto whatever iconCM already holds, so repeated calls add
            // their rotations together instead of replacing each other.
            iconCM.postConcat(colorHueMatrix)
        }
    }

    private fun cleanValue(p: Float, limit: Float): Float {
        // Clamps p into -limit..limit. For example, cleanValue(250f, 100f) returns 100.
        return p.coerceAtLeast(-limit).coerceAtMost(limit)
    }

    private fun drawImgDrawable(canvas: Canvas) {
        // Centres the logo on the target canvas. A 120 px canvas with a 72 px logo puts it at
        // offset 24.
        val top = (canvas.height - designWidth) / 2f
        val left = (canvas.width - designWidth) / 2f

        canvas.drawBitmap(logo, left, top, null)
    }

    private fun drawImgShadow(canvas: Canvas) {
        // Uses the same formula as designWidth, so the shadow bitmap matches the logo bitmap's
        // size.
        val designSize = (iconPack.logo.design.size * logoSize).toInt()
        val bitmap = Bitmap.createBitmap(
            designSize,
            designSize,
            Bitmap.Config.ARGB_8888
        )
        val shadowCanvas = Canvas(bitmap)
        val porterDuffColorFilter =
            PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)

        // The black SRC_IN filter turns the logo into a black silhouette. The blur and
        // shadow-layer settings are written into the shared imgShadowPaint on every call.
        imgShadowPaint.colorFilter = porterDuffColorFilter
        imgShadowPaint.maskFilter = BlurMaskFilter(iconPack.logo.shadow.radius, BlurMaskFilter.Blur.INNER)
        imgShadowPaint.alpha = iconPack.logo.shadow.opacity
        imgShadowPaint.setShadowLayer(
            iconPack.logo.shadow.radius, iconPack.logo.shadow.horizontal,
            iconPack.logo.shadow.vertical,
            Color.BLACK
        )

        // The silhouette is drawn 10 px in from the corner of the shadow bitmap.
        shadowCanvas.drawBitmap(logo, 10f, 10f, imgShadowPaint)

        if(iconPack.logo.move.rotation != 0) {
            // Canvas.rotate turns about the origin, not the centre, and only affects the stroke
            // draws that follow.
            shadowCanvas.rotate(iconPack.logo.move.rotation.toFloat())
        }

        // The three stroke copies are offset up, right and down by the stroke thickness.
        shadowCanvas.drawBitmap(logo, 0f, -iconPack.logo.stroke.thickness, imgStrokePaint)
        shadowCanvas.drawBitmap(logo, iconPack.logo.stroke.thickness, 0f, imgStrokePaint)
        shadowCanvas.drawBitmap(logo, 0f, iconPack.logo.stroke.thickness, imgStrokePaint)
        imgStrokePaint.colorFilter = null

        // The composed bitmap is placed on the target canvas at the shadow offsets, again through
        // imgShadowPaint, so its filters apply a second time.
        canvas.drawBitmap(bitmap, iconPack.logo.shadow.horizontal, iconPack.logo.shadow.vertical, imgShadowPaint)

    }


    // Background
    private fun drawBackground(canvas: Canvas) {
        val background = iconPack.background
        val shadow = iconPack.background.shadow
        val resize = iconPack.background.resize

        // The shadow layer is set again on every draw, from background.shadow.
        paint.setShadowLayer(
            shadow.radius,
            shadow.offsetX.toFloat(),
            shadow.offsetY.toFloat(),
            shadow.color.toColor()
        )

        // The background shifts by the resize offsets and, when a rotation is set, turns about the
        // centre of the width × height box.
        backgroundMatrix.setTranslate(resize.horizontal, resize.vertical)
        if (background.shape.rotation != 0) {
            backgroundMatrix.postRotate(background.shape.rotation.toFloat(), width / 2f, height / 2f)
        }

        // The save/restore pair confines this transform, and the clipPath set by the shape helper,
        // to the background. Without it the logo drawn next would be moved and clipped too.
        canvas.save()
        canvas.concat(backgroundMatrix)

        when (background.shape.type) {
            Shape.CIRCLE -> {
                circleShape(canvas, width.toFloat(), height.toFloat())
            }
            Shape.SQUARE -> {
                square(canvas, height.toFloat(), width.toFloat())
            }
            // RECTANGLE maps to roundedRectangle and ROUNDED_RECT to rectangle. Both, like square,
            // draw the same centred rounded rectangle with shape.radius, and a radius of 0 gives
            // sharp corners.
            Shape.RECTANGLE -> {
                roundedRectangle(canvas, height.toFloat(), width.toFloat())
            }
            Shape.ROUNDED_RECT -> {
                rectangle(canvas, height.toFloat(), width.toFloat())
            }
            Shape.POLYGON -> {
                hexagonShape(canvas, height.toFloat(), width.toFloat())
            }
            else -> {}
        }
        canvas.restore()
    }


    // Shapes
    private fun hexagonShape(canvas: Canvas, height: Float, width: Float) {
        // The centre comes from this drawable's own width and height, while the other shapes
        // centre on the canvas size. The two agree only when the canvas is exactly width × height.
        val left = this.width / 2f
        val top = this.height / 2f
        val radius = width.coerceAtMost(height) / 2
        val numberOfSides = iconPack.background.shape.sides
        val path = Path()
        // The vertices are spaced evenly around the circle, starting at angle 0 on the right. With
        // 6 sides, radius 50 and centre (50, 50), the second vertex falls at 60°, at about (75,
        // 93.3). Fewer than three sides produce a path that encloses no area.
        val theta = (2.0 * PI / numberOfSides).toFloat()

        path.moveTo(left + radius, top)
        for (i in 1 until numberOfSides) {
            path.lineTo(
                left + cos(theta * i) * radius,
                top + sin(theta * i) * radius
            )
        }
        path.close()
        // The clip is applied before drawing. Since a stroke is centred on the path, only its
        // inner half is visible, and anything painted outside the outline is cut off.
        canvas.clipPath(path)
        canvas.drawPath(path, paint)

        // Border
        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    private fun applyRoundedCorners(path: Path, cornerRadius: Float) {
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val radiusOffset = cornerRadius / 2
        val cornerSweeps = floatArrayOf(
            0f, 0f, radiusOffset, radiusOffset, -radiusOffset, radiusOffset
        )
        // One corner is placed per circumference of a circle of cornerRadius along the path. For
        // example, length 400 and radius 10 give 400 / 62.83, which truncates to 6.
        val numCorners = (pathLength / (cornerRadius * 2 * Math.PI)).toInt()
        val matrix = Matrix()
        for (i in 0 until numCorners) {
            // Each step takes the position matrix at an evenly spaced distance along the path,
            // then transforms the path before and after the relative quad segment is added.
            pathMeasure.getMatrix(pathLength * i / numCorners, matrix, PathMeasure.POSITION_MATRIX_FLAG)
            path.transform(matrix)
            path.rQuadTo(cornerSweeps[0], cornerSweeps[1], cornerSweeps[2], cornerSweeps[3])
            path.transform(matrix)
        }
    }

    private fun square(canvas: Canvas, height: Float, width: Float) {
        val path = Path()
        // The rectangle is centred on the canvas. A 120 px canvas with a 100 px width gives left
        // 10 and right 110.
        val left = (canvas.width - width) / 2
        val top = (canvas.height - height) / 2
        val right = (canvas.width + width) / 2
        val bottom = (canvas.height + height) / 2
        val bounds = RectF(left, top, right, bottom)
        val radius: Float = iconPack.background.shape.radius.toFloat()
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        // Drawn in three layers: the fill with its shadow layer, then the border, then the
        // inner-shadow tint, all inside the clip.
        canvas.clipPath(path)
        canvas.drawPath(path, paint)

        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)


    }

    private fun rectangle(canvas: Canvas, height: Float, width: Float) {
        val path = Path()
        val left = (canvas.width - width) / 2
        val top = (canvas.height - height) / 2
        val right = (canvas.width + width) / 2
        val bottom = (canvas.height + height) / 2
        val bounds = RectF(left, top, right, bottom)

        val radius: Float = iconPack.background.shape.radius.toFloat()

        path.addRoundRect(bounds, radius, radius, Path.Direction.CW)

        canvas.clipPath(path)

        canvas.drawPath(path, paint)

        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    private fun roundedRectangle(canvas: Canvas, height: Float, width: Float) {

        val path = Path()
        val left = (canvas.width - width) / 2
        val top = (canvas.height - height) / 2
        val right = (canvas.width + width) / 2
        val bottom = (canvas.height + height) / 2
        val bounds = RectF(left, top, right, bottom)

        val radius: Float = iconPack.background.shape.radius.toFloat()

        path.reset()
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW)

        canvas.clipPath(path)


        canvas.drawPath(path, paint)

        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    private fun circleShape(canvas: Canvas, horizontal: Float, vertical: Float) {
        val background = iconPack.background
        // The oval is inset by half the stroke width on each side. A canvas of 100, a width of 100
        // and a stroke of 4 give left 2 and right 98.
        val left = (canvas.width - horizontal + background.stroke.width) / 2
        val top = (canvas.height - vertical + background.stroke.width) / 2
        val right = (canvas.width + horizontal - background.stroke.width) / 2
        val bottom = (canvas.height + vertical - background.stroke.width) / 2
        val oval = RectF(left, top, right, bottom)
        val path = Path()

        path.addOval(oval, Path.Direction.CW)
        canvas.clipPath(path)

        canvas.drawOval(oval, paint)

        // Border
        canvas.drawOval(oval, strokePaint)
        canvas.drawOval(oval, innerShadowPaint)

    }

    /**
     * Returns a centred rounded-rectangle outline only for ROUNDED_RECT. Every other shape type
     * gets an empty Path.
     */
    fun getPath(canvas: Canvas): Path {
        val path = Path()

        when (iconPack.background.shape.type) {
            Shape.ROUNDED_RECT -> {

                // The Int fields are divided by 2f, so odd differences keep their half pixel.
                val left = (canvas.width - width) / 2f
                val top = (canvas.height - height) / 2f
                val right = (canvas.width + width) / 2f
                val bottom = (canvas.height + height) / 2f
                val bounds = RectF(left, top, right, bottom)

                val radius: Float = iconPack.background.shape.radius.toFloat()

                path.reset()
                path.addRoundRect(bounds, radius, radius, Path.Direction.CW)

            }
            else -> {}
        }

        return path
    }
}
