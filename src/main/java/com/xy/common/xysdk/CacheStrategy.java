/*
 * Defines a four-predicate caching policy over Glide's DataSource and EncodeStrategy enums, with
 * five stateless shared instances. Two predicates take the origin of the data. One of those also
 * takes an alternate-key flag and an encode strategy. The other two return a constant per
 * instance, so a caller chooses a policy by picking an instance.
 */
package com.xy.common.xysdk;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

public abstract class CacheStrategy {
  public abstract boolean isSourceCacheable(DataSource dataSource);

  public abstract boolean isDataCacheable();

  /**
   * Only cacheAutomatic reads the flag and the encode strategy; cacheAll and cacheResult test only
   * dataSource, and the other instances return constants.
   */
  public abstract boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
      EncodeStrategy encodeStrategy);

  public abstract boolean isResourceCacheable();

  /** Caches all types of data. */
  public static final CacheStrategy cacheAll = new CacheStrategy() {
    @Override
    public boolean isSourceCacheable(DataSource dataSource) {
      return dataSource == DataSource.REMOTE;
    }

    @Override
    public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
        EncodeStrategy encodeStrategy) {
      // Excluding these two sources keeps a result already read from the resource disk cache or
      // from memory from counting as cacheable again; REMOTE, LOCAL and DATA_DISK_CACHE all pass.
      return dataSource != DataSource.RESOURCE_DISK_CACHE
          && dataSource != DataSource.MEMORY_CACHE;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }
  };

  /** Caches nothing. */
  public static final CacheStrategy cacheNone = new CacheStrategy() {
    @Override
    public boolean isSourceCacheable(DataSource dataSource) {
      return false;
    }

    @Override
    public boolean isDataCacheable() {
      return false;
    }

    @Override
    public boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
        EncodeStrategy encodeStrategy) {
      return false;
    }

    @Override
    public boolean isResourceCacheable() {
      return false;
    }
  };

  /** Caches only the original data that did not come from the data disk cache or memory. */
  public static final CacheStrategy cacheSource = new CacheStrategy() {
    @Override
    public boolean isSourceCacheable(DataSource dataSource) {
      // This is wider than the REMOTE-only test in cacheAll: LOCAL, REMOTE and RESOURCE_DISK_CACHE
      // all give true here.
      return dataSource != DataSource.DATA_DISK_CACHE
          && dataSource != DataSource.MEMORY_CACHE;
    }

    @Override
    public boolean isDataCacheable() {
      return false;
    }

    @Override
    public boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
        EncodeStrategy encodeStrategy) {
      return false;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }
  };

  /** Caches only transformed results that did not come from the resource disk cache or memory. */
  public static final CacheStrategy cacheResult = new CacheStrategy() {
    @Override
    public boolean isSourceCacheable(DataSource dataSource) {
      return false;
    }

    @Override
    public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
        EncodeStrategy encodeStrategy) {
      return dataSource != DataSource.RESOURCE_DISK_CACHE
          && dataSource != DataSource.MEMORY_CACHE;
    }

    @Override
    public boolean isResourceCacheable() {
      return false;
    }
  };

  /** Caches data only for remote data, returns transformed resources. */
  public static final CacheStrategy cacheAutomatic = new CacheStrategy() {

    @Override public boolean isSourceCacheable(DataSource dataSource) {
      return dataSource == DataSource.REMOTE;
    }

    @Override public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isTransformedCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
        EncodeStrategy encodeStrategy) {
      // For example, a true flag with DATA_DISK_CACHE and TRANSFORMED gives true, while the same
      // source with a false flag gives false.
      boolean isFromDataDiskCache = (isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE);
      boolean isFromLocal = dataSource == DataSource.LOCAL;
      // LOCAL passes without the flag, but any encode strategy other than TRANSFORMED makes every
      // source false.
      return (isFromDataDiskCache || isFromLocal)
          && encodeStrategy == EncodeStrategy.TRANSFORMED;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }
  };
}
