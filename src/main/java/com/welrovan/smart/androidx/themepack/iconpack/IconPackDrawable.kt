/*
 * Renders a themed launcher icon: a background shape that is filled, outlined and shaded from the
 * icon pack's background settings, with the app's logo centred on top. The constructor does the
 * costly work once. It sizes the icon from the pack's background dimensions times the size factor
 * and sets up the shared Paint objects, including an optional gradient fill. It also renders the
 * original drawable, or for textual icons the app label, into an offscreen square bitmap chosen by
 * the icon type, and caches it in logo. draw() then only paints the background shape with those
 * paints and blits the cached logo, so every frame reuses state prepared at construction.
 */
package com.welrovan.smart.androidx.themepack.iconpack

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

import com.welrovan.smart.androidx.themepack.iconpack.models.IconPack

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * packageName and context are only read on the TEXTUAL_ICON path, to look up the app label;
 * original is drawn into the logo bitmap during construction and is not kept as a field.
 */
class IconPackDrawable(
    private val iconPack: IconPack,
    type: IconType,
    size: Float,
    original: Drawable,
    packageName: String,
    context: Context
) : Drawable() {

    /**
     * Pixel size of the icon: background dimensions scaled by size and truncated toward zero, e.g.
     * a background width of 48 with size 2.5 gives 120. All shape geometry and logo centring use
     * these values, not the drawable bounds.
     */
    private val width = (iconPack.background.width * size).toInt()
    private val height = (iconPack.background.height * size).toInt()

    /**
     * Background fill paint. It starts fully transparent and only becomes visible when the pack
     * enables a fill, which gives it a gradient shader and the fill opacity. drawBackground
     * attaches the background shadow to it on every draw.
     */
    private val paint = Paint()
    /**
     * Black FILL paint drawn over the whole background shape as the last pass, so its opacity
     * darkens the shape evenly.
     */
    private val innerShadowPaint = Paint()
    /**
     * Outline for the background shape, drawn after the fill; its colour, width and opacity come
     * from background.stroke.
     */
    private val strokePaint = Paint()
    private val longShadowPaint = Paint()
    private val imgStrokePaint = Paint()
    private val imgShadowPaint = Paint()
    private val imgInnerShadowPaint = Paint()
    /**
     * Carries the gradient shader for the logo in the MINIMAL_ICON and TEXTUAL_ICON paths; it
     * starts as opaque white.
     */
    private val iconPaint = Paint()
    /**
     * Reused on every draw. drawBackground resets it with setTranslate before adding rotation, so
     * transforms do not pile up across frames.
     */
    private val backgroundMatrix = Matrix()

    /**
     * Offset and rotation applied to the logo while it is rendered into the design bitmap.
     */
    private val imgMatrix = Matrix()

    private val iconCM = ColorMatrix()

    /**
     * Cached logo, designWidth pixels square, built once in init and drawn by every draw() call.
     */
    private val logo: Bitmap

    /**
     * Scale for the logo design, 90% of the icon size factor.
     */
    private val logoSize = 0.9f * size


    /**
     * Side length of the square logo bitmap: design.size times logoSize, truncated, e.g. 40 × (0.9
     * × 2) = 72. It must be positive, because Bitmap.createBitmap rejects zero or negative sizes.
     */
    private val designWidth: Int


    init {
        val background = iconPack.background

        val fill = background.fill

        paint.isAntiAlias = true
        paint.color = iconPack.background.shadow.color.toColor()
        paint.style = Paint.Style.FILL
        // Alpha 0 keeps the fill invisible unless the fill block below sets the pack's opacity.
        paint.alpha = 0
        paint.strokeWidth = 0f

        iconPaint.isAntiAlias = true
        iconPaint.color = Color.WHITE
        iconPaint.style = Paint.Style.FILL
        iconPaint.alpha = 255
        iconPaint.strokeWidth = 0f

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = background.stroke.color.toColor()
        strokePaint.strokeWidth = background.stroke.width
        strokePaint.alpha = background.stroke.opacity

        imgShadowPaint.isAntiAlias = true
        imgShadowPaint.color = Color.RED
        imgShadowPaint.style = Paint.Style.FILL
        imgShadowPaint.alpha = 0

        imgInnerShadowPaint.isAntiAlias = true
        imgInnerShadowPaint.style = Paint.Style.FILL
        imgInnerShadowPaint.color = iconPack.logo.innerShadow.color.toColor()
        imgInnerShadowPaint.alpha = iconPack.logo.innerShadow.opacity


        imgStrokePaint.isAntiAlias = true
        imgStrokePaint.style = Paint.Style.STROKE
        imgStrokePaint.color = Color.GRAY
        imgStrokePaint.strokeWidth = iconPack.logo.stroke.thickness
        imgStrokePaint.alpha = iconPack.logo.stroke.opacity






        innerShadowPaint.isAntiAlias = true
        innerShadowPaint.style = Paint.Style.FILL
        innerShadowPaint.color = Color.BLACK
        innerShadowPaint.strokeWidth = background.innerShadow.radius
        innerShadowPaint.alpha = background.innerShadow.opacity





        longShadowPaint.isAntiAlias = true
        longShadowPaint.style = Paint.Style.FILL
        longShadowPaint.color = Color.BLACK
        longShadowPaint.alpha = iconPack.logo.longShadow.opacity


        // mutate() gives this drawable its own state, so the colour filter set below does not leak
        // into other drawables that share the same resource.
        val drawable = original.mutate()
        //Design
        designWidth = (iconPack.logo.design.size * logoSize).toInt()

        // All logo rendering goes into this offscreen square, and the logo field receives a copy
        // of it at the end of init.
        val bitmap = Bitmap.createBitmap(designWidth, designWidth, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        when (type) {
            IconType.ADAPTIVE -> {
                // Shift by the pack's move offsets, then rotate in degrees about the bitmap
                // centre. postRotate applies after the translation, so the shifted logo turns
                // around the fixed centre.
                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )

                if (iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(
                        iconPack.logo.move.rotation.toFloat(),
                        (designWidth / 2f),
                        (designWidth / 2f)
                    )
                }
                canvas.setMatrix(imgMatrix)
                // The drawable is stretched to fill the whole design square before the matrix
                // moves it.
                drawable.setBounds(0, 0, designWidth, designWidth)
                drawable.draw(canvas)

            }

            // Same transform and draw as ADAPTIVE; the drawable keeps its own colours.
            IconType.NON_ADAPTIVE -> {

                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )
                if (iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(
                        iconPack.logo.move.rotation.toFloat(),
                        (designWidth / 2f),
                        (designWidth / 2f)
                    )
                }
                canvas.setMatrix(imgMatrix)
                drawable.setBounds(0, 0, designWidth, designWidth)
                drawable.draw(canvas)
            }

            // Renders the logo as a silhouette filled with a diagonal gradient, color_1 at the
            // top-left and color_2 at the bottom-right; a missing colour becomes white.
            IconType.MINIMAL_ICON -> {
                val mWidth = designWidth.toFloat()
                val mHeight = designWidth.toFloat()
                val shader: Shader = LinearGradient(
                    0f,
                    0f,
                    mWidth,
                    mHeight,
                    iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE,
                    iconPack.logo.fill.color_2?.toColor() ?: Color.WHITE,
                    Shader.TileMode.CLAMP
                )

                iconPaint.style = Paint.Style.FILL
                iconPaint.shader = shader
                val color = iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE
                // SRC_IN tints every visible pixel of the drawable with color_1 and keeps its
                // alpha, so only the logo's shape survives.
                drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                drawable.setBounds(0, 0, designWidth, designWidth)

                imgMatrix.setTranslate(
                    iconPack.logo.move.horizontal,
                    iconPack.logo.move.vertical
                )
                if (iconPack.logo.move.rotation != 0) {
                    imgMatrix.postRotate(
                        iconPack.logo.move.rotation.toFloat(),
                        (designWidth / 2f),
                        (designWidth / 2f)
                    )
                }
                canvas.setMatrix(imgMatrix)
                drawable.draw(canvas)
                // With SRC_IN the gradient rectangle only lands where the logo already has alpha,
                // replacing its colour. The rectangle is drawn under the same imgMatrix, so the
                // gradient moves and rotates with the logo.
                iconPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawRect(0f, 0f, mWidth, mHeight, iconPaint)
                // Clearing the xfermode stops later iconPaint draws from using SRC_IN; the shader
                // stays attached.
                iconPaint.xfermode = null
            }

            // Draws the app label as gradient text instead of the drawable; the pack's move offset
            // and rotation are not applied on this path.
            IconType.TEXTUAL_ICON -> {

                val rect = Rect(0, 0, designWidth, designWidth)
                val mWidth = designWidth.toFloat()
                val mHeight = designWidth.toFloat()
                val shader: Shader = LinearGradient(
                    0f,
                    0f,
                    mWidth,
                    mHeight,
                    iconPack.logo.fill.color_1?.toColor() ?: Color.WHITE,
                    iconPack.logo.fill.color_2?.toColor() ?: Color.WHITE,
                    Shader.TileMode.CLAMP
                )

                // Text size is 90% of the design square, so a single glyph nearly fills it.
                iconPaint.textSize = (designWidth * 0.9).toFloat()
                iconPaint.alpha = 255
                iconPaint.shader = shader

                // Placeholder kept when the label lookup fails, for example when packageName is
                // not installed; any exception from the lookup is swallowed.
                var text = "..."
                try {
                    val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                    text = applicationInfo.loadLabel(context.packageManager).toString()
                } catch (e: Exception) {
                }

                // A maxLetters of 0 or less means no limit. Otherwise the label is cut to its
                // first maxLetters characters, e.g. "Calculator" with 2 becomes "Ca".
                if (iconPack.logo.design.maxLetters> 0 && text.length > iconPack.logo.design.maxLetters){
                    val n = text.substring(0,iconPack.logo.design.maxLetters )
                    text = n
                }

                // Horizontally, the text starts at the square's centre minus half its measured
                // width. Vertically, ascent is negative, so subtracting half of (descent + ascent)
                // lowers the baseline to centre the glyph box: ascent -50 and descent 15 put the
                // baseline 17.5 px below centre.
                val textWidth = iconPaint.measureText(text)
                canvas.drawText(text, rect.centerX() - textWidth / 2 ,
                    rect.centerY().minus(((iconPaint.descent() + iconPaint.ascent()) / 2)) ,
                    iconPaint  )

            }
        }

        /* Fill color */
        if (fill != null && fill.enabled) {
            // The gradient line is centred on the icon, and its ends come from startPoint1 and
            // startPoint2 scaled by the cosine and sine of angle, in radians. With width 100,
            // startPoint1 100 and angle 0, it runs from x 0 to x 100 at mid-height, with color_1
            // on the left. A missing colour becomes transparent.
            val fillWidth = fill.startPoint1 * (cos(fill.angle.toDouble()))
            val fillHeight = fill.startPoint2 * (sin(fill.angle.toDouble()))
            val desX = (width / 2f) - (fillWidth/2)
            val desY = (height / 2f) - (fillHeight / 2)
            val scrX = (width / 2f) + (fill.startPoint1 * (cos(fill.angle.toDouble()))) / 2
            val scrY = (height / 2f) + (fill.startPoint2 * (sin(fill.angle.toDouble()))) / 2

            val shader: Shader = LinearGradient(
                desX.toFloat(),
                desY.toFloat(),
                scrX.toFloat(),
                scrY.toFloat(),
                fill.color_1?.toColor() ?: Color.TRANSPARENT,
                fill.color_2?.toColor() ?: Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )
            // The shader replaces the paint's solid colour, and the fill opacity then scales the
            // whole gradient.
            paint.shader = shader
            paint.alpha = fill.opacity

            paint.strokeWidth = 0f

        }
        // copy(..., true) makes a separate mutable bitmap, which draw() uses for the life of this
        // drawable.
        logo = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * The background is drawn first and the logo second, so the logo sits on top; both are placed
     * from the canvas origin using the icon's own size, not getBounds.
     */
    override fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawImgDrawable(canvas)
    }

    private fun adjustSaturation(value: Float): Bitmap {
        val saturation = value.cleanValue(100f)
        if (saturation == 0f) {
            return logo
        }

        val x: Float
        if (saturation > 0) {
            x = 1f + 3 * saturation / 100
        } else {
            x = 1f + saturation / 100
        }

        val rWeight = 0.3086f
        val gWeight = 0.6094f
        val bWeight = 0.0820f

        val colorMatrixData = floatArrayOf(
            (1 - x) * rWeight + x,
            (1 - x) * gWeight,
            (1 - x) * bWeight,
            0f,
            0f,
            (1 - x) * rWeight,
            (1 - x) * gWeight + x,
            (1 - x) * bWeight,
            0f,
            0f,
            (1 - x) * rWeight,
            (1 - x) * gWeight,
            (1 - x) * bWeight + x,
            0f,
            0f,
            0f,
            0f,
            0f,
            1f,
            0f,
            0f, 0f, 0f, 0f, 1f
        )
        val colorMatrix = ColorMatrix(colorMatrixData)
        val finalBitmap = Bitmap.createBitmap(logo.width, logo.height, logo.config)
        val canvas = Canvas(finalBitmap)
        iconPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvas.drawBitmap(logo, 0f, 0f, iconPaint)

        return finalBitmap
    }

    private fun adjustHue(value: Float) {
        val hue = value.cleanValue(180f) / 180f * PI.toFloat()
        if (hue == 0f) {
            return
        }

        val cosVal = cos(hue)
        val sinVal = sin(hue)
        val lumR = 0.213f
        val lumG = 0.715f
        val lumB = 0.072f

        val colorMatrixData = floatArrayOf(
            lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
            lumG + cosVal * (-lumG) + sinVal * (-lumG),
            lumB + cosVal * (-lumB) + sinVal * (1 - lumB),
            0f,
            0f,
            lumR + cosVal * (-lumR) + sinVal * 0.143f,
            lumG + cosVal * (1 - lumG) + sinVal * 0.140f,
            lumB + cosVal * (-lumB) + sinVal * (-0.283f),
            0f,
            0f,
            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
            lumG + cosVal * (-lumG) + sinVal * lumG,
            lumB + cosVal * (1 - lumB) + sinVal * lumB,
            0f,
            0f,
            0f,
            0f,
            0f,
            1f,
            0f,
            0f,
            0f,
            0f,
            0f,
            1f
        )

        val colorMatrix = ColorMatrix(colorMatrixData)

        iconCM.postConcat(colorMatrix)
    }


    private fun Float.cleanValue(limit: Float): Float {
        return limit.coerceAtMost((-limit).coerceAtLeast(this))
    }


    /**
     * Centres the cached logo in the icon area, e.g. width 120 and designWidth 72 give a left
     * offset of 24; the bitmap is drawn without a Paint.
     */
    private fun drawImgDrawable(canvas: Canvas) {

        val left = (width - designWidth) / 2f
        val top = (height - designWidth) / 2f
        canvas.drawBitmap(logo, left, top, null)
    }

    private fun drawImgShadow(canvas: Canvas) {
        val bitmapWidth = (iconPack.logo.design.size * logoSize).toInt()
        val btmp = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888)
        val canvasForShadow = Canvas(btmp)
        val colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        imgShadowPaint.colorFilter = colorFilter
        imgShadowPaint.maskFilter = BlurMaskFilter(iconPack.logo.shadow.radius, BlurMaskFilter.Blur.INNER)
        imgShadowPaint.alpha = iconPack.logo.shadow.opacity
        imgShadowPaint.setShadowLayer(iconPack.logo.shadow.radius, iconPack.logo.shadow.horizontal, iconPack.logo.shadow.vertical, Color.BLACK)

        canvasForShadow.drawBitmap(logo, 10f,10f, imgShadowPaint)
        if (iconPack.logo.move.rotation != 0) {
            canvasForShadow.rotate(iconPack.logo.move.rotation.toFloat())
        }

        canvasForShadow.drawBitmap(
            logo,
            0f,
            -iconPack.logo.stroke.thickness,
            imgStrokePaint
        ) //up
        canvasForShadow.drawBitmap(logo, iconPack.logo.stroke.thickness, 0f, imgStrokePaint)  //right
        canvasForShadow.drawBitmap(
            logo,
            0f,
            iconPack.logo.stroke.thickness,
            imgStrokePaint
        ) //down
        imgStrokePaint.colorFilter = null


        canvas.drawBitmap(btmp, iconPack.logo.shadow.horizontal, iconPack.logo.shadow.vertical,  imgShadowPaint)



    }

    /**
     * Attaches the background shadow to the fill paint, moves and rotates the canvas, then calls
     * the drawer for the configured shape. save() and restore() confine this transform, so
     * drawImgDrawable, which runs next, draws the logo without it.
     */
    private fun drawBackground(canvas: Canvas) {

        val background = iconPack.background
        val shadow = iconPack.background.shadow
        val resize = iconPack.background.resize

        paint.setShadowLayer(
            shadow.radius,
            shadow.offsetX,
            shadow.offsetY,
            shadow.color.toColor()
        )

        // Shift by the resize offsets, then rotate in degrees about the icon centre.
        backgroundMatrix.setTranslate(resize.horizontal, resize.vertical)

        if (background.shape.rotation != 0) {
            backgroundMatrix.postRotate(
                background.shape.rotation.toFloat(),
                (width / 2f),
                (height / 2f)
            )
        }
        canvas.save()
        canvas.concat(backgroundMatrix)
        // SQUARE, RECTANGLE and ROUNDED_RECT all produce the same full-area round rect with
        // shape.radius corners; only the drawing method that builds it differs.
        when (background.shape.type) {
            Shape.CIRCLE -> {
                circleShape(canvas, width.toFloat(), height.toFloat())
            }

            Shape.SQUARE -> {
                square(canvas, height.toFloat(), width.toFloat())
            }

            Shape.RECTANGLE -> {
                roundedRectangle(canvas, height.toFloat(), width.toFloat())
            }

            Shape.ROUNDED_RECT -> {
                rectangle(canvas, height.toFloat(), width.toFloat())
            }

            Shape.POLYGON -> {
                hexagonShape(canvas, height.toFloat(), width.toFloat())
            }
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Draws a regular polygon with shape.sides vertices on a circle whose radius is half the
     * smaller dimension, centred on the icon. The first vertex is at angle 0, on the circle's
     * right edge, and each next one is 2π/sides further on, clockwise on screen. With 6 sides and
     * width 120, the vertices sit 60 degrees apart on a radius of 60. With 1 side or fewer the
     * loop never runs, and the path has no edges.
     */
    private fun hexagonShape(canvas: Canvas, height: Float, width: Float) {

        val centerX = this.width / 2f
        val centerY = this.height / 2f
        val radius = width.coerceAtMost(height) / 2
        val points = iconPack.background.shape.sides
        val path = Path()
        val theta = (2 * Math.PI / points).toFloat()

        path.moveTo(centerX + radius, centerY)
        for (i in 1 until points) {
            val x = centerX + radius * cos(theta * i).toFloat()
            val y = centerY + radius * sin(theta * i).toFloat()
            path.lineTo(x, y)
        }
        path.close()
        canvas.drawPath(path, paint)
        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)

    }

    private fun applyRoundedCorners(path: Path, cornerRadius: Float) {
        val pathMeasure = PathMeasure(path, false)
        val pathLength: Float = pathMeasure.length
        val radius = cornerRadius / 2f
        val cornerBoundaries = floatArrayOf(
            0f, 0f,
            radius, radius,
            -radius, radius,
        )
        val gap = cornerRadius * 2 * Math.PI
        val numPts = (pathLength / gap).toInt()
        val matrix = Matrix()
        for (i in 0 until numPts) {
            pathMeasure.getMatrix(i * pathLength / numPts, matrix, PathMeasure.POSITION_MATRIX_FLAG)
            path.transform(matrix)
            path.rQuadTo(
                cornerBoundaries[0], cornerBoundaries[1],
                cornerBoundaries[2], cornerBoundaries[3],
            )
            path.transform(matrix)
        }
    }

    /**
     * Builds a round rect centred in the icon area. Because it receives the icon's own size,
     * (this.width - width) / 2 is 0 and the rect covers the whole area. The fill, stroke and black
     * overlay are drawn over the same path in that order.
     */
    private fun square(canvas: Canvas, height: Float, width: Float) {
        val path = Path()
        val centerX = this.width
        val centerY = this.height
        val rect = RectF(
            (centerX - width) / 2f,
            (centerY - height) / 2f,
            (centerX + width) / 2f,
            (centerY + height) / 2f
        )

        val radius = iconPack.background.shape.radius
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)



        canvas.drawPath(path, paint)
        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    /**
     * Same round rect as square; also passes shape.radius as both corner radii.
     */
    private fun rectangle(canvas: Canvas, height: Float, width: Float) {
        val path = Path()
        val centerX = this.width
        val centerY = this.height
        var radius: Float
        path.addRoundRect(
            RectF(
                (centerX - width) / 2f,
                (centerY - height) / 2f,
                (centerX + width) / 2f,
                (centerY + height) / 2f
            ),
            iconPack.background.shape.radius.also { radius = it },
            radius,
            Path.Direction.CW
        )
        canvas.drawPath(path, paint)
        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    /**
     * Same full-area round rect, with shape.radius for both corner radii.
     */
    private fun roundedRectangle(canvas: Canvas, height: Float, width: Float) {
        val path = Path()
        val centerX = this.width
        val centerY = this.height
        val rect = RectF(
            (centerX - width) / 2f,
            (centerY - height) / 2f,
            (centerX + width) / 2f,
            (centerY + height) / 2f
        )
        val radius = iconPack.background.shape.radius
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)

        canvas.drawPath(path, paint)
        canvas.drawPath(path, strokePaint)
        canvas.drawPath(path, innerShadowPaint)
    }

    /**
     * Draws an oval over the icon area, inset by half the stroke width on each side because a
     * stroke straddles its path. For example, width 120 and stroke 4 give left 2 and right 118, so
     * the stroke's outer edge reaches exactly 0 and 120.
     */
    private fun circleShape(canvas: Canvas, horizontal: Float, vertical: Float) {
        val stroke = iconPack.background.stroke
        val left = (this.width - horizontal + stroke.width) / 2f
        val top = (height - vertical + stroke.width) / 2f
        val right = (this.width + horizontal - stroke.width) / 2f
        val bottom = (height + vertical - stroke.width) / 2f
        val rect = RectF(left, top, right, bottom)
        canvas.drawOval(rect, paint)
        canvas.drawOval(rect, strokePaint)
        canvas.drawOval(rect, innerShadowPaint)
    }

}
