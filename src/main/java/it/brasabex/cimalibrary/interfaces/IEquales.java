/*
 * Declares two single-method equality callbacks: one compares two values, the other tests a single
 * value.
 */
package it.brasabex.cimalibrary.interfaces;

public interface IEquales<T> {
    interface equalMulty<T>{
        boolean equal(T a,T b);
    }

    interface equalWithOne<T>{
        boolean equal(T a);
    }

}
