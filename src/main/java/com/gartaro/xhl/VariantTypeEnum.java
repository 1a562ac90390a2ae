/*
 * Public wrapper around a raw int code, held in a package-visible field and read through getValue.
 */
package com.gartaro.xhl;

public class VariantTypeEnum {

    // Attributes
    int value;
    public VariantTypeEnum(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
