/*
 * Stand-in for the maker's licence service (not available). It holds no licence and grants none:
 * the program registers it and nothing in this program asks it anything.
 */
package com.garvatix.homeclient.licensing;

public class HomeLicensing {
}
