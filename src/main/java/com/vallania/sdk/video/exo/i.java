package com.vallania.sdk.video.exo;

/**
 * Base with shared state for one typed component. k holds the latest shifted sample time, or
 * Long.MIN_VALUE after a reset.
 */
public abstract class i implements b2 {

  public h2 d;
  public int e;
  public com.vallania.sdk.video.exo.analytics.f f;
  public int g;
  public com.vallania.sdk.video.exo.source.l0 h_3;
  public n0[] i;
  public long j;
  public boolean l_2;
  public boolean m_2;
  public final Object a = new Object();
  public final int b_3;
  public final o0 c;
  public long k;

  public i(int type) {
    this.b_3 = type;
    c = new o0();
    // Long.MIN_VALUE is the reset sentinel that e() tests for, so no real time may equal it.
    k = Long.MIN_VALUE;
  }

  /** Returns whether {@link #k} has been reset to {@link Long#MIN_VALUE}. */
  public final boolean e() {
    return k == Long.MIN_VALUE;
  }

  /**
   * Creates a {@link t} for the given cause. The support level of {@code item} is queried unless
   * {@code item} is null or a query is already running; it defaults to 4.
   */
  public final t a(Exception cause, n0 item, boolean flag, int code) {
    int support = 4;
    // m_2 blocks re-entry: a nested call made while a(item) runs skips the query and keeps the
    // default.
    if (item != null && !m_2) {
      m_2 = true;
      try {
        if (false) {
          throw (t) null;
        }
        // Only the low three bits are kept, e.g. 0x1C & 7 = 4.
        support = a(item) & 7;
      } catch (t ignored) {
        // The default support level is used.
      } finally {
        m_2 = false;
      }
    }
    // With no item the level is always 4, whatever a query would say.
    return new t(1, cause, code, d(), this.e, item, item == null ? 4 : support, flag);
  }

  /**
   * Reads from {@link #h_3}. Read sample times are shifted by {@link #j} and the latest one is
   * kept in {@link #k}; an end-of-input read resets {@link #k} and only counts as a read when
   * {@link #l_2} is set. A read {@link n0} gets its {@code q} value shifted by {@link #j}.
   */
  public final int a(o0 holder, com.vallania.sdk.video.exo.decoder.g buffer, int flags) {
    com.vallania.sdk.video.exo.source.l0 source = this.h_3;
    int result = source.a(holder, buffer, flags);
    if (result == -4) {
      if (buffer.a(4)) {
        k = Long.MIN_VALUE;
        // Without l_2 an end-of-input read is reported as -3, i.e. nothing read.
        return l_2 ? -4 : -3;
      }
      // Shifts in place, e.g. e = 1000 and j = 500 give 1500.
      long time = buffer.e += j;
      k = Math.max(k, time);
      return result;
    }
    if (result == -5) {
      n0 value = holder.b;
      // Long.MAX_VALUE is left unshifted, since adding j to it would overflow.
      if (value.q != Long.MAX_VALUE) {
        m0 builder = new m0(value);
        builder.o = value.q + j;
        holder.b = new n0(builder);
      }
    }
    return result;
  }

  public abstract int a(n0 item);

  public void a(float first, float second) {}

  public abstract void a(long first, long second);

  public abstract void a(long time, boolean flag);

  public void a(boolean flag) {}

  public abstract void b(long first, long second);

  public com.vallania.sdk.video.exo.util.s c() {
    return null;
  }

  public abstract String d();

  public abstract boolean f();

  public abstract boolean g();

  public abstract void h();

  public void i() {}

  public void j() {}

  public void k() {}

  public void l() {}

  public int m() {
    return 0;
  }
}
