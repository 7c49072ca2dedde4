/*
 * Builds a byte trie from an indexed file. For each record, onColumnLoaded captures the key and
 * value columns, and the key's bytes are walked from the root. Nodes are created as needed, and
 * the value is stored on the node of the last byte. The pending key and value are reset after
 * every record, and the trie is pruned once all records are in.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class TrieFile extends ZipIndexBase {
  private int flags;

  TrieFile(File file, CString.CaseTable options) throws IOException {
    super(file, options);
    for (int i = 0; i < recordCount; i++) {
      loadRecord(i);

      // A record missing either column adds nothing. An empty key gives last -1, so the loop never
      // runs.
      if (keyData != null && valueData != null) {
        // Walk the key bytes down the trie, adding missing nodes, and store the value at the last node
        SmartReplacer target = trie;
        CString key = keyData;
        CString value = valueData;
        int last = key.length() - 1;
        SmartReplacer.TrieNode node = target.trie;
        for (int pos = 0; pos <= last; pos++) {
          byte b;
          if (pos >= key.length()) {
            b = 0;
          } else {
            b = key.bytes[pos];
          }
          SmartReplacer.TrieNode child = node.getChild(b);
          if (child == null) {
            child = new SmartReplacer.TrieNode(pos == last ? value : null);
            // Inserting "ab" into an empty root gives root.children [null, A] with edges[97] = 1.
            // A then gets [null, B] with edges[98] = 1, and B holds the value.
            int index = b & 0xff;
            if (node.edges == null) {
              node.edges = new byte[256];
              node.children = new ArrayList<>();
              node.children.add(null);
            } else if (node.edges.length != 256) {
              throw new IllegalStateException("Cannot add to Node after compress was called");
            }
            node.edges[index] = (byte) node.children.size();
            node.children.add(child);
          } else if (pos == last) {
            child.replacement = value;
          }
          node = child;
        }
      }

      keyData = valueData = null;
    }
    trie.prune();
  }

  private int keyTag = 257;
  private int valueTag = 513;
  private int suffixTag = 769;

  private CString keyData = null;
  private CString valueData = null;
  SmartReplacer trie = new SmartReplacer();

  @Override
  final void onColumnLoaded(int name, int start, int end, byte[] blockData) throws IOException {
    switch (name) {
      case 257:
        // Column 257 is read here and its value discarded.
        readInt(blockData, start, end);
        return;
      case 513:
        keyData = slice(blockData, start, end);
        return;
      case 769:
        valueData = slice(blockData, start, end);
        return;
    }
  }

  @Override
  final void onColumnIndexed(int name, int value) {
    switch (name) {
      case 257:
        this.flags = value;
        return;
    }
  }
}
