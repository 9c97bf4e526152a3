/*
 * Models the ASN.1 CHOICE Tag that names the message of a syslog entry: either the hash of its
 * format string, looked up in a table, or the format string itself. As in the other choices here,
 * the one non-null field marks the selected alternative, and each select method clears the other.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Choice;
import org.bn.annotations.ASN1Element;
import org.bn.annotations.ASN1Integer;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.annotations.ASN1String;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;
import org.bn.coders.UniversalTag;

@ASN1PreparedElement
@ASN1Choice(name = "Tag")
public class Tag implements IASN1PreparedElement {
	
    
    @ASN1Integer(name = "")
    @ASN1Element(name = "hash", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private Long hash = null;
	
	
	public Long getHash() {
        return this.hash;
    }
    
	public boolean isHashSelected() {
        return this.hash != null;
    }
    	
    private void setHash( Long value) {
        this.hash = value;
    }
    
    public void selectHash( Long value ) {
        this.setHash(value);
        this.setFormat_string(null);

    }
    
    
    @ASN1String( name = "" ,stringType = UniversalTag.VisibleString, isUCS = false)
    @ASN1Element(name = "format-string", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private String format_string = null;
	
	
	public String getFormat_string() {
        return this.format_string;
    }
    
	public boolean isFormat_stringSelected() {
        return this.format_string != null;
    }
    	
    private void setFormat_string( String value) {
        this.format_string = value;
    }
    
    public void selectFormat_string( String value ) {
        this.setFormat_string(value);
        this.setHash(null);

    }
    
    

    public void initWithDefaults() {
    }

    


    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(Tag.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
