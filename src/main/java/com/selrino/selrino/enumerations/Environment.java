/*
 * Two environment constants; toString returns the stored label, which here equals the constant
 * name.
 */
package com.selrino.selrino.enumerations;

public enum Environment {
    PROD("PROD"),
    DEV("DEV");

    private String type = "";
    Environment(String typeString){
        this.type = typeString;
    }

    public String toString(){
        return type;
    }
}
