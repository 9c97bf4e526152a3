/*
 * Models the ASN.1 enumeration Facility for the annotation-driven coder, which reads the
 * annotations here to map each EnumType constant to and from its tag number. The chosen constant
 * lives in value; integerForm is a separate slot, and neither setter updates the other.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Enum;
import org.bn.annotations.ASN1EnumItem;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;

@ASN1PreparedElement
@ASN1Enum(name = "Facility")
public class Facility implements IASN1PreparedElement {
	

    /**
     * The tags run from 0 for system to 4 for user in declaration order, so network is coded as 2.
     */
    public enum EnumType {
        @ASN1EnumItem(name = "system", hasTag = true, tag = 0)system,
        @ASN1EnumItem(name = "time", hasTag = true, tag = 1)time,
        @ASN1EnumItem(name = "network", hasTag = true, tag = 2)network,
        @ASN1EnumItem(name = "energy", hasTag = true, tag = 3)energy,
        @ASN1EnumItem(name = "user", hasTag = true, tag = 4)user        ;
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
     * Built once when the class loads and shared by every instance, so getPreparedData returns the
     * same object each time.
     */
    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(Facility.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
