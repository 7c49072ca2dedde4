/*
 * Immutable cache description holding a name, policy, expiry, key serializer and value codec.
 * AutoValue generates its implementation and builder as AutoValue_CacheSpec.
 */
package app.core;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class CacheSpec {

  public abstract String name();

  public abstract CachePolicy policy();

  public abstract TransportContext expiry();

  abstract AutoResult<?> keySerializer();

  abstract Transformer<?, byte[]> valueCodec();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract AutoValue_CacheSpec build();

    public abstract AutoValue_CacheSpec.Builder setName(String name);

    public abstract AutoValue_CacheSpec.Builder setExpiry(TransportContext expiryDuration);

    /**
     * The policy, key serializer and value codec setters are package-private, so only code in this
     * package can supply them.
     */
    abstract AutoValue_CacheSpec.Builder setPolicy(CachePolicy policy);

    abstract AutoValue_CacheSpec.Builder setKeySerializer(AutoResult<?> keySerializer);

    abstract AutoValue_CacheSpec.Builder setValueCodec(Transformer<?, byte[]> valueCodec);
  }
}
