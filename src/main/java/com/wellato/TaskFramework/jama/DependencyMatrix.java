package com.wellato.TaskFramework.jama;

import com.wellato.TaskFramework.Utils.TaskUtils;

/**
 * <p> This class implements a Dependency matrix with additional functionality.<br/>
 * <p>The default constructor, will contruct a matrix of size n*n where n is 50. Additional functionality  includes the following:
 * <br/> 1 .Get a sub-matrix of a specific size.
 * <br/> 2. Add a dependency between two nodes.
 * <br/> 3. Remove a dependency between two nodes.
 * <br/> 4. Clear All dependencies.
 * <br/>
 * 
 *The number of nodes can be retreived using the method, <i> {@link DependencyMatrix#getNumberOfNodes()} <i/><br/>
 * </p>
 * 
 */
public final class DependencyMatrix extends CustomizedMatrix {
	private static final long serialVersionUID = -2351419228582952828L;
	
	private static final Integer DEFAULT_NUMBER_OF_NODES = 50;
	private static final Integer ADD_DEPENDENCY = 1;
	private static final Integer REMOVE_DEPENDENCY = 0;
	
	/**
	 * Holds the side length given at construction and always matches both dimensions set in the
	 * constructor.
	 */
	private Integer numberOfNodes;
	/**
	 * Creates a dependency matrix of size n*n
	 * @param numberOfNodes the number of tasks
	 */
	public DependencyMatrix(int numberOfNodes){
		// Every cell starts at 0.0, the value removeDependency writes, so a new matrix holds no
		// dependencies.
		super(numberOfNodes, numberOfNodes, 0.0);
		this.numberOfNodes = numberOfNodes;
	}
	
	/*
	 * Creates a dependency matrix with the default size (50) as defined by DEFAULT_NUMBER_OF_NODES
	 */
	public DependencyMatrix(){
		this(DEFAULT_NUMBER_OF_NODES);
	}
	
	/**
	 * Returns the matrix corresponding to nodes selected from a set of nodes.
	 * @param nodes
	 * @return Returns the matrix corresponding to the nodes in the input
	 */
	private DependencyMatrix getMatrix(int nodes[]){
		//build sub matrix based on input parameter
		DependencyMatrix subMatrix = new DependencyMatrix(nodes.length);
		double[][] subArray = subMatrix.getArray();
		for(int row = 0; row < nodes.length; row++){
			for(int col = 0; col < nodes.length; col++){
				subArray[row][col] = this.getArray()[nodes[row]][nodes[col]];
			}
		}
		return subMatrix;
	}
	
	/**
	 * Returns a sub-matrix of size n*n, which represents part of the layout of tasks
	 * @param numberOfNodes 
	 * @return Returns the the sub matrix of specified size, or null if the size is out of range
	 */
	public DependencyMatrix getSubMatrix(int numberOfNodes){ 
		// Sizes below 1 or above the current node count yield null rather than throwing.
		if(numberOfNodes<1 || numberOfNodes > getNumberOfNodes()){
			return null;
		}else if(numberOfNodes==getNumberOfNodes()){
			// A full-size request returns this instance itself, not a copy, so changes made
			// through the result also change this matrix.
			return this;
		}
		// Selects the first numberOfNodes nodes in order, so the result is the top-left block; for
		// 3 it holds rows and columns 0..2.
		int[] nodes = new int[numberOfNodes];
		for(int selectedNodeCount = 0; selectedNodeCount < numberOfNodes; selectedNodeCount++)
			nodes[selectedNodeCount] = selectedNodeCount;
		
		return getMatrix(nodes);
	}
	
	/**
	 * Adds a dependency between two nodes.
	 * @param taskId - node identifier for which a dependency is being established
	 * @param dependentTaskId - the node that taskId is dependent on
	 */
	public void addDependency(int taskId, int dependentTaskId){
		set(taskId, dependentTaskId, ADD_DEPENDENCY );
	}
	
	/**
	 * Removes a dependency between two nodes.
	 * @param taskId - node identifier from which the  dependency is being removed
	 * @param dependentTaskId -  the node that the dependency with taskId is being removed for
	 */
	public void removeDependency(int taskId, int dependentTaskId){ 
		set(taskId, dependentTaskId, REMOVE_DEPENDENCY);
	}
	
	/**
	 * Removes all dependencies for this matrix
	 */
	public void clearAllDependencies(){
		// The list of dependents is fetched for a row before its cells are cleared, and the nested
		// loop covers every row up to numberOfNodes.
		for(int rowIndex = 0; rowIndex < numberOfNodes; rowIndex++){
			for(Integer columnIndex: TaskUtils.getDependentNodes(rowIndex,this)){
				removeDependency(rowIndex,columnIndex);
			}
		}
	}
	
	/**
	 * Removes all dependencies for a node
	 * @param taskId the node identifier for which all dependencies are being removed
	 */
	public void removeAllDependenciesForTask(int taskId){
		// Clears the task's own row first, then each cell in its column, so links in both
		// directions are dropped.
		for(Integer dependentTask: TaskUtils.getDependentNodes(taskId,this)){
			removeDependency(taskId, dependentTask);
		}
		for(Integer preRequisiteTask: TaskUtils.getPreRequisiteNodes(taskId,this)){
			removeDependency(preRequisiteTask, taskId);
		}
	}
	
	/**
	 * Returns the number of nodes in this matrix
	 * @return Returns the number of nodes on which the tasks are scheduled
	 */
	public int getNumberOfNodes(){
		return numberOfNodes;
	}
}
