/*
 * Maps distinct label values to dense indices in first-seen order; for example [5,2,5,7] becomes
 * {5:0, 2:1, 7:2}. buildIndexMap must run first, because toOneHot and mapIndices read the map,
 * which stays null until non-empty data is given. Every value passed later must be in the map, or
 * unboxing the missing entry throws NullPointerException.
 */
package com.huawei.forecast.common.io;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储类别标签与索引之间的映射
 * 
 *  
 */
public class Database {

    private Map<Integer,Integer> indexMap = null;
    
    public void buildIndexMap(int[] data) {
        
        if(data==null||data.length == 0) {
            return;
        }

        indexMap = new HashMap<Integer,Integer>();
        for(int i=0;i<data.length;i++) {
            if(!indexMap.containsKey(data[i])) {
                // The current map size is the next free index, so indices run from 0 without gaps.
                indexMap.put(data[i], indexMap.size());
            }
        }
    }
    
    
    public Map<Integer, Integer> getIndexMap() {
        return indexMap;
    }

    /**
     * Returns the same live map as getIndexMap.
     */
    public Map<Integer,Integer> getMapping() {
        return indexMap;
    }

    public double[][] toOneHot(int[] data) {
        if(data==null||data.length == 0) {
            return new double[0][0];
        }
        
        int rowlen = data.length;
        int collen = indexMap.size();
        // Each row gets a 1 in its label's mapped column and 0 elsewhere, with one column per
        // distinct label.
        double[][] oneHot = new double[rowlen][collen];
        for(int i=0;i<data.length;i++) {
            int len = indexMap.size();
            for(int j=0;j<len;j++) {
                oneHot[i][j] = 0;
                oneHot[i][indexMap.get(data[i])] = 1;
            }
        }
        return oneHot;
    }    
    
    public int[] mapIndices(int[] data) {
        if(data==null||data.length == 0) {
            return new int[]{};
        }
                
        int[] indices = new int[data.length];
        for(int i=0;i<data.length;i++) {
            indices[i] = indexMap.get(data[i]);
        }
           
        return indices;
    }
}
