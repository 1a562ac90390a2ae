/*
 * Wraps a native action handle that a subclass constructor creates inside a given XHL_NsaTca's
 * native object. The same constructor records that owner handle and an ActionType. The base class
 * sets none of these fields, so they stay 0 and null until a subclass fills them.
 * deleteNsaTcaAction frees the native action and zeroes the handle.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaTcaAction;

public class XHL_NsaTcaAction {

	public void deleteNsaTcaAction()
	{
		NativeNsaTcaAction.jDeleteTcaAction(jnsaTcaAction);
		jnsaTcaAction = 0;
	}
	
	public enum ActionType {
		TcaActionType_NextScene(0),
		TcaActionType_PreviousScene(1),
		TcaActionType_FirstScene(2),
		TcaActionType_LastScene(3),
		TcaActionType_StartScene(4),
		TcaActionType_ResumeScene(5),
		TcaActionType_PauseScene(6),
		TcaActionType_StopScene(7);
		
		private ActionType(int value) {
			this.value = value;
		}
	
		private final int value;
	
		public int getValue() {
			return value;
		}
		
	}
	
	public static class XHL_NsaTcaActionStartScene extends XHL_NsaTcaAction {
		
		/**
		 * Uses true for startSceneInAllZones; the three-argument form lets the caller choose.
		 */
		public XHL_NsaTcaActionStartScene(XHL_NsaTca tca, long jnsaSceneHandle) {
			// If tca has already been deleted, its jnsaTca is 0, and that 0 is passed to the
			// native call.
			super.jnsaTcaAction = NativeNsaTcaAction.jNsaTcaActionStartScene(tca.jnsaTca, jnsaSceneHandle, true);
			super.jnsaTca = tca.jnsaTca;
			super.mActionType = ActionType.TcaActionType_StartScene;
		}

		public XHL_NsaTcaActionStartScene(XHL_NsaTca tca, long jnsaSceneHandle, boolean startSceneInAllZones) {
			super.jnsaTcaAction = NativeNsaTcaAction.jNsaTcaActionStartScene(tca.jnsaTca, jnsaSceneHandle, startSceneInAllZones);
			super.jnsaTca = tca.jnsaTca;
			super.mActionType = ActionType.TcaActionType_StartScene;
		}
		
	}
	
	long jnsaTcaAction;
	/**
	 * A copy of the owner's handle at construction time; it does not change when the owner is
	 * deleted.
	 */
	long jnsaTca;
	ActionType mActionType;

}
