/*
 * Computes hex digests and a numeric SHA-256 value for a Resource. Each property node has two
 * paths: with extra storage it hashes the raw bytes held there, and without it hashes the UTF-8
 * encoding of the text property. The two paths give the same digest only when the stored bytes
 * equal that encoding. All digests go through digest, which creates a new MessageDigest per call.
 */
package org.zallano.core.stdlib.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalPropertyNode;

/**
 * The external members of class Resource: digests of the bytes kept by {@code read}, or else of the
 * UTF-8 bytes of {@code text}.
 */
public final class ResourceNodes {
  private ResourceNodes() {}

  private static byte[] stored(VmTyped self) {
    // Expects the extra storage to be a byte array whenever this path is taken; any other type
    // throws a ClassCastException.
    return (byte[]) self.getExtraStorage();
  }

  private static byte[] text(VmTyped self) {
    // The text property is read on every call and encoded as UTF-8 before hashing.
    return ((String) self.readProperty(Identifier.get("text"))).getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] digest(String algorithm, byte[] bytes) {
    try {
      return MessageDigest.getInstance(algorithm).digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, SHA-1 and SHA-256, so this branch signals a broken
      // runtime rather than bad input.
      throw new IllegalStateException(e);
    }
  }

  private static String hex(String algorithm, byte[] bytes) {
    // Hex output is lowercase with no separators, so an MD5 digest gives 32 characters.
    return HexFormat.of().formatHex(digest(algorithm, bytes));
  }

  private static long sha256Long(byte[] bytes) {
    // Reads the first eight digest bytes as a little-endian long, so a digest starting with 01 00
    // 00 00 00 00 00 00 gives 1. The result is negative when the eighth byte has its top bit set.
    return ByteBuffer.wrap(digest("SHA-256", bytes)).order(ByteOrder.LITTLE_ENDIAN).getLong();
  }

  /** {@code r.md5}. */
  public abstract static class md5 extends ExternalPropertyNode {
    protected String evalWithExtraStorage(VmTyped self) {
      return hex("MD5", stored(self));
    }

    protected String evalWithoutExtraStorage(VmTyped self) {
      return hex("MD5", text(self));
    }
  }

  /** {@code r.sha1}. */
  public abstract static class sha1 extends ExternalPropertyNode {
    protected String evalWithExtraStorage(VmTyped self) {
      return hex("SHA-1", stored(self));
    }

    protected String evalWithoutExtraStorage(VmTyped self) {
      return hex("SHA-1", text(self));
    }
  }

  /** {@code r.sha256}. */
  public abstract static class sha256 extends ExternalPropertyNode {
    protected String evalWithExtraStorage(VmTyped self) {
      return hex("SHA-256", stored(self));
    }

    protected String evalWithoutExtraStorage(VmTyped self) {
      return hex("SHA-256", text(self));
    }
  }

  /** {@code r.sha256Int}: the first 8 bytes of the SHA-256 digest, little-endian. */
  public abstract static class sha256Int extends ExternalPropertyNode {
    protected long evalWithExtraStorage(VmTyped self) {
      return sha256Long(stored(self));
    }

    protected long evalWithoutExtraStorage(VmTyped self) {
      return sha256Long(text(self));
    }
  }
}
