/*
 * Contract for folding a candidate result into an input and returning the merged input.
 */
package app.core;

public interface Merger<TInput, TResult> {
    TInput merge(TInput input, TResult candidate);
}
