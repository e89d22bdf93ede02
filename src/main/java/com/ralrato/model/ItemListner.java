/*
 * Callback through which the distance dialogs hand back the chosen value as a string.
 */
package com.ralrato.model;

public interface ItemListner {
    void setItem(String item);
}
