/*
 * Rewrites a CString by longest-match substitution driven by a byte trie. From each start position
 * the scan walks the trie one byte at a time, remembering the deepest node that carries a
 * replacement. That match is spliced into a builder, and scanning resumes after the inserted text.
 * Positions just before and just after the string read as a space, so patterns can match at word
 * edges. prune compacts every node's edge table once the trie has been built.
 */
package app.core;

import java.util.ArrayList;

public final class SmartReplacer
{
	SmartReplacer()
	{
		trie = new TrieNode(null);
	}
	
	// String -> String	
	static final class TrieNode
	{
		/**
		 * Each entry holds an index into children, and 0 is treated as "no edge" by compact.
		 */
		byte[] edges;				// these are sparse, indexed by byte value
		ArrayList<TrieNode> children;
		CString replacement;		// non-null only at end of pattern

		private int alphabetSize = 256;
		private short baseOffset = 0; // how much the index needs to be reduced upon access	
		
		/** Create trie node with given replacement **/
		public TrieNode(CString replacement) {
			this.replacement = replacement;
		}
		
		public final TrieNode getChild(byte bChar)
		{
			// The unsigned byte is shifted by baseOffset; for example, after compaction with base
			// 97, byte 98 reads edges[1], and bytes outside the kept range have no child.
			int indexChar = (bChar & 0xff) - baseOffset;
			if(edges == null || indexChar < 0 || indexChar >= edges.length)
				return null;
			int id = edges[indexChar] & 0xff;
			return children.get(id);
		}
		
		/**
		 * Shrink to minimum memory footprint
		 */
		final void compact() {
			if(edges == null)
				return;
			int newBase;
			// Finds the lowest byte that has a nonzero edge.
			for(newBase = 0; newBase < 256 && edges[newBase] == 0; newBase++) { }
			// A node with no edges drops both tables, so getChild returns null for every byte.
			if(newBase >= 256) {
				children = null;
				edges = null;
			}
			else {
				int newTop;
				for(newTop = 255; newTop >= newBase && edges[newTop] == 0; newTop--) { }
				// For example, edges set only at 97 and 99 give newBase 97, newTop 99 and length
				// 3.
				int newLength = newTop + 1 - newBase;
				byte[] compact = new byte[newLength];
				System.arraycopy(edges, newBase, compact, 0, newLength);
				edges = compact;
				this.baseOffset = (short)newBase;
				// The children list is copied into a new ArrayList before each non-null child is
				// compacted recursively.
				children = new ArrayList<TrieNode>(children);
				for(TrieNode t : children) {
					if(t != null) {
						t.compact();
					}
				}
			}
		}
	}
	
	TrieNode trie;
		
	public final void prune() {
		trie.compact();
	}
	
	private static final String TAG = "Search SmartReplace";
	
	public final CString replace(CString string)
	{
		CString.Builder bufferB = new CString.Builder(string);
		
		int lastReplacementIndex;
		CString lastReplacementText;
		TrieNode currentNode;

		// Starting at -1 lets a pattern begin with the virtual leading space.
		int charPos = -1;
		int length = string.computeLength();
		while(charPos < length) {
			
			currentNode=trie;
			lastReplacementText = null;
		    lastReplacementIndex = 0;
		    
			// The loop runs through index length inclusive, so the virtual trailing space can also
			// be matched.
			for (int searchCounter = charPos; searchCounter <= length; searchCounter++) 
			{
				byte currentChar;
				// positions before and after the string read as a space
				if(searchCounter < 0 || searchCounter >= length) {
					currentChar=32;
				}
				else if(searchCounter >= bufferB.length){
					currentChar=0;
				}
				else {
					currentChar = bufferB.buffer[searchCounter];
				}
				currentNode=currentNode.getChild(currentChar);
				if(currentNode == null)
					break;
				
				if (currentNode.replacement != null) {
					lastReplacementText = currentNode.replacement;
					// Later hits overwrite earlier ones, so the longest pattern from this start
					// wins.
					lastReplacementIndex = searchCounter;
				}
			}
			
			if (lastReplacementText != null) 
			{
				if (lastReplacementIndex < 0) {
					Logger2.warn(TAG, "lastReplacementIndex is " + lastReplacementIndex);
					lastReplacementIndex = 0;
				}
				new StringBuilder("\tcharPos=").append(charPos).append(", lastReplacementIndex=").append(lastReplacementIndex)
					.append(", lastReplacementText=").append(lastReplacementText).append(", textAfterReplacement='")
					.append(new CString(bufferB.table, bufferB.buffer, bufferB.length, bufferB.length, '\0')).append("'");
					
				// Replaces the inclusive range charPos..lastReplacementIndex, clamped so that a
				// match on the leading space starts at 0 and one ending on the trailing space
				// stops at length.
				bufferB.replaceRange((charPos < 0) ? 0 : charPos, (lastReplacementIndex < length) ? lastReplacementIndex+1 : lastReplacementIndex, lastReplacementText);
				
				// With the increment below, the next scan starts just past the inserted text; for
				// example, charPos 4 with a 3-byte replacement resumes at 7.
				charPos = charPos + lastReplacementText.computeLength() - 1;
				// The length changes whenever the replacement and the matched text differ in size.
				length = bufferB.length;
			}
			charPos++;
	    }
		
		return new CString(bufferB.table, bufferB.buffer, bufferB.length, bufferB.length, '\0');
	}
}
