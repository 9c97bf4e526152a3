/* Stand-in for the maker's security types (not available): a failed security operation and its problem. */
package com.garvatix.pmr.security;

public class SecurityOperationException extends Exception {

	private final SecurityProblem problem;

	public SecurityOperationException(SecurityProblem problem, String message) {
		super(problem + ": " + message);
		this.problem = problem;
	}

	public SecurityProblem getType() {
		return problem;
	}
}
