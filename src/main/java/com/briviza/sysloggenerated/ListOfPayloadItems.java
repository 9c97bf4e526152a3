/*
 * Boxes an ASN.1 SEQUENCE OF PayloadItem so that it can be used as a named element. The collection
 * is null until initValue or setValue supplies one, and add needs one of them to have run first.
 */
package com.briviza.sysloggenerated;

import java.util.Collection;
import java.util.LinkedList;

import org.bn.CoderFactory;
import org.bn.annotations.ASN1BoxedType;
import org.bn.annotations.ASN1PreparedElement;
import org.bn.annotations.ASN1SequenceOf;
import org.bn.annotations.constraints.ASN1ValueRangeConstraint;
import org.bn.coders.IASN1PreparedElement;
import org.bn.coders.IASN1PreparedElementData;

@ASN1PreparedElement
@ASN1BoxedType(name = "ListOfPayloadItems" )
public class ListOfPayloadItems implements IASN1PreparedElement {
	
    
    /**
     * Limits the element count to between 0 and 100 for the coder; add itself does not check the
     * count.
     */
    @ASN1ValueRangeConstraint(min = 0, max = 100)
    @ASN1SequenceOf( name = "ListOfPayloadItems", isSetOf = false)
    private Collection<PayloadItem> value = null;
	
	
	public ListOfPayloadItems() {
    }
	
	/**
	 * Keeps the caller's collection itself, so later changes to it show up here.
	 */
	public ListOfPayloadItems(Collection<PayloadItem> value){
	    this.setValue(value);
	}
    
    public void setValue(Collection<PayloadItem> value) {
        this.value = value;
    }
    
    public Collection<PayloadItem> getValue() {
        return this.value;
    }
    
    /**
     * Uses a LinkedList, so items keep the order in which add was called.
     */
    public void initValue() {
        this.setValue(new LinkedList<PayloadItem>());
    }
    
    
    /**
     * Throws NullPointerException if neither initValue nor setValue has supplied a collection.
     */
    public void add(PayloadItem item){
        this.value.add(item);
    }

    public void initWithDefaults() {
    }

    


    private static IASN1PreparedElementData preparedData = CoderFactory.getInstance().newPreparedElementData(ListOfPayloadItems.class);
    public IASN1PreparedElementData getPreparedData() {
        return preparedData;
    }
    
    
    
    
}
