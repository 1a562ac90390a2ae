/*
 * Turns event-bus traffic into changes on the tips frame view. Tip actions toggle visibility or
 * clear the shown tips. Each tip event is a tracking event paired with an anchor point, and it is
 * matched to a title, description, icon and TipPosition. Before the view receives the point,
 * placeTip shifts it by optional dimension resources multiplied by scale factors. Observers are
 * registered in onStarted and read resources, which is set in onCreated, so creation must come
 * first.
 */
package ui.tips

import evsalio.EffectEditorState
import android.content.res.Resources
import android.graphics.Point
import android.view.View
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.ui.tips.TipsFrameView
import tracking.TrackingEvent

/**
 * Controls the display of the tips view.
 */
class TipsPresenter(view: TipsFrameView) : AArcolisPresenter<TipsFrameView>(view) {

    /**
     * This is filled in onCreated, and placeTip reads it. A tip reaching placeTip before then
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var resources: Resources

    override fun onCreated() {
        super.onCreated()
        resources = context.resources
    }

    override fun onStarted() {
        super.onStarted()
        // This presenter is registered as the owner of both observers, and null tips are passed
        // through and dropped in showTip.
        eventBus.observeTipAction(this) { event: EffectEditorState.TipAction ->
            applyTipsEvent(event)
        }
        eventBus.observeTip(this) { tip: Pair<TrackingEvent, Point>? ->
            showTip(tip)
        }
    }

    /**
     * Only three actions affect the view. Showing and hiding change visibility without discarding
     * tips, while closing clears them. Any other action is ignored.
     */
    private fun applyTipsEvent(eventAction: EffectEditorState.TipAction) {
        when (eventAction) {
            EffectEditorState.TipAction.SHOW_ALL_UNSELECTED_TIPS -> view.setTipsVisible(View.VISIBLE)
            EffectEditorState.TipAction.CLOSE_CURRENT_TIPS -> view.clearTips()
            EffectEditorState.TipAction.HIDE_ALL_TIPS -> view.setTipsVisible(View.INVISIBLE)
            else -> {
            }
        }
    }

    private fun showTip(tip: Pair<TrackingEvent, Point>?) {
        // A null pair is dropped, and tracking events with no branch below show nothing.
        if (tip == null) {
            return
        }
        // This is the Point carried by the event itself. placeTip adds offsets to it in place, so
        // the event's instance ends up shifted.
        val point = tip.second
        when (tip.first) {
            // Shifts the anchor right by one toolbar item and down by a third of one. With a 48 px
            // item, x grows by 48 and y by 15, since 0.333 × 48 = 15.984 is truncated.
            TrackingEvent.MAIN_MENU -> placeTip(point, xRes = R.dimen.fixture_left_editor_toolbar_item_size, yRes = R.dimen.fixture_left_editor_toolbar_item_size, yScale = 0.333f, titleRes = R.string.tip_main_menu_title, descriptionRes = R.string.tip_main_menu_description, iconRes = R.drawable.ic_menu, position = TipPosition.TOP_LEFT)
            TrackingEvent.FIXTURE_SCREEN_FIXTURE_SELECTION -> placeTip(point, xRes = R.dimen.fixture_left_editor_toolbar_item_size, yRes = R.dimen.fixture_left_editor_toolbar_item_size, yScale = 0.5f, titleRes = R.string.tip_fixture_selection_fixture_screen_title, descriptionRes = R.string.tip_fixture_selection_fixture_screen_description, iconRes = R.drawable.ic_select_all, position = TipPosition.LEFT)
            TrackingEvent.FIXTURE_SCREEN_FIXTURE_ALIGNMENT -> placeTip(point, xRes = R.dimen.fixture_left_editor_toolbar_item_size, yRes = R.dimen.fixture_left_editor_toolbar_item_size, yScale = 0.5f, titleRes = R.string.tip_fixture_alignment_fixture_screen_title, descriptionRes = R.string.tip_fixture_alignment_fixture_screen_description, iconRes = R.drawable.ic_align_horizontally, position = TipPosition.LEFT)
            // Only y shifts, by half the zone list's maximum height, because xRes defaults to 0
            // and leaves x as received.
            TrackingEvent.FIXTURE_SCREEN_ZONE_TABS -> placeTip(point, yRes = R.dimen.fixture_screen_zone_recyclerview_max_height, yScale = 0.5f, titleRes = R.string.tip_zone_tabs_fixture_screen_title, descriptionRes = R.string.tip_zone_tabs_fixture_screen_description, iconRes = R.drawable.ic_add, position = TipPosition.RIGHT)
            TrackingEvent.FIXTURE_SCREEN_ADD_FIXTURE -> placeTip(point, xRes = R.dimen.bottom_bar_item_width, xScale = 0.5f, titleRes = R.string.tip_add_fixture_fixture_screen_title, descriptionRes = R.string.tip_add_fixture_fixture_screen_description, iconRes = R.drawable.ic_fixture_colour, position = TipPosition.BOTTOM)
            // The negative scale moves the anchor left by twice the untranslated frame width.
            TrackingEvent.FIXTURE_SCREEN_FIXTURE_MAP -> placeTip(point, xRes = R.dimen.swipeable_frame_untranslated_width, xScale = -2f, titleRes = R.string.tip_fixture_map_fixture_screen_title, descriptionRes = R.string.tip_fixture_map_fixture_screen_description, iconRes = R.drawable.ic_fixture_colour, position = TipPosition.TOP)
            TrackingEvent.DESIGN_SCREEN_SCENE_SELECTION -> placeTip(point, yRes = R.dimen.toolbar_button_card_height, titleRes = R.string.tip_scene_selection_and_settings_design_screen_title, descriptionRes = R.string.tip_scene_selection_and_settings_design_screen_description, iconRes = R.drawable.ic_settings, position = TipPosition.TOP)
            TrackingEvent.DESIGN_SCREEN_SCENE_WIZARD -> placeTip(point, xRes = R.dimen.toolbar_button_card_width, titleRes = R.string.tip_scene_wizard_design_screen_title, descriptionRes = R.string.tip_scene_wizard_design_screen_description, iconRes = R.drawable.ic_magic_wand, position = TipPosition.TOP_LEFT)
            TrackingEvent.DESIGN_SCREEN_TIMELINE -> placeTip(point, xRes = R.dimen.toolbar_button_card_width, yRes = R.dimen.toolbar_button_card_height, xScale = 2f, titleRes = R.string.tip_timeline_design_screen_title, descriptionRes = R.string.tip_timeline_design_screen_description, iconRes = R.drawable.ic_timeline, position = TipPosition.TOP_RIGHT)
            // Drops the anchor five toolbar card heights below the received point.
            TrackingEvent.DESIGN_SCREEN_FIXTURE_MAP -> placeTip(point, yRes = R.dimen.toolbar_button_card_height, yScale = 5f, titleRes = R.string.tip_fixture_map_design_screen_title, descriptionRes = R.string.tip_fixture_map_design_screen_description, iconRes = R.drawable.ic_menu_fixtures, position = TipPosition.TOP)
            TrackingEvent.DESIGN_SCREEN_FIXTURE_GROUPS -> placeTip(point, xRes = R.dimen.bottom_bar_item_width, xScale = 0.5f, titleRes = R.string.tip_fixture_groups_design_screen_title, descriptionRes = R.string.tip_fixture_groups_design_screen_description, iconRes = R.drawable.ic_add, position = TipPosition.BOTTOM)
            TrackingEvent.DESIGN_SCREEN_EFFECTS -> placeTip(point, xRes = R.dimen.bottom_bar_item_width, xScale = 0.5f, titleRes = R.string.tip_effects_design_screen_title, descriptionRes = R.string.tip_effects_design_screen_description, iconRes = R.drawable.ic_curve, position = TipPosition.BOTTOM)
            TrackingEvent.PLAY_WRITE_SCREEN_SCENES -> placeTip(point, xRes = R.dimen.play_write_zone_width, yRes = R.dimen.play_write_scene_height, xScale = 0.5f, yScale = 0.5f, titleRes = R.string.tip_scenes_play_write_screen_title, descriptionRes = R.string.tip_scenes_play_write_screen_description, iconRes = R.drawable.ic_calendar, position = TipPosition.LEFT)
            TrackingEvent.PLAY_WRITE_SCREEN_CALENDAR -> placeTip(point, xRes = R.dimen.toolbar_button_card_width, yRes = R.dimen.toolbar_button_card_height, xScale = 1f, yScale = 1f, titleRes = R.string.tip_calendar_design_screen_title, descriptionRes = R.string.tip_calendar_design_screen_description, iconRes = R.drawable.ic_calendar, position = TipPosition.TOP_RIGHT)
            // No dimensions are given, so the point reaches the view unchanged.
            TrackingEvent.PLAY_WRITE_SCREEN_WRITE_PROJECT -> placeTip(point, titleRes = R.string.tip_write_project_design_screen_title, descriptionRes = R.string.tip_write_project_design_screen_description, iconRes = R.drawable.ic_write, position = TipPosition.BOTTOM)
            else -> {
            }
        }
    }

    /**
     * Each offset is the dimension in pixels times its scale, truncated toward zero by toInt. A 96
     * px bottom bar item with xScale 0.5 adds 48 to x, and xScale -2 on a 30 px width subtracts
     * 60.
     */
    private fun placeTip(
            point: Point,
            xRes: Int = 0, yRes: Int = 0,
            xScale: Float = 1f, yScale: Float = 1f,
            titleRes: Int, descriptionRes: Int, iconRes: Int,
            position: TipPosition
    ) {
        // A resource id of 0 means no offset on that axis, since 0 is never a valid resource id. A
        // zero scale would add nothing, so it also skips the lookup.
        if (xScale != 0f && xRes != 0) {
            point.x += (resources.getDimensionPixelSize(xRes) * xScale).toInt()
        }
        if (yScale != 0f && yRes != 0) {
            point.y += (resources.getDimensionPixelSize(yRes) * yScale).toInt()
        }
        // The view receives the already shifted point together with the position, and this method
        // applies no further offset.
        view.setTip(titleRes, descriptionRes, iconRes, point, position)
    }

    companion object
}
