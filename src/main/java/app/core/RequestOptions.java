/*
 * Holds a chain of load settings for a request, where each setter records its value together with
 * a bit in flags so that apply can later merge only the settings another instance actually set.
 * Every setter first resolves its target: when autoClone is true it works on a copy, otherwise it
 * changes this object, and it then throws if the target is locked. copy gives the clone its own
 * options and transformation maps. equals and hashCode compare the resolved values but ignore the
 * flag bits and lock state.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class RequestOptions<T extends RequestOptions<T>> implements Cloneable {
    Transformation2 diskCacheStrategy = Transformation2.DEFAULT;
    boolean useAnimationPool;
    /**
     * One bit per setting, as read by apply: 2 size multiplier, 4 disk strategy, 8 priority, 16/32
     * placeholder drawable/id, 64/128 fallback drawable/id, 256 animate, 512 override size, 1024
     * signature, 2048 transformations, 4096 resource class, 8192/16384 error drawable/id, 32768
     * theme, 65536 transformation allowed, 131072 transformation required, 262144 cache only,
     * 524288 animation pool, 1048576 lock requested.
     */
    public int flags;
    Resources.Theme theme;
    boolean isTransformationRequired;
    /**
     * When true, setters and apply work on a copy; copy resets it to false, so an autoClone
     * instance is never changed in place.
     */
    public boolean autoClone;
    public boolean transformationAllowed = true;
    /**
     * Every setter checks it after making its change; copies always start unlocked.
     */
    public boolean locked;
    boolean onlyRetrieveFromCache;
    /**
     * Both override sizes start at -1 and are written together by override, under bit 512.
     */
    public int overrideHeight = -1;
    public int overrideWidth = -1;
    float sizeMultiplier = 1f;
    public LoadPriority priority = LoadPriority.NORMAL;
    public boolean animate = true;
    public LoadOptions options = new LoadOptions();
    TransformationMap transformations = new TransformationMap();
    public boolean useDefaultTransformations = true;

    CacheKey signature = EmptyKey.obtain();

    Class<?> resourceClass = Object.class;

    int placeholderId;

    Drawable placeholder;

    int fallbackId;
    Drawable fallbackDrawable;

    boolean lockRequested;
    Drawable errorPlaceholder;

    int errorId;

    /**
     * Delegates to copy, so a clone also gets separate option and transformation maps and starts
     * unlocked with autoClone off.
     */
    public Object clone() {
        return this.copy();
    }

    /**
     * Records lockRequested with bit 1048576 and returns the target, throwing if that target is
     * already locked; the locked field itself is not set here.
     */
    public final T lock() {
        RequestOptions t;
        // copy() clears autoClone, so this loop makes at most one copy; the same pattern opens
        // every setter below.
        for (t = this; t.autoClone; t = t.copy()) ;

        t.lockRequested = true;
        t.flags |= 1048576;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T)t;
        }
    }

    /**
     * Rejects null, then stores the strategy under bit 4.
     */
    public final T diskCacheStrategy(Transformation2 strategy) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        if (strategy == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            t.diskCacheStrategy = strategy;
            t.flags |= 4;
            if (t.locked) {
                throw new IllegalStateException("You cannot modify locked T, consider clone()");
            } else {
                return (T)t;
            }
        }
    }

    /**
     * Rejects null, then stores the priority under bit 8.
     */
    public final T priority(LoadPriority priority) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        if (priority == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            t.priority = priority;
            t.flags |= 8;
            if (t.locked) {
                throw new IllegalStateException("You cannot modify locked T, consider clone()");
            } else {
                return (T)t;
            }
        }
    }

    /**
     * Writes fallbackId with bit 128, not placeholderId, and clears fallbackDrawable along with
     * its bit 64 (-65 is ~64), keeping the id and drawable variants exclusive as apply does.
     */
    public final T placeholder(int resourceId) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        t.fallbackId = resourceId;
        t.flags |= 128;
        t.fallbackDrawable = null;
        t.flags &= -65;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T)t;
        }
    }

    public final T dontAnimate() {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        t.animate = false;
        t.flags |= 256;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T)t;
        }
    }

    /**
     * Width and height are stored as given, with no range check.
     */
    public final T override(int width, int height) {
        RequestOptions t;
        for (t = this; t.autoClone; t = (RequestOptions)t.copy()) ;

        t.overrideWidth = width;
        t.overrideHeight = height;
        t.flags |= 512;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T)t;
        }
    }

    /**
     * Returns the raw type; the key is cast to CacheKey and stored under bit 1024.
     */
    public final RequestOptions signature(ObjectKey key) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        t.signature = (CacheKey) key;
        t.flags |= 1024;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return t;
        }
    }

    /**
     * Makes a shallow field copy with Object.clone, then gives the copy its own option and
     * transformation maps holding the same entries, so later puts on either side stay separate.
     * Drawables, theme and signature remain shared references. The copy starts unlocked with
     * autoClone off, which is what ends the setter loops.
     */
    public T copy() {
        try {
            RequestOptions t = (RequestOptions)super.clone();

            t.options = new LoadOptions();

            t.options.values.putAll(this.options.values);

            t.transformations = new TransformationMap();
            t.transformations.putAll(this.transformations);
            t.locked = false;
            t.autoClone = false;
            return (T)t;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone should not throw here; the checked
            // exception is wrapped as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects a null key or value and puts the pair into options.values. No flag bit is set,
     * because apply merges options unconditionally.
     */
    public final <Y> T set(Key<Y> option, Y value) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        if (option == null) {
            throw new NullPointerException("Argument must not be null");
        } else if (value == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            t.options.values.put(option, value);
            if (t.locked) {
                throw new IllegalStateException("You cannot modify locked T, consider clone()");
            } else {
                return (T)t;
            }
        }
    }

    /**
     * Stores the class to decode to under bit 4096.
     */
    public final T decodeType(Class<?> resourceClass) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        t.resourceClass = (Class)resourceClass;
        t.flags |= 4096;
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T) t;
        }
    }

    /**
     * Stores the downsample strategy as an option under ScaleStrategy.OPTION, then registers the
     * bitmap transformation as not required. A null strategy throws before the option is set.
     */
    public final RequestOptions transform(ScaleStrategy downsampleStrategy, BitmapTransform bitmapTransformation) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        Key option = ScaleStrategy.OPTION;
        if (downsampleStrategy == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            t.set(option, downsampleStrategy);
            return t.transform(bitmapTransformation, false);
        }
    }

    /**
     * Registers one transformation for four resource types, all with the same required flag:
     * Bitmap directly, Drawable and BitmapDrawable through one shared DrawableTransform wrapper,
     * and EncodedData through an EncodedDataTransform.
     */
    public final T transform(ResourceTransform<Bitmap> toApply, boolean isRequired) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        DrawableTransform transformation = new DrawableTransform(toApply, isRequired);
        t.putTransform(Bitmap.class, toApply, isRequired);
        t.putTransform(Drawable.class, transformation, isRequired);
        t.putTransform(BitmapDrawable.class, transformation, isRequired);
        t.putTransform(EncodedData.class, new EncodedDataTransform(toApply), isRequired);
        if (t.locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        } else {
            return (T)t;
        }
    }

    /**
     * Each call sets bits 2048 and 65536, turns transformationAllowed back on and turns off
     * default transformations. A required call also adds bit 131072, and a non-required call never
     * clears an earlier required mark.
     */
    private <Y> T putTransform(Class<Y> resourceClass, ResourceTransform<Y> transformation, boolean isRequired) {
        RequestOptions t;
        for (t = this; t.autoClone; t = t.copy()) ;

        if (transformation == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            t.transformations.put(resourceClass, transformation);
            t.flags |= 2048;
            t.transformationAllowed = true;
            t.flags |= 65536;
            t.useDefaultTransformations = false;
            if (isRequired) {
                t.flags |= 131072;
                t.isTransformationRequired = true;
            }

            if (t.locked) {
                throw new IllegalStateException("You cannot modify locked T, consider clone()");
            } else {
                return (T)t;
            }
        }
    }

    /**
     * Copies from o only the fields whose bits are set in o.flags, so values o never set do not
     * overwrite this object. For example, o with flags 8|512 changes only the priority and the
     * override size. On an autoClone instance the merge runs on a copy instead.
     */
    public T apply(RequestOptions<?> o) {
        if (this.autoClone) {
            return this.copy().apply(o);
        } else {
            if ((o.flags & 2) != 0) {
                this.sizeMultiplier = o.sizeMultiplier;
            }

            if ((o.flags & 262144) != 0) {
                this.onlyRetrieveFromCache = o.onlyRetrieveFromCache;
            }

            if ((o.flags & 1048576) != 0) {
                this.lockRequested = o.lockRequested;
            }

            if ((o.flags & 4) != 0) {
                this.diskCacheStrategy = o.diskCacheStrategy;
            }

            if ((o.flags & 8) != 0) {
                this.priority = o.priority;
            }

            // The drawable and id variants are exclusive: taking one from o zeroes the other and
            // clears its bit (-33 is ~32, -17 is ~16). The fallback and error pairs below follow
            // the same rule.
            if ((o.flags & 16) != 0) {
                this.placeholder = o.placeholder;
                this.placeholderId = 0;
                this.flags &= -33;
            }

            if ((o.flags & 32) != 0) {
                this.placeholderId = o.placeholderId;
                this.placeholder = null;
                this.flags &= -17;
            }

            if ((o.flags & 64) != 0) {
                this.fallbackDrawable = o.fallbackDrawable;
                this.fallbackId = 0;
                this.flags &= -129;
            }

            if ((o.flags & 128) != 0) {
                this.fallbackId = o.fallbackId;
                this.fallbackDrawable = null;
                this.flags &= -65;
            }

            if ((o.flags & 256) != 0) {
                this.animate = o.animate;
            }

            if ((o.flags & 512) != 0) {
                this.overrideWidth = o.overrideWidth;
                this.overrideHeight = o.overrideHeight;
            }

            if ((o.flags & 1024) != 0) {
                this.signature = o.signature;
            }

            if ((o.flags & 4096) != 0) {
                this.resourceClass = o.resourceClass;
            }

            if ((o.flags & 8192) != 0) {
                this.errorPlaceholder = o.errorPlaceholder;
                this.errorId = 0;
                this.flags &= -16385;
            }

            if ((o.flags & 16384) != 0) {
                this.errorId = o.errorId;
                this.errorPlaceholder = null;
                this.flags &= -8193;
            }

            if ((o.flags & 32768) != 0) {
                this.theme = o.theme;
            }

            if ((o.flags & 65536) != 0) {
                this.transformationAllowed = o.transformationAllowed;
            }

            if ((o.flags & 131072) != 0) {
                this.isTransformationRequired = o.isTransformationRequired;
            }

            // Transformations merge key by key, so entries from o replace those for the same
            // resource class and the others stay.
            if ((o.flags & 2048) != 0) {
                this.transformations.putAll(o.transformations);
                this.useDefaultTransformations = o.useDefaultTransformations;
            }

            if ((o.flags & 524288) != 0) {
                this.useAnimationPool = o.useAnimationPool;
            }

            // After the merge, a disallowed state drops all transformations and their bits and
            // restores the default transformations.
            if (!this.transformationAllowed) {
                this.transformations.clear();
                this.flags &= -2049;
                this.isTransformationRequired = false;
                this.flags &= -131073;
                this.useDefaultTransformations = true;
            }

            // This final OR adds every bit of o, including any bit cleared just above. Options are
            // merged last, and o's values win on equal keys.
            this.flags |= o.flags;
            this.options.values.putAll(o.options.values);
            if (this.locked) {
                throw new IllegalStateException("You cannot modify locked T, consider clone()");
            } else {
                return (T)this;
            }
        }
    }

    /**
     * Compares resolved values but not flags, autoClone, locked, lockRequested or
     * useDefaultTransformations. sizeMultiplier is compared with Float.compare, so 0f and -0f
     * differ.
     */
    public boolean equals(Object o) {
        if (!(o instanceof RequestOptions)) {
            return false;
        } else {
            RequestOptions other = (RequestOptions)o;
            return Float.compare(other.sizeMultiplier, this.sizeMultiplier) == 0 && this.placeholderId == other.placeholderId && HashUtil.bothNullOrEqual(this.placeholder, other.placeholder) && this.fallbackId == other.fallbackId && HashUtil.bothNullOrEqual(this.fallbackDrawable, other.fallbackDrawable) && this.errorId == other.errorId && HashUtil.bothNullOrEqual(this.errorPlaceholder, other.errorPlaceholder) && this.animate == other.animate && this.overrideHeight == other.overrideHeight && this.overrideWidth == other.overrideWidth && this.isTransformationRequired == other.isTransformationRequired && this.transformationAllowed == other.transformationAllowed && this.onlyRetrieveFromCache == other.onlyRetrieveFromCache && this.useAnimationPool == other.useAnimationPool && this.diskCacheStrategy.equals(other.diskCacheStrategy) && this.priority == other.priority && this.options.equals(other.options) && this.transformations.equals(other.transformations) && this.resourceClass.equals(other.resourceClass) && HashUtil.bothNullOrEqual(this.signature, other.signature) && HashUtil.bothNullOrEqual(this.theme, other.theme);
        }
    }

    /**
     * Folds the same 21 fields that equals compares, in a fixed order, so equal instances hash
     * alike.
     */
    public int hashCode() {
        int result = HashUtil.hashCode(this.sizeMultiplier);
        result = HashUtil.hashInt(this.placeholderId, result);
        result = HashUtil.hashCode(this.placeholder, result);
        result = HashUtil.hashInt(this.fallbackId, result);
        result = HashUtil.hashCode(this.fallbackDrawable, result);
        result = HashUtil.hashInt(this.errorId, result);
        result = HashUtil.hashCode(this.errorPlaceholder, result);
        result = HashUtil.hashCode(this.animate, result);
        result = HashUtil.hashInt(this.overrideHeight, result);
        result = HashUtil.hashInt(this.overrideWidth, result);
        result = HashUtil.hashCode(this.isTransformationRequired, result);
        result = HashUtil.hashCode(this.transformationAllowed, result);
        result = HashUtil.hashCode(this.onlyRetrieveFromCache, result);
        result = HashUtil.hashCode(this.useAnimationPool, result);
        result = HashUtil.hashCode(this.diskCacheStrategy, result);
        result = HashUtil.hashCode(this.priority, result);
        result = HashUtil.hashCode(this.options, result);
        result = HashUtil.hashCode(this.transformations, result);
        result = HashUtil.hashCode(this.resourceClass, result);
        result = HashUtil.hashCode(this.signature, result);
        result = HashUtil.hashCode(this.theme, result);
        return result;
    }
}
