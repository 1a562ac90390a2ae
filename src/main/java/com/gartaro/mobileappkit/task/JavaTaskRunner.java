/*
 * Concrete task runner adding nothing to ATaskRunner, parameterised by itself.
 */
package com.gartaro.mobileappkit.task;

public class JavaTaskRunner extends ATaskRunner<JavaTaskRunner> {
}
