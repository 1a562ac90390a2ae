/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.gartaro.xhl;

public abstract class EmptyAbstractOne
{ 
}
