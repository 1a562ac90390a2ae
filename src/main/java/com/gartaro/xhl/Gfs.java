package com.gartaro.xhl;

/**
 * One GFS entry of a Sushi device. Instances are built by native code for
 * XHL_SushiInterface.readGfsAt and readAllGfs, and handed back to it by writeTGFS.
 */
public class Gfs {
}
