/*
 * Single-method callback that delivers a loaded value of type T to its receiver.
 */
package it.brasabex.mobipos.interfaces;

public interface IAsyncLoading<T> {
    void update(T value);
}
