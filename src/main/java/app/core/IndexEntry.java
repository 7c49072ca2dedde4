package app.core;

/**
 * Plain holder of three ints, all 0 until assigned.
 */
final class IndexEntry 
{ 
 int first; 
 int second; 
 int third; 
}
