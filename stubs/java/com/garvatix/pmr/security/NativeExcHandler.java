/* Stand-in for the maker's security types (not available): turns native library failures into exceptions. */
package com.garvatix.pmr.security;

public final class NativeExcHandler {

	private NativeExcHandler() {
	}

	/** The library or one of its functions could not be loaded. */
	public static void checkProblem(UnsatisfiedLinkError error) throws SecurityOperationException {
		throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, error.getMessage());
	}

	/** Any code other than SEC_OK becomes an exception with its problem. */
	public static void checkSecResult(int result) throws SecurityOperationException {
		if (result != SecurityProblem.SEC_OK.toInteger()) {
			SecurityProblem problem = SecurityProblem.fromCode(result);
			throw new SecurityOperationException(problem, "native result " + result);
		}
	}
}
