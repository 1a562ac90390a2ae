/*
 * Holds one native handle created from a show handle and passes it the native handles of trigger,
 * condition and action wrappers. It keeps the last wrapper of each kind so deleteNsaTca can delete
 * them before the native object. Wrappers copy jnsaTca in their constructors, so this object must
 * exist before them.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaTca;

public class XHL_NsaTca {
	
	public XHL_NsaTca(long jnsaShowHandle)
	{
		jnsaTca = NativeNsaTca.jNsaTca(jnsaShowHandle);
	}
	
	public void addAction(XHL_NsaTcaAction action)
	{
		NativeNsaTca.jAddAction(jnsaTca, action.jnsaTcaAction);
		// Replaces any earlier reference, so deleteNsaTca deletes only the action from the latest
		// add call.
		mAction = action;
	}
	
	public void addCondition(XHL_NsaTcaCondition condition)
	{
		NativeNsaTca.jAddCondition(jnsaTca, condition.jnsaTcaCondition);
		mCondition = condition;
	}
	
	public void addTrigger(XHL_NsaTcaCondition trigger)
	{
		NativeNsaTca.jAddTrigger(jnsaTca, trigger.jnsaTcaCondition);
		mTrigger = trigger;
	}

	public void addTriggerConditionAction(XHL_NsaTcaCondition trigger, XHL_NsaTcaCondition condition, XHL_NsaTcaAction action) 
	{
		NativeNsaTca.jAddTriggerConditionAction(jnsaTca, trigger.jnsaTcaCondition, condition.jnsaTcaCondition, action.jnsaTcaAction);
		mTrigger = trigger;
		mCondition = condition;
		mAction = action;		
	}
	
	public void deleteNsaTca()
	{
		if (mTrigger != null)
			mTrigger.deleteNsaTcaCondition();
		if (mCondition != null)
			mCondition.deleteNsaTcaCondition();
		if (mAction != null)
			mAction.deleteNsaTcaAction();
		// Parts are deleted first, then the native object; a handle of 0 afterwards marks it as
		// deleted.
		NativeNsaTca.jDeleteTca(jnsaTca);
		jnsaTca = 0;
	}
	
	public void setName(String name)
	{
		NativeNsaTca.jSetName(jnsaTca, name);
	}
	
	XHL_NsaTcaAction mAction;
	XHL_NsaTcaCondition mCondition;
	XHL_NsaTcaCondition mTrigger;

	long jnsaTca;
}
