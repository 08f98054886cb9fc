package com.normezo.passport;

/**
 * Answer of an account SDK call: one of the two methods is called once.
 */
public interface IAccount$Callback<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
