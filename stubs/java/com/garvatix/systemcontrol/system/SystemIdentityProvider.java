/* Stand-in for the platform's identity service (not available): process id, version and variant of this program. */
package com.garvatix.systemcontrol.system;

public class SystemIdentityProvider {
	private String processId;
	private String version;
	private String variantId;

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVariantId(String variantId) {
		this.variantId = variantId;
	}
}
