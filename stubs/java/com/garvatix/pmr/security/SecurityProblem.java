/* Stand-in for the maker's security types (not available): result codes of the native security library. */
package com.garvatix.pmr.security;

public enum SecurityProblem {
	SEC_OK(0), SEC_DLL_NA(1), SEC_ENC_ERROR(2), SEC_DEC_ERROR(3), SEC_FILE_NA(4), SEC_NOT_INITIALIZED(5);

	private final int code;

	SecurityProblem(int code) {
		this.code = code;
	}

	public int toInteger() {
		return code;
	}

	public static SecurityProblem fromCode(int code) {
		for (SecurityProblem problem : values()) {
			if (problem.code == code) {
				return problem;
			}
		}
		return SEC_ENC_ERROR;
	}
}
