/*
 * Resizes a bitmap to an exact target size in one of two ways: it crops the centered part of a
 * scaled copy, or it draws a scaled copy centered on a new ARGB_8888 bitmap. Both ways take their
 * scaled dimensions from SizeCalculator and return null for a null bitmap or a target side below
 * 1.
 */
package app.ui.util

import android.graphics.Bitmap
import android.graphics.Canvas
import app.support.SizeCalculator

fun Bitmap.getCoverSize(targetWidth: Int, targetHeight: Int) =
    SizeCalculator.calculateCoverSize(this.width, this.height, targetWidth, targetHeight)

fun Bitmap.getFitSize(targetWidth: Int, targetHeight: Int) =
    SizeCalculator.calculateFitSize(this.width, this.height, targetWidth, targetHeight)

/**
 * Scales the bitmap to cover the target size and crops the centered part.
 */
fun Bitmap?.cropCenter(targetWidth: Int, targetHeight: Int): Bitmap? {
    if (this == null || targetWidth < 1 || targetHeight < 1) return null
    val (scaledWidth, scaledHeight) = this.getCoverSize(targetWidth, targetHeight)
    val scaledBitmap = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
    // The crop starts at half the scaled size minus half the target size, so a 200x100 scaled copy
    // with a 100x100 target is cut from (100-50, 50-50) = (50, 0).
    val centerOffsetX = targetWidth / 2
    val centerOffsetY = targetHeight / 2
    return Bitmap.createBitmap(
        scaledBitmap,
        (scaledWidth / 2) - centerOffsetX,
        (scaledHeight / 2) - centerOffsetY,
        targetWidth,
        targetHeight
    )
}

/**
 * Scales the bitmap to fit the target size and draws it centered on a transparent bitmap.
 */
fun Bitmap?.letterboxCenter(targetWidth: Int, targetHeight: Int): Bitmap? {
    if (this == null || targetWidth < 1 || targetHeight < 1) return null
    val (scaledWidth, scaledHeight) = this.getFitSize(targetWidth, targetHeight)
    val scaledBitmap = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
    val letterboxBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
    // Integer halves center the scaled copy, so a 100x100 target with a 100x50 copy draws at (0,
    // 25) and leaves the uncovered rows transparent.
    val centerOffsetX = (targetWidth / 2) - (scaledWidth / 2)
    val centerOffsetY = (targetHeight / 2) - (scaledHeight / 2)
    Canvas(letterboxBitmap).drawBitmap(
        scaledBitmap,
        centerOffsetX.toFloat(),
        centerOffsetY.toFloat(),
        null
    )
    return letterboxBitmap
}
