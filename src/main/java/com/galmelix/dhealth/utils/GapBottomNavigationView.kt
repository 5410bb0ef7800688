package com.galmelix.dhealth.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomnavigation.BottomNavigationView

import com.galmelix.dhealth.Styleables

/**
 * Draws its own bar outline: rounded ends, plus a circular notch around the view whose id is given
 * by the fabId attribute.
 */
class GapBottomNavigationView : BottomNavigationView {

    // The radius of the cutout circle
    private var cutoutRadius = 0f

    // The margin of the cutout circle
    private var fabMargin = 12f

    // The corner radius of the bottom navigation view
    private var cornerRadius = 6f

    // FAB id
    private var fabId = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Transparent background; the shape itself is drawn in onDraw
        background = GradientDrawable().apply { setColor(Color.TRANSPARENT) }

        // Apply attributes to adjust corner radius, fab margin, or id of the center fab
        context.obtainStyledAttributes(attrs, Styleables.GapBottomNavigationView).apply {
            // Attribute indices must match the Styleables array order: 0 is the fab id, 1 is the
            // margin, 2 is the corner radius.
            fabId = getResourceId(0, 0)
            cornerRadius = getFloat(2, 6f)
            fabMargin = getFloat(1, 12f)
        }.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The FAB must be a sibling inside a ViewGroup parent. Its width is read from its last
        // layout, so the notch is only as wide as the margin until the FAB has been laid out. For
        // example, a 56px FAB with a 12 margin gives a radius of 40.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Find the FAB based on the id set in the styleable
        val fab = (parent as ViewGroup)
            .findViewById<View>(fabId)

        // Calculate the radius of the cutout circle based on the fab and the margin
        cutoutRadius = (fab?.width ?: 0).toFloat() / 2 + fabMargin

        // The new radius only reaches the screen through onDraw, so a redraw is requested after
        // every measure.
        invalidate() // Redraw with the new cutout radius
    }

    /**
     * Paint and Path are rebuilt on every draw, so the shape always follows the current size and
     * radius.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paint = Paint()
        val path = Path()

        // width and height are Int, so width / 2 and height / 2 use integer division. An odd width
        // therefore places the notch half a pixel left of centre.
        path.apply {
            // Draw the left corner
            arcTo(
                // Bounds of the left corner, inset by the corner radius
                RectF(
                    cornerRadius,
                    cornerRadius,
                    height.toFloat() + cornerRadius,
                    height.toFloat() - cornerRadius
                ),
                90f, 180f, false
            )

            // Draw the middle edge, leaving room for the FAB
            lineTo(
                // X Coordinate: Middle of width view, minus the fab radius and margin
                width / 2 - cutoutRadius - fabMargin,

                // Y Coordinate: Just along the first corner radius
                cornerRadius
            )

            // Bends the flat top edge down to the notch's left side, reaching fabMargin below the
            // top.
            quadTo(
                // X Coordinate: Middle of width of view, minus the fab radius
                width / 2 - cutoutRadius,

                // Y Coordinate: Corner radius again
                cornerRadius,

                // Quad to second coordinate
                // X Coordinate: Middle of width of view, minus the fab radius
                width / 2 - cutoutRadius,

                // Y Coordinate: Corner radius + fab margin
                fabMargin + cornerRadius
            )

            // The circle is centred at (width / 2, fabMargin + cornerRadius). In screen angles 90°
            // points down, so sweeping from 180° towards 0° passes through the bottom and the
            // notch dips into the bar.
            arcTo(
                RectF(
                    // X Coordinate: Middle of width of view, minus the fab radius
                    width / 2 - cutoutRadius,

                    // Y Coordinate: Corner radius + fab margin, minus the fab radius
                    fabMargin + cornerRadius - cutoutRadius,

                    // X Coordinate: Middle of width of view, plus the fab radius
                    width / 2 + cutoutRadius,

                    // Y Coordinate: Corner radius + fab margin + the fab radius
                    fabMargin + cutoutRadius + cornerRadius
                ),

                // Draw in the opposite direction compared to the left corner so that we can draw the fab arc "inside" this path
                180f, -180f, false
            )

            // Mirrors the left curve, rising back to the top edge at fabMargin past the notch.
            quadTo(
                // X Coordinate: Middle of width of view, plus the fab radius
                width / 2 + cutoutRadius,

                // Y Coordinate: Corner radius
                cornerRadius,

                // Quad to second coordinate
                // X Coordinate: Middle of width of view, plus the fab radius + fab margin
                width / 2 + cutoutRadius + fabMargin,

                // Y Coordinate: Corner radius
                cornerRadius,
            )

            // Draw the right edge up to width - corner radius - half the height, leaving room for the right corner
            lineTo(
                // X coordinate: width of view - the corner radius - half the height, which will leave room for the corner at the end
                width - cornerRadius - height / 2,

                // Y coordinate: the corner radius
                cornerRadius
            )

            // Draw the right corner
            arcTo(
                // Bounds is just like the left rectangle with the correct corner spacing + height so that it creates a drawable square corner
                RectF(
                    width - cornerRadius - height,
                    cornerRadius,
                    width - cornerRadius,

                    // Just go down by the height which goes all the way to the bottom of the view
                    height - cornerRadius
                ),

                // Same sweep as the left corner, starting at 270 degrees so that the arc closes the right side
                270f, 180f, false
            )

            // This starts a second contour at the bottom point of the right corner arc. The fill
            // still closes the open top contour, so both are painted.
            moveTo(
                // Go to the base of the view where the right corner ends
                width - cornerRadius - height / 2,

                height - cornerRadius
            )

            // Draw the bottom of the view
            lineTo(
                // X Coordinate: half the height + corner radius
                cornerRadius + height.toFloat() / 2,

                // Y Coordinate: Just the bottom of the view - the corner radius again.
                height - cornerRadius
            )

            // Closes only the bottom contour, back to its moveTo point.
            close()
        }

        // Software layer so that the shadow layer is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)

        // The shape is inset by cornerRadius on every side, so a shadow blurred by cornerRadius
        // stays inside the view bounds.
        paint.apply {
            // Set the flag for Paint.FILL
            style = Paint.Style.FILL

            // Set the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the colour stays at Paint's default, which is black, the same as
                // when no tint is set.
                color = backgroundTintList?.defaultColor ?: Color.BLACK
            }

            maskFilter = null

            // This Paint needs to anti alias
            isAntiAlias = true

            // Set the shadow height and color
            setShadowLayer(cornerRadius, 0f, 0f, Color.LTGRAY)
        }

        // Draw the background view on the canvas
        canvas.drawPath(path, paint)
    }
}
