/*
 * Package-private callback reporting a new port on a device, with its port index and an int type.
 */
package com.gartaro.xhl;

interface NewPortListener{
	void onNewPort (XHL_Device newDevice,int dmxPortIndex,int type);
}
