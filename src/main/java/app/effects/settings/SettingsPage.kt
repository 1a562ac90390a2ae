package app.effects.settings

/**
 * The pages of the effect settings, in the order of the page selector's buttons and of the page
 * flipper's children: a page's ordinal is both.
 */
enum class SettingsPage {
    COLOURS,
    PARAMETERS,
    TIMES
}
