/*
 * Mutable record of three package-visible ints with no methods.
 */
package app.core;

final class IndexEntry 
{ 
 int type; 
 int bits; 
 int offset; 
}
