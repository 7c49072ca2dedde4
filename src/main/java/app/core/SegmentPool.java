package app.core;

import javax.annotation.Nullable;

/**
 * A collection of unused segments.
 * This pool is a thread-safe static singleton.
 */
final class SegmentPool {
  /** The maximum number of bytes to pool. */
  static final long MAX_SIZE = 64 * 1024; // 64 KiB.

  /** Singly-linked list of segments. */
  @Nullable private static Segment next;

  /** Total bytes in this pool. */
  private static long byteCount;

  private SegmentPool() {
  }

  static Segment take() {
    synchronized (SegmentPool.class) {
      if (next != null) {
        Segment result = next;
        next = result.next;
        result.next = null;
        // Every pooled segment counts as 8192 bytes, so the 64 KiB limit holds at most 8 segments.
        byteCount -= 8192L;
        return result;
      }
    }
    // Allocation happens outside the lock.
    return new Segment(); // Pool is empty.
  }

  static void recycle(Segment segment) {
    // Only unlinked segments may be recycled, because linking one still in a list would corrupt
    // both chains.
    if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
    if (segment.shared) return; // This segment cannot be recycled.
    synchronized (SegmentPool.class) {
      if (byteCount + 8192L > MAX_SIZE) return; // Pool is full.
      byteCount += 8192L;
      segment.next = next;
      // Reset so a later take() returns an empty segment.
      segment.pos = segment.limit = 0;
      next = segment;
    }
  }
}
