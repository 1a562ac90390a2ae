package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaZone;

import java.util.ArrayList;

/**
 * A zone groups scenes of a show.
 * Further configurations may be set up, such as {@link #setSceneMergeMode(SceneMergeMode)} for LTP/HTP merge and {@link #setName(String)}.
 * 
 * To delete a zone use {@link #deleteZone()}; the zone must not be used afterwards.
 */
public class XHL_NsaZone {

	/**
	 * @exclude Due exposure of native pointers
	 */
	long jNsaZoneHandle;
	/**
	 * @exclude Due exposure of native pointers 
	 */
	long jNsaShowHandle;
	
	/**
	 * Java-side record of added scenes, used only by deleteZone. A scene added twice is listed
	 * twice, and deleteScene is then called once per entry.
	 */
	ArrayList<XHL_NsaScene> xhlNsaSceneList = new ArrayList<XHL_NsaScene>();
	
	/**
	 * @exclude Due exposure of native pointers
	 */
	private XHL_NsaZone(long jNsaShowHandle)
	{
		// Sets only the show handle. The zone handle stays zero until a public constructor creates
		// the native zone.
		this.jNsaShowHandle = jNsaShowHandle;
	}
	
	/**
	 * Add an existing scene to this zone.
	 * @param xhlNsaScene						the scene to add
	 */
	public void addScene(XHL_NsaScene xhlNsaScene)
	{
		checkZoneHandle();
		NativeNsaZone.jAddScene(jNsaShowHandle, jNsaZoneHandle, xhlNsaScene.jNsaSceneHandle);
		xhlNsaSceneList.add(xhlNsaScene);
	}
	
	/**
	 * Create and add a new scene to this zone, does the same as calling {@link XHL_NsaScene#XHL_NsaScene(long, long, String)} and afterwards {@link #addScene(XHL_NsaScene)}
	 * @param name								name of the new scene
	 */
	public XHL_NsaScene createScene(String name)
	{
		checkZoneHandle();
		// The scene is built with this zone's handle and then added through addScene, so it also
		// enters the list.
		XHL_NsaScene xhlNsaScene = new XHL_NsaScene(jNsaShowHandle, jNsaZoneHandle, name);
		addScene(xhlNsaScene);
		return xhlNsaScene;
	}

	/**
	 * Deletes this zone.
	 * Will also delete all contained scenes, so no need to manually call {@link XHL_NsaScene#deleteScene()}!
	 */
	public void deleteZone()
	{
		checkZoneHandle();
		// Scenes are deleted before the zone. Clearing the list and zeroing the handle make a
		// second deleteZone fail in checkZoneHandle.
		for(XHL_NsaScene scene : xhlNsaSceneList) scene.deleteScene();
		xhlNsaSceneList.clear();		
		NativeNsaZone.jDeleteZone(jNsaZoneHandle);
		jNsaZoneHandle = 0;
	}
	
	/**
	 * A short string to identify the zone.
	 * @param zoneName							the name of the zone
	 */
	public void setName(String zoneName)
	{
		checkZoneHandle();
		NativeNsaZone.jSetName(jNsaZoneHandle, zoneName);
	}
	
	/**
	 * Available Scene Merge Modes, upon changing from one scene to another in a zone, how real values should be merged.
	 */
	public static enum SceneMergeMode
	{
		SMM_OnlyOneScene,
		SMM_Ltp,
		SMM_Htp
	}
	
	/**
	 * Configure how channel values are merged upon changing from one scene to another in this zone.
	 * New zones use {@link SceneMergeMode#SMM_OnlyOneScene}.
	 */
	public void setSceneMergeMode(SceneMergeMode sceneMergeMode)
	{
		checkZoneHandle();
		// The ordinal is sent as the native code, so reordering the SceneMergeMode constants
		// changes the value sent.
		NativeNsaZone.jSetSceneMergeMode(jNsaZoneHandle, sceneMergeMode.ordinal());
	}
	
	/**
	 * The start scene of this zone will be started upon starting the zone.
	 * @param xhlNsaScene	the scene that should be start scene
	 */
	public void setStartScene(XHL_NsaScene xhlNsaScene)
	{
		checkZoneHandle();
		NativeNsaZone.jSetStartScene(jNsaZoneHandle, xhlNsaScene.jNsaSceneHandle);
	}
	
	private void checkZoneHandle()
	{
		// Zero means deleteZone ran, or native creation returned zero.
		if(jNsaZoneHandle == 0)
			throw new IllegalStateException("Zone handle is zero - are you using the zone after it has been deleted?");
	}
	
	/**
	 * @exclude Due exposure of native pointers 
	 */
	public XHL_NsaZone(long jNsaShowHandle, boolean setGridEnable)
	{
		this(jNsaShowHandle);
		this.jNsaZoneHandle = NativeNsaZone.jCreateZone1(jNsaShowHandle, setGridEnable);
		// If jCreateZone1 returns zero, this call throws IllegalStateException from the
		// constructor.
		setSceneMergeMode(SceneMergeMode.SMM_OnlyOneScene);
	}
	
	/**
	 * @exclude Due exposure of native pointers
	 */
	public XHL_NsaZone(long jNsaShowHandle, boolean[] setGridEnable, String setName)
	{
		this(jNsaShowHandle);
		this.jNsaZoneHandle = NativeNsaZone.jCreateZone2(jNsaShowHandle, setGridEnable);
		// Both calls check the handle, so a zero handle from jCreateZone2 fails here, before the
		// merge mode is set.
		setName(setName);	
		setSceneMergeMode(SceneMergeMode.SMM_OnlyOneScene);
	}
}
