package app.core;

/**
 * Generic one-way conversion from an input of type T to a result of type U.
 */
public interface Transformer<T, U> {
   U apply(T input);
}
