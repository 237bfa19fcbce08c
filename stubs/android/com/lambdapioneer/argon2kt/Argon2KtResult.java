// Stand-in for the argon2kt library (its native code cannot load on the JVM): the members this app
// calls, hashing with Bouncy Castle's Argon2.
package com.lambdapioneer.argon2kt;

public class Argon2KtResult {
  private final byte[] rawHash;
  private final String encoded;

  Argon2KtResult(byte[] rawHash, String encoded) {
    this.rawHash = rawHash;
    this.encoded = encoded;
  }

  public byte[] rawHashAsByteArray() {
    return rawHash.clone();
  }

  public String encodedOutputAsString() {
    return encoded;
  }
}
