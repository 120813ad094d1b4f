package it.brasabex.utilslibrary.interfaces;

/**
 * Condition on one item, used to find items in lists and trees.
 */
public interface IFilter<T> {

    boolean compareTo(T item);
}
