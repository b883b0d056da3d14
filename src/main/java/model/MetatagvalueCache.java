/*
 * Keeps Metatagvalue objects in memory in a HashMap under Integer keys. Add and update both use
 * put, so a new entry is inserted or an existing one replaced. Reads return the stored objects
 * themselves.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetatagvalueCache {
     HashMap<Integer,Metatagvalue> cache = new HashMap<>(); 
    
    public MetatagvalueCache() {
    }
    public void addCacheValue(Integer key,Metatagvalue mtv){
        cache.put(key, mtv);
    }
    public void updateCacheValue(Integer key, Metatagvalue mtv)
    {
         cache.put(key, mtv);
    }
    /**
     * Returns 1 when an entry was removed and 0 otherwise; a key mapped to a null value also
     * yields 0.
     */
    public Integer removeCacheValue(Integer key){
        Metatagvalue m = cache.remove(key);
        if(m==null) return 0;
        else return 1;
    }
    public Metatagvalue getCacheValue(Integer key){
        return cache.get(key);
    }
    public List<Metatagvalue> getAllCacheValues(){
        // The list is a copy, so adding to or removing from it leaves the cache unchanged.
        return new ArrayList<Metatagvalue>(cache.values());
    }
    public void printHash(){
         Iterator<Map.Entry<Integer, Metatagvalue>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Metatagvalue> mEntry = iter.next();
          
            // Metatagvalue has no toString here, so each value prints in Object's default form.
            System.out.println(mEntry.getKey() + " : " + mEntry.getValue());
        }
    }
}
