/*
 * Models the ASN.1 SEQUENCE SyslogEntry, with its fields coded in declaration order: timer,
 * facility, severity, tag and an optional payload list. Every field starts as null. The four
 * required fields must be set before encoding, while a null list means the optional element is
 * absent. Getters and setters store and return references without copying them.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Element;
import org.bn.annotations.ASN1Integer;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.annotations.ASN1Sequence;
import org.bn.annotations.constraints.ASN1ValueRangeConstraint;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;

@ASN1PreparedElement
@ASN1Sequence(name = "SyslogEntry", isSet = false )
public class SyslogEntry implements IASN1PreparedElement {
	
    
    
    /**
     * Limited by the constraint to 0..65535, which is 65536 values or 16 bits; the Integer type
     * and setTimer accept values outside this range without checking.
     */
    @ASN1Integer(name = "")
    @ASN1ValueRangeConstraint(min = 0L, max = 65535L)
    @ASN1Element(name = "timer", isOptional =  false , hasTag =  false, hasDefaultValue=false)
    private Integer timer = null;

    
        
    
    @ASN1Element(name = "facility", isOptional =  false , hasTag =  false, hasDefaultValue=false)
    private Facility facility = null;
	
    @ASN1Element(name = "severity", isOptional =  false , hasTag =  false, hasDefaultValue=false)
    private Severity severity = null;
    

    @ASN1Element(name = "tag", isOptional =  false , hasTag =  false, hasDefaultValue=false)
    private Tag tag = null;
    
    
    /**
     * Optional, so null marks it absent; an empty ListOfPayloadItems still counts as present.
     */
    @ASN1Element(name = "listOfPayloadItems", isOptional =  true , hasTag =  false, hasDefaultValue=false)
    private ListOfPayloadItems listOfPayloadItems = null;
    
    
    public Integer getTimer() {
        return this.timer;
    }
    

    public void setTimer(Integer value) {
        this.timer = value;
    }
    
    
    public Facility getFacility() {
        return this.facility;
    }
    

    public void setFacility(Facility value) {
        this.facility = value;
    }
    
    
    public Severity getSeverity() {
        return this.severity;
    }
    

    public void setSeverity(Severity value) {
        this.severity = value;
    }
    
    
    public Tag getTag() {
        return this.tag;
    }
    

    public void setTag(Tag value) {
        this.tag = value;
    }
    
    
    public ListOfPayloadItems getListOfPayloadItems() {
        return this.listOfPayloadItems;
    }
    
    /**
     * Tests only for null, which is the same test the optional flag depends on.
     */
    public boolean isListOfPayloadItemsPresent() {
        return this.listOfPayloadItems != null;
    }
    

    /**
     * Passing null removes the optional list again.
     */
    public void setListOfPayloadItems(ListOfPayloadItems value) {
        this.listOfPayloadItems = value;
    }
    
    

    public void initWithDefaults() {
    }

    


    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(SyslogEntry.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
