/*
 * Marker interface that adds no members beyond those of TextSource.
 */
package com.solvavo.api.ui;

public interface ItemWidget extends TextSource{

}
