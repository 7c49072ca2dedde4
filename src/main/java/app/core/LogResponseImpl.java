/*
 * Immutable LogResponse holding one wait time in milliseconds, with equals and hashCode based on
 * that single value. equals accepts any LogResponse and compares it through
 * getNextRequestWaitMillis, not only instances of this class.
 */
package app.core;

final class LogResponseImpl extends LogResponse
{
    private final long nextRequestWaitMillis;

    LogResponseImpl(long l)
    {
        nextRequestWaitMillis = l;
    }

    @Override
    public final long getNextRequestWaitMillis()
    {
        return nextRequestWaitMillis;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("LogResponse{nextRequestWaitMillis=")).append(nextRequestWaitMillis).append("}").toString();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof LogResponse)
        {
            LogResponse other = (LogResponse)obj;
            return nextRequestWaitMillis == other.getNextRequestWaitMillis();
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // The 64-bit value is folded into 32 bits by XORing its two halves, then XORed with
        // 0xf4243. For example, a value of 1 gives 0xf4242.
        return 0xf4243 ^ (int)(nextRequestWaitMillis ^ nextRequestWaitMillis >>> 32);
    }
}
