/*
 * Builds and shows AlertDialogs from the implementor's Context through default interface methods.
 * When a throwable is given, the error is logged under a fixed tag before the dialog appears. The
 * resource-based confirmation dialog formats its message and then hands off to the string-based
 * one.
 */
package com.gartaro.arcolis.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.calendar.TagLogger
import com.gartaro.arcolis.R

interface AlertDisplay {
    fun getContext(): Context

    /**
     * For logging, the message resource is resolved to text, falling back to an empty string if
     * resources are null. The dialog itself still takes the resource id.
     */
    fun displayAlertFromResource(titleRes: Int? = null, messageRes: Int, throwable: Throwable? = null) {
        throwable?.let {
            val message = getContext().resources?.getString(messageRes) ?: ""
            TagLogger.errorWithCause("AArcolisActivity", message, throwable)
        }
        val builder = AlertDialog.Builder(getContext())
        titleRes?.let { builder.setTitle(it) }
        builder.setMessage(messageRes)
        builder.setPositiveButton(R.string.OK) { _, _ -> }
        builder.show()
    }

    fun displayAlertFromString(titleRes: Int? = null, messageString: String, throwable: Throwable? = null) {
        throwable?.let {
            TagLogger.errorWithCause("AArcolisActivity", messageString, throwable)
        }
        // Example: "Save failed" with a throwable whose message is "disk full" becomes "Save
        // failed:\ndisk full". Without a throwable, the text is shown as given.
        val fullMessage = messageString + (throwable?.let { ":\n" + it.message } ?: "")

        val builder = AlertDialog.Builder(getContext())
        titleRes?.let { builder.setTitle(it) }
        builder.setMessage(fullMessage)
        builder.setPositiveButton(R.string.OK) { _, _ -> }
        builder.show()
    }

    fun displayStringConfirmationDialog(
        @StringRes titleRes: Int,
        message: String,
        @StringRes positiveRes: Int,
        positiveFunction: () -> Unit,
        @StringRes negativeRes: Int,
        negativeFunction: (() -> Unit)?,
        @StringRes neutralRes: Int,
        neutralFunction: (() -> Unit)?) {
        val builder = AlertDialog.Builder(getContext())
            .setTitle(titleRes)
            .setMessage(message)
            .setPositiveButton(positiveRes) { _, _ ->
                positiveFunction()
            }
        // A resource id of 0 or less leaves this button out. With a null callback, the button just
        // dismisses the dialog.
        if (negativeRes > 0) {
            builder.setNegativeButton(negativeRes) { _, _ ->
                negativeFunction?.invoke()
            }
        }
        if (neutralRes > 0) {
            builder.setNeutralButton(neutralRes) { _, _ ->
                neutralFunction?.invoke()
            }
        }
        builder.show()
    }

    fun displayResourceConfirmationDialog(
        titleRes: Int,
        messageRes: Int,
        message: String? = null,
        positiveRes: Int,
        positiveFunction: () -> Unit,
        negativeRes: Int = 0,
        negativeFunction: (() -> Unit)? = null,
        neutralRes: Int = 0,
        neutralFunction: (() -> Unit)? = null) {
        // The message string is passed as the single format argument to the messageRes format
        // string.
        val formattedMessage = getContext().getString(messageRes, message)
        displayStringConfirmationDialog(titleRes, formattedMessage, positiveRes, positiveFunction, negativeRes, negativeFunction, neutralRes, neutralFunction)
    }

    fun hideAllPopups() {
        // default implementation in case not available in the implementor
    }
}
