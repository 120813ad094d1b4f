package it.brasabex.utilslibrary.interfaces;

/**
 * Maps an item to the text that shows it.
 */
public interface IString<T> {

    String mapto(T item);
}
