/*
 * Marker interface that adds no members beyond those of TypedView.
 */
package com.solvavo.api.ui;

public interface ItemWidget extends TypedView{

}
