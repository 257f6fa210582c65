/*
 * Extends the Jama matrix with constructors that only pass through to the parent, and adds two
 * helpers that copy one row or one column out of the backing array.
 */
package com.wellato.TaskFramework.jama;

import Jama.Matrix;

public class CustomizedMatrix extends Matrix{

	private static final long serialVersionUID = 5150037768533593849L;
	
	/**
	 * @param vals
	 * @param m
	 */
	public CustomizedMatrix(double vals[], int m) {
		super(vals, m);
	}	

	/**
	 * @param A
	 * @param m
	 * @param n
	 */
	public CustomizedMatrix(double[][] A, int m, int n) {
		super(A, m, n);
	}

	/**
	 * @param A
	 */
	public CustomizedMatrix(double[][] A) {
		super(A);
	}

	/**
	 * @param m
	 * @param n
	 * @param s
	 */
	public CustomizedMatrix(int m, int n, double s) {
		super(m, n, s);
	}

	/**
	 * @param m
	 * @param n
	 */
	public CustomizedMatrix(int m, int n) {
		super(m, n);
	}

	/**
	 * Copies the values of row `row`, one per column, into a new array; e.g. row 1 of a 3x4 matrix
	 * gives a length-4 array.
	 */
	public double[] getColumnsForRow(int row){
	    double[] col = new double[this.getColumnDimension()];
	    for(int columnIndex = 0; columnIndex < this.getColumnDimension(); columnIndex++)
	        col[columnIndex] = getArray()[row][columnIndex];
	    return col;
	}

	/**
	 * Copies column `col`, one value per row, into a new array; an index outside the matrix throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double[] getRowsForColumn(int col){
	    double[] row = new double[this.getRowDimension()];
	    for(int rowIndex = 0; rowIndex < this.getRowDimension(); rowIndex++)
	        row[rowIndex] = getArray()[rowIndex][col];
	    return row;
	}
}
