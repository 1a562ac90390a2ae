/*
 * A predicate over schedules that returns true for every input, so it filters nothing out.
 */
package evsalio

import schedule.Schedule

/** Accepts all scenes. */
object SceneAcceptFilter : (Schedule) -> Boolean {
    override fun invoke(it: Schedule): Boolean = true
}
