/*
 * One-method callback that reports a boolean outcome through updateRes.
 */
package it.brasabex.mobipos.interfaces.banco;

public interface IResult {
    void updateRes(boolean res);
}
