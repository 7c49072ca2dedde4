/*
 * Key made of up to three Class objects, with equals and hashCode covering all three. first and
 * second must be non-null when comparing or hashing, while third may be null. toString prints only
 * first and second.
 */
package app.core;

public final class MultiClassKey
{
    public Class first;
    public Class second;
    public Class third;

    /**
     * This constructor leaves all three fields null. first and second must be assigned before
     * equals or hashCode is called, because both methods dereference them.
     */
    public MultiClassKey()
    {
    }

    public MultiClassKey(Class class1, Class class2, Class class3)
    {
        first = class1;
        second = class2;
        third = class3;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("MultiClassKey{first=")).append(first).append(", second=").append(second).append('}').toString();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The exact class is compared rather than using instanceof, so only MultiClassKey objects
        // can be equal to this key.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        MultiClassKey other = (MultiClassKey)obj;
        if (!first.equals(other.first))
        {
            return false;
        }
        if (!second.equals(other.second))
        {
            return false;
        }
        // third is compared with a null-tolerant helper, while first and second are compared
        // directly.
        if (!EqualityUtil.equalsNullable(third, other.third))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        int j = first.hashCode();
        int i = second.hashCode();
        int k;
        if (third != null)
        {
            k = third.hashCode();
        } else
        {
            k = 0;
        }
        // Uses the usual 31-multiplier combination. Hashes 2 and 3 with a null third give
        // (2*31+3)*31+0 = 2015.
        return (j * 31 + i) * 31 + k;
    }
}
