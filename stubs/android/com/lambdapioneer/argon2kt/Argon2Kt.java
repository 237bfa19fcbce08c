// Stand-in for the argon2kt library (its native code cannot load on the JVM): the members this app
// calls, hashing with Bouncy Castle's Argon2.
package com.lambdapioneer.argon2kt;

import java.util.Base64;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public class Argon2Kt {
  /**
   * Fixed here; argon2kt's hash takes the iterations, memory, parallelism and hash length as
   * arguments.
   */
  private static final int T_COST = 1;
  private static final int M_COST_KIB = 65536;
  private static final int PARALLELISM = 2;
  private static final int HASH_LENGTH = 32;

  public Argon2KtResult hash(Argon2Mode mode, byte[] password, byte[] salt) {
    int type = mode == Argon2Mode.ARGON2_D ? Argon2Parameters.ARGON2_d
        : mode == Argon2Mode.ARGON2_I ? Argon2Parameters.ARGON2_i : Argon2Parameters.ARGON2_id;
    Argon2Parameters params = new Argon2Parameters.Builder(type)
        .withVersion(Argon2Parameters.ARGON2_VERSION_13)
        .withIterations(T_COST)
        .withMemoryAsKB(M_COST_KIB)
        .withParallelism(PARALLELISM)
        .withSalt(salt)
        .build();
    Argon2BytesGenerator generator = new Argon2BytesGenerator();
    generator.init(params);
    byte[] out = new byte[HASH_LENGTH];
    generator.generateBytes(password, out);
    Base64.Encoder b64 = Base64.getEncoder().withoutPadding();
    String name = mode == Argon2Mode.ARGON2_D ? "argon2d" : mode == Argon2Mode.ARGON2_I ? "argon2i" : "argon2id";
    String encoded = "$" + name + "$v=19$m=" + M_COST_KIB + ",t=" + T_COST + ",p=" + PARALLELISM
        + "$" + b64.encodeToString(salt) + "$" + b64.encodeToString(out);
    return new Argon2KtResult(out, encoded);
  }
}
