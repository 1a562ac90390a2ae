package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeRdm;

public class XHL_RDM {

	private long jrdmInterface;
	
	/**
	 * Create a new rdm-manager
	 */
	public XHL_RDM(){
		// Each instance creates its own native RDM interface handle. All methods pass that handle
		// on.
		this.jrdmInterface = NativeRdm.jrdm();
	}
	
	/**
	 * Returns the number of discovered fixtures
	 * @return int
	 */
	public int getFixtureCount(){
		return NativeRdm.jgetFixtureCount(jrdmInterface);
	}
	
	/**
	 * Get a discovered fixture
	 * @param fixtureUID
	 * @return XHL_RdmFixture
	 */
	public XHL_RdmFixture getRdmFixture(int fixtureUID){
		return NativeRdm.jgetRdmFixture(jrdmInterface, fixtureUID);
	}
	
	/**
	 * Clear the rdm-fixture-cache
	 */
	public void rdmClearFixtureStack(){
		NativeRdm.jrdmClearFixtureStack(jrdmInterface);
	}
	 
	/**
	 * @return true if rdm discovery succeeded
	 */
	public boolean rdmDiscovery(){
		// Returns the native result as is.
		return NativeRdm.jrdmDiscovery(jrdmInterface);
		
	}
	 
}
