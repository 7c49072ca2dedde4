/*
 * Holds one process-wide map of file entries keyed by their path, shared through static methods.
 * Registering an entry whose path is already present replaces the earlier entry, and replaceWith
 * drops everything but the given one.
 */
package app.core;

import java.util.HashMap;
import java.util.Set;

public final class ClientRegistry {
    private static HashMap<String, FileEntry> registry = new HashMap<>();

    public ClientRegistry() {
    }

    public static void register(FileEntry entry){
        registry.put(entry.path,entry);
    }

    public static void unregister(String filename){
        registry.remove(filename);
    }

    public static boolean isRegistered(String path){return registry.containsKey(path);}

    public static void clear(){
        registry = new HashMap<>();
    }

    public static void replaceWith(FileEntry d){
        registry = new HashMap<>();
        registry.put(d.path,d);
    }

    /**
     * Copies the keys into a new array in the map's iteration order, which HashMap leaves
     * unspecified.
     */
    public static String[] keys() {
        Set<String> set = registry.keySet();
        String[] result = new String[set.size()];
        int i = 0;
        for(String s: set){
            result[i++] = s;
        }
        return result;
    }

    public static int size() {
        return registry.size();
    }
}
