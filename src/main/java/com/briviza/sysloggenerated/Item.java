/*
 * Models an ASN.1 CHOICE of four alternatives, where the one non-null field marks which
 * alternative is selected. Each select method stores its value and clears the other three, so at
 * most one alternative is set. The setters are private, which makes the select methods the only
 * public way to change the choice. Passing null to a select method clears every field and leaves
 * no alternative selected, so every is...Selected method then returns false.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Choice;
import org.bn.annotations.ASN1Element;
import org.bn.annotations.ASN1Integer;
import org.bn.annotations.ASN1OctetString;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.annotations.ASN1String;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;
import org.bn.coders.UniversalTag;

@ASN1PreparedElement
@ASN1Choice(name = "Item")
public class Item implements IASN1PreparedElement {
	
    
    /**
     * A Long with no range constraint; its presence as non-null is what marks the integer
     * alternative.
     */
    @ASN1Integer(name = "")
    @ASN1Element(name = "integer-type", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private Long integer_type = null;
	
	
	public Long getInteger_type() {
        return this.integer_type;
    }
    
	public boolean isInteger_typeSelected() {
        return this.integer_type != null;
    }
    	
    /**
     * Private because setting one field without clearing the others could leave two alternatives
     * non-null.
     */
    private void setInteger_type( Long value) {
        this.integer_type = value;
    }
    
    /**
     * For example, selectInteger_type(5L) after selectString_type("a") leaves getString_type()
     * returning null and isInteger_typeSelected() returning true.
     */
    public void selectInteger_type( Long value ) {
        this.setInteger_type(value);
        this.setString_type(null);
        this.setUcs2string_type(null);
        this.setBinary_type(null);

    }
    
    
    
    
    @ASN1String( name = "" ,stringType = UniversalTag.VisibleString, isUCS = false)
    @ASN1Element(name = "string-type", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private String string_type = null;
	
	
	public String getString_type() {
        return this.string_type;
    }
    
	public boolean isString_typeSelected() {
        return this.string_type != null;
    }
    	
    private void setString_type( String value) {
        this.string_type = value;
    }
    
    public void selectString_type( String value ) {
        this.setString_type(value);
        this.setInteger_type(null);
        this.setUcs2string_type(null);
        this.setBinary_type(null);

    }
    
    
    @ASN1String( name = "" ,stringType = UniversalTag.BMPString, isUCS = false)
    @ASN1Element(name = "ucs2string-type", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private String ucs2string_type = null;
	
	
	public String getUcs2string_type() {
        return this.ucs2string_type;
    }
    
	/**
	 * Like the other checks, this tests only for null, so an empty string still counts as
	 * selected.
	 */
	public boolean isUcs2string_typeSelected() {
        return this.ucs2string_type != null;
    }
    	
    private void setUcs2string_type( String value) {
        this.ucs2string_type = value;
    }
    
    public void selectUcs2string_type( String value ) {
        this.setUcs2string_type(value);
        this.setInteger_type(null);
        this.setString_type(null);
        this.setBinary_type(null);

    }
    
    
    
    
    /**
     * The byte array is stored and returned as the same reference, so changing it after selection
     * changes what gets encoded.
     */
    @ASN1OctetString( name = "" )
    @ASN1Element(name = "binary-type", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private byte[] binary_type = null;
	
	
	public byte[] getBinary_type() {
        return this.binary_type;
    }
    
	public boolean isBinary_typeSelected() {
        return this.binary_type != null;
    }
    	
    private void setBinary_type( byte[] value) {
        this.binary_type = value;
    }
    
    public void selectBinary_type( byte[] value ) {
        this.setBinary_type(value);
        this.setInteger_type(null);
        this.setString_type(null);
        this.setUcs2string_type(null);

    }
    
    

    public void initWithDefaults() {
    }

    


    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(Item.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
