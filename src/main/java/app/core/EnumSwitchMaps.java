/*
 * Lookup tables that map each constant of NetworkConstraint, BackoffStrategy and
 * WorkRecord.RunState, by ordinal, to a case number starting at 1, so a switch can branch on these
 * enums by index. Slots that are never assigned stay 0. Each entry is written in its own try
 * block. If a constant is absent at run time, the NoSuchFieldError leaves only that slot at 0 and
 * class initialization still completes.
 */
package app.core;

public final class EnumSwitchMaps {
    /**
     * The array is sized by values().length, so every ordinal has a slot. For example, CONNECTED
     * maps to 2 whatever its ordinal is.
     */
    public static final int[] $SwitchMap$app$core$NetworkConstraint = new int[NetworkConstraint.values().length];
    public static final int[] $SwitchMap$app$core$BackoffStrategy;
    public static final int[] $SwitchMap$app$core$WorkRecord$RunState;

    static {
        try {
            $SwitchMap$app$core$NetworkConstraint[NetworkConstraint.NOT_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$NetworkConstraint[NetworkConstraint.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$NetworkConstraint[NetworkConstraint.UNMETERED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$NetworkConstraint[NetworkConstraint.NOT_ROAMING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$NetworkConstraint[NetworkConstraint.METERED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        // The other two tables are created inside the static block after the NetworkConstraint
        // entries, and numbering restarts at 1 for each enum.
        $SwitchMap$app$core$BackoffStrategy = new int[BackoffStrategy.values().length];
        try {
            $SwitchMap$app$core$BackoffStrategy[BackoffStrategy.EXPONENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$BackoffStrategy[BackoffStrategy.LINEAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$core$WorkRecord$RunState = new int[WorkRecord.RunState.values().length];
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.ENQUEUED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.SUCCEEDED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.BLOCKED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$WorkRecord$RunState[WorkRecord.RunState.CANCELLED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
