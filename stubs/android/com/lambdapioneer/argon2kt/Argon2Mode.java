// Stand-in for the argon2kt library (its native code cannot load on the JVM): the members this app
// calls, hashing with Bouncy Castle's Argon2.
package com.lambdapioneer.argon2kt;

public enum Argon2Mode { ARGON2_D, ARGON2_I, ARGON2_ID }
