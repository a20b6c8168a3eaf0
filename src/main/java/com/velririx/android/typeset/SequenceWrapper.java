/*
 * Keeps a list of integer lists and answers getSize and get over their concatenation by walking
 * the lists in order on every call, so both cost time linear in the number of lists. The lists are
 * held by reference, so changes to them show at once.
 */
package com.velririx.android.typeset;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents several integer lists as one sequence in list order.
 */
public class SequenceWrapper{
	
	private int init_position = 0;
	private List<List<Integer>> nodeList;
	
	public SequenceWrapper(List<Integer> initList){
		nodeList = new ArrayList<List<Integer>>();
		// initList is held, not copied.
		nodeList.add(initList);
	}
	
	public void addAll(int index, List<Integer> appendList){
		// Shifts the lists after index; an index past the end throws from ArrayList.
		nodeList.add(index, appendList);
		// Counts the lists inserted at an index.
		init_position ++;
	}
	
	public void addAll(List<Integer> appendList){
		// Appends after all lists without counting.
		nodeList.add(appendList);
	}
	
	public int getSize(){
		int count_size = 0;
		int size = nodeList.size();
		for(int i = 0; i < size; i++){
			count_size += nodeList.get(i).size();
		}
		return count_size;
	}
	
	public Integer get(int index){
		try {
			// The timing is printed only when no list holds the index and the loop runs out.
			long t1 = System.currentTimeMillis();
			int count_size = 0;
			int size = nodeList.size();
			for(int i = 0; i < size; i++){
				int child_size = nodeList.get(i).size();
				if(count_size + child_size > index){
					// The stored value is offset by the number of elements in earlier lists. With
					// [0,1,2] and [0,1], get(4) gives 3 + 1 = 4.
					return count_size + nodeList.get(i).get(index - count_size);
				}
				count_size += child_size;
			}
			System.out.println("SequenceWrapper.get cast: "+(System.currentTimeMillis() - t1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null for an index outside 0 to getSize()-1, including negative ones, whose exception is
		// caught above.
		return null;
	}
}
