/*
 * Adds effects to the current scene through the project agent and copies the result into the
 * editor state. Nothing happens without a current scene, and nothing changes when the agent
 * returns null.
 */
package app.ui.adapter

import evsalio.AppProjectAgent
import evsalio.EffectEditorState
import android.content.Context
import effect.BaseEffect
import effect.EffectType
import color.Color2

object EffectApplier {
	
	/**
	 * Does nothing when there is no current schedule. With a schedule, a current project is
	 * required, or currentProject!! throws.
	 */
	fun applyEffectType(context: Context,
	                    uiModel: EffectEditorState,
	                    appProjectAgent: AppProjectAgent,
	                    effectType: EffectType,
	                    colour: Color2? = null,
	                    replaceExisting: Boolean) {
		val schedule = uiModel.currentScene
		if (schedule != null) {
			// The effect type's label becomes the new effect's name.
			val name = effectType.getLabel(context)
			
			val project = uiModel.currentProject!!
			var addeffectOfType = appProjectAgent.addEffectOfType(project,
			                                                      schedule,
			                                                      effectType,
			                                                      colour,
			                                                      name,
			                                                      uiModel.selectedFixtures)
			
			addeffectOfType?.let {
				// The first effect's level becomes the current level, so the result must hold at
				// least one effect.
				uiModel.setCurrentLevel(it.effects[0].level)
				// true swaps the result in for the current effects; false adds it to them.
				if (replaceExisting) {
					uiModel.replaceEffects(it)
				} else {
					uiModel.addEffects(it)
				}
			}
		}
	}
	
	fun applyEffect(uiModel: EffectEditorState,
	                appProjectAgent: AppProjectAgent,
	                effect: BaseEffect) {
		
		
		val schedule = uiModel.currentScene
		if (schedule != null) {
			val project = uiModel.currentProject!!
			var addeffect =
				appProjectAgent.addEffect(project, schedule, effect, uiModel.selectedFixtures)
			
			addeffect?.let {
				uiModel.setCurrentLevel(it.effects[0].level)
				// Unlike applyEffectType, this path always replaces.
				uiModel.replaceEffects(it)
			}
		}
	}
}
