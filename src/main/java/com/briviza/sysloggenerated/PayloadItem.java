/*
 * Models the ASN.1 SEQUENCE PayloadItem, whose only field is a mandatory Item choice. This wrapper
 * is the element type held by ListOfPayloadItems.
 */
package com.briviza.sysloggenerated;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1Element;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.annotations.ASN1Sequence;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;

@ASN1PreparedElement
@ASN1Sequence(name = "PayloadItem", isSet = false )
public class PayloadItem implements IASN1PreparedElement {
	
    
    
    /**
     * Not optional, so it must be set through setItem before encoding; it starts as null.
     */
    @ASN1Element(name = "item", isOptional =  false , hasTag =  false, hasDefaultValue =  false)
    private Item item = null;
    
    public Item getItem() {
        return this.item;
    }
    

    public void setItem(Item value) {
        this.item = value;
    }
    
    

    public void initWithDefaults() {
    }

    


    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(PayloadItem.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
