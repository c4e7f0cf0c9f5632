/*
 * Holds a name, a value and a unit as three strings, set through the only constructor or through
 * the setters.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class MaterialIfo implements Serializable {
    private String materialName;
    private String unit;
    private String materialValue;

    /**
     * Arguments come in the order name, value, unit, which differs from the field order. For
     * example, new MaterialIfo("x", "200", "g") stores value "200" and unit "g".
     */
    public MaterialIfo(String materialName, String materialValue, String unit) {
        this.materialName = materialName;
        this.materialValue = materialValue;
        this.unit = unit;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getMaterialValue() {
        return materialValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public void setMaterialValue(String materialValue) {
        this.materialValue = materialValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
