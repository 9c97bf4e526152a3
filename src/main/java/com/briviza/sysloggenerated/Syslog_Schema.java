/*
 * Declares the ASN.1 module that holds these generated types, with explicit rather than implicit
 * tagging.
 */
package com.briviza.sysloggenerated;

import org.bn.annotations.ASN1Module;

@ASN1Module(name = "Syslog_Schema", isImplicitTags = false)
public class  Syslog_Schema {


}
