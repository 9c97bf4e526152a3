/*
 * Models the ASN.1 enumeration Severity for the annotation-driven coder, which maps each EnumType
 * constant to and from its tag. The selected constant is kept in value. integerForm is a separate
 * slot, and neither setter updates the other.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Enum;
import org.bn.annotations.ASN1EnumItem;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;

@ASN1PreparedElement
@ASN1Enum(name = "Severity")
public class Severity implements IASN1PreparedElement {
	

    /**
     * The tags run from 0 for emergency to 5 for debug in declaration order, so warning is coded
     * as 3.
     */
    public enum EnumType {
        @ASN1EnumItem(name = "emergency", hasTag = true, tag = 0)emergency,
        @ASN1EnumItem(name = "critical", hasTag = true, tag = 1)critical,
        @ASN1EnumItem(name = "error", hasTag = true, tag = 2)error,
        @ASN1EnumItem(name = "warning", hasTag = true, tag = 3)warning,
        @ASN1EnumItem(name = "info", hasTag = true, tag = 4)info,
        @ASN1EnumItem(name = "debug", hasTag = true, tag = 5)debug        ;
    };
    
    private EnumType value;
    
    
    
    public EnumType getValue() {
        return value;
    }
    
    public void setValue(EnumType value) {
        this.value = value;
    }
    
    
    private Integer integerForm;
    
    public Integer getIntegerForm() {
        return integerForm;
    }
    
    public void setIntegerForm(Integer value) {
        this.integerForm = value;
    }
    
    

    /**
     * Does nothing, so value stays null until setValue is called.
     */
    public void initWithDefaults() {
    }

    


    /**
     * Built once per class and shared by all instances.
     */
    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(Severity.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
